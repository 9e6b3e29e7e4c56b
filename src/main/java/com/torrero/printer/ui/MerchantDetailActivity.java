/*
 * Shows the details of one merchant or service station. onCreate reads the id, type, coordinates
 * and flags from the launching Intent. loadData then posts a request and fills the name,
 * description, distance, address, phone, image and category views from the JSON reply. The user's
 * coordinates come either from the Intent or from the first location fix of mapHelper, and the
 * isloadData flag lets only the first of these start a load. Click handlers open a map, place a
 * call or open the merchant list, and onActivityResult reloads after a choice made in that list.
 */
package com.torrero.printer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.torrero.printer.R;
import com.torrero.printer.bean.ProductBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.helper.InteractiveHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.helper.MyMapHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;
import com.talvevio.utils.ArrayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDetailActivity extends BaseFragmentActivity{
	private ImageView ivImage, ivLoc, ivPhone;
	private TextView tvDesc, tvDistance, tvAddress,tvPhone, tvType, tvName;
	private Button btnModify;
	/**
	 * targetId is sent to the server as merchant_id when type is 0 and as service_station_id when
	 * type is 1; any other type sends no id at all.
	 */
	private int targetId = 0, type = 0;
	/**
	 * The user's position, first taken from the Intent and then overwritten by every location fix;
	 * it is sent as the longitude and latitude request parameters.
	 */
	private double latitude = 0, longitude = 0;
	/**
	 * Set before the first loadData call, so a later location fix does not start a second load.
	 */
	private boolean isloadData = false;
	/**
	 * The target's coordinates from the reply, passed on to the map screen; they stay 0 until a
	 * load succeeds.
	 */
	private double merchantLat = 0, merchantLng = 0;
	/**
	 * An empty merchantPhone makes the phone icon show a toast instead of dialing.
	 */
	private String merchantPhone = "", name	= "";
	/**
	 * When true, loadData asks for the default merchant, and the content scroll view stays hidden
	 * until that reply arrives.
	 */
	private boolean isShowDefault = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_detail);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvType = (TextView) findViewById(R.id.tvType);
		tvName = (TextView) findViewById(R.id.tvName);
		btnModify = (Button) findViewById(R.id.btnModify);
		tvDesc.setVisibility(View.GONE);
		
		ivLoc = (ImageView) findViewById(R.id.ivLocation);
		ivPhone = (ImageView) findViewById(R.id.ivPhone);
		ivLoc.setOnClickListener(viewClickListener);
		ivPhone.setOnClickListener(viewClickListener);
		btnModify.setOnClickListener(viewClickListener);
		// A missing id extra gives 0, and the request-100 branch of onActivityResult then does
		// nothing.
		targetId = getIntent().getIntExtra("id", 0);
		if(getIntent().hasExtra("name"))
			name = getIntent().getStringExtra("name");
		type = getIntent().getIntExtra("type", 0);
		isShowDefault = getIntent().getBooleanExtra("show_default", false);
		// Missing extras give 0, which fails the positive check below, so the load waits for a
		// location fix instead.
		longitude = getIntent().getDoubleExtra("lng", 0);
		latitude = getIntent().getDoubleExtra("lat", 0);
		

		AndroidUtils.keepViewRatioWithScreenWidthAndMargin(this, ivImage, 10, 0.5);
		
		// The callback can fire many times, but only the first fix loads, and only when the Intent
		// coordinates did not already start a load.
		mapHelper.setIlocatonResult(new MyMapHelper.ILocationResult() {

			@Override
			public void onReceivePoi(BDLocation location) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				if(!isloadData){
					isloadData = true;
					loadData();
				}
				
			}

		});
		mapHelper.initSearch();
		mapHelper.initLocation();
		
		// Only strictly positive values count. For example, lat 39.9 with lng 116.4 loads at once,
		// while a zero or negative coordinate waits for a fix.
		if(latitude > 0 && longitude > 0){
			isloadData = true;
			loadData();
		}
		// The default-mode onSuccess makes this view visible again.
		if(isShowDefault)
			findViewById(R.id.svContent).setVisibility(View.GONE);
		initActivityHeader(this, type == 0 ?  R.string.merchant_detail_title : R.string.station_detail_title , R.drawable.bg_back, 0);
		// The modify button is decided here only for a merchant (type 0) opened without only_show
		// and outside default mode; it is visible only when the merchant is AppHelper.merchantId.
		if(!getIntent().hasExtra("only_show") && !isShowDefault && type == 0)
			btnModify.setVisibility(AppHelper.merchantId == targetId ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Builds one of two request shapes: default mode posts to data/getDefaultMerchant, otherwise
	 * data/getMerchant, or data/getServiceStation for type 1. Both send the coordinates plus the
	 * id under a key chosen by type, and both show a progress indicator.
	 */
	private void loadData(){
		if(isShowDefault){
			Ajax ajax = new Ajax(this, "data/getDefaultMerchant") {

				@Override
				public void onSuccess(JsonData jsonData) throws JSONException {
					// Skips all view updates once the activity is finishing.
					if(isFinishing() || tvName == null || MerchantDetailActivity.this == null)
						return;
					JSONObject merchant = jsonData.addon.optJSONObject("merchant");
					boolean existed = jsonData.addon.optBoolean("existed", false);
					// When the server reports no default merchant, the list screen opens with
					// request 101, and onActivityResult then either reloads or closes this screen.
					if(!existed){
						Intent i = new Intent(MerchantDetailActivity.this, MerchantListActivity.class);
						startActivityForResult(i, 101);
					}else{
						if(merchant != null){
							name = merchant.optString("merchant_name", "");
							tvName.setText(name);
							tvDesc.setText(merchant.optString("merchant_desc", "") );
							tvDesc.setVisibility(tvDesc.getText().length() > 0 ? View.VISIBLE : View.GONE);
							// The distance is shown with two decimals, so 3.456 becomes "3.46 KM";
							// a missing distance shows 0.00 KM.
							tvDistance.setText(getString(R.string.merchant_distance)+" "+String.format("%.2f KM", merchant.optDouble("distance", 0.0)));
							tvAddress.setText(getString(R.string.merchant_address)+" "+String.format("%s %s %s %s", merchant.optString("merchant_province", ""), merchant.optString("merchant_city", ""), merchant.optString("merchant_district", ""), merchant.optString("merchant_address", "")));
							merchantPhone = merchant.optString("merchant_phone", "");
							merchantLat = merchant.optDouble("merchant_latitude", 0.0);
							merchantLng = merchant.optDouble("merchant_longitude", 0.0);
							tvPhone.setText(getString(R.string.merchant_phone)+" "+merchantPhone);
							ImageLoader.getInstance().displayImage(merchant.optString("merchant_image", ""), ivImage);
							// merchant_type is a comma list of category ids. Each id is mapped
							// through PRODUCT_CATEGORY_ARR to a string resource id, ids that map
							// to an empty string are skipped, and the names are joined with
							// commas. For example, "1,3" builds ",A,B", and the leading comma is
							// then cut off to give "A,B".
							String type = merchant.optString("merchant_type","");
							String strType = "";
							if(type.length() > 0){
								String[] types = type.split(",");
								for (String str : types) {
									String resId = ArrayUtils.id2name(str, ProductBean.PRODUCT_CATEGORY_ARR);
									if(resId.length() > 0)
										strType += ","+getString( Integer.valueOf(resId) );
								}
							}
							if(strType.length() > 0)
								strType = strType.substring(1);
							tvType.setText(getString(R.string.merchant_type)+" "+strType);
							
							
						}
						// The local String named type hides the field, so the field is read
						// through the outer instance.
						if(MerchantDetailActivity.this.type == 0){
							InteractiveHelper.Param inParam = new InteractiveHelper.Param();
							inParam.init(MerchantDetailActivity.this);
							// Posts a browse record to api/app_shop with a fixed label, the target
							// id and the current name.
							inParam.add("browserType", "\u67e5\u770b\u5546\u5bb6");
							inParam.add("relateId", MerchantDetailActivity.this.targetId);
							inParam.add("relateName", MerchantDetailActivity.this.name);
							interactiveHelper.doPost("api/app_shop",inParam);
						}
						// Once a default merchant is shown, the modify button is always made
						// visible.
						btnModify.setVisibility(View.VISIBLE);
					}
					
					// This runs in both branches, even after the list screen was launched.
					findViewById(R.id.svContent).setVisibility(View.VISIBLE);
				}
			}.addParam("longitude", "" + longitude)
				.addParam("latitude", "" + latitude)
				.setEnableShowProgress(true);
			if(type == 0)
				ajax.addParam("merchant_id", ""+targetId);
			else if(type == 1){
				ajax.addParam("service_station_id", ""+targetId);
			}
			ajax.post();
		}else{
			String url = "data/getMerchant";
			// For a station, the description and type rows are hidden and a fixed image is set
			// before the request is sent, because the station reply fills neither of them.
			if(type == 1){
				url = "data/getServiceStation";
				tvDesc.setVisibility(View.GONE);
				tvType.setVisibility(View.GONE);
				ivImage.setImageResource(R.drawable.station);
			}
			Ajax ajax = new Ajax(this, url) {

				@Override
				public void onSuccess(JsonData jsonData) throws JSONException {
					JSONObject merchant = jsonData.addon.optJSONObject("merchant");
					JSONObject station = jsonData.addon.optJSONObject("station");
					// When both objects are present, merchant wins; the station branch leaves the
					// image and the type row untouched.
					if(merchant != null){
						name = merchant.optString("merchant_name", "");
						tvName.setText(name);
						String desc = merchant.optString("merchant_desc", "");
						if(desc.length() > 0){
							tvDesc.setText(desc);
							tvDesc.setVisibility(View.VISIBLE);
						}else{
							tvDesc.setVisibility(View.GONE);
						}
						tvDistance.setText(getString(R.string.merchant_distance)+" "+String.format("%.2f KM", merchant.optDouble("distance", 0.0)));
						tvAddress.setText(getString(R.string.merchant_address)+" "+String.format("%s %s %s %s", merchant.optString("merchant_province", ""), merchant.optString("merchant_city", ""), merchant.optString("merchant_district", ""), merchant.optString("merchant_address", "")));
						merchantPhone = merchant.optString("merchant_phone", "");
						merchantLat = merchant.optDouble("merchant_latitude", 0.0);
						merchantLng = merchant.optDouble("merchant_longitude", 0.0);
						tvPhone.setText(getString(R.string.merchant_phone)+" "+merchantPhone);
						ImageLoader.getInstance().displayImage(merchant.optString("merchant_image", ""), ivImage);
						String type = merchant.optString("merchant_type","");
						String strType = "";
						if(type.length() > 0){
							String[] types = type.split(",");
							for (String str : types) {
								String resId = ArrayUtils.id2name(str, ProductBean.PRODUCT_CATEGORY_ARR);
								if(resId.length() > 0)
									strType += ","+getString( Integer.valueOf(resId) );
							}
						}
						if(strType.length() > 0)
							strType = strType.substring(1);
						tvType.setText(getString(R.string.merchant_type)+" "+strType);
					}else if(station != null){
						name = station.optString("service_station_name", "");
						tvName.setText(name);
						
						tvDesc.setVisibility(View.GONE);
						tvDistance.setText(getString(R.string.merchant_distance)+" "+String.format("%.2f KM", station.optDouble("distance", 0.0)));
						tvAddress.setText(getString(R.string.merchant_address)+" "+String.format("%s %s %s %s", station.optString("service_station_province", ""), station.optString("service_station_city", ""), station.optString("service_station_district", ""), station.optString("service_station_address", "")));
						merchantPhone = station.optString("service_station_phone", "");
						merchantLat = station.optDouble("service_station_latitude", 0.0);
						merchantLng = station.optDouble("service_station_longitude", 0.0);
						tvPhone.setText(getString(R.string.merchant_phone)+" "+merchantPhone);
						
					}
					// In this path the browse record is posted for type 0 even when the reply
					// holds neither object.
					if(MerchantDetailActivity.this.type == 0){
						InteractiveHelper.Param inParam = new InteractiveHelper.Param();
						inParam.init(MerchantDetailActivity.this);
						inParam.add("browserType", "\u67e5\u770b\u5546\u5bb6");
						inParam.add("relateId", MerchantDetailActivity.this.targetId);
						inParam.add("relateName", MerchantDetailActivity.this.name);
						interactiveHelper.doPost("api/app_shop",inParam);
					}
					
				}
			}.addParam("longitude", "" + longitude)
				.addParam("latitude", "" + latitude)
				.setEnableShowProgress(true);
			if(type == 0)
				ajax.addParam("merchant_id", ""+targetId);
			else if(type == 1){
				ajax.addParam("service_station_id", ""+targetId);
			}
			ajax.post();
		}
		
	}
	
	@Override
	public void leftHeaderIconClick() {
		// Result 1 tells the caller that a merchant was chosen in the list and reloaded here.
		setResult(isChange ? 1 : 0);
		super.leftHeaderIconClick();
	}
	private boolean isChange = false;
	
	
	/**
	 * One listener serves the location icon, the phone icon and the modify button, and chooses the
	 * action by view id.
	 */
	private android.view.View.OnClickListener viewClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivLocation:
				// The map gets the target's coordinates, which are still 0 before any load
				// succeeds.
				Intent i = new Intent(MerchantDetailActivity.this, MerchantMapActivity.class);
				i.putExtra("title", name);
				i.putExtra("lat", merchantLat);
				i.putExtra("lng", merchantLng);
				startActivity(i);
				
				break;
			case R.id.ivPhone:
				if(merchantPhone.length() > 0)
					AndroidUtils.makeCall(MerchantDetailActivity.this, merchantPhone);
				else
					Toast.makeText(MerchantDetailActivity.this, R.string.warning_merchant_no_phone, Toast.LENGTH_SHORT).show();
				break;
			case R.id.btnModify:
				// Opened with request 100, which onActivityResult handles.
				i = new Intent(MerchantDetailActivity.this, MerchantListActivity.class);
				startActivityForResult(i, 100);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 100){
			// A result of 1 for a merchant with a real id switches to default mode and reloads;
			// the button visibility is set first because the default-mode reply shows the button
			// again.
			if(resultCode == 1 && type == 0 && targetId > 0){
				btnModify.setVisibility(AppHelper.merchantId == targetId ? View.VISIBLE : View.GONE);
				isChange = true;
				isShowDefault = true;
				loadData();
			}
		}else if(requestCode == 200){
			if(type == 0){
				// With RESULT_OK, posts a second kind of record with another fixed label.
				if(resultCode == RESULT_OK){
					InteractiveHelper.Param inParam = new InteractiveHelper.Param();
					inParam.init(this);
					inParam.add("browserType", "\u7535\u8bdd\u5546\u5bb6");
					inParam.add("relateId", targetId);
					inParam.add("relateName", name);
					interactiveHelper.doPost("api/app_shop",inParam);
				}
			}
			
		}else if(requestCode == 101){
			// Result 1 from the list reloads in the current mode; any other result, including
			// backing out, closes this screen through finishNow.
			if(resultCode == 1){
				loadData();
				isChange = true;
			}else{
				finishNow();
			}
		}
		// The result is always passed on to the base class after local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
