/*
 * Lists the user's orders in a pull-to-refresh list, fetched from "data/getOrderList" in pages of
 * 20 through one reused Ajax instance. Two flags pick the request range. A normal load appends the
 * next page, while a refresh reloads every row already loaded and replaces them. When the loaded
 * count reaches the server's totalCount, a load-complete footer is shown and pulling is disabled.
 * A row can cancel its order, which triggers a refresh after the post succeeds. A row can also
 * open OrderDetailActivity under request code 100, and a result of 1 from that screen triggers the
 * same refresh.
 */
package com.torrero.printer.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrero.printer.R;
import com.torrero.printer.bean.OrderBean;
import com.torrero.printer.helper.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.custom.CustomDialog;
import com.talvevio.helper.ListItemAdapterHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;
import com.talvevio.utils.ArrayUtils;
import com.talvevio.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class OrderListActiivty extends BaseFragmentActivity {

	/**
	 * Created lazily by the first loadData call and reused for every later page request, with new
	 * params added each time.
	 */
	private Ajax ajax;
	private ListItemAdapterHelper<OrderBean> adapter = new ListItemAdapterHelper<OrderBean>(
			new ArrayList<OrderBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderListActiivty.this)
						.inflate(R.layout.list_item_order, null);
				// Saves btnView's original background when the row is first inflated. A recycled
				// row can then restore it after another order replaced it with bg_top_tab_one.
				convertView.setTag(convertView.findViewById(R.id.btnView).getBackground());
			}

			TextView tvId = (TextView) convertView.findViewById(R.id.tvId);
			TextView tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			TextView tvTotal = (TextView) convertView
					.findViewById(R.id.tvTotal);
			TextView tvFreight = (TextView) convertView
					.findViewById(R.id.tvFreight);
			Button btnCancel = (Button) convertView
					.findViewById(R.id.btnCancel);
			Button btnView = (Button) convertView.findViewById(R.id.btnView);
			LinearLayout layoutProduct = (LinearLayout) convertView
					.findViewById(R.id.layoutProduct);

			OrderBean o = this.listItems.get(position);
			tvId.setText(OrderListActiivty.this.getString(R.string.order_id_label,
							o.id + ""));
			int id = ArrayUtils.id2name(o.status, OrderBean.ORDER_STATUS_ARR);
			if (id > 0) {
				tvStatus.setText(id);
			} else {
				tvStatus.setText("");
			}
			tvTime.setText(TimeUtils.getTimeButSecond(o.timeCreate));
			tvFreight.setText(OrderListActiivty.this.getString(R.string.order_freight_total, o.freight));
			tvTotal.setText(OrderListActiivty.this.getString(R.string.order_price_total, o.priceTotal));

			// For a cancellable order, the row position goes into the cancel button's tag so the
			// click listener can find the order. btnView gets back its saved background.
			if (o.status == -1) {
				btnCancel.setTag(position);
				btnCancel.setOnClickListener(viewClickListener);
				btnCancel.setVisibility(View.VISIBLE);
				btnView.setBackgroundDrawable((Drawable) convertView.getTag());
			} else {
				btnCancel.setVisibility(View.GONE);
				btnView.setBackgroundResource(R.drawable.bg_top_tab_one);
			}
			// btnView is tagged with its position for every order, because it can open the detail
			// screen in every state.
			btnView.setTag(position);
			btnView.setOnClickListener(viewClickListener);

			// Recycled rows still hold the previous order's products, so they are cleared before
			// new rows are added.
			layoutProduct.removeAllViews();
			for (OrderBean.Product p : o.listProduct) {
				View row = AndroidUtils.getViewByLayoutId(OrderListActiivty.this,
						R.layout.list_item_order_product);
				final ImageView ivImage = (ImageView) row
						.findViewById(R.id.ivImage);
				TextView tvName = (TextView) row.findViewById(R.id.tvName);
				TextView tvPrice = (TextView) row.findViewById(R.id.tvPrice);
				TextView tvCount = (TextView) row.findViewById(R.id.tvCount);
				tvName.setText(p.name);
				tvCount.setText(OrderListActiivty.this.getString(R.string.order_product_count,
						p.quantity));
				tvPrice.setText("¥" + p.price);
				final ProgressBar pbLoading = (ProgressBar) row
						.findViewById(R.id.pbLoading);
				// the loading listener reads the progress bar from the image's tag
				ivImage.setTag(R.id.id_pbloading, pbLoading);
				ImageLoader.getInstance().displayImage(p.image, ivImage,
						AppHelper.IMAGE_LOADING_LISTENER);
				layoutProduct.addView(row);
			}
			return convertView;
		}
	};

	private PullToRefreshListView lvContent;
	private View mFooterView;

	/**
	 * When true, the next load asks for rows 0..size-1 again and replaces the list, so changed
	 * statuses show up.
	 */
	private boolean isAllRefresh = false;
	/**
	 * When true, the next load asks for the first 20 rows and replaces the list.
	 */
	private boolean isClearAll = false;

	/**
	 * Server-reported total, compared with the loaded count to detect the last page.
	 */
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		initActivityHeader(this, R.string.order_list_title,
				R.drawable.bg_back, 0);

		lvContent = (PullToRefreshListView) findViewById(R.id.lvContent);

		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(listItemClickListener);

		// The list is empty here, so the default branch requests start 0 and limit 20.
		loadData();
		initListView(this);
	}

	void initListView(Activity activity) {

		mFooterView = AndroidUtils.getViewByLayoutId(this,
				R.layout.layout_load_complete);
		// Only pulling from the end is handled, and it loads the next page; onPullDownToRefresh
		// does nothing.
		lvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		View emptyView = AndroidUtils.getViewByLayoutId(activity,
				R.layout.layout_empty_list);
		((ViewGroup) lvContent.getParent()).addView(emptyView);
		// The empty view is first added to the list's parent so it has a place in the layout
		// before it is set.
		lvContent.setEmptyView(emptyView);

		lvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing both flags makes loadData append the next page, starting at the current
				// item count.
				isClearAll = false;
				isAllRefresh = false;
				loadData();

			}
		});
	}

	private void loadData() {
		if (ajax == null) {
			ajax = new Ajax(this, "data/getOrderList") {
				@Override
				public void onSuccess(JsonData jsonData) throws JSONException {
					if (OrderListActiivty.this.isFinishing() || lvContent == null) {
						return;
					}
					// Either flag means the response covers the whole range again, so old rows are
					// dropped to avoid duplicates.
					if (isClearAll || isAllRefresh) {
						adapter.listItems.clear();
					}

					int len = jsonData.items.length();
					for (int i = 0; i < len; i++) {
						adapter.listItems.add(OrderBean
								.getBean(jsonData.items.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();

					lvContent.onRefreshComplete();
					totalCount = jsonData.totalCount;

					// For example, with totalCount 45, the third page brings the size to 45, which
					// shows the footer and stops further pulls.
					if (adapter.listItems.size() >= totalCount) {
						// Removing the footer before adding it keeps it from appearing twice when
						// the end is reached again after a refresh.
						if (mFooterView != null) {
							((ListView) lvContent.getRefreshableView())
									.removeFooterView(mFooterView);
							((ListView) lvContent.getRefreshableView())
									.addFooterView(mFooterView, null, false);
						}
						lvContent.setMode(PullToRefreshBase.Mode.DISABLED);
					}

					// 切换loading图标
					View emptyView = ((ListView) lvContent.getRefreshableView())
							.getEmptyView();
					if (emptyView instanceof ViewSwitcher) {
						((ViewSwitcher) emptyView).setDisplayedChild(1);
					}
				}
			};
		}

		// With 40 rows loaded, a refresh sends start 0 and limit 40, while a normal load sends
		// start 40 and limit 20.
		if (isClearAll) {
			ajax.addParam("start", "0");
			ajax.addParam("limit", "20");
		} else if (isAllRefresh) {
			ajax.addParam("start", "0");
			ajax.addParam("limit", adapter.listItems.size() + "");
		} else {
			ajax.addParam("start", adapter.listItems.size() + "");
			ajax.addParam("limit", "20");
		}

		// The request shows no progress dialog; the list's own refreshing indicator is used
		// instead.
		ajax.setEnableShowProgress(false);
		// The refreshing indicator is shown only for a first or clearing load, because pull-up
		// already shows its own.
		if (isClearAll || adapter.listItems.size() == 0) {
			lvContent.setRefreshing(false);
		}
		ajax.post();
	}

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v,
				int position, long id) {
			// position 0 is the pull-to-refresh header
			if (position > 0) {
				// Header offset: list position 1 maps to adapter item 0.
				OrderBean bean = adapter.listItems.get(position - 1);
				Intent i = new Intent(OrderListActiivty.this,
						OrderDetailActivity.class);
				i.putExtra("order", bean.originData);
				// Request code 100 is matched in onActivityResult to refresh after a cancel made
				// on the detail screen.
				startActivityForResult(i, 100);
			}
		}
	};

	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancel: {
				if (v.getTag() != null) {
					// The tag is the adapter position stored by getView for this row.
					final int pos = (Integer) v.getTag();
					final OrderBean o = adapter.listItems.get(pos);
					new CustomDialog.Builder(OrderListActiivty.this)
							.setTitle(R.string.prompt)
							.setMessage(R.string.order_cancel_msg)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											new Ajax(OrderListActiivty.this,
													"data/cancelOrder") {
												@Override
												public void onSuccess(
														JsonData jsonData)
														throws JSONException {
													if (OrderListActiivty.this.isFinishing()
															|| lvContent == null) {
														return;
													}
													Toast.makeText(
															OrderListActiivty.this,
															R.string.order_cancel_success,
															Toast.LENGTH_SHORT)
															.show();
													// After cancelling, every loaded row is reloaded so
													// this order's new status appears without losing the
													// scroll range.
													isAllRefresh = true;
													isClearAll = false;
													loadData();
												}
											}.addParam("order_id", o.id + "")
													.post();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
				break;
			}
			case R.id.btnView: {
				if (v.getTag() != null) {
					final int pos = (Integer) v.getTag();
					final OrderBean o = adapter.listItems.get(pos);
					Intent i = new Intent(OrderListActiivty.this,
							OrderDetailActivity.class);
					i.putExtra("order", o.originData);
					startActivityForResult(i, 100);
				}
				break;
			}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the detail screen returns 1 after cancelling the order
		if (requestCode == 100 && resultCode == 1) {
			// Reloads every loaded row, the same way as after a cancel from the list.
			isAllRefresh = true;
			isClearAll = false;
			loadData();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
