/*
 * Shows the current merchant's shopping cart and lets the user change quantities, remove products
 * and go on to order confirmation. loadData posts data/getCartContent, stores the parsed CartBean
 * in the shared static AppHelper.cartBean and calls renderShoppingCart, which rebuilds one table
 * row per product from that bean. Row views carry their Product as a tag, and one click listener
 * dispatches on the view id. Quantity edits and deletions both post data/setProductQuantity, a
 * deletion sending quantity 0, and then fetch the cart again through loadData. Confirming fetches
 * the default address and starts ConfirmOrderActivity with request code 101; when that returns
 * result 1, this screen passes result 1 on and finishes.
 */
package com.torrero.printer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.torrero.printer.R;
import com.torrero.printer.bean.CartBean;
import com.torrero.printer.bean.CartBean.Product;
import com.torrero.printer.helper.AppHelper;
import com.talvevio.custom.BaseActivity;
import com.talvevio.custom.CustomDialog;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;

import org.json.JSONException;

public class ShoppingcartActivity extends BaseActivity {

    /**
     * Holds one TableRow per cart product; the network callbacks also check it for null before
     * touching any views.
     */
    private TableLayout layoutNormal;
    private Button btnConfirmOrder;
    /**
     * renderShoppingCart always sets these two to opposite visibilities: the cart section when
     * there are products, the empty-cart view when there are none.
     */
    private View layoutShoppingcart, layoutNoProduct;
    /**
     * tvWarning is made visible, and the confirm button disabled, when the cart's flgPlaceorder is
     * 0.
     */
    private TextView tvTotal, tvWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcart);

        layoutNormal = (TableLayout) findViewById(R.id.layoutNormal);

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvWarning = (TextView) findViewById(R.id.tvWarning);
        btnConfirmOrder = (Button) findViewById(R.id.btnConfirmOrder);
        layoutShoppingcart = findViewById(R.id.layoutShoppingcart);
        layoutNoProduct = findViewById(R.id.layoutNoProduct);

        // Rendering happens later, in the request's onSuccess, and uses the fields bound above, so
        // the views must be looked up before this call.
        loadData();

        initActivityHeader(this, R.string.shoppingcart_title,
                R.drawable.bg_back, 0);

        // viewClickListener is assigned in its field initializer, which runs before onCreate, so
        // it is not null here.
        btnConfirmOrder.setOnClickListener(viewClickListener);
    }

    /**
     * The request carries the merchant id; on success the shared cart bean is replaced and the
     * table is redrawn.
     */
    private void loadData() {
        new Ajax(this, "data/getCartContent") {

            @Override
            public void onSuccess(JsonData jsonData) throws JSONException {
                // The shared bean and the stored cart content are updated before the finishing
                // check, so the latest cart is kept even if this screen is already closing.
                AppHelper.cartBean = CartBean.getBean(jsonData.addon);
                AppHelper.initCartPreferContent(ShoppingcartActivity.this);
                // Returns before any view is touched once the activity is finishing.
                if (isFinishing() || layoutNormal == null)
                    return;

                renderShoppingCart();
            }

            // A failed load leaves the shared bean and the current table as they were and shows
            // nothing.
            @Override
            public void onFailure(JsonData jsonData) throws JSONException {
            }

        }.addParam("merchant_id", "" + AppHelper.merchantId)
		 .post();
    }

    private void renderShoppingCart() {
        // Removing the old rows first keeps repeated calls (after every reload) from stacking
        // duplicate rows.
        layoutNormal.removeAllViews();

        // With no products the cart section, total and confirm button are hidden, and the method
        // returns before the total text or the order flag is used.
        if (AppHelper.cartBean.listProduct.size() == 0) {
            layoutShoppingcart.setVisibility(View.GONE);
            layoutNoProduct.setVisibility(View.VISIBLE);
            tvTotal.setVisibility(View.GONE);
            btnConfirmOrder.setVisibility(View.GONE);
            return;
        }
        layoutShoppingcart.setVisibility(View.VISIBLE);
        layoutNoProduct.setVisibility(View.GONE);
        tvTotal.setVisibility(View.VISIBLE);
        btnConfirmOrder.setVisibility(View.VISIBLE);

        if (AppHelper.cartBean.listProduct.size() > 0) {

            for (CartBean.Product p : AppHelper.cartBean.listProduct) {
                TableRow row = (TableRow) AndroidUtils.getViewByLayoutId(this,
                        R.layout.row_shoppingcart_product);

                TextView tvName = (TextView) row.findViewById(R.id.tvName);
                tvName.setText(p.name);
                // The name is clickable only when the product has messages; a tap then shows the
                // product's getWarning text as a long toast.
                if (p.listMessages.size() > 0) {
                    tvName.setTag(p);
                    tvName.setOnClickListener(viewClickListener);
                }
                TextView tvCount = (TextView) row.findViewById(R.id.tvCount);
                tvCount.setBackgroundResource(R.drawable.bg_input);
                tvCount.setText("" + p.quantity);
                // The Product tag is how the shared listener and the quantity dialog know which
                // product a tapped view belongs to.
                tvCount.setTag(p);
                tvCount.setOnClickListener(viewClickListener);

                TextView tvPrice = (TextView) row.findViewById(R.id.tvPrice);
                // Shows the line total for this product as its plain string form, with no extra
                // formatting.
                tvPrice.setText("" + p.priceTotal);

                View ibtnDelete = row.findViewById(R.id.ibtnDelete);
                ibtnDelete.setOnClickListener(viewClickListener);
                ibtnDelete.setTag(p);
                ibtnDelete.setVisibility(View.VISIBLE);
                layoutNormal.addView(row);
            }

            layoutNormal.requestLayout();
        }

        // Highlight the total amount inside the formatted text
        String total = AppHelper.cartBean.priceTotal + "";
        String txt = getResources().getString(
                R.string.shoppingcart_total_price, total);
        Spannable textSpan = new SpannableString(txt);
        // The span range starts at the first place the total's text appears in the formatted
        // string. For example, if the text were "Total: 25.5" with a total of 25.5, index is 7 and
        // the span covers characters 7 to 11.
        int index = txt.indexOf("" + AppHelper.cartBean.priceTotal);
        textSpan.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.bg_orange_color)), index, total.length()
                        + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans use the same range, so the total figure is drawn in orange at 1.4 times the
        // normal size.
        textSpan.setSpan(new RelativeSizeSpan(1.4f), index, total.length()
                + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTotal.setText(textSpan);

        // tvWarning is shown while ordering is disabled and hidden otherwise.
        if (AppHelper.cartBean.flgPlaceorder == 0) {
            tvWarning.setVisibility(View.VISIBLE);
            btnConfirmOrder.setEnabled(false);
        } else {
            tvWarning.setVisibility(View.GONE);
            btnConfirmOrder.setEnabled(true);
        }
    }

    /**
     * Each row reuses the same view ids, so the id only picks the action and the view's tag
     * supplies the product.
     */
    private OnClickListener viewClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.ibtnDelete) {
                Product p = (Product) v.getTag();
                // Passes null for the other dialog because no quantity dialog is open when the
                // row's delete button is used.
                doDelete(p, null);
            } else if (viewId == R.id.tvCount) {
                showChangeCartProductCountAlert(v);
            } else if (viewId == R.id.btnConfirmOrder) {
                // Confirming first asks the server for the default address; the confirmation
                // screen is opened only once that request succeeds.
                loadDefaultAddress();
            } else if (viewId == R.id.tvName) {
                Toast.makeText(ShoppingcartActivity.this, ((Product) v.getTag()).getWarning(), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void loadDefaultAddress() {
        new Ajax(this, "data/getDefaultAddress") {

            @Override
            public void onSuccess(JsonData jsonData) throws JSONException {
                // The address JSON is added as an extra only when the response has an address_id,
                // so ConfirmOrderActivity may start without one.
                Intent i = new Intent(ShoppingcartActivity.this,
                        ConfirmOrderActivity.class);
                if (jsonData.addon.has("address_id"))
                    i.putExtra("address", jsonData.addon.toString());
                // Request code 101 is matched in onActivityResult to close this screen when the
                // order is completed.
                startActivityForResult(i, 101);
            }

            @Override
            public void onFailure(JsonData jsonData) throws JSONException {
                // Leaves failure handling to the base Ajax class; the confirmation screen is not
                // opened.
                super.onFailure(jsonData);
            }
        }.post();
    }

    /**
     * Asks for confirmation before removing a product. otherDialog is the quantity dialog when the
     * delete is triggered by entering 0 there, so both dialogs close together once the user
     * confirms.
     */
    private void doDelete(final Product product, final DialogInterface otherDialog) {
        CustomDialog alert = new CustomDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(
                        getResources().getString(
                                R.string.shoppingcart_delete_product_msg,
                                product.name))
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                if (otherDialog != null)
                                    otherDialog.dismiss();

                                // Deletion reuses the quantity endpoint with quantity 0 for this
                                // product and merchant.
                                new Ajax(ShoppingcartActivity.this,
                                        "data/setProductQuantity") {

                                    @Override
                                    public void onSuccess(JsonData jsonData)
                                            throws JSONException {
                                        AppHelper.cartBean = CartBean
                                                .getBean(jsonData.addon);
                                        AppHelper
                                                .initCartPreferContent(ShoppingcartActivity.this);
                                        if (isFinishing()
                                                || layoutNormal == null)
                                            return;

                                        // Instead of rendering from the bean just parsed, the cart
                                        // is fetched again, so the table is redrawn only after
                                        // that second request succeeds.
                                        loadData();

                                        Toast.makeText(
                                                ShoppingcartActivity.this,
                                                R.string.shoppingcart_delete_success,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(JsonData jsonData)
                                            throws JSONException {
                                        // On failure both dialogs are already dismissed, and the
                                        // table keeps its previous state.
                                        Toast.makeText(
                                                ShoppingcartActivity.this,
                                                R.string.shoppingcart_delete_failure,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }.addParam("merchant_id",
                                        "" + AppHelper.merchantId)
                                        .addParam("product_id",
                                                "" + product.id)
                                        .addParam("quantity", "0")
                                        .post();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        alert.show();
    }

    /**
     * Sends the new quantity for one product and, on success, follows the same update-and-reload
     * steps as a deletion.
     */
    private void changeCartProduct(final Product product, final int count) {
        new Ajax(this, "data/setProductQuantity") {

            @Override
            public void onSuccess(JsonData jsonData) throws JSONException {
                AppHelper.cartBean = CartBean.getBean(jsonData.addon);
                AppHelper.initCartPreferContent(ShoppingcartActivity.this);

                if (isFinishing() || layoutNormal == null)
                    return;

                loadData();
                Toast.makeText(ShoppingcartActivity.this,
                        R.string.change_cart_product_quantity_success,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(JsonData jsonData) throws JSONException {
                Toast.makeText(ShoppingcartActivity.this,
                        R.string.change_cart_product_quantity_failure,
                        Toast.LENGTH_SHORT).show();
            }
        }.addParam("merchant_id", "" + AppHelper.merchantId)
                .addParam("product_id", "" + product.id)
                .addParam("quantity", "" + count)
                .post();
    }

    /**
     * Opens a dialog with minus and plus buttons and a text field, prefilled with the product's
     * current quantity.
     */
    private void showChangeCartProductCountAlert(View v) {

        final Product product = (Product) v.getTag();

        CustomDialog.Builder alert = new CustomDialog.Builder(this);
        alert.setTitle(R.string.alert_change_cart_product_quantity_title);
        alert.setMessage(String.format(getResources().getString(
                R.string.alert_change_cart_product_quantity_msg), product.name));

        // Minus and plus both read the field as a whole number. Text that does not parse, such as
        // an empty field, shows the invalid-number toast instead.
        OnClickListener ivClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.ivMinus) {
                    final EditText etContent = (EditText) v.getTag();
                    try {
                        int number = Integer.valueOf(etContent.getText()
                                .toString());
                        // Minus stops at 0, so the buttons alone cannot make the quantity
                        // negative.
                        if (number > 0) {
                            --number;
                            etContent.setText("" + number);
                            Editable etext = etContent.getText();
                            // Setting the text moves the cursor to the start, so it is put back at
                            // the end for further typing.
                            Selection.setSelection(etext, etext.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShoppingcartActivity.this,
                                R.string.invalidate_number_error,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (viewId == R.id.ivPlus) {
                    final EditText etContent = (EditText) v.getTag();
                    try {
                        int number = Integer.valueOf(etContent.getText()
                                .toString());
                        // Plus has no upper bound of its own; only the field's length filter
                        // limits the value.
                        ++number;
                        etContent.setText("" + number);
                        Editable etext = etContent.getText();
                        Selection.setSelection(etext, etext.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShoppingcartActivity.this,
                                R.string.invalidate_number_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        View layoutNumberChange = AndroidUtils.getViewByLayoutId(this,
                R.layout.layout_number_change);
        alert.setContentView(layoutNumberChange);

        View ivMinus = layoutNumberChange.findViewById(R.id.ivMinus);
        View ivPlus = layoutNumberChange.findViewById(R.id.ivPlus);
        final EditText etContent = (EditText) layoutNumberChange
                .findViewById(R.id.etContent);
        // The field accepts at most 10 characters. A value that fits but exceeds the int range,
        // such as 9999999999, fails to parse and shows the error toast.
        etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                10) });
        ivMinus.setOnClickListener(ivClickListener);
        ivPlus.setOnClickListener(ivClickListener);
        // The EditText is stored as the buttons' tag so the shared ivClickListener can reach it
        // without a field.
        ivMinus.setTag(etContent);
        ivPlus.setTag(etContent);
        etContent.setText("" + product.quantity);
        Editable etext = etContent.getText();
        Selection.setSelection(etext, etext.length());

        alert.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String value = etContent.getText().toString();
                        int number = 0;
                        try {
                            number = Integer.valueOf(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ShoppingcartActivity.this,
                                    R.string.invalidate_number_error,
                                    Toast.LENGTH_SHORT).show();
                            // Returns without sending any request when the text is not a valid
                            // whole number.
                            return;
                        }

                        try {
                            // A positive quantity is sent and the dialog closes. Zero hands this
                            // dialog to doDelete, which keeps it open until the deletion is
                            // confirmed. A negative value only shows an error and leaves the
                            // dialog open.
                            if (number > 0) {
                                changeCartProduct(product, number);
                                dialog.dismiss();
                            } else if (number == 0) {
                                // A quantity of zero removes the product after confirmation
                                doDelete(product, dialog);
                            } else {
                                Toast.makeText(
                                        ShoppingcartActivity.this,
                                        R.string.cart_product_quantity_error_msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ShoppingcartActivity.this,
                                    R.string.cart_product_quantity_error_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        alert.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        CustomDialog d = alert.create();
        // The back key and touches outside do not close the dialog, so it closes only through its
        // buttons or a confirmed deletion.
        d.setCancelable(false);
        d.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 100, the table is redrawn from the shared bean only when it still holds
        // products.
        if (requestCode == 100 && AppHelper.cartBean.listProduct.size() > 0) {
            renderShoppingCart();
        } else if (requestCode == 101 && resultCode == 1) {
            setResult(1);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
