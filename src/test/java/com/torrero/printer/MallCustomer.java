package com.torrero.printer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.talvevio.http.Ajax;
import com.torrero.printer.helper.AppHelper;

import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Loopback;
import standin.MallServer;
import standin.Ui;
import standin.Wait;

/** A mall customer as after the app's start: known by the cloud print account's printer id, no session, merchant or cart yet. */
final class MallCustomer {
    private MallCustomer() {
    }

    /** Puts the Wi-Fi on loopback and starts the mall stand-in for a signed-out customer. */
    static MallServer mallFor(int customerId) throws Exception {
        Loopback.wifi();
        MallServer server = (MallServer) new MallServer().start();
        signedOut(customerId);
        return server;
    }

    private static void signedOut(int customerId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cloudPrint.mode.file", Context.MODE_PRIVATE).edit()
                .putString("printer_id", String.valueOf(customerId)).commit();
        AppHelper.customerId = 0;
        AppHelper.merchantId = 0;
        AppHelper.cartBean = null;
        ((DefaultHttpClient) Ajax.client.getHttpClient()).getCookieStore().clear();
    }

    /** A product list as a user has it: once its first rows are in, the user picks the filter in its menu; gives the list. */
    static ListView listAfterChoosing(Activity screen, int filter) throws InterruptedException {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lvContent)).getRefreshableView();
        View menu = screen.findViewById(R.id.flLeftContent);
        Wait.until(() -> menu.isShown() && items(list) > 0);
        Ui.tap(menu.findViewById(filter));
        // the new rows are in once the progress dialog has gone
        Wait.until(() -> !menu.isShown() && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return list;
    }

    /** The list's item rows, without its header and footer rows. */
    static int items(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
