/*
 * Shows one merchant's products in a paged list with a slide-out filter menu. Menu buttons and the
 * search button set the category, search text and the two reload flags, then call loadData.
 * loadData reuses one Ajax request: it picks the endpoint from the checked radio button and sets
 * start and limit from the flags and the current item count. The success handler clears or appends
 * rows, and it turns off pull-up paging once the list reaches the server's total. A separate
 * request fills the per-filter counts into the menu labels on every resume and after each favorite
 * change. Row buttons toggle favorites or add to the cart through the helpers.
 */
package com.torrero.printer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.ShareSDK;

import com.aretha.slidemenu.SlideMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrero.printer.R;
import com.torrero.printer.bean.ProductBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.helper.CommonActions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.helper.ListItemAdapterHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks in this class read isClearAll and isAllRefresh when a response arrives, not when the
 * request is sent, so a flag must be set before loadData and keeps its value until something
 * resets it.
 */
public class MerchantProductListActivity extends BaseFragmentActivity {

    /**
     * Read from the launching intent's "id" extra, defaulting to 0. It is sent as merchant_id with
     * the list and count requests and passed on to the detail screen.
     */
    private int merchantId = 0;//商家id

    /**
     * When true, loadData asks for start 0 with limit equal to the current row count, and the
     * response replaces the list. This reloads the same number of rows in place. Only a pull-up
     * resets it to false.
     */
    private boolean isAllRefresh = false;//是否全部刷新数据
    /**
     * Marks a filter or search change: loadData resets paging to the first 20 rows, turns pull-up
     * back on and shows progress, and the response replaces the list instead of appending to it.
     */
    private boolean isClearAll = false;//是否清除数据

    /**
     * Total row count reported by the last list response; the success handler compares it with the
     * loaded row count to decide whether more pages exist.
     */
    private int totalCount = 0;//总记录数

    private SlideMenu mSlideMenu;
    /**
     * Holds the inflated filter menu; init sets its width to three quarters of the screen width.
     */
    private FrameLayout flLeftContent;

    private EditText etSearch;
    /**
     * Filter choices in the menu; initMerchantProductCount rewrites each label to show its item
     * count.
     */
    private RadioButton rbAll, rbPrint, rbSupplies, rbFavorite, rbBuy, rbPrintSingle, rbPrintMutli, rbPrintColor, rbPrintOne, rbPrintTwo, rbPrintThree;
    private RadioGroup rgType;
    private Button btnSearch;
    /**
     * Cart badge text, refreshed through AppHelper on resume and after an item is added to the
     * cart.
     */
    private TextView tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up every view. merchantId must be
        // read first too, because init already sends it in the first loadData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_product_list);
        merchantId = getIntent().getIntExtra("id", 0);

