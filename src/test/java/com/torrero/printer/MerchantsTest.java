package com.torrero.printer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.ui.MerchantDetailActivity;
import com.torrero.printer.ui.MerchantListActivity;
import com.torrero.printer.ui.MerchantListMapActivity;
import com.torrero.printer.ui.MerchantProductListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MallServer;
import standin.Wait;

/** The mall's merchants: nearby list, map and detail against the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MerchantsTest {
    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MallCustomer.mallFor(8);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("standin.location");
    }

    private static String title(ListAdapter rows, int position) {
        return ((TextView) rows.getView(position, null, null).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void listShowsNearbyMerchantsByDistanceAndSetsTheDefault() throws Exception {
        MerchantListActivity list = Robolectric.buildActivity(MerchantListActivity.class).setup().get();
        ListAdapter rows = ((PullToRefreshListView) list.findViewById(R.id.lvContent)).getRefreshableView().getAdapter();
        Wait.until(() -> rows.getCount() == 2);
        assertEquals("Corner Print Shop", title(rows, 0));
        assertEquals("Station Service Point", title(rows, 1));

        rows.getView(1, null, null).findViewById(R.id.btnSelect).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positiveButton).performClick();
        Wait.until(list::isFinishing);
        assertEquals(2, AppHelper.merchantId);
        assertEquals(1, shadowOf(list).getResultCode());
    }

    @Test
    public void noMerchantNearbyShowsTheEmptyView() throws Exception {
        System.setProperty("standin.location", "31.23,121.47");
        MerchantListActivity list = Robolectric.buildActivity(MerchantListActivity.class).setup().get();
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.lvContent);
        Wait.until(() -> ((ViewSwitcher) rows.getRefreshableView().getEmptyView()).getDisplayedChild() == 1);
        assertEquals(View.VISIBLE, rows.getRefreshableView().getEmptyView().getVisibility());
    }

    @Test
    public void mapMarksTheMerchantsInView() throws Exception {
        MerchantListMapActivity map = Robolectric.buildActivity(MerchantListMapActivity.class).setup().get();
        MapView view = (MapView) map.findViewById(R.id.bmapView);
        // zoom 14 around the device shows the Corner Print Shop; the Station Service Point, 3 km away, is off the view
        Wait.until(() -> marks(view) == 1);
    }

    private static int marks(MapView view) {
        for (Overlay overlay : view.getOverlays()) {
            if (overlay instanceof ItemizedOverlay) {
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

        detail.findViewById(R.id.ivPhone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-1000", call.getDataString());
    }

    @Test
    public void productAddedFromTheMerchantsListRaisesTheCartBadge() throws Exception {
        // the customer's merchant, as the mall home has it
        server.setDefaultMerchant(8, 1);
        AppHelper.merchantId = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantProductListActivity.class).putExtra("id", 1);
        MerchantProductListActivity list = Robolectric.buildActivity(MerchantProductListActivity.class, intent).setup().get();
        ListAdapter rows = ((PullToRefreshListView) list.findViewById(R.id.lvContent)).getRefreshableView().getAdapter();
        // the Corner Print Shop sells the two printers; the cart loads beside the list
        Wait.until(() -> rows.getCount() >= 2 && AppHelper.cartBean != null);
        assertEquals("Laser Printer L1", ((TextView) rows.getView(0, null, null).findViewById(R.id.tvName)).getText().toString());

        rows.getView(0, null, null).findViewById(R.id.ivOrder).performClick();
        TextView badge = (TextView) list.findViewById(R.id.tvCount);
        Wait.until(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        assertEquals(1, server.quantityInCart(8, 1, 1));
        Wait.until(() -> !server.reports.isEmpty());
        assertEquals("app_buy", server.reports.get(0).get("path"));
    }
}
