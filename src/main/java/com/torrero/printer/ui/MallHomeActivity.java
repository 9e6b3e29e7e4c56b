/*
 * Shows the home screen for one merchant: its title, image, phone and map position. The merchant
 * comes either from a server lookup or from a list screen, and its details come from a second
 * request. onCreate wires the tab buttons and info views and starts location updates that keep the
 * user's latitude and longitude current. It then registers the customer when AppHelper.merchantId
 * is 0, or loads the merchant directly. The static AppHelper.merchantId is shared state:
 * onActivityResult compares it with currentId after a request-code-100 screen returns, to decide
 * whether to reload.
 */
package com.torrero.printer.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.torrero.printer.R;
import com.torrero.printer.helper.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.helper.MyMapHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MallHomeActivity extends BaseFragmentActivity {
	private TextView tvTitle, tvLoc, tvContact;
	private Button btnOrder;
	private ImageView ivImage;
	private ProgressBar pbLoading;
	/**
	 * Merchant coordinates stay 0.0 until loadData fills them, and the map screen receives
	 * whatever is set at tap time.
	 */
	private double merchantLat = 0.0, merchantLng = 0.0;
	private String merchantPhone = "", name = "";
	/**
	 * Holds the merchant id last shown. Because it is seeded from AppHelper.merchantId, a
	 * returning screen only triggers a reload when the id has actually changed.
	 */
	private int currentId = 0;
	/**
	 * The user's position, written by the location callback, stays 0.0 until the first fix and is
	 * passed to the detail screen.
	 */
	public double latitude = 0.0, longitude = 0.0;
	private RadioButton rbTabPrint, rbTabApp, rbTabProduct, rbTabMall, rbTabActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_home);
		currentId = AppHelper.merchantId;
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLoc = (TextView) findViewById(R.id.tvLoc);
		tvContact = (TextView) findViewById(R.id.tvContact);
		btnOrder = (Button) findViewById(R.id.btnOrder);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		// The progress bar is stored on the image view's tag under id_pbloading, so it can be
		// reached from the view alone.
		ivImage.setTag(R.id.id_pbloading, pbLoading);
		
		rbTabPrint = (RadioButton) findViewById(R.id.rbTabPrint);
		rbTabApp = (RadioButton) findViewById(R.id.rbTabApp);
		rbTabProduct = (RadioButton) findViewById(R.id.rbTabProduct);
		rbTabMall = (RadioButton) findViewById(R.id.rbTabMall);
		rbTabActivity = (RadioButton) findViewById(R.id.rbTabActivity);
		rbTabPrint.setOnClickListener(rbViewClickListener);
		rbTabApp.setOnClickListener(rbViewClickListener);
		rbTabProduct.setOnClickListener(rbViewClickListener);
		rbTabMall.setOnClickListener(rbViewClickListener);
		rbTabActivity.setOnClickListener(rbViewClickListener);
		// Mall is this screen's own tab, so it starts checked and clicking it does nothing.
		rbTabMall.setChecked(true);
		
		tvLoc.setOnClickListener(viewClickListener);
		tvContact.setOnClickListener(viewClickListener);
		btnOrder.setOnClickListener(viewClickListener);
		tvTitle.setOnClickListener(viewClickListener);

		initActivityHeader(this, R.string.library_app_name, R.drawable.src_setting,  
                R.drawable.bg_account);

		// The callback is registered before initLocation so the first fix reaches the fields.
		mapHelper.setIlocatonResult(new MyMapHelper.ILocationResult() {

			@Override
			public void onReceivePoi(BDLocation location) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();

			}
		});
		mapHelper.initLocation();
		// A merchant id of 0 means none is chosen yet: register the customer first, which may pick
		// one or open the merchant list.
		if (AppHelper.merchantId == 0) {
			initData();
		} else {
			loadData();
		}
	}
	View.OnClickListener rbViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.rbTabPrint) {
				AppHelper.goToPrintTab(MallHomeActivity.this);
			} else if (id == R.id.rbTabApp) {
				AppHelper.goToAppTab(MallHomeActivity.this);
			} else if (id == R.id.rbTabProduct) {
				Intent intent = new Intent(MallHomeActivity.this, ProductListActivity.class);
				startActivity(intent);
				// Unlike the other tabs, the product tab starts its screen here and closes this
				// one.
				finish();
			} else if (id == R.id.rbTabMall) {
				// already on this tab
			} else if (id == R.id.rbTabActivity) {
				AppHelper.goToActivity(MallHomeActivity.this);
			}
		}
		
	};

	@Override
	public void rightHeaderIconClick() {
		AppHelper.goToMyAccount(this);
	}

	@Override
	public void leftHeaderIconClick() {
		AppHelper.goToSetting(this);
	}
	@Override
	protected boolean interceptLeftIconHandler() {
		AppHelper.exitApp(this);
		return true;
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// All four targets are ignored while no merchant id above 0 is set.
			if (AppHelper.merchantId > 0) {
				int id = view.getId();
				if (id == R.id.tvLoc) {
					Intent intent = new Intent(MallHomeActivity.this, MerchantMapActivity.class);
					intent.putExtra("title", name);
					intent.putExtra("lat", merchantLat);
					intent.putExtra("lng", merchantLng);
					startActivity(intent);
				} else if (id == R.id.tvContact) {
					// An empty phone, which is the default or the value when the server omits the
					// field, shows a toast instead of dialing.
					if (merchantPhone.length() > 0) {
						AndroidUtils.makeCall(MallHomeActivity.this, merchantPhone);
					} else {
						Toast.makeText(MallHomeActivity.this, R.string.warning_merchant_no_phone, Toast.LENGTH_SHORT).show();
					}
				} else if (id == R.id.btnOrder) {
					Intent intent = new Intent(MallHomeActivity.this, MerchantProductListActivity.class);
					intent.putExtra("id", AppHelper.merchantId);
					// Only request code 100 is handled in onActivityResult, so a result for 101
					// goes straight to the superclass.
					startActivityForResult(intent, 101);
				} else if (id == R.id.tvTitle) {
					Intent intent = new Intent(MallHomeActivity.this, MerchantDetailActivity.class);
					intent.putExtra("id", AppHelper.merchantId);
					intent.putExtra("lat", MallHomeActivity.this.latitude);
					intent.putExtra("lng", MallHomeActivity.this.longitude);
					startActivityForResult(intent, 100);
				}
			}
		}

	};

	public void initData() {
		// The mobile number is filled from preferences only when it is null or empty, defaulting
		// to an empty string.
		if (AppHelper.mobile == null || AppHelper.mobile.equals( "" ) ) {
			AppHelper.mobile = getSharedPreferences("lenovo.cloudPrint.print.phone", MODE_PRIVATE).getString("phone_name", "");
		}
		
		if (AppHelper.customerId == 0) {
			// The stored id is a string; the default "0" parses to 0, and a non-numeric value
			// makes Integer.valueOf throw.
			AppHelper.customerId=Integer.valueOf(getSharedPreferences("cloudPrint.mode.file", MODE_PRIVATE).getString("printer_id", "0"));
		}
		new Ajax(this, "common/saveCustomer") {

			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {
				SharedPreferences mPref = getSharedPreferences("printer", MODE_PRIVATE);
				SharedPreferences.Editor editor = mPref.edit();
				// The customer id is saved only when non-zero; commit writes synchronously.
				if(AppHelper.customerId!=0){
					editor.putInt("customer_id", AppHelper.customerId);
				}
				editor.commit();
				// A missing merchant_id gives 0, which opens the merchant list for request code
				// 100.
				AppHelper.merchantId = jsonData.addon.optInt("merchant_id", 0);
				if (AppHelper.merchantId > 0) {
					loadData();
				} else {
					Intent intent = new Intent(MallHomeActivity.this, MerchantListActivity.class);
					startActivityForResult(intent, 100);
				}
			}

		}.setEnableShowNetErrorInfo(false).setEnableShowProgress(true).addParam("customer_id", AppHelper.customerId).post();
	}

	private void loadData() {
		Ajax ajax = new Ajax(this, "data/getMerchant") {
			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {
				JSONObject obj = jsonData.addon.optJSONObject("merchant");
				// Without a merchant object, the previous name, phone and coordinates stay
				// unchanged.
				if (obj != null) {
					name = obj.optString("merchant_name", "");
					tvTitle.setText(name);
					merchantPhone = obj.optString("merchant_phone", "");
					merchantLat = obj.optDouble("merchant_latitude", 0);
					merchantLng = obj.optDouble("merchant_longitude", 0);
					ImageLoader.getInstance().displayImage(obj.optString("merchant_image", ""), ivImage, AppHelper.IMAGE_LOADING_LISTENER);
				}
			}
		};
		ajax.setEnableShowProgress(false);
		ajax.addParam("merchant_id", AppHelper.merchantId + "");
		ajax.post();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 counts as a selection. For example, if currentId is 5 and
		// AppHelper.merchantId is now 7, currentId becomes 7 and loadData runs.
		if (requestCode == 100) {
			if (resultCode == 1) {
				if (currentId != AppHelper.merchantId) {
					currentId = AppHelper.merchantId;
					loadData();
				}
			} else {
				// Any other result with still no merchant sends the user to the product list and
				// closes this screen.
				if (AppHelper.merchantId == 0) {
					Intent intent = new Intent(this, ProductListActivity.class);
					startActivity(intent);
					finishNow();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
