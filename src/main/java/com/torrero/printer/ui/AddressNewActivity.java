/*
 * Shows a form for creating a new delivery address or, when the intent carries an "address_bean"
 * string, editing an existing one. The region is chosen from a CustomRegionDialog built on the
 * district tree cached in AppHelper.areaBean. If that cache is empty, the tree is first fetched
 * from "data/getDistrictTree" and parsed on a background thread. On confirm, the four text fields
 * must be non-empty and a district must be chosen. The form is then posted to the create or edit
 * endpoint, and the activity finishes with result code 1 and the saved address's raw data in the
 * "address" extra.
 */
package com.torrero.printer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrero.printer.R;
import com.torrero.printer.helper.AppHelper;
import com.talvevio.bean.AddressBean;
import com.talvevio.bean.AreaBean;
import com.talvevio.custom.BaseActivity;
import com.talvevio.custom.CustomRegionDialog;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.hud.ProgressHUD;
import com.talvevio.validator.FormValidator;

import org.json.JSONException;

public class AddressNewActivity extends BaseActivity {

	/**
	 * Non-null only in edit mode. It selects the edit URL, the success and failure messages, and
	 * the extra "address_id" parameter.
	 */
	AddressBean addressBean;

	/**
	 * Built lazily and only once. It stays null until region data exists, and the confirm check
	 * reads its districtId and regionText.
	 */
	CustomRegionDialog dialog;
	Button btnComfirmAdd;
	EditText etRecipientName, etRecipientPhone, etRecipientAddressContent;
	/**
	 * The region field is an EditText that works as a button: tapping it opens the region dialog,
	 * and it only shows the chosen text.
	 */
	EditText etRecipientZipcode, tvRegion;
	private ImageView ivClearName;
	private ImageView ivClearPhone;
	private ImageView ivClearDetail;
	private ImageView ivClearZipcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_new);

		init();
	}

	void init() {
		etRecipientName = (EditText) findViewById(R.id.etAddressName);
		etRecipientPhone = (EditText) findViewById(R.id.etAddressPhone);
		etRecipientAddressContent = (EditText) findViewById(R.id.etAddressDetail);
		etRecipientZipcode = (EditText) findViewById(R.id.etAddressZipcode);
		tvRegion = (EditText) findViewById(R.id.etAddressArea);
		btnComfirmAdd = (Button) findViewById(R.id.btnConfirmAdd);
		// 初始化区域信息
		if (AppHelper.areaBean == null) {
			loadAreaData(false);
		} else {
			initDistrictData(false);
		}

		btnComfirmAdd.setOnClickListener(viewClickListener);
		tvRegion.setOnClickListener(viewClickListener);

		// Read here only to choose the header title; initDistrictData reads the same extra again
		// to fill the form.
		String strAddressBean = this.getIntent().getStringExtra("address_bean");

		this.initActivityHeader(this,
				strAddressBean != null ? R.string.address_edit_title
						: R.string.address_add_title, R.drawable.bg_back, 0);
		ivClearName = (ImageView) findViewById(R.id.ivClearName);
		ivClearPhone = (ImageView) findViewById(R.id.ivClearPhone);
		ivClearDetail = (ImageView) findViewById(R.id.ivClearDetail);
		ivClearZipcode = (ImageView) findViewById(R.id.ivClearZipcode);
		// Clear icons start hidden, and each MyTextWatcher shows its icon once its field has text.
		ivClearName.setVisibility(View.GONE);
		ivClearPhone.setVisibility(View.GONE);
		ivClearDetail.setVisibility(View.GONE);
		ivClearZipcode.setVisibility(View.GONE);
		ivClearName.setOnClickListener(viewClickListener);
		ivClearPhone.setOnClickListener(viewClickListener);
		ivClearDetail.setOnClickListener(viewClickListener);
		ivClearZipcode.setOnClickListener(viewClickListener);
		etRecipientName.addTextChangedListener(new MyTextWatcher(
				etRecipientName, ivClearName));
		etRecipientPhone.addTextChangedListener(new MyTextWatcher(
				etRecipientPhone, ivClearPhone));
		etRecipientAddressContent.addTextChangedListener(new MyTextWatcher(
				etRecipientAddressContent, ivClearDetail));
		etRecipientZipcode.addTextChangedListener(new MyTextWatcher(
				etRecipientZipcode, ivClearZipcode));
	}

	/**
	 * 初始化区域信息
	 */
	void initDistrictData(boolean isShow) {

		// Called either straight from init or from the background parse's onPostExecute. isShow is
		// true only when the user tapped the region field before the data had loaded.
		String strAddressBean = this.getIntent().getStringExtra("address_bean");

		if (strAddressBean != null) {
			addressBean = AddressBean.getBean(strAddressBean);
			initValue();
		}
		buildRegionDialog(isShow);
	}

	void initValue() {
		etRecipientName.setText(addressBean.name);
		etRecipientPhone.setText(addressBean.phone);
		etRecipientAddressContent.setText(addressBean.content);
		etRecipientZipcode.setText(addressBean.zipcode);
		btnComfirmAdd.setText(R.string.address_edit);
		// Titles are joined with no separator, so province "A", city "B" and district "C" display
		// as "ABC".
		tvRegion.setText(addressBean.provinceTitle + addressBean.cityTitle
				+ addressBean.districtTitle);
	}

	/**
	 * 初始化地区对话框
	 */
	private void buildRegionDialog(boolean isShow) {
		// The dialog is created at most once; later calls with isShow only reopen the same
		// instance. In edit mode the stored province, city and district ids are preselected.
		if (dialog == null) {
			CustomRegionDialog.Builder builder = new CustomRegionDialog.Builder(this)
					.setFinishListener(comfirmListener);
			if (addressBean != null) {
				builder.initValues(addressBean.provinceId, addressBean.cityId,
						addressBean.districtId);
			}
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
		}
		if (isShow && dialog != null) {
			dialog.show();
		}
	}

	private android.content.DialogInterface.OnClickListener comfirmListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The field is overwritten only when the dialog produced non-empty text, so closing
			// without a selection keeps the previous region text.
			if (AddressNewActivity.this.dialog.regionText.length() > 0) {
				tvRegion.setText(AddressNewActivity.this.dialog.regionText);
			}

		}

	};

	/**
	 * 加载区域数据
	 */
	private void loadAreaData(final boolean isShow) {
		new Ajax(this, "data/getDistrictTree") {

			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {
				// The response may arrive after the user has left, so nothing is shown or parsed
				// for a finishing activity.
				if (!isFinishing() && tvRegion != null) {

					final ProgressHUD progressHUD = ProgressHUD.show(
							AddressNewActivity.this, "", true, true, null);
					// The district tree is parsed off the UI thread while a progress HUD is shown.
					// On a JSONException the trace is printed and AppHelper.areaBean keeps its
					// earlier value.
					new AsyncTask<JsonData, String, String>() {

						@Override
						protected String doInBackground(JsonData... params) {

							JsonData data = params[0];
							try {
								AppHelper.areaBean = AreaBean.getBean(data.addon
										.getJSONArray("data").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							return null;
						}

						protected void onPostExecute(String result) {

							// Runs on the UI thread whether or not parsing succeeded, so the
							// dialog is built and the HUD dismissed in both cases.
							initDistrictData(isShow);
							progressHUD.dismiss();
						}

					}.execute(jsonData);

				}
			}

		}.post();
	}

	View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnConfirmAdd:

				// The && chain stops at the first empty field, checked in the order name, phone,
				// detail, zipcode.
				if (FormValidator.notEmptyValidator(AddressNewActivity.this,
						etRecipientName)
						&& FormValidator.notEmptyValidator(
								AddressNewActivity.this, etRecipientPhone)
						&& FormValidator.notEmptyValidator(
								AddressNewActivity.this,
								etRecipientAddressContent)
						&& FormValidator.notEmptyValidator(
								AddressNewActivity.this, etRecipientZipcode)) {

					// 确认是否选择地区
					if (dialog == null || dialog.districtId < 0) {

						Toast.makeText(AddressNewActivity.this,
								R.string.address_no_select_district,
								Toast.LENGTH_SHORT).show();

					} else {

						String url = "data/createAddress";
						if (addressBean != null) {
							url = "data/editAddress";
						}

						Ajax ajax = new Ajax(AddressNewActivity.this, url) {

							@Override
							public void onSuccess(JsonData jsonData)
									throws JSONException {

								// The request may finish after the screen closed; in that case no
								// toast or result is produced.
								if (isFinishing() || tvRegion == null) {
									return;
								}

								Toast.makeText(
										AddressNewActivity.this,
										addressBean != null ? R.string.address_edit_success
												: R.string.address_add_success,
										Toast.LENGTH_SHORT).show();

								AddressBean bean = AddressBean
										.getBean(jsonData.addon);

								Intent i = new Intent();

								// The caller receives the server's raw address data and recognises
								// success by result code 1.
								i.putExtra("address", bean.orginData);

								setResult(1, i);

								finish();
							}

							@Override
							public void onFailure(JsonData jsonData)
									throws JSONException {

								// Base failure handling runs first, then a create- or
								// edit-specific failure toast is shown.
								super.onFailure(jsonData);

								Toast.makeText(
										AddressNewActivity.this,
										addressBean != null ? R.string.address_edit_failure
												: R.string.address_add_failure,
										Toast.LENGTH_SHORT).show();
							}

						}.addParam("district_id", dialog.districtId + "");

						ajax.addParam("address_content",
								etRecipientAddressContent.getText().toString());

						ajax.addParam("address_zipcode", etRecipientZipcode
								.getText().toString());

						ajax.addParam("address_contact", etRecipientName
								.getText().toString());

						ajax.addParam("address_phone", etRecipientPhone
								.getText().toString());

						if (addressBean != null) {
							// Only edits send the record id; a create relies on the server to
							// assign one.
							ajax.addParam("address_id", addressBean.id + "");
						}

						// The address is always sent as non-default ("0"), and post() sends all
						// parameters added above.
						ajax.addParam("address_default", 0 + "").post();

					}
				}
				break;
			case R.id.etAddressArea:
				// If region data has not loaded yet, it is fetched with isShow true so the dialog
				// opens as soon as it is built.
				if (dialog != null) {
					dialog.show();
				} else {
					loadAreaData(true);
				}
				break;
			case R.id.ivClearName:
				// Setting empty text triggers the field's watcher, which hides this clear icon
				// again.
				etRecipientName.setText("");
				break;
			case R.id.ivClearPhone:
				etRecipientPhone.setText("");
				break;
			case R.id.ivClearDetail:
				etRecipientAddressContent.setText("");
				break;
			case R.id.ivClearZipcode:
				etRecipientZipcode.setText("");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A static nested class that holds only its field and icon, so it keeps no reference to the
	 * activity. After every edit it shows the icon when the field has text and hides it when the
	 * field is empty.
	 */
	private static class MyTextWatcher implements TextWatcher {

		private EditText edit;

		private ImageView ivclear;

		public MyTextWatcher(EditText edit, ImageView ivclear) {

			this.edit = edit;

			this.ivclear = ivclear;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (edit.getText().toString().length() > 0) {
				ivclear.setVisibility(View.VISIBLE);
			} else {
				ivclear.setVisibility(View.GONE);
			}
		}

	}

}