        init();
        initActivityHeader(MerchantProductListActivity.this,
                R.string.merchant_product_title,
                R.drawable.bg_back,
                R.drawable.icon_shoppingcart);
    }

    /**
     * Filter value sent as product_category, but only to the general product list endpoint. An
     * empty string is used for the all-products choice; the other menu choices send values such as
     * "printer" or "1".
     */
    private String category = "";

    @Override
    public void rightHeaderIconClick() {
        super.rightHeaderIconClick();
        // Opens the shopping cart with request code 100; the badge is refreshed in onResume when
        // this screen returns.
        Intent i = new Intent(this, ShoppingcartActivity.class);
        startActivityForResult(i, 100);
    }

    /**
     * Binds each ProductBean in listItems to a product row with image, name, prices, a favorite
     * checkbox and a cart/order icon.
     */
    private ListItemAdapterHelper<ProductBean> adapter = new ListItemAdapterHelper<ProductBean>(new ArrayList<ProductBean>()) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // Reuses a recycled row when one is given; every field below is reset because a
            // recycled row still shows the previous product.
            if (vi == null) {
                vi = AndroidUtils.getViewByLayoutId(MerchantProductListActivity.this, R.layout.list_item_merchant_product);
            }
            final View layoutImage = vi.findViewById(R.id.layoutImage);
            final ImageView ivImage = (ImageView) vi.findViewById(R.id.ivImage);
            TextView tvName = (TextView) vi.findViewById(R.id.tvName);
            TextView tvSalePrice = (TextView) vi.findViewById(R.id.tvSalePrice);
            TextView tvMarketPrice = (TextView) vi.findViewById(R.id.tvMarketPrice);
            CheckBox cbFavorite = (CheckBox) vi.findViewById(R.id.cbFavorite);
            ImageView ivOrder = (ImageView) vi.findViewById(R.id.ivOrder);

            AndroidUtils.keepViewRatioWithScreenWidthAndMargin(MerchantProductListActivity.this, layoutImage, 10, 0.5);

            ProductBean b = listItems.get(position);

            // Attaches this row's progress bar to the image view under a tag key, so code holding
            // only the image view can reach it.
            ivImage.setTag(R.id.id_pbloading, (ProgressBar) vi.findViewById(R.id.pbLoading));
            ImageLoader.getInstance().displayImage(b.image, ivImage, AppHelper.IMAGE_LOADING_LISTENER);
            // Both branches are needed: a recycled checkbox would otherwise keep the checked state
            // of the product it last showed.
            if (b.flg_favorite == 1) {
                cbFavorite.setChecked(true);
            } else {
                cbFavorite.setChecked(false);
            }

            tvName.setText(b.name);
            tvSalePrice.setText("¥" + b.priceSale);
            tvMarketPrice.setText(getString(R.string.merchant_product_market_price) + " " + "¥" + b.priceMarket);

            // Stores the row position on both buttons, so the shared click listener can find the
            // bean. Rebinding updates it when a row is recycled.
            cbFavorite.setTag(position);
            ivOrder.setTag(position);

            cbFavorite.setOnClickListener(viewClickListener);
            ivOrder.setOnClickListener(viewClickListener);

            // Shows the cart icon when the product is already in the cart and the order icon
            // otherwise; a null cartBean counts as not in the cart.
            ivOrder.setImageResource(AppHelper.cartBean != null && AppHelper.cartBean.checkCartProductExisted(b.id) ? R.drawable.icon_shoppingcart : R.drawable.icon_order);
            return vi;
        }

    };

    /**
     * One listener serves both the row buttons and every menu control, dispatching on the view id.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cbFavorite: {
                    CheckBox rb = (CheckBox) v;
                    // The tag is the adapter position, so it indexes listItems directly with no
                    // header offset.
                    final ProductBean b = adapter.listItems.get((Integer) rb.getTag());
                    // Flips the flag locally before the server call (1 becomes 0, 0 becomes 1), so
                    // the chosen branch matches the new checkbox state.
                    b.flg_favorite = 1 - b.flg_favorite;
                    if (b.flg_favorite == 1) {
                        CommonActions.doFavorite(MerchantProductListActivity.this, AppHelper.merchantId, b.id, b.name, new CommonActions.IFavoriteAction() {

                            @Override
                            public void afterFavorite(boolean flgFavorite) {
                                // Refreshes the menu counts. If the favorites filter is showing,
                                // it reloads the same number of rows, so an item that was just
                                // unfavorited disappears from the list.
                                initMerchantProductCount();
                                if (rgType.getCheckedRadioButtonId() == R.id.rbFavorite) {
                                    isAllRefresh = true;
                                    loadData();
                                }
                            }
                        });
                    } else {
                        CommonActions.doCancelFavorite(MerchantProductListActivity.this, AppHelper.merchantId, b.id, b.name, new CommonActions.IFavoriteAction() {

                            @Override
                            public void afterFavorite(boolean flgFavorite) {
                                initMerchantProductCount();
                                if (rgType.getCheckedRadioButtonId() == R.id.rbFavorite) {
                                    isAllRefresh = true;
                                    loadData();
                                }
                            }
                        });
                    }
                    break;
                }
                case R.id.rbAll:
                    // Clearing the search text first means a category choice never combines with
                    // an earlier keyword search.
                    etSearch.setText("");
                    category = "";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbPrint:
                    etSearch.setText("");
                    category = "printer";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbSupplies:
                    etSearch.setText("");
                    category = "supplies";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbFavorite:
                    // Leaves category unchanged: loadData switches to the favorites endpoint from
                    // the checked radio button and adds product_category only for the general list
                    // endpoint.
                    etSearch.setText("");
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.btnSearch:
                    // Keeps the current search text and category and starts over from the first
                    // page.
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.ivOrder:
                    // The tag holds the row position set in getView, so this looks up the product
                    // shown in that row.
                    if (v.getTag() != null) {
                        int pos = (Integer) v.getTag();
                        final ProductBean b = adapter.listItems.get(pos);

                        AppHelper.addToShoppingCart(MerchantProductListActivity.this, b.id, tvCount, b.name, b.priceSale + "", new AppHelper.ICommonAction() {

                            @Override
                            public void afterAddShoppingcart() {
                                // After the add, the badge is refreshed and the list redrawn, so
                                // getView can swap this row's icon to the cart icon.
                                AppHelper.initCartBadgeCount(MerchantProductListActivity.this, tvCount);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                case R.id.rbBuy:

                    // Keeps category untouched; loadData picks the purchased-products endpoint
                    // because this radio button is checked.
                    etSearch.setText("");
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbPrintSingle:
                    etSearch.setText("");
                    category = "single";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbPrintMutli:
                    etSearch.setText("");
                    category = "multi";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbPrintColor:
                    etSearch.setText("");
                    category = "color";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbPrintOne:
                    etSearch.setText("");
                    // The numeric categories "1", "2" and "3" are sent as they are, like the named
                    // ones.
                    category = "1";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbPrintTwo:
                    etSearch.setText("");
                    category = "2";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
                case R.id.rbPrintThree:
                    etSearch.setText("");
                    category = "3";
                    isClearAll = true;
                    loadData();
                    mSlideMenu.close(true);
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh wrapper around the ListView; the inner ListView comes from
     * getRefreshableView.
     */
    PullToRefreshListView lvContent;

    /**
     * Load-complete footer, attached only while every row is loaded.
     */
    private View mFooterView;

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
            // Click positions count one leading header row, so position 0 is ignored and position
            // 1 maps to item 0.
            if (pos > 0) {
                ProductBean t = adapter.listItems.get(pos - 1);
                Intent i = new Intent(MerchantProductListActivity.this, MerchantProductDetailActivity.class);
                // The detail screen gets the merchant id plus the product's id, name and sale
                // price.
                i.putExtra("merchant_id", merchantId);
                i.putExtra("product_id", t.id);
                i.putExtra("product_name", t.name);
                i.putExtra("product_price", t.priceSale);
                startActivity(i);
            }
        }
    };

    /**
     * Wires the list first, then inflates the menu into flLeftContent and finds its controls
     * inside that menu. The first load and the delayed menu opening come last.
     */
    void init() {
        lvContent = (PullToRefreshListView) findViewById(R.id.lvContent);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(listItemClickListener);
        initListView(MerchantProductListActivity.this);

        flLeftContent = (FrameLayout) findViewById(R.id.flLeftContent);
        flLeftContent.addView(AndroidUtils.getViewByLayoutId(this, R.layout.layout_merchant_product_menu));
        etSearch = (EditText) flLeftContent.findViewById(R.id.etSearch);
        rgType = (RadioGroup) flLeftContent.findViewById(R.id.rgType);
        rbAll = (RadioButton) flLeftContent.findViewById(R.id.rbAll);
        rbPrint = (RadioButton) flLeftContent.findViewById(R.id.rbPrint);
        rbSupplies = (RadioButton) flLeftContent.findViewById(R.id.rbSupplies);
        rbFavorite = (RadioButton) flLeftContent.findViewById(R.id.rbFavorite);
        rbBuy = (RadioButton) flLeftContent.findViewById(R.id.rbBuy);
        rbPrintSingle = (RadioButton) flLeftContent.findViewById(R.id.rbPrintSingle);
        rbPrintMutli = (RadioButton) flLeftContent.findViewById(R.id.rbPrintMutli);
        rbPrintColor = (RadioButton) flLeftContent.findViewById(R.id.rbPrintColor);
        rbPrintOne = (RadioButton) flLeftContent.findViewById(R.id.rbPrintOne);
        rbPrintTwo = (RadioButton) flLeftContent.findViewById(R.id.rbPrintTwo);
        rbPrintThree = (RadioButton) flLeftContent.findViewById(R.id.rbPrintThree);

        mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
        int[] size = AndroidUtils.getScreenSize(this);
        // For example, a 1080-pixel-wide screen gives an 810-pixel menu.
        flLeftContent.getLayoutParams().width = size[0] * 3 / 4;
        btnSearch = (Button) findViewById(R.id.btnSearch);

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

        tvCount = (TextView) findViewById(R.id.tvCount);
        // This first call has both flags false and an empty list, so it sends start 0 and limit 20
        // with progress shown. Its endpoint depends on whichever radio button the layout already
        // has checked.
        loadData();
        etSearch.setHint(R.string.product_merchant_search_hint);
        // 延时打开侧滑菜单
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs a second after setup; the finishing check stops it from touching a closed
                // screen.
                if (!isFinishing() && mSlideMenu != null) mSlideMenu.open(false, true);
            }
        }, 1000);

        // Marks the all-products choice only after the first request has been sent.
        rbAll.setChecked(true);
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onResume() {

        // Counts and badge are refreshed each time the screen comes back, for example after
        // returning from the cart.
        initMerchantProductCount();
        AppHelper.initCartBadgeCount(this, tvCount);
        super.onResume();
    }

    private void initMerchantProductCount() {
        // Fetches the per-filter counts for this merchant without a progress dialog and writes
        // them into the menu labels.
        new Ajax(MerchantProductListActivity.this, "data/getCountMerchantProduct") {
            @Override
            public void onSuccess(JsonData jsonData) throws JSONException {
                JSONObject addon = jsonData.addon;

                // Each label is the localized name, two ideographic spaces and the count; a
                // missing key shows 0.
                rbAll.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_all),
                        addon.optInt("product_count", 0)));

                rbPrint.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_print),
                        addon.optInt("product_printer_count", 0)));

                rbSupplies.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_supplies),
                        addon.optInt("product_supplies_count", 0)));

                rbFavorite.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_favorite),
                        addon.optInt("product_favorite_count", 0)));

                rbBuy.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_buy),
                        addon.optInt("product_buy_count", 0)));

                rbPrintSingle.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_print_single),
                        addon.optInt("product_printer_single_count", 0)));

                rbPrintMutli.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_print_multi),
                        addon.optInt("product_printer_multi_count", 0)));

                rbPrintColor.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_print_color),
                        addon.optInt("product_printer_color_count", 0)));

                rbPrintOne.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_print_one),
                        addon.optInt("product_printer_one_count", 0)));
                rbPrintTwo.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_print_two),
                        addon.optInt("product_printer_two_count", 0)));
                rbPrintThree.setText(String.format("%s　　%s",
                        getString(R.string.merchant_product_print_three),
                        addon.optInt("product_printer_three_count", 0)));
            }
        }
                .addParam("merchant_id", merchantId)
                .setEnableShowProgress(false)
                .post();
    }

    /**
     * 设置列表
     */
    void initListView(final Activity activity) {

        // Built once here; loadData attaches it when the last page arrives.
        mFooterView = AndroidUtils.getViewByLayoutId(activity, R.layout.layout_load_complete);//新建一个填充的footer view对象

        // Only pull-up loading is enabled, which is why onPullDownToRefresh is left empty.
        lvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置底部上拉加载
        final View emptyView = AndroidUtils.getViewByLayoutId(activity, R.layout.layout_empty_list);
        ((ViewGroup) lvContent.getParent()).addView(emptyView);
        // The empty view is added to the list's parent before it is registered, so it can show
        // while there are no rows.
        lvContent.setEmptyView(emptyView);

        lvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Clearing both flags makes loadData append the next page, starting from the
                // current row count.
                isClearAll = false;
                isAllRefresh = false;
                loadData();
            }

        });
    }

    //数据加载类
    private Ajax ajax = null;

    /**
     * 加载数据
     */
    void loadData() {
        // The Ajax object and its callbacks are created once. Parameters stay set between calls,
        // so each later call must overwrite or remove every parameter that varies.
        if (ajax == null) {
            ajax = new Ajax(this, "data/getMerchantProductList") {

                @Override
                public void onSuccess(JsonData jsonData) throws JSONException {
                    // The callback can arrive after the screen is gone; it stops here if the list
                    // view is missing.
                    if (lvContent == null) return ;
                    // Any full reload replaces the rows; a pull-up page is appended to them.
                    if (isClearAll || isAllRefresh) {
                        adapter.listItems.clear();
                    }
                    for (int i = 0, len = jsonData.items.length(); i < len; i++) {
                        adapter.listItems.add(ProductBean.getBean(jsonData.items.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    lvContent.onRefreshComplete();

                    totalCount = jsonData.totalCount;
                    // End-of-list check. With totalCount 45 and pages of 20, 20 and 5, the list
                    // reaches 45, so the footer is re-added (removed first so it is never attached
                    // twice) and pulling is disabled. With fewer rows the footer is removed.
                    if (adapter.listItems.size() >= totalCount) {
                        if (mFooterView != null) {
                            lvContent.getRefreshableView().removeFooterView(mFooterView);
                            lvContent.getRefreshableView().addFooterView(mFooterView, null, false);
                        }
                        lvContent.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else if (mFooterView != null) {
                        lvContent.getRefreshableView().removeFooterView(mFooterView);
                    }

                    View emptyView = lvContent.getRefreshableView().getEmptyView();
                    // If the list's empty view is a ViewSwitcher, the loaded response switches it
                    // to its second child.
                    if (emptyView instanceof ViewSwitcher) {
                        ((ViewSwitcher) emptyView).setDisplayedChild(1);
                    }
                }

                @Override
                public void onFailure(JsonData jsonData) throws JSONException {
                    // A failed request only ends the pull indicator and leaves the rows unchanged.
                    if (lvContent != null) lvContent.onRefreshComplete();
                }

            };

            // Set once, because the merchant never changes for this screen.
            ajax.addParam("merchant_id", merchantId + "");
        }

        String url = "data/getMerchantProductList";
        // The endpoint follows the checked filter: favorites, purchased, or the general list for
        // every other choice.
        if (rgType.getCheckedRadioButtonId() == R.id.rbFavorite) {
            url = "data/getFavoriteMerchantProductList";
        } else if (rgType.getCheckedRadioButtonId() == R.id.rbBuy) {
            url = "data/getPurchasedMerchantProductList";
        }
        ajax.setUrl(url);

        if (url.equals("data/getMerchantProductList")) {
            ajax.addParam("product_category", category);
        }

        // Sends the keywords when the search box has text, and removes a stale keyword parameter
        // when it is empty.
        if (etSearch.getText().toString().length() > 0) {
            ajax.addParam("key_words", etSearch.getText().toString());
        } else {
            ajax.removeParam("key_words");
        }

        // Example with 40 rows loaded: a filter change sends start 0, limit 20; a favorites reload
        // sends start 0, limit 40; a pull-up sends start 40, limit 20.
        if (isClearAll) {
            // a new filter may have more pages again
            lvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ajax.addParam("start", "0");
            ajax.addParam("limit", "20");
        } else if (isAllRefresh) {
            ajax.addParam("start", "0");
            ajax.addParam("limit", adapter.listItems.size() + "");
        } else {
            ajax.addParam("start", adapter.listItems.size() + "");
            ajax.addParam("limit", "20");
        }
        // Shows progress only when the list is being replaced or is still empty; a pull-up page
        // loads quietly.
        ajax.setEnableShowProgress(isClearAll || adapter.listItems.size() == 0);
        ajax.post();
    }

}
