/*
 * Shows a paged, pull-up-to-load list of products, or of favourite products, for one category,
 * built on a single reusable Ajax request. Paging depends on two shared flags, isClearAll and
 * isAllRefresh, set by each entry point (pull-up, reloadData, refreshData, a favourite toggle, a
 * returning detail screen) just before it calls loadData. loadData turns the flags into start and
 * limit values, and the response callback turns them into "replace" or "append". The flags stay as
 * they are until the next entry point sets them. Row views carry their list position in a tag so
 * that one shared click listener can find the product behind a checkbox or share icon.
 */
package com.torrero.printer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareResultCallback;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrero.printer.R;
import com.torrero.printer.bean.ProductBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.helper.CommonActions;
import com.torrero.printer.ui.ProductDetailActivity;
import com.torrero.printer.ui.ProductListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragment;
import com.talvevio.helper.ListItemAdapterHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class ProductListFragment extends BaseFragment {
	/**
	 * Built on the first loadData call and reused afterwards, so its URL, category and merchant
	 * parameters never change for this fragment.
	 */
	private Ajax ajax;
	PullToRefreshListView lvContent;

	private View mFooterView;
	/**
	 * When true, the next load asks for start 0 with a limit equal to the current row count. The
	 * result then replaces the list.
	 */
	private boolean isAllRefresh = false;
	/**
	 * When true, the next load asks for a fresh first page of 20. It takes precedence over
	 * isAllRefresh.
	 */
	private boolean isClearAll = false;
	/**
	 * Total row count reported by the server in the last response. It is compared with the loaded
	 * count to decide when paging stops.
	 */
	private int totalCount = 0;
	private String category = "0";
	private boolean isFovarite = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Sets the fields and arguments before the fragment is attached, so init reads them when the
	 * activity is created.
	 */
	public static ProductListFragment getInstance(String category, boolean isFovarite) {
		ProductListFragment f = new ProductListFragment();
		f.category = category;
		f.isFovarite = isFovarite;
		Bundle args = new Bundle();
		args.putString("category", category);
		args.putBoolean("isFovarite", isFovarite);
		f.setArguments(args);

		return f;
	}

	void init() {
		Bundle args = getArguments();
		if (args != null) {
			// Arguments override the fields set in getInstance, so the values survive when the
			// fragment is recreated from saved state.
			category = args.getString("category");
			isFovarite = args.getBoolean("isFovarite");
		}
		// getView() is non-null here only because init runs from onActivityCreated, after
		// onCreateView has returned the inflated layout.
		lvContent = (PullToRefreshListView) getView().findViewById(R.id.lvContent);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(listItemClickListener);
		lvContent.getRefreshableView().setDividerHeight(AndroidUtils.dip2px(getActivity(), 5));
		initListView(getActivity());

		loadData();

		// 初始化ShareSDK
		ShareSDK.initSDK(getActivity());
	}

	void initListView(Activity activity) {
		mFooterView = AndroidUtils.getViewByLayoutId(activity, R.layout.layout_load_complete);

		// Only pulling from the end is enabled, so the gesture means "load more". The empty
		// pull-down callback below is never triggered.
		lvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		View emptyView = AndroidUtils.getViewByLayoutId(activity, R.layout.layout_empty_list);
		((ViewGroup) lvContent.getParent()).addView(emptyView);
		lvContent.setEmptyView(emptyView);
		lvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up clears both flags, so loadData appends the next page of 20 starting at
				// the current row count.
				isClearAll = false;
				isAllRefresh = false;
				loadData();
			}
		});
	}

	private ListItemAdapterHelper<ProductBean> adapter = new ListItemAdapterHelper<ProductBean>(new ArrayList<ProductBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView passes back recycled rows, so every field, including the checkbox state and
			// the tags, is reset on each call.
			View view = convertView;
			if (view == null) {
				view = AndroidUtils.getViewByLayoutId(getActivity(), R.layout.list_item_product);
			}
			View layoutImage = view.findViewById(R.id.layoutImage);
			ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
			TextView tvtitle = (TextView) view.findViewById(R.id.tvTitle);
			CheckBox cbFavorite = (CheckBox) view.findViewById(R.id.cbFavorite);
			ImageView ivShare = (ImageView) view.findViewById(R.id.ivShare);

			// 等比例修改图片的高度
			AndroidUtils.keepViewRatioWithScreenWidthAndMargin(getActivity(), layoutImage, 10, 0.5d);
			ProductBean item = listItems.get(position);
			// The row's progress bar is stored under this tag key so that the shared image-loading
			// listener in AppHelper can show and hide it.
			ivImage.setTag(R.id.id_pbloading, (ProgressBar) view.findViewById(R.id.pbLoading));
			ImageLoader.getInstance().displayImage(item.image, ivImage, AppHelper.IMAGE_LOADING_LISTENER);
			tvtitle.setText(item.name);

			// 处理收藏
			if (item.flg_favorite == 1) {
				cbFavorite.setChecked(true);
			} else {
				cbFavorite.setChecked(false);
			}
			// Tags hold the adapter position. The click listener reads them to find the product,
			// because one listener instance serves every row.
			cbFavorite.setTag(position);
			cbFavorite.setOnClickListener(viewClickListener);

			ivShare.setTag(position);
			ivShare.setOnClickListener(viewClickListener);

			return view;
		}
	};

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.cbFavorite) {
				// 点击收藏
				CheckBox cb = (CheckBox) view;
				int pos = (Integer) cb.getTag();
				ProductBean item = adapter.listItems.get(pos);
				// 自动反取值
				item.flg_favorite = 1 - item.flg_favorite;

				if (item.flg_favorite == 1) {
					// 收藏商品
					CommonActions.doFavorite(getActivity(), 0, item.id, item.name, null);
				} else {
					// 取消收藏商品
					CommonActions.doCancelFavorite(getActivity(), 0, item.id, item.name, null);
				}

				// 商品收藏页，刷新移除掉已取消收藏的商品后的列表
				if (isFovarite) {
					// With both flags true, loadData takes the isClearAll branch (start 0, limit
					// 20). A product just unfavourited then drops out of the list.
					isAllRefresh = true;
					isClearAll = true;
					loadData();
				}
			} else if (id == R.id.ivShare) {
				// 点击分享
				if (view.getTag() != null) {
					int pos = (Integer) view.getTag();
					ProductBean item = adapter.listItems.get(pos);
					// 开始分享
					AppHelper.showShare(getActivity(), item.shareContent, item.name, item.image, item.sku, new ShareResultCallback() {
						@Override
						public void onSuccess() {
							Toast.makeText(getActivity(), R.string.share_completed, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure() {
							Toast.makeText(getActivity(), R.string.share_failed, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {
							Toast.makeText(getActivity(), R.string.share_canceled, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	};

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// 位置0为下拉刷新的头部，列表数据从位置1开始
			if (pos > 0) {
				ProductBean item = adapter.listItems.get(pos - 1);
				Intent in = new Intent(getActivity(), ProductDetailActivity.class);
				in.putExtra("id", item.id);
				in.putExtra("name", item.name);
				if (getActivity() instanceof ProductListActivity) {
					ProductListActivity pa = (ProductListActivity) getActivity();
					// 传入所选择的地理位置
					in.putExtra("lat", pa.latitude);
					in.putExtra("lng", pa.longitude);
				}
				// Request code 100 is matched in onActivityResult, where a result code of 1
				// triggers a reload.
				startActivityForResult(in, 100);
			}
		}
	};

	void loadData() {
		if (ajax == null) {
			String url = "data/getProductList";
			if (isFovarite) {
				// 收藏商品
				url = "data/getFavoriteMerchantProductList";
			}
			ajax = new Ajax(getActivity(), url) {
				@Override
				public void onSuccess(JsonData jsonData) throws JSONException {
					// 如果页面已销毁，直接跳出
					if (getView() == null || isDetached()) {
						return;
					}

					// 清除商品列表
					if (isClearAll || isAllRefresh) {
						// Either flag means the response is a fresh window from start 0, so the
						// old rows are dropped before adding. Otherwise the rows are appended as
						// the next page.
						adapter.listItems.clear();
					}

					int len = jsonData.items.length();
					for (int i = 0; i < len; i++) {
						adapter.listItems.add(ProductBean.getBean(jsonData.items.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
					// 关闭刷新窗体
					lvContent.onRefreshComplete();

					totalCount = jsonData.totalCount;
					// Example: with 40 rows loaded and a totalCount of 40, paging stops and the
					// completion footer shows. With a totalCount of 55, pull-up stays enabled.
					if (adapter.listItems.size() >= totalCount) {
						// 结束请求后，需显示加载完成View
						if (mFooterView != null) {
							// The footer is removed before it is added so that repeated complete
							// responses never stack a second copy under the list.
							lvContent.getRefreshableView().removeFooterView(mFooterView);
							lvContent.getRefreshableView().addFooterView(mFooterView, null, false);
						}
						lvContent.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						if (mFooterView != null) {
							lvContent.getRefreshableView().removeFooterView(mFooterView);
						}
						lvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}

					View emptyView = lvContent.getRefreshableView().getEmptyView();
					if (emptyView instanceof ViewSwitcher) {
						((ViewSwitcher) emptyView).setDisplayedChild(1);
					}
				}

				@Override
				public void onFailure(JsonData jsonData) throws JSONException {
					if (getView() == null || isDetached()) {
						return;
					}
					// Only the pull indicator is reset on failure. The rows, flags and mode are
					// left unchanged.
					lvContent.onRefreshComplete();
				}
			};
			ajax.addParam("product_category", category);
			if (isFovarite) {
				// 收藏列表传入商家ID 0
				ajax.addParam("merchant_id", 0);
			}
		}

		// 设置参数
		if (isClearAll) {
			ajax.addParam("start", "0");
			ajax.addParam("limit", "20");
		} else if (isAllRefresh) {
			ajax.addParam("start", "0");
			ajax.addParam("limit", "" + adapter.listItems.size());
		} else {
			ajax.addParam("start", "" + adapter.listItems.size());
			ajax.addParam("limit", "20");
		}

		// The blocking progress indicator appears only for a first load or a full clear, not for
		// background page loads.
		ajax.setEnableShowProgress(isClearAll || adapter.listItems.size() == 0);
		ajax.post();
	}

	public void reloadData() {
		// Loads a fresh first page of 20 and discards all current rows.
		isAllRefresh = false;
		isClearAll = true;
		loadData();
	}

	public void refreshData() {
		isAllRefresh = true;
		isClearAll = true;
		loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == 1) {
			// 商品明细返回后刷新商品列表
			isAllRefresh = true;
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
