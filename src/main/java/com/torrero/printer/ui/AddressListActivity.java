/*
 * Shows the customer's address list fetched from the server and reloads it after every change. The
 * order_confirm extra switches between picking mode and managing mode. In picking mode a tap
 * returns the address's orginData and closes the screen. In managing mode each row shows delete,
 * edit and set-default controls, and the header offers an add icon. Adding and editing happen in
 * AddressNewActivity, started for a result under one request code, and any return from it triggers
 * a reload. Delete and set-default go through one change helper that reloads on success.
 */
package com.torrero.printer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevio.bean.AddressBean;
import com.talvevio.custom.BaseActivity;
import com.talvevio.helper.ListItemAdapterHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;
import com.torrero.printer.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The customer's addresses. With "order_confirm" a tap picks one for the order (result 1 with
 * the address as JSON in "address"); with "my_account" they are managed: edit, delete, set the
 * default, and add a new one from the header.
 */
public class AddressListActivity extends BaseActivity {
	/**
	 * Adding and editing share this code, so onActivityResult reloads after both; the result code
	 * is not checked, so a cancelled edit also reloads.
	 */
	private static final int REQUEST_EDIT = 104;
	/**
	 * loadData clears and refills this same list before notifying the adapter, and item taps index
	 * into it by position.
	 */
	private final ArrayList<AddressBean> addresses = new ArrayList<AddressBean>();
	private AddressAdapter adapter;
	private boolean forOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		forOrder = getIntent().getBooleanExtra("order_confirm", false);
		// In picking mode the right header icon resource is 0 instead of the add icon.
		initActivityHeader(this, R.string.address_list_title, R.drawable.bg_back, forOrder ? 0 : R.drawable.icon_add);
		ListView lvAddress = (ListView) findViewById(R.id.lvAddress);
		adapter = new AddressAdapter(addresses);
		lvAddress.setAdapter(adapter);
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In managing mode a row tap does nothing; only the row's own buttons act.
				if (forOrder) {
					// Result code 1 tells the caller that an address was picked.
					setResult(1, new Intent().putExtra("address", addresses.get(position).orginData));
					finish();
				}
			}
		});
		loadData();
	}

	@Override
	public void rightHeaderIconClick() {
		startActivityForResult(new Intent(this, AddressNewActivity.class), REQUEST_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT) {
			loadData();
		}
	}

	private void loadData() {
		new Ajax(this, "data/getAddressList") {
			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {
				// Clearing first makes a reload replace the rows rather than append to them; an
				// empty items array leaves an empty list.
				addresses.clear();
				JSONArray items = jsonData.items;
				for (int i = 0; i < items.length(); i++) {
					addresses.add(AddressBean.getBean(items.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(JsonData jsonData) throws JSONException {
				// On failure the previous rows stay as they were.
				Toast.makeText(AddressListActivity.this, R.string.address_get_failed, Toast.LENGTH_SHORT).show();
			}
		}.post();
	}

	/** Deletes the address or makes it the default, then shows the list again. */
	private void change(String path, AddressBean address, final int success, final int failure) {
		new Ajax(this, path) {
			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {
				Toast.makeText(AddressListActivity.this, success, Toast.LENGTH_SHORT).show();
				// Reloading after success makes a deleted row disappear and moves the hidden
				// set-default button to the new default.
				loadData();
			}

			@Override
			public void onFailure(JsonData jsonData) throws JSONException {
				Toast.makeText(AddressListActivity.this, failure, Toast.LENGTH_SHORT).show();
			}
		}.addParam("address_id", address.id).post();
	}

	private class AddressAdapter extends ListItemAdapterHelper<AddressBean> {
		AddressAdapter(ArrayList<AddressBean> items) {
			super(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every visibility and listener below is set again for each
			// position, not only when the row is inflated.
			View view = convertView != null ? convertView
					: AndroidUtils.getViewByLayoutId(AddressListActivity.this, R.layout.list_item_address);
			final AddressBean address = listItems.get(position);
			((TextView) view.findViewById(R.id.tvName)).setText(address.name + "  " + address.phone);
			((TextView) view.findViewById(R.id.tvAddress)).setText(address.fullContent);
			Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
			Button btnSetDefault = (Button) view.findViewById(R.id.btnSetDefault);
			ImageView ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
			int manage = forOrder ? View.GONE : View.VISIBLE;
			btnDelete.setVisibility(manage);
			ivEdit.setVisibility(manage);
			// Set-default is also hidden on the current default: an address with defaultStatus 1
			// shows no button, while one with 0 shows it.
			btnSetDefault.setVisibility(forOrder || address.defaultStatus == 1 ? View.GONE : View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change("data/deleteAddress", address, R.string.address_delete_success, R.string.address_delete_falure);
				}
			});
			btnSetDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change("data/setDefaultAddress", address, R.string.address_set_default_success,
							R.string.address_set_default_failure);
				}
			});
			ivEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Editing also uses REQUEST_EDIT, so the list reloads once the edit screen
					// returns.
					startActivityForResult(new Intent(AddressListActivity.this, AddressNewActivity.class)
							.putExtra("address_bean", address.orginData), REQUEST_EDIT);
				}
			});
			return view;
		}
	}
}
