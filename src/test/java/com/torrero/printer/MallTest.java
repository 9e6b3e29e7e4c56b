package com.torrero.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvevio.custom.LinearLayoutForListView;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.ui.MallHomeActivity;
import com.torrero.printer.ui.MerchantDetailActivity;
import com.torrero.printer.ui.ProductDetailActivity;
import com.torrero.printer.ui.ProductListActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.Wait;
import standin.MallServer;

/** The mall's home, product list and product detail against the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
    /**
     * The same id goes to mallFor, which stores it as the printer_id, and to setDefaultMerchant,
     * so the server's settings apply to this very customer.
     */
    private static final int CUSTOMER = 7;
    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MallCustomer.mallFor(CUSTOMER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsTheDefaultMerchant() throws Exception {
        // Merchant 1 is what the test later expects as the title, Corner Print Shop, and as the id
        // extra of the detail screen.
        server.setDefaultMerchant(CUSTOMER, 1);
        Activity home = Robolectric.buildActivity(MallHomeActivity.class).setup().get();
        TextView title = (TextView) home.findViewById(R.id.tvTitle);
        // The title is filled only after the server answers, so the test polls instead of reading
        // it right after setup.
        Wait.until(() -> "Corner Print Shop".equals(title.getText().toString()));

        Ui.tap(title);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MerchantDetailActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing id extra fails this check rather than passing
        // by chance.
        assertEquals(1, next.getIntExtra("id", 0));
    }

    @Test
    public void favouriteInTheListShowsInTheFavourites() throws Exception {
        // the first call has no session: code 401 signs the customer in and the list loads after all
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        // With the print filter chosen, two products are expected; items() leaves out header and
        // footer rows, so the count is of products only.
        ListView rows = MallCustomer.listAfterChoosing(list, R.id.rbPrint);
        Wait.until(() -> MallCustomer.items(rows) == 2);

        // the second printer's row, below the list's header row
        Ui.tap(Ui.row(rows, 2).findViewById(R.id.cbFavorite));
        // The favourite filter's label ends with the number of favourites; the favourites screen
        // is built only after that label has reached 1.
        Wait.until(() -> ((TextView) list.findViewById(R.id.rbFavorite)).getText().toString().endsWith("1"));

        // The extra favorite=true makes a second, fresh ProductListActivity show the favourites;
        // this one is read directly, without the filter menu.
        Intent favourites = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("favorite", true);
        ProductListActivity liked = Robolectric.buildActivity(ProductListActivity.class, favourites).setup().get();
        ListView likedRows = ((PullToRefreshListView) liked.findViewById(R.id.lvContent)).getRefreshableView();
        Wait.until(() -> MallCustomer.items(likedRows) == 1);
        // Row 1, because row 0 is the list's header, as in the first list.
        assertEquals("Inkjet Printer I2", ((TextView) Ui.row(likedRows, 1).findViewById(R.id.tvTitle)).getText().toString());

        // a tap on the row opens that very product
        Ui.tapRow(likedRows, 1);
        // Product 2 is the inkjet printer that was ticked as the second row of the first list.
        assertEquals(2, shadowOf(liked).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void listLoadsTheNextPageAtItsEnd() throws Exception {
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        ListView rows = MallCustomer.listAfterChoosing(list, R.id.rbAll);
        // A page holds 20 rows, so with 23 products the first page is full and the rest needs a
        // second request: 20 + 3.
        Wait.until(() -> MallCustomer.items(rows) == 20);
        // the catalogue has 23 products: scrolling to the end asks for the rest
        Ui.row(rows, 20);
        // The second page is added below the first rather than replacing it, so the count grows to
        // 23.
        Wait.until(() -> MallCustomer.items(rows) == 23);
    }

    @Test
    public void detailShowsAttributesAndMerchantsAndReportsTheVisit() throws Exception {
        // The extras carry the product id and name and the position 39.9, 116.4 that the
        // merchants' distances are reckoned from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("id", 2).putExtra("name", "Inkjet Printer I2").putExtra("lat", 39.9).putExtra("lng", 116.4);
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        LinearLayoutForListView merchants = (LinearLayoutForListView) controller.get().findViewById(R.id.layoutMerchant);
        // Only the merchants are awaited; attributes and stations are read right after, so they
        // must be in place by then.
        Wait.until(() -> merchants.getChildCount() == 2);
        LinearLayoutForListView attributes = (LinearLayoutForListView) controller.get().findViewById(R.id.layoutAttr);
        assertEquals("10 ppm", ((TextView) attributes.getChildAt(0).findViewById(R.id.tvValue)).getText().toString());
        LinearLayoutForListView stations = (LinearLayoutForListView) controller.get().findViewById(R.id.layoutStation);
        assertEquals(1, stations.getChildCount());
        // the merchants come with their distance from the user
        assertEquals("Station Service Point 4.20 KM", ((TextView) merchants.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());

        // The visit report is looked for only after the screen has gone through pause, stop and
        // destroy.
        controller.pause().stop().destroy();
        Wait.until(() -> !server.reports.isEmpty());
        assertEquals("app_shop", server.reports.get(0).get("path"));
        // Report values are compared as strings: relateId is the product id 2 from the intent.
        assertEquals("2", server.reports.get(0).get("relateId"));
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        server.setDefaultMerchant(CUSTOMER, 9);
        Robolectric.buildActivity(MallHomeActivity.class).setup();
        // Only the latest toast is read, so no other toast may come after the error one.
        Wait.until(() -> "No such merchant".equals(ShadowToast.getTextOfLatestToast()));
    }
}
