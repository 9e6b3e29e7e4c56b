/*
 * Shows a paged, filterable product list in one of two modes picked by the "favorite" intent
 * extra: a browsing mode with a slide-out filter menu and bottom tabs, or a favorites-only mode
 * with the tabs hidden and the menu disabled. Filter clicks, favorite toggles, pull-up paging and
 * a result from the detail screen all set the isClearAll/isAllRefresh flags and then call
 * loadData. loadData reuses one Ajax request, sets its URL and paging params from those flags, and
 * on success replaces or extends the adapter's items. In browsing mode initProductCount refreshes
 * the per-category counts shown on the menu labels on every resume. Location fixes store
 * latitude/longitude, which item clicks pass on to the detail screen.
 */
package com.torrero.printer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareResultCallback;

import com.aretha.slidemenu.SlideMenu;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrero.printer.R;
import com.torrero.printer.bean.ProductBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.helper.CommonActions;
import com.torrero.printer.helper.CommonActions.IFavoriteAction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.helper.ListItemAdapterHelper;
import com.talvevio.helper.MyMapHelper.ILocationResult;
import com.talvevio.helper.MyMapHelper.ISearchResult;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseFragmentActivity {
	/**
	 * Both stay 0 until the first location callback arrives; item clicks send them to the detail
	 * screen as "lat" and "lng" either way.
	 */
	public double latitude = 0, longitude = 0;

	private SlideMenu mSlideMenu;

	private FrameLayout flLeftContent;

	private EditText etSearch;

	private RadioGroup rgType;
	private RadioButton rbAll, rbPrint, rbSupplies, rbFavorite, rbBuy;
	private RadioButton rbPrintSingle, rbPrintMutli, rbPrintColor;
	private RadioButton rbPrintOne, rbPrintTwo, rbPrintThree;
	private Button btnSearch;

	/**
	 * loadData checks isClearAll first: it restarts at 0 with 20 rows and re-enables paging.
	 * Otherwise isAllRefresh reloads from 0 with the current item count, so the list keeps its
	 * length. With both false, the next page is appended. Only a pull-up clears both flags, so a
	 * flag set earlier still applies to later loads.
	 */
	private boolean isFavorite = false, isAllRefresh = false, isClearAll = false;
	/**
	 * Taken from the last successful response; once the adapter holds this many items, paging is
	 * disabled.
	 */
	private int totalCount = 0;
	/**
	 * Sent as product_category for non-favorite lists; an empty value is used for the "all"
	 * filter.
	 */
	private String category = "";

	/**
	 * Created once and reused, so its params persist between calls; loadData must add or remove
	 * every filter param each time, or a stale value would leak into the next request.
	 */
	private Ajax ajax;

	private RadioButton rbTabPrint, rbTabApp, rbTabProduct, rbTabMall, rbTabActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list_new);

		isFavorite = getIntent().getBooleanExtra("favorite", false);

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

		rbTabProduct.setChecked(true);

		// In favorites mode the left header icon is a back arrow that finishes the screen;
		// otherwise it opens settings.
		initActivityHeader(this, isFavorite ? R.string.product_list_favorite_title : R.string.library_app_name, isFavorite ? R.drawable.bg_back
				: R.drawable.src_setting, R.drawable.bg_account);
		if (isFavorite) {
			findViewById(R.id.layoutTab).setVisibility(View.GONE);
		}

		mapHelper.setIlocatonResult(new ILocationResult() {

			@Override
			public void onReceivePoi(BDLocation bdLocation) {
			}

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// Stores the fix for later item clicks, then asks for the address of that point.
				latitude = bdLocation.getLatitude();
				longitude = bdLocation.getLongitude();
				mapHelper.reverseGeocode(mapHelper.getBPoint(latitude, longitude));
			}
		});
		mapHelper.setIserchResult(new ISearchResult() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int iError) {
				MKGeocoderAddressComponent addressComponents = res.addressComponents;
			}
		});
		mapHelper.initSearch();
		mapHelper.initLocation();

		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		flLeftContent = (FrameLayout) findViewById(R.id.flLeftContent);
		// The menu layout must be added to the left pane before the lookups below, which search
		// inside mSlideMenu for the menu widgets.
		flLeftContent.addView(AndroidUtils.getViewByLayoutId(this, R.layout.layout_merchant_product_menu));

		etSearch = (EditText) mSlideMenu.findViewById(R.id.etSearch);

		rgType = (RadioGroup) mSlideMenu.findViewById(R.id.rgType);
		rbAll = (RadioButton) mSlideMenu.findViewById(R.id.rbAll);
		rbPrint = (RadioButton) mSlideMenu.findViewById(R.id.rbPrint);
		rbSupplies = (RadioButton) mSlideMenu.findViewById(R.id.rbSupplies);
		rbFavorite = (RadioButton) mSlideMenu.findViewById(R.id.rbFavorite);
		rbBuy = (RadioButton) findViewById(R.id.rbBuy);

		rbPrintSingle = (RadioButton) mSlideMenu.findViewById(R.id.rbPrintSingle);
		rbPrintMutli = (RadioButton) mSlideMenu.findViewById(R.id.rbPrintMutli);
		rbPrintColor = (RadioButton) mSlideMenu.findViewById(R.id.rbPrintColor);

		rbPrintOne = (RadioButton) mSlideMenu.findViewById(R.id.rbPrintOne);
		rbPrintTwo = (RadioButton) mSlideMenu.findViewById(R.id.rbPrintTwo);
		rbPrintThree = (RadioButton) mSlideMenu.findViewById(R.id.rbPrintThree);

		btnSearch = (Button) mSlideMenu.findViewById(R.id.btnSearch);

		int[] size = AndroidUtils.getScreenSize(this);
		// Left menu pane takes three quarters of the screen width, e.g. 1080 px wide gives 810 px.
		flLeftContent.getLayoutParams().width = size[0] * 3 / 4;

		if (!isFavorite) {

			rbAll.setOnClickListener(viewClickListener);
			rbPrint.setOnClickListener(viewClickListener);
			rbSupplies.setOnClickListener(viewClickListener);
			rbFavorite.setOnClickListener(viewClickListener);
			btnSearch.setOnClickListener(viewClickListener);
			rbBuy.setOnClickListener(viewClickListener);

			rbPrintSingle.setOnClickListener(viewClickListener);
			rbPrintMutli.setOnClickListener(viewClickListener);
			rbPrintColor.setOnClickListener(viewClickListener);

			rbPrintOne.setOnClickListener(viewClickListener);
			rbPrintTwo.setOnClickListener(viewClickListener);
			rbPrintThree.setOnClickListener(viewClickListener);

			// None of these four ids has a branch in viewClickListener, so clicks on them would do
			// nothing even if they were visible.
			rbPrintOne.setVisibility(View.GONE);
			rbPrintTwo.setVisibility(View.GONE);
			rbPrintThree.setVisibility(View.GONE);

			rbBuy.setVisibility(View.GONE);

			rbAll.setText(R.string.product_all);
			rbFavorite.setText(R.string.product_favorite);
		} else {
			mSlideMenu.setEnabled(false);
			mSlideMenu.setSlideDirection(1);
		}

		// Runs after the menu widgets are found, because in browsing mode loadData reads rgType
		// and etSearch to build the first request.
		init();

		if (!isFavorite) {
			etSearch.setHint(R.string.product_search_hint);
			// Opens the filter menu one second after start, unless the activity is already
			// finishing by then.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing() && mSlideMenu != null) {
						mSlideMenu.open(false, true);
					}
				}
			}, 1000);
			// Setting the check from code does not fire the OnClickListener, so this does not
			// start a second load.
			rbAll.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		// Also runs on the first resume after onCreate, so the counts are filled in when the
		// screen first appears.
		if (!isFavorite) {
			initProductCount();
		}

		super.onResume();
	}

	@Override
	public void rightHeaderIconClick() {
		AppHelper.goToMyAccount(this);
	}

	@Override
	public void leftHeaderIconClick() {
		if (!isFavorite) {
			AppHelper.goToSetting(this);
		} else {
			finishNow();
		}
	}

	PullToRefreshListView lvContent;
	private ProductAdapter adapter = new ProductAdapter();

	/**
	 * Rows are recycled, so every bind resets the checkbox state both ways and reattaches the
	 * listeners with the row's position as tag.
	 */
	private class ProductAdapter extends ListItemAdapterHelper<ProductBean> {
		public ProductAdapter() {
			super(new ArrayList<ProductBean>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = AndroidUtils.getViewByLayoutId(ProductListActivity.this, R.layout.list_item_product);
			}
			View layoutImage = vi.findViewById(R.id.layoutImage);
			ImageView ivImage = (ImageView) vi.findViewById(R.id.ivImage);
			TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
			CheckBox cbFavorite = (CheckBox) vi.findViewById(R.id.cbFavorite);
			ImageView ivShare = (ImageView) vi.findViewById(R.id.ivShare);
			AndroidUtils.keepViewRatioWithScreenWidthAndMargin(ProductListActivity.this, layoutImage, 10, 0.5);

			ProductBean b = listItems.get(position);
			// the loading listener shows/hides this progress bar while the image loads
			ivImage.setTag(R.id.id_pbloading, (ProgressBar) vi.findViewById(R.id.pbLoading));
			ImageLoader.getInstance().displayImage(b.image, ivImage, AppHelper.IMAGE_LOADING_LISTENER);
			tvTitle.setText(b.name);
			if (b.flg_favorite == 1) {
				cbFavorite.setChecked(true);
			} else {
				cbFavorite.setChecked(false);
			}
			// The position tag is how viewClickListener finds the ProductBean behind a tapped
			// checkbox or share icon.
			cbFavorite.setTag(position);
			cbFavorite.setOnClickListener(viewClickListener);
			ivShare.setTag(position);
			ivShare.setOnClickListener(viewClickListener);
			return vi;
		}
	}

	/**
	 * The adapter is attached before initListView sets paging mode and the empty view; loadData
	 * comes last, once the list is ready to receive rows.
	 */
	private void init() {
		lvContent = (PullToRefreshListView) findViewById(R.id.lvContent);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(listItemClickListener);
		initListView(this);
		loadData();

		ShareSDK.initSDK(this);
	}

	@Override
	protected boolean interceptLeftIconHandler() {
		if (!isFavorite) {
			AppHelper.exitApp(this);
			return true;
		}

		return super.interceptLeftIconHandler();
	}

	// 点击事件
	OnClickListener viewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Each category branch follows one pattern: clear the search text, set category,
			// request a fresh first page, and close the menu.
			if (id == R.id.rbAll) {
				etSearch.setText("");
				category = "";
				isClearAll = true;
				loadData();
				mSlideMenu.close(true);
			} else if (id == R.id.rbPrint) {
				etSearch.setText("");
				category = "printer";
				isClearAll = true;
				loadData();
				mSlideMenu.close(true);
			} else if (id == R.id.rbSupplies) {
				etSearch.setText("");
				category = "supplies";
				isClearAll = true;
				loadData();
				mSlideMenu.close(true);
			} else if (id == R.id.rbFavorite) {
				etSearch.setText("");
				isClearAll = true;
				loadData();
				mSlideMenu.close(true);
			} else if (id == R.id.btnSearch) {
				isClearAll = true;
				loadData();
				mSlideMenu.close(true);
			} else if (id == R.id.rbPrintSingle) {
				etSearch.setText("");
				category = "single";
				isClearAll = true;
				loadData();
				mSlideMenu.close(true);
			} else if (id == R.id.rbPrintMutli) {
				etSearch.setText("");
				category = "multi";
				isClearAll = true;
				loadData();
				mSlideMenu.close(true);
			} else if (id == R.id.rbPrintColor) {
				etSearch.setText("");
				category = "color";
				isClearAll = true;
				loadData();
				mSlideMenu.close(true);
			} else if (id == R.id.cbFavorite) {
				CheckBox cb = (CheckBox) v;
				ProductBean b = (ProductBean) adapter.listItems.get((Integer) cb.getTag());
				// Flips 0 to 1 or 1 to 0 and redraws right away, before the server call answers.
				b.flg_favorite = 1 - b.flg_favorite;
				adapter.notifyDataSetChanged();

				if (b.flg_favorite == 1) {
					// After the server answers, a list showing favorites is reloaded at its
					// current length so rows appear or disappear, and in browsing mode the menu
					// counts are refreshed.
					CommonActions.doFavorite(ProductListActivity.this, 0, b.id, b.name, new IFavoriteAction() {

						@Override
						public void afterFavorite(boolean isFavoriteAction) {
							if (rgType.getCheckedRadioButtonId() == R.id.rbFavorite || isFavorite) {
								isAllRefresh = true;
								loadData();
							}

							if (!isFavorite) {
								initProductCount();
							}
						}
					});
				} else {
					CommonActions.doCancelFavorite(ProductListActivity.this, 0, b.id, b.name, new IFavoriteAction() {

						@Override
						public void afterFavorite(boolean isFavoriteAction) {
							if (rgType.getCheckedRadioButtonId() == R.id.rbFavorite || isFavorite) {
								isAllRefresh = true;
								loadData();
							}

							if (!isFavorite) {
								initProductCount();
							}
						}
					});
				}

				// In favorites mode a reload also starts at once; isClearAll wins in loadData, so
				// this fetches the first 20 rows.
				if (isFavorite) {
					isAllRefresh = true;
					isClearAll = true;
					loadData();
				}
			} else if (id == R.id.ivShare) {
				// Share icons get their position tag in getView; the check skips a click on one
				// without a tag.
				if (v.getTag() != null) {
					ProductBean b = (ProductBean) adapter.listItems.get((Integer) v.getTag());
					AppHelper.showShare(ProductListActivity.this, b.shareContent, b.name, b.image, b.sku, new ShareResultCallback() {
						@Override
						public void onSuccess() {
							Toast.makeText(ProductListActivity.this, R.string.share_completed, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure() {
							Toast.makeText(ProductListActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {
							Toast.makeText(ProductListActivity.this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	};

	OnClickListener rbViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.rbTabPrint) {
				AppHelper.goToPrintTab(ProductListActivity.this);
			} else if (id == R.id.rbTabApp) {
				AppHelper.goToAppTab(ProductListActivity.this);
			} else if (id == R.id.rbTabProduct) {
			} else if (id == R.id.rbTabMall) {
				Intent i = new Intent(ProductListActivity.this, MallHomeActivity.class);
				startActivity(i);
				finish();
			} else if (id == R.id.rbTabActivity) {
				AppHelper.goToActivity(ProductListActivity.this);
			}
		}
	};

	OnItemClickListener listItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
			// Position 0 of the refreshable list is not an adapter item, so pos 1 maps to item 0
			// and taps on position 0 are ignored.
			if (pos > 0) {
				ProductBean t = (ProductBean) adapter.listItems.get(pos - 1);
				Intent i = new Intent(ProductListActivity.this, ProductDetailActivity.class);
				i.putExtra("id", t.id);
				i.putExtra("name", t.name);
				if (ProductListActivity.this instanceof ProductListActivity) {
					i.putExtra("lat", latitude);
					i.putExtra("lng", longitude);
				}
				// Request code 100 is matched in onActivityResult, where result code 1 triggers a
				// refresh.
				startActivityForResult(i, 100);
			}
		}
	};

	View mFooterView;

	void initListView(Activity activity) {
		mFooterView = AndroidUtils.getViewByLayoutId(activity, R.layout.layout_load_complete);

		// Only pulling from the end is enabled; the pull-down handler below is empty.
		lvContent.setMode(Mode.PULL_FROM_END);
		View emptyView = AndroidUtils.getViewByLayoutId(activity, R.layout.layout_empty_list);
		((ViewGroup) lvContent.getParent()).addView(emptyView);
		lvContent.setEmptyView(emptyView);

		lvContent.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up clears both flags, so loadData appends the next 20 rows starting at the
				// current item count.
				isClearAll = false;
				isAllRefresh = false;
				loadData();
			}
		});
	}

	private void initProductCount() {
		new Ajax(this, "data/getCountProduct") {
			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {
				JSONObject addon = jsonData.addon;
				// Each label reads as the name, two full-width spaces, then the count; a missing
				// key shows 0, e.g. product_count 12 gives the name followed by 12.
				rbAll.setText(String.format("%s　　%s", getString(R.string.product_all), addon.optInt("product_count", 0)));
				rbPrint.setText(String.format("%s　　%s", getString(R.string.merchant_product_print), addon.optInt("product_printer_count", 0)));
				rbSupplies.setText(String.format("%s　　%s", getString(R.string.merchant_product_supplies), addon.optInt("product_supplies_count", 0)));
				rbFavorite.setText(String.format("%s　　%s", getString(R.string.product_favorite), addon.optInt("product_favorite_count", 0)));
				rbPrintSingle.setText(String.format("%s　　%s", getString(R.string.merchant_product_print_single), addon.optInt("product_printer_single_count", 0)));
				rbPrintMutli.setText(String.format("%s　　%s", getString(R.string.merchant_product_print_multi), addon.optInt("product_printer_multi_count", 0)));
				rbPrintColor.setText(String.format("%s　　%s", getString(R.string.merchant_product_print_color), addon.optInt("product_printer_color_count", 0)));
			}
		}.setEnableShowProgress(false).post();
	}

	void loadData() {
		// The URL set here only lasts in favorites mode; in browsing mode the block below
		// overwrites it on every call.
		if (ajax == null) {
			String url = "data/getProductList";
			if (isFavorite) {
				url = "data/getFavoriteProductList";
			}
			ajax = new Ajax(this, url) {
				@Override
				public void onSuccess(JsonData jsonData) throws JSONException {
					if (lvContent != null) {
						// For a fresh filter or a full refresh the old rows are dropped; for a
						// page load the new rows are appended.
						if (isClearAll || isAllRefresh) {
							adapter.listItems.clear();
						}
						for (int i = 0, len = jsonData.items.length(); i < len; i++) {
							adapter.listItems.add(ProductBean.getBean(jsonData.items.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
						lvContent.onRefreshComplete();
						totalCount = jsonData.totalCount;

						// For example, with a total of 45 the loads return 20, 40 and then 45
						// rows, and the third one disables paging. The footer is removed before it
						// is added so it never appears twice; while more pages remain it is
						// removed.
						if (adapter.listItems.size() >= totalCount) {
							if (mFooterView != null) {
								lvContent.getRefreshableView().removeFooterView(mFooterView);
								lvContent.getRefreshableView().addFooterView(mFooterView, null, false);
							}
							lvContent.setMode(Mode.DISABLED);
						} else if (mFooterView != null) {
							lvContent.getRefreshableView().removeFooterView(mFooterView);
						}
						// Once any response arrives, success or failure, the empty view switches
						// to its second child.
						View emptyView = lvContent.getRefreshableView().getEmptyView();
						if (emptyView instanceof ViewSwitcher) {
							((ViewSwitcher) emptyView).setDisplayedChild(1);
						}
					}
				}

				@Override
				public void onFailure(JsonData jsonData) throws JSONException {
					if (lvContent != null) {
						lvContent.onRefreshComplete();
						View emptyView = lvContent.getRefreshableView().getEmptyView();
						if (emptyView instanceof ViewSwitcher) {
							((ViewSwitcher) emptyView).setDisplayedChild(1);
						}
					}
				}
			};
		}

		// Only browsing mode changes the URL and filters from the menu state; favorites mode keeps
		// its fixed URL and sends no filter params.
		if (!isFavorite) {
			if (rgType.getCheckedRadioButtonId() == R.id.rbFavorite) {
				ajax.setUrl("data/getFavoriteProductList");
				ajax.removeParam("product_category");
			} else {
				ajax.setUrl("data/getProductList");
				ajax.addParam("product_category", category);
			}
			// key_words is sent only when text is present and removed otherwise, so a cleared
			// search does not keep filtering.
			if (etSearch.getText().toString().length() > 0) {
				this.ajax.addParam("key_words", etSearch.getText().toString());
			} else {
				this.ajax.removeParam("key_words");
			}
		}

		if (isClearAll) {
			// a new filter may have more pages again
			lvContent.setMode(Mode.PULL_FROM_END);
			ajax.addParam("start", "0");
			ajax.addParam("limit", "20");
		} else if (isAllRefresh) {
			ajax.addParam("start", "0");
			ajax.addParam("limit", "" + adapter.listItems.size());
		} else {
			// Next page: with 40 items loaded this asks for start 40 and limit 20.
			ajax.addParam("start", "" + adapter.listItems.size());
			ajax.addParam("limit", "20");
		}

		// A progress indicator is shown for a fresh filter or an empty list, not for paging or
		// in-place refreshes.
		ajax.setEnableShowProgress(isClearAll || adapter.listItems.size() == 0);
		ajax.post();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 1 from the detail screen reloads the current rows at their present length.
		if (requestCode == 100 && resultCode == 1) {
			isAllRefresh = true;
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
