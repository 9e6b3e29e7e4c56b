/*
 * Covers the cart, the order confirmation, new and listed addresses, and the order list. setUp
 * makes customer 9, sets merchant 1 both on the server and in AppHelper, and puts one unit each of
 * products 1 and 2 in the server's cart, so every test starts from a two-row cart.
 * orderFromTheCart builds the cart screen, waits for its rows, presses order and builds the
 * confirmation screen from the intent it started; placeOrder then picks no invoice, presses order
 * and confirms the dialog. Checks read the server's cart, orders and addresses and the screens'
 * results.
 */
package com.torrero.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevio.bean.AddressBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.ui.AddressListActivity;
import com.torrero.printer.ui.AddressNewActivity;
import com.torrero.printer.ui.ConfirmOrderActivity;
import com.torrero.printer.ui.OrderListActiivty;
import com.torrero.printer.ui.ShoppingcartActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MallServer;
import standin.Ui;
import standin.Wait;

/** The mall's cart, order, addresses and orders against the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private static final int CUSTOMER = 9;
    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MallCustomer.mallFor(CUSTOMER);
        // the customer shops at the Corner Print Shop and has both printers in the cart
        server.setDefaultMerchant(CUSTOMER, 1);
        // mallFor has reset AppHelper.merchantId to 0, so it is set again to match the server's
        // default merchant.
        AppHelper.merchantId = 1;
        // Customer, merchant 1, then products 1 and 2, one unit each.
        server.putInCart(CUSTOMER, 1, 1, 1);
        server.putInCart(CUSTOMER, 1, 2, 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** No invoice, then the order button and its confirmation. */
    private static void placeOrder(ConfirmOrderActivity order) {
        Ui.tap(order.findViewById(R.id.rbInvoiceNo));
        Ui.tap(order.findViewById(R.id.btnConfirmOrder));
        confirm();
    }

    private static void confirm() {
        // Taps the positive button of whichever dialog was shown last, so callers use it right
        // after the tap that opens the dialog.
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
    }

    /** The cart screen's order button, which opens the order with the default address if there is one. */
    private static ConfirmOrderActivity orderFromTheCart() throws Exception {
        ShoppingcartActivity cart = Robolectric.buildActivity(ShoppingcartActivity.class).setup().get();
        TableLayout rows = (TableLayout) cart.findViewById(R.id.layoutNormal);
        // Two rows, one for each product that setUp put in the cart.
        Wait.until(() -> rows.getChildCount() == 2);
        Ui.tap(cart.findViewById(R.id.btnConfirmOrder));
        // Peeking leaves the intent in place, so getNextStartedActivity below still returns it.
        Wait.until(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        // Building from the started intent gives the order screen the extras the cart put in.
        return Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
    }

    @Test
    public void cartQuantitiesAndDeletionChangeTheCart() throws Exception {
        ShoppingcartActivity cart = Robolectric.buildActivity(ShoppingcartActivity.class).setup().get();
        TableLayout rows = (TableLayout) cart.findViewById(R.id.layoutNormal);
        Wait.until(() -> rows.getChildCount() == 2);

        // Tapping a row's count opens the quantity dialog; plus raises 1 to 2 and the positive
        // button sends it.
        Ui.tap(rows.getChildAt(0).findViewById(R.id.tvCount));
        Dialog quantity = ShadowDialog.getLatestDialog();
        Ui.tap(quantity.findViewById(R.id.ivPlus));
        Ui.tap(quantity.findViewById(R.id.positiveButton));
        // Both the server's quantity and the row's label have to reach 2.
        Wait.until(() -> server.quantityInCart(CUSTOMER, 1, 1) == 2
                && "2".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tvCount)).getText().toString()));

        // Deleting the second row, product 2, needs a confirmation; afterwards the server holds 0
        // of it and one row is left.
        Ui.tap(rows.getChildAt(1).findViewById(R.id.ibtnDelete));
        confirm();
        Wait.until(() -> server.quantityInCart(CUSTOMER, 1, 2) == 0 && rows.getChildCount() == 1);
    }

    @Test
    public void newAddressTakesTheDistrictChosenInThePicker() throws Exception {
        AddressNewActivity form = Robolectric.buildActivity(AddressNewActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.etAddressName)).setText("Li Lei");
        ((EditText) form.findViewById(R.id.etAddressPhone)).setText("13800000009");
        ((EditText) form.findViewById(R.id.etAddressDetail)).setText("9 Garden Lane");
        ((EditText) form.findViewById(R.id.etAddressZipcode)).setText("100032");
        // Tapping the area field opens the picker with province, city and district lists.
        Ui.tap(form.findViewById(R.id.etAddressArea));
        Wait.until(() -> districtPicker() != null);
        Dialog picker = districtPicker();
        // First province, first city, second district; the test expects this pick to be Xicheng
        // with id 112.
        Ui.tap(((ViewGroup) picker.findViewById(R.id.lvProvince)).getChildAt(0));
        Ui.tap(((ViewGroup) picker.findViewById(R.id.lvCity)).getChildAt(0));
        Ui.tap(((ViewGroup) picker.findViewById(R.id.lvDistrict)).getChildAt(1));
        // The negative button closes the picker, and the district picked stays in the form.
        Ui.tap(picker.findViewById(R.id.negativeButton));

        Ui.tap(form.findViewById(R.id.btnConfirmAdd));
        Wait.until(form::isFinishing);
        // The result carries the saved address as JSON text under address, read back with
        // AddressBean.getBean.
        AddressBean saved = AddressBean.getBean(new JSONObject(shadowOf(form).getResultIntent().getStringExtra("address")));
        assertEquals("Xicheng", saved.districtTitle);
        assertEquals(112, saved.districtId);
    }

    /** The shown district picker; the screen's own area load may show its HUD after it. */
    private static Dialog districtPicker() {
        // Returns the first shown dialog that has a province list, or null while the picker is not
        // up yet.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.lvProvince) != null) return dialog;
        return null;
    }

    @Test
    public void emptyRequiredAddressFieldIsRefused() throws Exception {
        AddressNewActivity form = Robolectric.buildActivity(AddressNewActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.etAddressName)).setText("Li Lei");
        Ui.tap(form.findViewById(R.id.btnConfirmAdd));
        // Either a toast or an error on the empty phone field counts as the refusal; the test does
        // not fix which.
        Wait.until(() -> ShadowToast.getLatestToast() != null || ((EditText) form.findViewById(R.id.etAddressPhone)).getError() != null);
        // The form stays open, so nothing was saved or handed back.
        assertTrue(!form.isFinishing());
    }

    @Test
    public void orderPlacedReachesTheServerAndEmptiesTheCart() throws Exception {
        // District 112 is what gives the order its district title Xicheng.
        server.addAddress(CUSTOMER, 112, "Li Lei");
        ConfirmOrderActivity order = orderFromTheCart();
        placeOrder(order);
        Wait.until(order::isFinishing);
        assertEquals(1, server.orders(CUSTOMER).size());
        assertEquals("Xicheng", server.orders(CUSTOMER).get(0).getString("order_district_title"));
        // The local cart is emptied as well as the server's.
        assertEquals(0, AppHelper.cartBean.listProduct.size());
        assertEquals(0, server.quantityInCart(CUSTOMER, 1, 1));
    }

    @Test
    public void orderWithoutAddressIsNotPlaced() throws Exception {
        // No address was added, so the order screen opens without one.
        ConfirmOrderActivity order = orderFromTheCart();
        Ui.tap(order.findViewById(R.id.rbInvoiceNo));
        Ui.tap(order.findViewById(R.id.btnConfirmOrder));
        // The refusal shows at once, without a wait, and the server receives no order.
        assertEquals(order.getString(R.string.error_address_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders(CUSTOMER).isEmpty());
    }

    @Test
    public void addressPickedFromTheListComesBackToTheOrder() throws Exception {
        server.addAddress(CUSTOMER, 111, "Li Lei");
        // addAddress returns the new address's id; the second address, office, is at index 1 of
        // this list, which has no header row.
        int office = server.addAddress(CUSTOMER, 211, "Han Meimei");
        // With order_confirm set, a tap on an address finishes the list with result 1 and hands
        // that address back.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra("order_confirm", true)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lvAddress);
        Wait.until(() -> rows.getAdapter().getCount() == 2);
        Ui.tapRow(rows, 1);
        // The list finishes on the tap itself, with no wait.
        assertTrue(list.isFinishing());
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(office, AddressBean.getBean(new JSONObject(shadowOf(list).getResultIntent().getStringExtra("address"))).id);
    }

    @Test
    public void orderIsCancelledFromTheList() throws Exception {
        server.addAddress(CUSTOMER, 112, "Li Lei");
        ConfirmOrderActivity order = orderFromTheCart();
        placeOrder(order);
        // Waits on the server instead of the order screen before opening the order list.
        Wait.until(() -> server.orders(CUSTOMER).size() == 1);

        OrderListActiivty orders = Robolectric.buildActivity(OrderListActiivty.class).setup().get();
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) orders.findViewById(R.id.lvContent)).getRefreshableView();
        Wait.until(() -> MallCustomer.items(rows) == 1);
        // the order's row, below the list's header row
        Ui.tap(Ui.row(rows, 1).findViewById(R.id.btnCancel));
        confirm();
        // Cancelling sets the order's status to 0 on the server.
        Wait.until(() -> server.orders(CUSTOMER).get(0).optInt("order_status") == 0);
    }
}
