package com.torrero.printer;

import android.content.Context;

import com.talvevio.http.Ajax;
import com.torrero.printer.helper.AppHelper;

import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.RuntimeEnvironment;

/** A mall customer as after the app's start: known by the cloud print account's printer id, no session, merchant or cart yet. */
final class MallCustomer {
    private MallCustomer() {
    }

    static void signedOut(int customerId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cloudPrint.mode.file", Context.MODE_PRIVATE).edit()
                .putString("printer_id", String.valueOf(customerId)).commit();
        AppHelper.customerId = 0;
        AppHelper.merchantId = 0;
        AppHelper.cartBean = null;
        ((DefaultHttpClient) Ajax.client.getHttpClient()).getCookieStore().clear();
    }
}
