/*
 * Shows one merchant product: reads the product id, name and price and the merchant id from the
 * launching intent, then posts them to the server and fills an image pager, an attribute list, a
 * linked-product list, a category label and two prices from the reply's addon object. Tapping a
 * linked product opens another instance of this screen for it with the same merchant id. The buy
 * button adds the current product to the cart and refreshes the badge. onStart and onStop add up
 * the whole seconds the screen is visible, and onDestroy posts that total with the product id and
 * name.
 */
package com.torrero.printer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.torrero.printer.R;
import com.torrero.printer.bean.AttributeBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.helper.InteractiveHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.custom.LinearLayoutForCircleIndicator;
import com.talvevio.custom.LinearLayoutForListView;
import com.talvevio.helper.ListItemAdapterHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantProductDetailActivity extends BaseFragmentActivity
{
	private ViewPager pager;
	private View pageWrap;
	LinearLayoutForCircleIndicator  indicatorWrap;
	private TextView tvName;
	private TextView tvCount;
	private TextView tvNone;
	private TextView tvSupply;
	private TextView tvSalePrice;
	private TextView tvMarketPrice;
	private LinearLayoutForListView layoutSupply;
	private LinearLayoutForListView layoutAttr;
	private Button btnBuy;
	
	/**
	 * Starts empty; loadData refills this same listItems list, so the pager wired in onCreate
	 * shows the images after notifyDataSetChanged.
	 */
	ImageAdapter imageAdapter = new ImageAdapter(new ArrayList<String>());
	
	private int merchantId = 0;
	private String productName = "";
	private int productId = 0;
	private double productPrice = 0;
	private long startViewTime = 0;
	/**
	 * Sum of whole seconds over every start/stop cycle, e.g. visible for 3.7 s and then 2.9 s
	 * gives 3 + 2 = 5.
	 */
	private int duration = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_product);
		// Missing extras fall back to 0, and a zero id is still sent in the request.
		this.merchantId = getIntent().getIntExtra("merchant_id", 0);
		this.productId = getIntent().getIntExtra("product_id", 0);
		this.productName = getIntent().getStringExtra("product_name");
		// This intent price, not the sale price from the reply, is what the buy button passes to
		// the cart.
		this.productPrice = getIntent().getDoubleExtra("product_price", 0);
		
		// getStringExtra returns null when the extra is absent; an empty string keeps setText and
		// the cart call working.
		if(this.productName == null)
		{
			this.productName = "";
		}
		
		this.pageWrap = findViewById(R.id.pageWrap);
		
		this.pager = (ViewPager) findViewById(R.id.pager);
		this.indicatorWrap = (LinearLayoutForCircleIndicator) findViewById(R.id.layoutIndicator);
		
		this.tvName = (TextView) findViewById(R.id.tvName);
		this.tvCount = (TextView) findViewById(R.id.tvCount);
		this.tvNone = (TextView) findViewById(R.id.tvNone);
		this.tvSupply = (TextView) findViewById(R.id.tvSupply);
		this.tvSalePrice = (TextView) findViewById(R.id.tvSalePrice);
		this.tvMarketPrice = (TextView) findViewById(R.id.tvMarketPrice);
		
		// Stays hidden until a reply arrives that leaves the linked-product list empty.
		this.tvNone.setVisibility(View.GONE);
		
		this.tvName.setText(this.productName);
		
		this.layoutSupply = (LinearLayoutForListView) findViewById(R.id.layoutSupply);
		this.layoutAttr = (LinearLayoutForListView) findViewById(R.id.layoutAttr);
		this.btnBuy = (Button) findViewById(R.id.btnBuy);
		
		this.layoutSupply.setOnclickLinstener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// adapterSupply.getView sets the tag to the row position; the range check skips
				// positions that no longer exist in the current list.
				if(v.getTag()!= null)
				{
					int posTag = (Integer)v.getTag();
					if(posTag >= 0 && posTag < adapterSupply.listItems.size())
					{
						LinkedProduct b = adapterSupply.listItems.get(posTag);
						// Stacks a new instance of this activity rather than reloading this one;
						// the linked product's sale price becomes its product_price.
						Intent i = new Intent(MerchantProductDetailActivity.this, MerchantProductDetailActivity.class);
						i.putExtra("merchant_id", merchantId);
						i.putExtra("product_id", b.id);
						i.putExtra("product_name", b.name);
						i.putExtra("product_price", b.price);
						startActivity(i);
					}
				}
				
			}
		});
		
		btnBuy.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The price goes in as a string made by concatenation, e.g. 12.5 becomes "12.5";
				// the callback refreshes the badge once the add completes.
				AppHelper.addToShoppingCart(MerchantProductDetailActivity.this, productId, tvCount, productName, productPrice + "", new AppHelper.ICommonAction()
				{
					
					@Override
					public void afterAddShoppingcart()
					{
						AppHelper.initCartBadgeCount(MerchantProductDetailActivity.this, tvCount);
					}
				});
			}
		});
		
		this.pager.setAdapter(imageAdapter);
		// Page changes drive the indicator dots that loadData builds.
		this.pager.setOnPageChangeListener(indicatorWrap.viewPageChangeListener);
		
		AndroidUtils.keepViewRatioWithScreenWidthAndMargin(this, pageWrap, 10, 0.5);
		
		this.loadData();
		ShareSDK.initSDK(this);
		this.initActivityHeader(this, R.string.merchant_product_detail, R.drawable.bg_back, R.drawable.icon_shoppingcart);
	}
	
	@Override
	public void rightHeaderIconClick()
	{
		super.rightHeaderIconClick();
		Intent i = new Intent(this, ShoppingcartActivity.class);
		this.startActivityForResult(i, 100);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshing on every resume shows cart changes made on the shopping cart screen when the
		// user comes back.
		AppHelper.initCartBadgeCount(this, tvCount);
	}
	
	private void loadData()
	{

		Ajax ajax = new Ajax(this, "data/getMerchantProduct")
		{
			
			@Override
			public void onSuccess(JsonData jsonData) throws JSONException
			{
				// The reply can arrive after the activity starts finishing; in that case no view
				// is touched.
				if(isFinishing() || pager == null)
				{
					return;
				}
				
				JSONArray jArrImage = jsonData.addon.optJSONArray("product_image_list");
				imageAdapter.listItems.clear();
				
				if(jArrImage != null)
				{
					for(int i=0, len = jArrImage.length(); i< len; i++)
					{
						
						imageAdapter.listItems.add(jArrImage.getString(i));
					}
					// One indicator dot per image.
					indicatorWrap.buildIndicator(jArrImage.length());
					imageAdapter.notifyDataSetChanged();
				}
				
				
				JSONArray jArrAttr = jsonData.addon.optJSONArray("product_sku_content");
				
				// The attribute list is rebuilt only when the array is present; otherwise it keeps
				// its earlier contents.
				if(jArrAttr != null)
				{
					adapterAttr.listItems.clear();
					for(int i=0, len = jArrAttr.length(); i< len; i++)
					{
						adapterAttr.listItems.add(AttributeBean.getBean(jArrAttr.getJSONObject(i)));
					}
					layoutAttr.setAdapter(adapterAttr);
				}
				
				JSONArray jArrMerchant = jsonData.addon.optJSONArray("linked_product_list");
				
				if(jArrMerchant != null)
				{
					adapterSupply.listItems.clear();
					for(int i=0, len = jArrMerchant.length(); i< len; i++)
					{
						adapterSupply.listItems.add(LinkedProduct.getBean(jArrMerchant.getJSONObject(i)));
					}
					layoutSupply.setAdapter(adapterSupply);
				}
				
				// Also true when linked_product_list is absent from the reply, because the list
				// then stays empty.
				if(adapterSupply.listItems.size() == 0)
				{
					tvNone.setVisibility(View.VISIBLE);
				}
				
				// The category "printer" selects the supplies label; any other value, or a missing
				// one, selects the print label.
				tvSupply.setText(getString(jsonData.addon.optString("product_category", "").equals("printer")?R.string.merchant_product_apply_supplies:R.string.merchant_product_apply_print));
				
				// A missing price shows as 0; the double is concatenated as-is, e.g. 199 displays
				// as "¥199.0".
				tvSalePrice.setText("¥" + jsonData.addon.optDouble("product_price_sale", 0));
				tvMarketPrice.setText(getString(R.string.merchant_product_market_price) + " ¥" + jsonData.addon.optDouble("product_price_market", 0));
			}
			
			// Failures are ignored, so the views keep their initial state.
			@Override
			public void onFailure(JsonData jsonData) throws JSONException
			{
			}
		};
		
		ajax.addParam("product_id", this.productId + "");
		ajax.addParam("merchant_id", "" + this.merchantId);
		ajax.setEnableShowProgress(true);
		ajax.post();
	}
	
	
	
	/**
	 * Each page inflates an image cell, attaches it to the container and starts an asynchronous
	 * load. The page view itself is returned as the key object, which is why isViewFromObject
	 * compares by identity.
	 */
	class ImageAdapter extends PagerAdapter
	{
		public ArrayList<String> listItems; // 数据
		private ArrayList<View> listImages = new ArrayList<View>();
		
		public ImageAdapter(ArrayList<String> items)
		{
			this.listItems = items;
		}
		
		@Override
		public int getCount()
		{
			return this.listItems.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			String src = listItems.get(position);
			View vi = AndroidUtils.getViewByLayoutId(MerchantProductDetailActivity.this, R.layout.layout_image_cell);
			ImageView imageView = (ImageView) vi.findViewById(R.id.ivImage);
			container.addView(vi);
			// Keeps the cell's progress bar on the image view under the id_pbloading tag key, next
			// to the image passed to the loading listener.
			imageView.setTag(R.id.id_pbloading, (ProgressBar) vi.findViewById(R.id.pbLoading));
			ImageLoader.getInstance().displayImage(src , imageView, AppHelper.IMAGE_LOADING_LISTENER);
			listImages.add(vi);
			return vi;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// the page view is the object returned by instantiateItem
			container.removeView((View) object);
		}
	}
	
	/**
	 * One entry of linked_product_list; absent fields default to 0 or an empty string.
	 */
	private static class LinkedProduct
	{
		public int id = 0;
		public String name = "";
		public double price = 0;
		
		public LinkedProduct()
		{
		}
		
		public static LinkedProduct getBean(JSONObject jObj)
		{
			LinkedProduct bean = new LinkedProduct();
			bean.id = jObj.optInt("product_id", 0);
			bean.name = jObj.optString("product_name", "");
			bean.price = jObj.optDouble("product_price_sale", 0);
			return bean;
		}
	}
	
	/**
	 * Rows carry their position as a tag, which the layoutSupply click listener reads to pick the
	 * product.
	 */
	private ListItemAdapterHelper<LinkedProduct> adapterSupply = new ListItemAdapterHelper<LinkedProduct>(new ArrayList<LinkedProduct>())
	{

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			if(vi == null)
			{
				vi = LayoutInflater.from(MerchantProductDetailActivity.this).inflate(R.layout.list_item_one, null);
			}
			TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
			// The tag is reset on every bind, so a recycled row never keeps a stale position.
			vi.setTag(position);
			LinkedProduct item = this.listItems.get(position);
			tvTitle.setText(item.name);
			return vi;
		}

	};
	
	/**
	 * Renders each AttributeBean as a key/value row from product_sku_content.
	 */
	private ListItemAdapterHelper<AttributeBean> adapterAttr = new ListItemAdapterHelper<AttributeBean>(new ArrayList<AttributeBean>())
	{

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			if(vi == null)
			{
				vi = LayoutInflater.from(MerchantProductDetailActivity.this).inflate(R.layout.list_item_key_value, null);
			}
			
			AttributeBean attr = this.listItems.get(position);
			TextView tvKey = (TextView) vi.findViewById(R.id.tvKey);
			TextView tvValue = (TextView) vi.findViewById(R.id.tvValue);
			
			tvKey.setText(attr.key);
			tvValue.setText(attr.value);
			return vi;
		}

	};
	
	@Override
	protected void onStart()
	{
		// Recorded every time the screen becomes visible again, so each cycle is timed separately.
		this.startViewTime = System.currentTimeMillis(); 
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		// Skips the interval if the clock has not moved past the start; otherwise the interval is
		// truncated to whole seconds before it is added.
		if(System.currentTimeMillis() > this.startViewTime)
		{
			this.duration += (int)((System.currentTimeMillis() - this.startViewTime) / 1000);
		}
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		// Sends the browse record once, when the activity is destroyed, with the duration summed
		// over all visible periods.
		InteractiveHelper.Param inParam = new InteractiveHelper.Param();
		inParam.init(this);
		inParam.add("browserType", "查看产品");
		inParam.add("relateId", this.productId);
		inParam.add("relateName", this.productName);
		inParam.add("duration", this.duration);
		interactiveHelper.doPost("api/app_shop", inParam);
		super.onDestroy();
	}
}
