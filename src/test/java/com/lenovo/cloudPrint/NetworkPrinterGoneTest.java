package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Loopback;
import standin.NetworkPrinter;
import standin.Wait;
import standin.Ui;

/** A network printer that the search found but that is gone when the picture is printed (a JVM of its own: the search keeps state). */
@RunWith(RobolectricTestRunner.class)
public class NetworkPrinterGoneTest {

    @Test
    public void thePrintFailsAndGivesThePrintButtonBack() throws Exception {
        Loopback.wifi();
        NetworkPrinter printer = new NetworkPrinter("127.0.0.1", "Acme Laser 100", "MFG:Acme;MDL:Laser 100;CMD:PCL,PJL;").start();
        ChoosePrinterActivity chooser = NetworkPrinterTest.searchWithAPicture();
        ImagePrintParamActivity settings = NetworkPrinterTest.choosePrinter(chooser, "127.0.0.1");
        printer.stop();
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        TextView button = (TextView) settings.findViewById(R.id.file_confirm_tv);
        Wait.until(() -> settings.getString(R.string.imm_print).equals(button.getText().toString()));
        assertEquals(settings.getString(R.string.print_failed), ShadowToast.getTextOfLatestToast());
    }
}
