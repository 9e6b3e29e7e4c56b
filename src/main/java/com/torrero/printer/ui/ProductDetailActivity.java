/*
 * Shows one product's details. It reads the product id, name and coordinates from the launching
 * Intent, posts them to "data/getProduct", and fills the image pager, description, attribute list,
 * merchant list, station list and linked-product list from the reply. Loading starts at once when
 * both coordinates are positive; otherwise it waits for a location fix, a reverse geocode and then
 * one load, guarded by isloadData. Merchant, station and linked-product rows carry their position
 * as a tag, so click listeners can find the matching item and open a detail screen. Viewing time
 * between onStart and onStop is summed and posted on destroy.
 */
package com.torrero.printer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareResultCallback;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.torrero.printer.R;
import com.torrero.printer.bean.AttributeBean;
import com.torrero.printer.bean.ItemBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.helper.CommonActions;
import com.torrero.printer.helper.InteractiveHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.custom.LinearLayoutForCircleIndicator;
import com.talvevio.custom.LinearLayoutForListView;
import com.talvevio.helper.ListItemAdapterHelper;
import com.talvevio.helper.MyMapHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseFragmentActivity {
	private View pageWrap;
	private ViewPager pager;
	private TextView tvDesc;
	private TextView tvName;
	LinearLayoutForCircleIndicator indicatorWrap;
	private LinearLayoutForListView layoutMerchant;
	private LinearLayoutForListView layoutStation;
	private LinearLayoutForListView layoutAttr;
	private LinearLayoutForListView layoutSupply;
	private CheckBox cbFavorite;
	private ImageView ivShare;
	private TextView tvNone;
	private TextView tvSupply;
	private Button btnBuy;
	/**
	 * Starts with an empty list; loadData refills the same listItems in place rather than building
	 * a new adapter.
	 */
	ImageAdapter imageAdapter = new ImageAdapter(new ArrayList<String>());
	private int productId = 0;
	private String name = "";
	/**
	 * Latitude and longitude of 0 mean unknown. This gates the immediate load in onCreate, and the
	 * location callback overwrites both values.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * startViewTime is stamped in onStart, and duration adds whole seconds for each start/stop
	 * cycle, so several visits to the screen add up.
	 */
	private long startViewTime = 0;
	private int duration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		productId = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		// Defaulting to "" keeps tvName, the share call and the browse record from getting null.
		if (name == null) {
			name = "";
		}
		longitude = getIntent().getDoubleExtra("lng", 0);
		latitude = getIntent().getDoubleExtra("lat", 0);
		pageWrap = findViewById(R.id.pageWrap);
		pager = (ViewPager) findViewById(R.id.pager);
		indicatorWrap = (LinearLayoutForCircleIndicator) findViewById(R.id.layoutIndicator);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvName = (TextView) findViewById(R.id.tvName);
		layoutMerchant = (LinearLayoutForListView) findViewById(R.id.layoutMerchant);
		layoutStation = (LinearLayoutForListView) findViewById(R.id.layoutStation);
		layoutAttr = (LinearLayoutForListView) findViewById(R.id.layoutAttr);
		layoutSupply = (LinearLayoutForListView) findViewById(R.id.layoutSupply);
		cbFavorite = (CheckBox) findViewById(R.id.cbFavorite);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		tvNone = (TextView) findViewById(R.id.tvNone);
		tvSupply = (TextView) findViewById(R.id.tvSupply);
		btnBuy = (Button)findViewById(R.id.btnBuy);
		tvNone.setVisibility(View.GONE);
		tvName.setText(name);

		// The tag is the position set in adapterMerchant.getView. The bounds check guards against
		// a tag that no longer matches the current list. Rows with id 0 are drawn without an arrow
		// and do nothing here.
		layoutMerchant.setOnclickLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					int position = (Integer)v.getTag();
					if (position >= 0 && position < adapterMerchant.listItems.size()) {
						ItemBean b = adapterMerchant.listItems.get(position);
						if (b.id>0) {
							Intent i = new Intent(ProductDetailActivity.this, MerchantDetailActivity.class);
							i.putExtra("id", b.id);
							i.putExtra("type", b.type);
							i.putExtra("lat", latitude);
							i.putExtra("lng", longitude);
							i.putExtra("only_show", true);
							startActivity(i);
						}
					}
				}
			}
			
		});
		
		// Unlike merchants, station rows open the merchant detail screen for any id and do not
		// pass "only_show".
		layoutStation.setOnclickLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					int position = (Integer)v.getTag();
					if (position >= 0 && position < adapterStation.listItems.size()) {
						ItemBean b = adapterStation.listItems.get(position);
						Intent i = new Intent(ProductDetailActivity.this, MerchantDetailActivity.class);
						i.putExtra("id", b.id);
						i.putExtra("type", b.type);
						i.putExtra("lat", latitude);
						i.putExtra("lng", longitude);
						startActivity(i);
					}
				}
			}
			
		});
		
		// Opens another instance of this activity for the linked product. The current coordinates
		// are passed along, so the new screen can load at once if both are positive.
		layoutSupply.setOnclickLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					int position = (Integer)v.getTag();
					if (position >= 0 && position < adapterSupply.listItems.size()) {
						LinkedProduct b = adapterSupply.listItems.get(position);
						Intent i = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
						i.putExtra("id", b.id);
						i.putExtra("name", b.name);
						i.putExtra("lat", latitude);
						i.putExtra("lng", longitude);
						startActivity(i);
					}
				}
			}
			
		});
		pager.setAdapter(imageAdapter);
		// The indicator follows page changes; buildIndicator in loadData sets its dot count.
		pager.setOnPageChangeListener(indicatorWrap.viewPageChangeListener);
		// Sizes pageWrap from the screen width, passing a margin of 10 and a ratio of 0.5.
		AndroidUtils.keepViewRatioWithScreenWidthAndMargin(this, pageWrap, 10,0.5);
		mapHelper.setIlocatonResult(new MyMapHelper.ILocationResult() {
			
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
				
			}
			
			// Each fix replaces the coordinates and asks for a reverse geocode, whose result
			// arrives in onGetAddrResult below.
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				mapHelper.reverseGeocode(mapHelper.getBPoint(latitude, longitude));
			}
		});
		mapHelper.setIserchResult(new MyMapHelper.ISearchResult() {
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Only the first geocode result triggers loadData. Later fixes update the
				// coordinates and addr but do not reload.
				addr = res.addressComponents;
				if (!isloadData) {
					isloadData = true;
					loadData();	
				}
			}
		});
		mapHelper.initSearch();
		mapHelper.initLocation();
		// Example: an Intent with lat 31.2 and lng 121.5 loads immediately and sets isloadData, so
		// a later geocode result will not load a second time. With the default 0 values, loading
		// waits for the location callback.
		if (latitude>0 && longitude>0) {
			isloadData = true;
			loadData();
		}
		initActivityHeader(this, R.string.product_detail_title, R.drawable.bg_back, 0);
		cbFavorite.setOnClickListener(viewClickListener);
		ivShare.setOnClickListener(viewClickListener);
		btnBuy.setOnClickListener(viewClickListener);
		
		// Sets up ShareSDK before the share icon can be tapped.
		ShareSDK.initSDK(this);
	}
	
	@Override
	public void leftHeaderIconClick() {
		// Result code 1 tells the caller that the favorite checkbox was toggled at least once.
		if (isChange) {
			setResult(1);
		}
		super.leftHeaderIconClick();
	}

	private void loadData() {
		Ajax ajax = new Ajax(this, "data/getProduct") {
			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {
				// The reply can arrive after the activity is finishing; in that case the views are
				// left untouched.
				if (isFinishing() || pager == null)
					return;
				String desc = jsonData.addon.optString("product_desc","");
				if (desc.length()>0) {
					tvDesc.setText(desc);
					tvDesc.setVisibility(View.VISIBLE);
				}else {
					tvDesc.setVisibility(View.GONE);
				}
				JSONArray jArrImage = jsonData.addon.optJSONArray("product_image_list");
				// The share content, sku, image and buy URL are kept in fields for
				// viewClickListener to use later.
				content = jsonData.addon.optString("product_sharecontent");
				sku = jsonData.addon.optString("product_sku","");
				image = jsonData.addon.optString("product_image","");
				flg_favorite = jsonData.addon.optInt("flag_favorite",0);
				jdUrl = jsonData.addon.optString("product_jd_url","");
				if (jdUrl.length()>0 && (jdUrl.startsWith("http://") || jdUrl.startsWith("https://"))) {
					btnBuy.setVisibility(View.VISIBLE);
				}else {
					btnBuy.setVisibility(View.GONE);
				}
				cbFavorite.setChecked(flg_favorite==1);
				imageAdapter.listItems.clear();
				if (jArrImage != null) {
					int len = jArrImage.length();
					for (int i = 0; i < len; i++) {
						imageAdapter.listItems.add(jArrImage.getString(i));
					}
					// One indicator dot per image, e.g. three URLs give three dots.
					indicatorWrap.buildIndicator(jArrImage.length());
					imageAdapter.notifyDataSetChanged();
				}
				// Each section is replaced only when its key is present in the reply; a missing
				// key leaves the current items in place.
				JSONArray jArrAttr = jsonData.addon.optJSONArray("product_sku_content");
				if (jArrAttr != null) {
					adapterAttr.listItems.clear();
					int len = jArrAttr.length();
					for (int i = 0; i < len; i++) {
						adapterAttr.listItems.add(AttributeBean.getBean(jArrAttr.getJSONObject(i)));
					}
					layoutAttr.setAdapter(adapterAttr);
				}
				JSONArray jArrMerchant = jsonData.addon.optJSONArray("recommend_merchant");
				if (jArrMerchant != null) {
					adapterMerchant.listItems.clear();
					int len = jArrMerchant.length();
					for (int i = 0; i < len; i++) {
						// Merchants are parsed with 0 and stations with 1 as the second
						// ItemBean.getBean argument.
						adapterMerchant.listItems.add(ItemBean.getBean(jArrMerchant.getJSONObject(i),0));
					}
					layoutMerchant.setAdapter(adapterMerchant);
				}
				JSONArray jArrStation = jsonData.addon.optJSONArray("nearby_service_station");
				if (jArrStation != null) {
					adapterStation.listItems.clear();
					int len = jArrStation.length();
					for (int i = 0; i < len; i++) {
						adapterStation.listItems.add(ItemBean.getBean(jArrStation.getJSONObject(i),1));
					}
					layoutStation.setAdapter(adapterStation);
				}
				// Reuses the jArrMerchant variable for the linked-product array.
				jArrMerchant = jsonData.addon.optJSONArray("linked_product_list");
				if (jArrMerchant != null) {
					adapterSupply.listItems.clear();
					int len = jArrMerchant.length();
					for (int i = 0; i < len; i++) {
						adapterSupply.listItems.add(LinkedProduct.getBean(jArrMerchant.getJSONObject(i)));
					}
					layoutSupply.setAdapter(adapterSupply);
				}
				// The "none" text appears when the linked-product list is empty, whether the key
				// was missing or the array was empty.
				if (adapterSupply.listItems.size()==0) {
					tvNone.setVisibility(View.VISIBLE);
				}
				// A product_category of exactly "printer" selects the supplies label. Any other
				// value, or a missing one, selects the print label.
				tvSupply.setText(getString(jsonData.addon.optString("product_category","").equals("printer") ? R.string.merchant_product_apply_supplies:R.string.merchant_product_apply_print));
			}

			@Override
			public void onFailure(JsonData jsonData) throws JSONException {

			}

		};
		// Values are sent as strings; e.g. a longitude of 121.5 becomes "121.5".
		ajax.addParam("product_id", "" + productId);
		ajax.addParam("longitude", "" + longitude);
		ajax.addParam("latitude", "" + latitude);
		ajax.setEnableShowProgress(true);
		ajax.post();
	}

	/**
	 * Becomes true once a load has started, so the first geocode result does not load the data
	 * again.
	 */
	private boolean isloadData = false;
	MKGeocoderAddressComponent addr;
	/**
	 * Set by the favorite click and read by leftHeaderIconClick.
	 */
	private boolean isChange = false;
	private String content = "";
	private String sku = "";
	private String image = "";
	private String jdUrl = "";

	/**
	 * Linked-product rows show only the name and tag the view with its position for the
	 * layoutSupply listener.
	 */
	private ListItemAdapterHelper<LinkedProduct> adapterSupply = new ListItemAdapterHelper<LinkedProduct>(
			new ArrayList<LinkedProduct>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = LayoutInflater.from(ProductDetailActivity.this).inflate(
						R.layout.list_item_one, null);
			}
			TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
			vi.setTag(position);
			LinkedProduct item = listItems.get(position);
			tvTitle.setText(item.name);
			return vi;
		}
	};
	
	private ListItemAdapterHelper<ItemBean> adapterMerchant = new ListItemAdapterHelper<ItemBean>(
			new ArrayList<ItemBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = LayoutInflater.from(ProductDetailActivity.this).inflate(
						R.layout.list_item_one, null);
			}
			TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
			vi.setTag(position);
			ItemBean item = listItems.get(position);
			String msg =  item.title;
			// Distance is appended only when positive, e.g. 3.456 gives "Name 3.46 KM" and 0 gives
			// just "Name".
			if (item.distance > 0) {
				msg+=String.format(" %.2f KM",item.distance);
			}
			tvTitle.setText(msg);
			// An id of 0 gets a row background, padding of 10 dp converted to pixels and no arrow.
			// This matches the click listener, which ignores such rows.
			if (item.id == 0) {
				int padding10 = AndroidUtils.dip2px(ProductDetailActivity.this, 10);
				vi.setBackgroundResource(R.drawable.bg_row);
				vi.setPadding(0, padding10, padding10, padding10);
				vi.findViewById(R.id.ivArrow).setVisibility(View.GONE);
			}
			return vi;
		}
	};
	
	private ListItemAdapterHelper<ItemBean> adapterStation = new ListItemAdapterHelper<ItemBean>(
			new ArrayList<ItemBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = LayoutInflater.from(ProductDetailActivity.this).inflate(
						R.layout.list_item_one, null);
			}
			TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
			vi.setTag(position);
			ItemBean item = listItems.get(position);
			// Stations always show a distance; 0 prints as "0.00 KM".
			tvTitle.setText(String.format("%s %.2f KM",item.title,item.distance));
			return vi;
		}
	};
	
	/**
	 * Attribute rows are key/value pairs with no tag, and layoutAttr has no click listener.
	 */
	private ListItemAdapterHelper<AttributeBean> adapterAttr = new ListItemAdapterHelper<AttributeBean>(
			new ArrayList<AttributeBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = LayoutInflater.from(ProductDetailActivity.this).inflate(
						R.layout.list_item_key_value, null);
			}
			AttributeBean attr = listItems.get(position);
			TextView tvKey = (TextView)vi.findViewById(R.id.tvKey);
			TextView tvValue = (TextView)vi.findViewById(R.id.tvValue);
			tvKey.setText(attr.key);
			tvValue.setText(attr.value);
			return vi;
		}
	};
	
	@Override
	protected void onStart() {
		startViewTime = System.currentTimeMillis();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Only adds time when the clock has moved past the start. Integer division truncates: a
		// start at 10000 ms and a stop at 12500 ms add 2 seconds.
		if (System.currentTimeMillis() > startViewTime) {
			duration = duration + (int)((System.currentTimeMillis()-startViewTime)/1000);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Posts one browse record to "api/app_shop" with a fixed browse type label, the product id
		// and name, and the summed seconds.
		InteractiveHelper.Param inParam = new InteractiveHelper.Param();
        inParam.init(this);
        inParam.add("browserType","查看产品");
        inParam.add("relateId",productId);
        inParam.add("relateName",name);
        inParam.add("duration", duration);
        interactiveHelper.doPost("api/app_shop", inParam);
		super.onDestroy();
	}
	
	/**
	 * Builds one page per image URL. The page's progress bar is stored as a tag on the ImageView
	 * under id_pbloading for AppHelper.IMAGE_LOADING_LISTENER.
	 */
	class ImageAdapter extends PagerAdapter {
		private ArrayList<View> listImages = new ArrayList<View>();
		public ArrayList<String> listItems;

		public ImageAdapter(ArrayList<String> items) {
			this.listItems = items;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String src = listItems.get(position);
			View vi = AndroidUtils.getViewByLayoutId(
					ProductDetailActivity.this, R.layout.layout_image_cell);
			ImageView imageView = (ImageView) vi.findViewById(R.id.ivImage);
			container.addView(vi);
			imageView.setTag(R.id.id_pbloading,(ProgressBar) vi.findViewById(R.id.pbLoading));
			ImageLoader.getInstance().displayImage(src,imageView,AppHelper.IMAGE_LOADING_LISTENER);
			// listImages holds the pages currently attached; destroyItem removes each one as the
			// pager drops it.
			listImages.add(vi);
			return vi;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			listImages.remove(object);
		}
	}
	
	/**
	 * 1 means the product is a favorite and 0 means it is not; loadData sets it from
	 * "flag_favorite".
	 */
	private int flg_favorite = 0;
	
	private View.OnClickListener  viewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.ivShare) {
				AppHelper.showShare(ProductDetailActivity.this, content, 
						name, image, sku, new ShareResultCallback() {
					@Override
					public void onSuccess() {
						Toast.makeText(ProductDetailActivity.this, R.string.share_completed, Toast.LENGTH_SHORT).show();
					}					
					@Override
					public void onFailure() {
						Toast.makeText(ProductDetailActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
					}					
					@Override
					public void onCancel() {
						Toast.makeText(ProductDetailActivity.this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
					}
				});
			}
			else if (v.getId() == R.id.cbFavorite) {
				isChange = true;
				// Flips 0 to 1 or 1 to 0. The new value decides whether to add or cancel the
				// favorite, with 0 as the first argument and a null callback.
				flg_favorite=1-flg_favorite;
				if(flg_favorite==1){
					CommonActions.doFavorite(ProductDetailActivity.this, 0, productId, name, null);
				}else {
					CommonActions.doCancelFavorite(ProductDetailActivity.this, 0, productId, name, null);
				}
			}else if (v.getId() == R.id.btnBuy) {
				// Opens the stored URL in the system viewer only when it passes the same
				// http/https test that decided the button's visibility.
				if(jdUrl.length()>0 && (jdUrl.startsWith("http://") || 
						jdUrl.startsWith("https://"))) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse(jdUrl));
					startActivity(browserIntent);
				}
			}
		}
	};
	
	/**
	 * Holds a linked product's id and name, read from "product_id" and "product_name", with 0 and
	 * "" when a key is absent.
	 */
	private static class LinkedProduct {
		public int id = 0;
		public String name = "";
		public static LinkedProduct getBean(JSONObject jObj) {
			LinkedProduct bean = new LinkedProduct();
			bean.id = jObj.optInt("product_id", 0);
			bean.name = jObj.optString("product_name", "");
			return bean;
		}
	}
}
