package com.torrero.printer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aretha.slidemenu.SlideMenu;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvevio.custom.LinearLayoutForListView;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.ui.MerchantDetailActivity;
import com.torrero.printer.ui.MerchantListActivity;
import com.torrero.printer.ui.MerchantListMapActivity;
import com.torrero.printer.ui.MerchantProductDetailActivity;
import com.torrero.printer.ui.MerchantProductListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.MallServer;
import standin.Ui;
import standin.Wait;

/** The mall's merchants: nearby list, map and detail against the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MerchantsTest {
    private MallServer server;

    @Before
    public void setUp() throws Exception {
        // Customer 8; productsOf and the cart check in the badge test use the same number.
        server = MallCustomer.mallFor(8);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared here so that a later test in this JVM does not see the far-off position set by
        // the empty-list test.
        System.clearProperty("standin.location");
    }

    /**
     * Reads the text of the TextView with the given id inside a row; a missing view or one of
     * another type ends in an exception, not an empty string.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNearbyMerchantsByDistanceAndSetsTheDefault() throws Exception {
        MerchantListActivity list = Robolectric.buildActivity(MerchantListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lvContent)).getRefreshableView();
        // Two merchants are near the default location, and the list puts the nearer one, the shop,
        // first.
        Wait.until(() -> MallCustomer.items(rows) == 2);
        // below the list's header row
        assertEquals("Corner Print Shop", text(Ui.row(rows, 1), R.id.tvTitle));
        assertEquals("Sells: Printers,Supplies", text(Ui.row(rows, 1), R.id.tvType));
        assertEquals("Station Service Point", text(Ui.row(rows, 2), R.id.tvTitle));

        // A tap on the shop's row opens its detail screen with id 1.
        Ui.tapRow(rows, 1);
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("id", 0));

        // The select button asks for a confirmation before it makes the station the default
        // merchant.
        Ui.tap(Ui.row(rows, 2).findViewById(R.id.btnSelect));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Ui.tap(confirm.findViewById(R.id.positiveButton));
        // Confirming finishes the screen; by then AppHelper holds merchant 2 and the screen hands
        // result code 1 back to its caller.
        Wait.until(list::isFinishing);
        assertEquals(2, AppHelper.merchantId);
        assertEquals(1, shadowOf(list).getResultCode());
    }

    @Test
    public void noMerchantNearbyShowsTheEmptyView() throws Exception {
        System.setProperty("standin.location", "31.23,121.47");
        MerchantListActivity list = Robolectric.buildActivity(MerchantListActivity.class).setup().get();
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.lvContent);
        // The empty view is a ViewSwitcher; the test waits until it shows its child at index 1 and
        // only then checks that the empty view is visible.
        Wait.until(() -> ((ViewSwitcher) rows.getRefreshableView().getEmptyView()).getDisplayedChild() == 1);
        assertEquals(View.VISIBLE, rows.getRefreshableView().getEmptyView().getVisibility());
    }

    @Test
    public void mapMarksTheMerchantsInView() throws Exception {
        // No location property is set here, so the map centres on the same default position as the
        // list.
        MerchantListMapActivity map = Robolectric.buildActivity(MerchantListMapActivity.class).setup().get();
        MapView view = (MapView) map.findViewById(R.id.bmapView);
        // zoom 14 around the device shows the Corner Print Shop; the Station Service Point, 3 km away, is off the view
        Wait.until(() -> marks(view) == 1);
    }

    /**
     * Counts the items of the first ItemizedOverlay on the map; other overlays are skipped, and a
     * map with none gives 0, so the wait goes on until the markers are added.
     */
    private static int marks(MapView view) {
        for (Overlay overlay : view.getOverlays()) {
            if (overlay instanceof ItemizedOverlay) {
                // Only the first itemized overlay is counted; markers on a second one would not be
                // added in.
                return ((ItemizedOverlay<?>) overlay).size();
            }
        }
        return 0;
    }

    @Test
    public void detailShowsTheMerchantAndCallsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailActivity.class)
                .putExtra("id", 1).putExtra("lat", 39.9).putExtra("lng", 116.4);
        MerchantDetailActivity detail = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.tvName);
        Wait.until(() -> "Corner Print Shop".equals(name.getText().toString()));

        // The phone icon starts the call for a result, which is why its end can be fed back with
        // receiveResult below.
        Ui.tap(detail.findViewById(R.id.ivPhone));
        ShadowActivity.IntentForResult call = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CALL, call.intent.getAction());
        assertEquals("tel:010-1000", call.intent.getDataString());
        // the call ends: it is reported as a call to the merchant ("电话商家")
        assertEquals(200, call.requestCode);
        // Handing RESULT_OK back under request code 200 stands for the end of the call; the wait
        // then looks through all reports for one with the shop path, this type and merchant id 1.
        shadowOf(detail).receiveResult(call.intent, Activity.RESULT_OK, null);
        Wait.until(() -> server.reports.stream().anyMatch(r -> "app_shop".equals(r.get("path"))
                && "\u7535\u8bdd\u5546\u5bb6".equals(r.get("browserType")) && "1".equals(r.get("relateId"))));
    }

    /** The product list of the customer's merchant, as the mall home opens it. */
    private MerchantProductListActivity productsOf(int merchant) {
        // Both the server's default merchant and AppHelper.merchantId are set before the screen is
        // built, so the screen and its requests agree on the merchant.
        server.setDefaultMerchant(8, merchant);
        AppHelper.merchantId = merchant;
        // The merchant id also goes in as the id extra of the product list screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantProductListActivity.class).putExtra("id", merchant);
        return Robolectric.buildActivity(MerchantProductListActivity.class, intent).setup().get();
    }

    @Test
    public void productAddedFromTheMerchantsListRaisesTheCartBadge() throws Exception {
        MerchantProductListActivity list = productsOf(1);
        ListView rows = MallCustomer.listAfterChoosing(list, R.id.rbAll);
        // the Corner Print Shop sells the two printers; the cart loads beside the list
        Wait.until(() -> MallCustomer.items(rows) == 2 && AppHelper.cartBean != null);
        // Row 1 is the first product below the header.
        assertEquals("Laser Printer L1", text(Ui.row(rows, 1), R.id.tvName));

        // Ordering from a row adds one unit to the cart; the badge then shows the new count and
        // becomes visible.
        Ui.tap(Ui.row(rows, 1).findViewById(R.id.ivOrder));
        TextView badge = (TextView) list.findViewById(R.id.tvCount);
        Wait.until(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        // The server's cart for this customer, merchant 1 and product 1 now holds exactly one
        // unit.
        assertEquals(1, server.quantityInCart(8, 1, 1));
        Wait.until(() -> !server.reports.isEmpty());
        // The add is reported with the buy path.
        assertEquals("app_buy", server.reports.get(0).get("path"));
    }

    @Test
    public void aNewFilterPagesAgainAndARowOpensItsProduct() throws Exception {
        MerchantProductListActivity list = productsOf(2);
        // the Station Service Point sells a printer and 21 supplies: all 22 in two pages
        ListView rows = MallCustomer.listAfterChoosing(list, R.id.rbAll);
        // The first page is full at 20 rows; scrolling to row 20 asks for the remaining 2, giving
        // 22.
        Wait.until(() -> MallCustomer.items(rows) == 20);
        Ui.row(rows, 20);
        Wait.until(() -> MallCustomer.items(rows) == 22);
        // the supplies filter pages again after the first filter had loaded all its rows
        // the user scrolls back to the top (at the end, the list's stand-in asks for the next page by
        // itself) and swipes the filter menu open again
        Ui.row(rows, 1);
        ((SlideMenu) list.findViewById(R.id.slideMenu)).open(false, true);
        // Choosing another filter starts paging again from the first page: 20 rows, then the last
        // of 21 supplies.
        ListView supplies = MallCustomer.listAfterChoosing(list, R.id.rbSupplies);
        Wait.until(() -> MallCustomer.items(supplies) == 20);
        Ui.row(supplies, 20);
        Wait.until(() -> MallCustomer.items(supplies) == 21);
        // The toner is the first supply row, right below the header.
        assertEquals("Toner T1", text(Ui.row(supplies, 1), R.id.tvName));

        Ui.tapRow(supplies, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The detail screen gets the product under product_id, here 3 for the toner.
        assertEquals(3, opened.getIntExtra("product_id", 0));
        // The detail is built from the intent the list started, so it sees the very extras the
        // list put in.
        MerchantProductDetailActivity detail = Robolectric.buildActivity(MerchantProductDetailActivity.class, opened).setup().get();
        TextView price = (TextView) detail.findViewById(R.id.tvSalePrice);
        // Only the 199 inside the price text is checked, whatever formatting is around it.
        Wait.until(() -> price.getText().toString().contains("199"));
        // the toner goes with the laser printer; its picture is in the pager
        LinearLayoutForListView linked = (LinearLayoutForListView) detail.findViewById(R.id.layoutSupply);
        assertEquals("Laser Printer L1", text(linked.getChildAt(0), R.id.tvTitle));
        // One page in the adapter means one picture of the toner.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
