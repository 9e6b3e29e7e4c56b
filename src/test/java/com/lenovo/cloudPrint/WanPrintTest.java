package com.lenovo.cloudPrint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.lenovo.cup.service.DMCoreService;
import com.lenovo.meplus.deviceservice.IMeplus;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.LinkPc;
import standin.MeplusWeb;
import standin.Ui;
import standin.Wait;

/** Printing on a PC over the internet (the device link to the PC stand-in), and a file that the PC sends to the phone. */
@RunWith(RobolectricTestRunner.class)
public class WanPrintTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MeplusWeb web;
    private LinkPc pc;
    private ServiceController<SuperDeviceLinkService> link;

    @Before
    public void setUp() throws Exception {
        web = (MeplusWeb) new MeplusWeb().start();
        link = WanDiscoveryTest.startLink();
        WanDiscoveryTest.signIn();
        pc = new LinkPc(WanDiscoveryTest.ACCOUNT, "PC-7", "Office PC", List.of("Printer-A")).start();
    }

    @After
    public void tearDown() {
        pc.stop();
        web.stop();
        link.destroy();
    }

    /** The message of the given kind ("MessageInfor") that the PC got, waiting for it. */
    private JSONObject pcGot(String kind) throws Exception {
        Wait.until(() -> pc.received.stream().anyMatch(m -> m.optString("body").contains(kind)));
        for (JSONObject envelope : pc.received) {
            if (envelope.optString("body").contains(kind)) {
                return new JSONObject(envelope.getString("body"));
            }
        }
        return null;
    }

    /** The PC's printer is chosen for the file to print; gives its print settings for the given copies. */
    private ImagePrintParamActivity choosePcPrinter(String copies) throws Exception {
        ChoosePrinterActivity chooser = NetworkPrinterTest.searchWithAPicture();
        ImagePrintParamActivity settings = NetworkPrinterTest.choosePrinter(chooser, "Office PC");
        ((EditText) settings.findViewById(R.id.copies_input)).setText(copies);
        return settings;
    }

    /** After signing in the device link starts the CUP service; Android creates it. */
    private void startCupService() throws Exception {
        Wait.until(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> "com.lenovo.cup.service.CoreService.Action.Start".equals(i.getAction())));
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if ("com.lenovo.cup.service.CoreService.Action.Start".equals(started.getAction())) {
                Robolectric.buildService(DMCoreService.class, started).create().startCommand(0, 1);
                return;
            }
        }
    }

    /** How many times the PC was told to print, once the link has had time to send more. */
    private long doPrints() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return pc.received.stream().filter(m -> m.optString("body").contains("doPrint")).count();
    }

    /** Each print reaches the PC once, also one made after the user refreshed the printer list. */
    @Test
    public void aPictureReachesThePcWhichIsToldToPrintItOncePerPrint() throws Exception {
        ChoosePrinterActivity chooser = NetworkPrinterTest.searchWithAPicture();
        ImagePrintParamActivity settings = NetworkPrinterTest.choosePrinter(chooser, "Office PC");
        ((EditText) settings.findViewById(R.id.copies_input)).setText("2");
        startCupService();
        File picture = new File(com.lenovo.cloudPrint.util.PrintConfigUtils.getPrintFilePath(app));
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        JSONObject print = pcGot("send_file_success");
        assertEquals("Printer-A", print.getString("PrinterName"));
        assertEquals("2", print.getString("Copies"));
        assertEquals("photo.png", print.getString("FileName"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), pc.files.get("photo.png"));
        // the transfer's end tells the PC to print; the progress dialog closes and the screen goes back to the modes
        assertEquals("doPrint", pcGot("doPrint").getString("action"));
        Wait.until(settings::isFinishing);
        assertEquals(1, doPrints());

        IMeplus before = com.lenovo.cloudPrint.meplus.Application.getInstance().getMeplus();
        // the first tap ends the search that opening the list started, the second starts a new one
        Ui.tap(chooser.findViewById(R.id.refresh_layout));
        Ui.tap(chooser.findViewById(R.id.refresh_layout));
        Wait.until(() -> {
            IMeplus now = com.lenovo.cloudPrint.meplus.Application.getInstance().getMeplus();
            return now != null && now != before && now.getDeviceInfoList() != null && !now.getDeviceInfoList().isEmpty();
        });
        ImagePrintParamActivity again = NetworkPrinterTest.choosePrinter(chooser, "Office PC");
        Ui.tap(again.findViewById(R.id.file_confirm_rl));
        Wait.until(again::isFinishing);
        assertEquals(2, doPrints());
    }

    @Test
    public void aWebPageGoesToThePcAsAMessage() throws Exception {
        ImagePrintParamActivity settings = choosePcPrinter("3");
        com.lenovo.cloudPrint.util.PrintConfigUtils.setPrintFileConfig(app, "http://www.example.org/", true, true);
        com.lenovo.cloudPrint.util.PrintConfigUtils.setPrintFilePath(app, "http://www.example.org/");
        settings = Robolectric.buildActivity(ImagePrintParamActivity.class, settings.getIntent()).setup().get();
        ((EditText) settings.findViewById(R.id.copies_input)).setText("3");
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        JSONObject page = pcGot("print_web_page");
        assertEquals("http://www.example.org/", page.getString("Url"));
        assertEquals("Printer-A", page.getString("PrinterName"));
        assertEquals("3", page.getString("Copies"));
    }

    @Test
    public void aFileThePcSendsIsDownloadedToThePhone() throws Exception {
        NetworkPrinterTest.choosePrinter(NetworkPrinterTest.searchWithAPicture(), "Office PC");
        startCupService();
        Wait.until(() -> !pc.devices.isEmpty());
        pc.sendFile(pc.devices.get(0), "report.txt", "from the office".getBytes("UTF-8"));
        File arrived = new File(Environment.getExternalStorageDirectory(), "MeplusDefaultDir/report.txt");
        Wait.until(() -> pc.received.stream().anyMatch(m -> m.optString("body").contains("\"status\":\"success\"")));
        assertEquals("from the office", new String(Files.readAllBytes(arrived.toPath()), "UTF-8"));
    }

    @Test
    public void aPcGoneOfflineFailsThePrintForTheCaller() throws Exception {
        choosePcPrinter("1").finish();
        pc.stop();
        WanDiscoveryTest.awaitNoDevices();
        ImagePrintParamActivity settings = PcWebAndSharePrintTest.sharedByAnotherApp("nobody there");
        // the transfer request waits for the PC's answer for its whole timeout (30 s)
        for (int i = 0; i < 400 && !settings.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(-1, shadowOf(settings).getResultIntent().getIntExtra("printResult", 0));
    }
}
