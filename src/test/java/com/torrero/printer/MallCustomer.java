package com.torrero.printer;

import android.content.Context;

import com.talvevio.http.Ajax;
import com.torrero.printer.helper.AppHelper;

import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.RuntimeEnvironment;

import standin.Loopback;
import standin.MallServer;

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
}
