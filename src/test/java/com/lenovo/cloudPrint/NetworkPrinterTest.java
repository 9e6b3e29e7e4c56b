/*
 * Checks printing straight to a network printer. setUp starts a NetworkPrinter on 127.0.0.1.
 * searchWithAPicture saves a small PNG as the print file and starts PrintWorksService.
 * choosePrinter waits for the chooser list, picks the single printer and opens its print settings.
 * The test then confirms and waits for the printer to record a job. NetworkPrinterGoneTest also
 * calls the two static helpers, so their steps and order must stay usable from there.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lenovo.cloudPrint.service.PrintWorksService;
import com.lenovo.cloudPrint.util.PrintConfigUtils;

import java.io.File;
import java.io.FileOutputStream;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Loopback;
import standin.NetworkPrinter;
import standin.Ui;

/** Printing straight to a network printer: the SNMP search finds the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPrinterTest {
    /**
     * Started before and stopped after each test, so no job or listener carries over.
     */
    private NetworkPrinter printer;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        // Address, name and a device ID string with MFG, MDL and CMD fields; the list label is
        // checked only for the address and the direct-print text.
        printer = new NetworkPrinter("127.0.0.1", "Acme Laser 100", "MFG:Acme;MDL:Laser 100;CMD:PCL,PJL;").start();
    }

    @After
    public void tearDown() throws Exception {
        printer.stop();
    }

    /** Starts the printer search with a picture to print and opens the printer list. */
    static ChoosePrinterActivity searchWithAPicture() throws Exception {
        // A 60 by 40 ARGB bitmap saved as PNG in the app's external cache is the file to print.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file config is set before the path, in the same order the other tests use.
        PrintConfigUtils.setPrintFileConfig(RuntimeEnvironment.getApplication(), picture.getPath(), false, false);
        PrintConfigUtils.setPrintFilePath(RuntimeEnvironment.getApplication(), picture.getPath());
        // startCommand with flags 0 and start id 1 runs the service's start logic; the chooser
        // built next reads what the search found.
        Robolectric.buildService(PrintWorksService.class).create().startCommand(0, 1);
        return Robolectric.buildActivity(ChoosePrinterActivity.class).setup().get();
    }

    /** Waits for the only printer in the list, checks its label and chooses it; gives its print settings for one copy. */
    static ImagePrintParamActivity choosePrinter(ChoosePrinterActivity chooser, String... label) throws InterruptedException {
        ExpandableListView list = (ExpandableListView) chooser.findViewById(R.id.choose_printer_list);
        // Up to 200 rounds, each idling the main looper by 100 ms and sleeping 100 ms:
        // idleMainLooper advances Robolectric's clock, and sleep lets real time pass for
        // background work, about 20 s at most.
        for (int i = 0; i < 200 && (list.getExpandableListAdapter() == null
                || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Exactly one group is expected, so any other device found by the search fails here.
        assertEquals(1, adapter.getGroupCount());
        // Groups are maps; NAME holds the label, which must contain every given part, for example
        // the direct-print string and 127.0.0.1.
        String name = (String) ((Map<?, ?>) adapter.getGroup(0)).get("NAME");
        for (String part : label) {
            assertTrue(name, name.contains(part));
        }
        list.expandGroup(0);
        // With group 0 expanded, flat row 0 is the group header and row 1 is its first child, the
        // printer.
        Ui.tapRow(list, 1);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        ImagePrintParamActivity settings = Robolectric.buildActivity(ImagePrintParamActivity.class, next).setup().get();
        // A fixed 30 rounds, about 1.5 s of sleep, let posted main-looper work run before copies
        // are set to 1.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ((EditText) settings.findViewById(R.id.copies_input)).setText("1");
        return settings;
    }

    @Test
    public void theSearchListsThePrinterAndAPictureReachesPort9100AsTheDriversData() throws Exception {
        ChoosePrinterActivity chooser = searchWithAPicture();
        ImagePrintParamActivity settings = choosePrinter(chooser, chooser.getString(R.string.wifi_drict_print), "127.0.0.1");
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        // Waits up to 200 rounds for the printer to record a job; if none arrives, get(0) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 200 && printer.jobs.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // ISO-8859-1 maps each byte to one char, so binary print data survives as a string. The
        // checks expect a JOB header, at least one PAGE, and END pages=1 for the one picture.
        String data = new String(printer.jobs.get(0), "ISO-8859-1");
        assertTrue(data.startsWith("JOB emulator="));
        assertTrue(data.contains("PAGE "));
        assertTrue(data.endsWith("END pages=1\n"));
    }
}
