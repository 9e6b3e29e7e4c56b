/*
 * Shows merchants near the device in a pull-up-to-load list and lets the user pick one as the
 * default merchant. The first location fix from mapHelper triggers loadData. loadData posts a
 * paged request with the stored coordinates and appends the returned beans to the adapter. Each
 * pull-up fetches the next 20 until the list holds totalCount items; paging is then disabled and a
 * footer is shown. Tapping a row opens the merchant detail screen. A row's select button asks for
 * confirmation, then posts the new default and finishes with result 1 on success.
 */
package com.torrero.printer.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrero.printer.R;
import com.torrero.printer.bean.MerchantBean;
import com.torrero.printer.bean.ProductBean;
import com.torrero.printer.helper.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.custom.CustomDialog;
import com.talvevio.helper.ListItemAdapterHelper;
import com.talvevio.helper.MyMapHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;
import com.talvevio.utils.ArrayUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class MerchantListActivity extends BaseFragmentActivity {
    /**
     * These two flags choose how loadData pages and whether onSuccess clears the list. Clear-all
     * restarts at 0 with 20 items, all-refresh reloads the current count from 0, and neither
     * appends the next page.
     */
    private boolean isAllRefresh = false;
    private boolean isClearAll = false;
    private int totalCount = 0;
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Makes only the first location fix start a load; later fixes just overwrite latitude and
     * longitude.
     */
    private boolean isloadData = false;
    private View mFooterView;
    PullToRefreshListView lvContent;
    private Ajax ajax;

    /**
     * Binds one MerchantBean per row, reusing convertView when given and inflating
     * list_item_merchant otherwise.
     */
    private ListItemAdapterHelper<MerchantBean> adapter = new ListItemAdapterHelper<MerchantBean>(
            new ArrayList<MerchantBean>()
    ) {
        public android.view.View getView(int position,
                                         android.view.View convertView, android.view.ViewGroup parent) {
            View vi = convertView;
            if (vi == null)
                vi = AndroidUtils.getViewByLayoutId(MerchantListActivity.this, R.layout.list_item_merchant);
            ImageView ivImage = (ImageView) vi.findViewById(R.id.ivImage);

            TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
            TextView tvAddress = (TextView) vi.findViewById(R.id.tvAddress);
            TextView tvType = (TextView) vi.findViewById(R.id.tvType);
            TextView tvDistance = (TextView) vi.findViewById(R.id.tvDistance);
            Button btnSelect = (Button) vi.findViewById(R.id.btnSelect);

            tvTitle.setTag(position);
            MerchantBean b = listItems.get(position);

            String strDefault = "";
            // Every branch sets the select button's visibility, because a recycled row may still
            // carry GONE from an earlier default-merchant row.
            if (b.id == AppHelper.merchantId) {
                strDefault = "(" + MerchantListActivity.this.getString(R.string.merchant_default) + ")";
                btnSelect.setVisibility(View.GONE);
            }
            else {
                btnSelect.setVisibility(View.VISIBLE);
            }

            tvTitle.setText(strDefault + b.name);
            tvAddress.setText(MerchantListActivity.this.getString(R.string.merchant_address) + " " + b.fullAddress);
            tvDistance.setText(MerchantListActivity.this.getString(R.string.merchant_distance) + " "+ String.format("%.2f KM", b.distance));


            // Keeps the row's progress bar on the image view's tag under id_pbloading, so whatever
            // receives the image view during loading can reach it.
            ivImage.setTag(R.id.id_pbloading, (ProgressBar) vi.findViewById(R.id.pbLoading));
            ImageLoader.getInstance().displayImage(b.image, ivImage, AppHelper.IMAGE_LOADING_LISTENER);

            // The type is a comma-separated list of category ids, each mapped through
            // ArrayUtils.id2name to a string-resource id held as text. Ids that map to an empty
            // string are skipped. Each label is added with a leading comma that is stripped
            // afterwards: two known ids give ",A,B", which becomes "A,B". An empty type leaves
            // only the label prefix.
            String type = b.type;
            String strType = "";
            if (type.length() > 0){
                String[] types = type.split(",");
                for (String str: types){
                    String resId = ArrayUtils.id2name(str, ProductBean.PRODUCT_CATEGORY_ARR);
                    if (resId.length() > 0) {
                        strType += "," + MerchantListActivity.this.getString(Integer.valueOf(resId));
                    }
                }
            }
            if (strType.length() > 0) {
                strType = strType.substring(1);
            }
            tvType.setText(MerchantListActivity.this.getString(R.string.merchant_type) + " " + strType);
            // The position tag is how the shared viewClickListener finds this row's bean in
            // adapter.listItems.
            btnSelect.setTag(position);
            btnSelect.setOnClickListener(viewClickListener);
            return vi;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);
        this.init();
        this.initActivityHeader(this, R.string.merchant_default_select_title, R.drawable.bg_back, R.drawable.src_location);
    }

    /**
     * Loading waits for the location callback, so the first request is built only after latitude
     * and longitude hold a real fix.
     */
    void init() {
        lvContent = (PullToRefreshListView) findViewById(R.id.lvContent);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(listItemClickListener);
        // Sets a 5 dp gap between rows.
        lvContent.getRefreshableView().setDividerHeight(AndroidUtils.dip2px(this, 5));
        this.initListView(this);

        mapHelper.setIlocatonResult(new MyMapHelper.ILocationResult() {
            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                MerchantListActivity.this.latitude = bdLocation.getLatitude();
                MerchantListActivity.this.longitude = bdLocation.getLongitude();
                if (!MerchantListActivity.this.isloadData) {
                    MerchantListActivity.this.isloadData = true;
                    MerchantListActivity.this.loadData();
                }
            }
        });
        mapHelper.initLocation();
    }

    @Override
    public void rightHeaderIconClick() {
        Intent i = new Intent(this, MerchantListMapActivity.class);
        this.startActivity(i);
    }

    /**
     * Only pulling from the end is enabled, so the empty pull-down handler is never reached
     * through the UI. The empty view is added to the list's parent before setEmptyView so that it
     * has a place in the layout.
     */
    void initListView(final Activity activity) {
        mFooterView = AndroidUtils.getViewByLayoutId(activity, R.layout.layout_load_complete);
        lvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        View emptyView = AndroidUtils.getViewByLayoutId(activity, R.layout.layout_empty_list);
        ((ViewGroup) lvContent.getParent()).addView(emptyView);
        lvContent.setEmptyView(emptyView);

        lvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            // Resetting both flags makes loadData append: start is the current item count and
            // limit is 20.
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isClearAll = false;
                isAllRefresh = false;
                loadData();
            }
        });
    }

    /**
     * The Ajax object is created once and reused for every page. Only start, limit and the
     * progress setting change between calls.
     */
    void loadData() {
        if (ajax == null) {
            ajax = new Ajax(MerchantListActivity.this, "data/getMerchantList") {
                @Override
                public void onSuccess(JsonData jsonData) throws JSONException {
                    // Guards against a response arriving when the list view is no longer set.
                    if (lvContent == null) return;
                    // Reset modes replace the list with the response; the plain append mode keeps
                    // the existing rows.
                    if (isClearAll || isAllRefresh) {
                        adapter.listItems.clear();
                    }
                    int len = jsonData.items.length();
                    for (int i = 0; i < len; i++) {
                        adapter.listItems.add(MerchantBean.getBean(jsonData.items.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    lvContent.onRefreshComplete();
                    totalCount = jsonData.totalCount;


                    // Once every item is loaded, paging stops. With totalCount 45, pages of 20, 40
                    // and 45 items end at the third, where 45 >= 45. The footer is removed before
                    // being added so it appears only once, and it is added as a non-selectable
                    // row.
                    if (adapter.listItems.size() >= totalCount) {
                        if (mFooterView != null) {
                            lvContent.getRefreshableView().removeFooterView(mFooterView);
                            lvContent.getRefreshableView().addFooterView(mFooterView, null, false);
                        }
                        lvContent.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    // After any response, success or failure, an empty view that is a ViewSwitcher
                    // is switched to its second child.
                    View emptyView = lvContent.getRefreshableView().getEmptyView();
                    if (emptyView instanceof ViewSwitcher) {
                        ((ViewSwitcher) emptyView).setDisplayedChild(1);
                    }
                }

                @Override
                public void onFailure(JsonData jsonData) throws JSONException {
                    if (lvContent == null) return;
                    lvContent.onRefreshComplete();
                    View emptyView = lvContent.getRefreshableView().getEmptyView();
                    if (emptyView instanceof ViewSwitcher) {
                        ((ViewSwitcher) emptyView).setDisplayedChild(1);
                    }
                }
            };
            // The coordinates are added only when the Ajax object is first built. Later location
            // fixes do not change the request's position.
            ajax.addParam("longitude", "" + longitude).addParam("latitude", "" + latitude);

        }
        // Worked example with 40 items already loaded: append sends start 40 and limit 20,
        // all-refresh sends start 0 and limit 40, and clear-all sends start 0 and limit 20.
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
        // The progress indicator appears only for a clear-all or when the list is still empty,
        // which covers the first load.
        ajax.setEnableShowProgress(isClearAll || adapter.listItems.size() == 0);
        ajax.post();
    }

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
            // Position 0 is treated as a non-merchant row, and pos 1 maps to item 0. This offset
            // matches the header row the pull-to-refresh list places before the items.
            if (pos > 0) {
                MerchantBean b = adapter.listItems.get(pos - 1);
                Intent i = new Intent(MerchantListActivity.this, MerchantDetailActivity.class);
                i.putExtra("id", b.id);
                i.putExtra("name", b.name);
                // The device's own coordinates are passed, not the merchant's.
                i.putExtra("lat", latitude);
                i.putExtra("lng", longitude);
                MerchantListActivity.this.startActivity(i);
            }
        }
    };

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            final int viewId = view.getId();
            switch (viewId) {
                case R.id.btnSelect:
                    if (view.getTag() != null) {
                        int pos = (Integer) view.getTag();
                        final MerchantBean t = adapter.listItems.get(pos);
                        // A row for the current default hides its button in getView, but the check
                        // repeats here and answers with a toast instead of a dialog.
                        if (t.id == AppHelper.merchantId){
                            Toast.makeText(MerchantListActivity.this, MerchantListActivity.this.getString(R.string.merchant_default_already_msg, t.name), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Cancel only dismisses the dialog. Confirm posts the change before
                            // dismissing.
                            new CustomDialog.Builder(MerchantListActivity.this)
                                    .setTitle(R.string.prompt)
                                    .setMessage(MerchantListActivity.this.getString(R.string.merchant_set_default_msg, t.name))
                                    .setNegativeButton(
                                            R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(
                                            R.string.confirm,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    MerchantListActivity.this.setDefaultMerchantAction(t.id);
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * On success, updates AppHelper.merchantId, sets result 1 and finishes the screen. On failure
     * it only shows a toast, so the old default stays in place.
     */
    private void setDefaultMerchantAction(final int merchantId){
        new Ajax(MerchantListActivity.this, "data/editDefaultMerchant") {
            @Override
            public void onSuccess(JsonData jsonData) throws JSONException {
                AppHelper.merchantId = merchantId;
                Toast.makeText(MerchantListActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
                MerchantListActivity.this.setResult(1);
                MerchantListActivity.this.finishNow();
            }

            @Override
            public void onFailure(JsonData jsonData) throws JSONException {
                Toast.makeText(MerchantListActivity.this, R.string.modify_failure, Toast.LENGTH_SHORT).show();
            }
        }.addParam("merchant_id", "" + merchantId).setEnableShowProgress(true).post();
    }

}
