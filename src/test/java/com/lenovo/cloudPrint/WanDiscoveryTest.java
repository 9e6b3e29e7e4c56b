/*
 * Tests finding the user's PCs through the device link service, using an XMPP server, a MeplusWeb
 * web service and LinkPc objects that play the PCs. startLink wires Android's bindService for the
 * link action to a Robolectric-built SuperDeviceLinkService; signIn passes ACCOUNT through a
 * system property and opens the account page. With these in place, the printer search fills the
 * expandable list with one group per PC and one child per printer. The remaining tests check that
 * the list stays empty without an account, that offline PCs leave the device list, that LAN ping
 * and messages work, which broadcasts are forwarded, and the syncRequest timeout. The static
 * helpers are also used by WanPrintTest.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lenovo.cloudPrint.service.PrintWorksService;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.meplus.deviceservice.IMeplus;
import com.lenovo.meplus.deviceservice.superdevicelink.ISuperDeviceLink;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SuperDeviceLinkAPI;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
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
import standin.Loopback;
import standin.MeplusWeb;
import standin.Wait;
import standin.XmppServer;

/** The user's PCs over the internet: the device link over the XMPP server finds the PC stand-in and its printers. */
@RunWith(RobolectricTestRunner.class)
public class WanDiscoveryTest {
    /**
     * The phone signs in with, and every LinkPc registers under, this same account.
     */
    static final String ACCOUNT = "alice@mail.example";
    private MeplusWeb web;
    private LinkPc pc;
    private LinkPc homePc;
    /**
     * Built in setUp and destroyed in tearDown so that each test has its own service.
     */
    private ServiceController<SuperDeviceLinkService> link;

    @Before
    public void setUp() throws Exception {
        web = (MeplusWeb) new MeplusWeb().start();
        link = startLink();
    }

    @After
    public void tearDown() {
        // Only some tests start PCs, so each one is stopped only if it was created.
        if (pc != null) {
            pc.stop();
        }
        if (homePc != null) {
            homePc.stop();
        }
        web.stop();
        link.destroy();
    }

    /** The XMPP server runs, the Wi-Fi is on loopback and Android binds the device link service of this package when asked. */
    static ServiceController<SuperDeviceLinkService> startLink() throws Exception {
        XmppServer.ensureRunning();
        Loopback.wifi();
        Application app = RuntimeEnvironment.getApplication();
        // The same intent object is used in the bind registration below, and setPackage keeps it
        // to this app.
        Intent bind = new Intent("com.lenovo.superdevicelink.StartSuperDeviceLinkService").setPackage(app.getPackageName());
        ServiceController<SuperDeviceLinkService> link = Robolectric.buildService(SuperDeviceLinkService.class, bind).create();
        // Robolectric does not bind services by itself; this maps the intent to the component and
        // to the binder that the real onBind returns, so the app's bindService reaches the link
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, SuperDeviceLinkService.class),
                link.get().onBind(bind));
        return link;
    }

    /** Waits until the app's device link knows none of the user's devices. */
    static void awaitNoDevices() throws InterruptedException {
        IMeplus meplus = com.lenovo.cloudPrint.meplus.Application.getInstance().getMeplus();
        // Either a null or an empty device list counts as no devices.
        Wait.until(() -> meplus.getDeviceInfoList() == null || meplus.getDeviceInfoList().isEmpty());
    }

    static void signIn() {
        // The account goes through a system property before showAccountPage runs.
        System.setProperty("standin.account", ACCOUNT);
        PsAuthenServiceL.showAccountPage(RuntimeEnvironment.getApplication(), WanDeviceDiscovery.REALM);
    }

    /** The printer search runs and the printer list opens; gives the list. */
    private static ExpandableListView searchPrinters() {
        // Starting the service with flags 0 and start ID 1 begins the search before the list
        // opens.
        Robolectric.buildService(PrintWorksService.class).create().startCommand(0, 1);
        ChoosePrinterActivity chooser = Robolectric.buildActivity(ChoosePrinterActivity.class).setup().get();
        return (ExpandableListView) chooser.findViewById(R.id.choose_printer_list);
    }

    /** The signed-in app lists the user's two PCs; gives the list. */
    private ExpandableListView findThePcs() throws Exception {
        signIn();
        pc = new LinkPc(ACCOUNT, "PC-7", "Office PC", List.of("Printer-A", "Printer-B")).start();
        homePc = new LinkPc(ACCOUNT, "PC-9", "Home PC", List.of("Printer-C")).start();
        ExpandableListView list = searchPrinters();
        // The adapter can be null until the first result arrives, so both conditions are checked,
        // and the wait lasts until both PCs appear as groups.
        Wait.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        return list;
    }

    @Test
    public void aSignedInAppListsThePcsAndTheirPrinters() throws Exception {
        ExpandableListAdapter adapter = findThePcs().getExpandableListAdapter();
        Map<String, Integer> printers = new java.util.HashMap<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // The regex keeps only the PC's name from the group label, so the check does not
            // depend on the rest of the label's text.
            printers.put(((Map<?, ?>) adapter.getGroup(group)).get("NAME").toString().replaceAll(".*(Office PC|Home PC).*", "$1"),
                    adapter.getChildrenCount(group));
        }
        assertEquals(Map.of("Office PC", 2, "Home PC", 1), printers);
        // Signing in leaves one entry in the web service's device list, compared with zero when
        // there is no account.
        assertEquals(1, web.devices.size());
    }

    @Test
    public void withoutAnAccountNoPcIsSought() throws Exception {
        pc = new LinkPc(ACCOUNT, "PC-7", "Office PC", List.of("Printer-A")).start();
        ExpandableListView list = searchPrinters();
        // A fixed wait of about 3 s, in 30 rounds that each advance the main looper 100 ms and
        // sleep 100 ms, gives a wrong result time to show.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(0, list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount());
        assertEquals(0, web.devices.size());
    }

    @Test
    public void aPcGoingOfflineLeavesTheDeviceList() throws Exception {
        findThePcs();
        // One device for each of the two PCs.
        assertEquals(2, com.lenovo.cloudPrint.meplus.Application.getInstance().getMeplus().getDeviceInfoList().size());
        pc.stop();
        homePc.stop();
        awaitNoDevices();
    }

    @Test
    public void aPcOnTheLanIsAnsweredAndItsMessageReachesTheApp() throws Exception {
        findThePcs();
        IMeplus meplus = com.lenovo.cloudPrint.meplus.Application.getInstance().getMeplus();
        List<String> got = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList is used because the listener may add from another thread while
        // the test thread reads.
        meplus.registerMessageListener((from, fromApp, toApp, body) -> got.add(from + " " + body));
        // The port of the link's LAN bus, which the PC reaches directly.
        int port = SuperDeviceLinkAPI.getLinkApi().getVBus().getIgrsBus().getPort();
        JSONObject pong = pc.lanPing(port);
        // The ping is answered with is_ready set to ready_ok and addressed back to PC-7.
        assertEquals("ready_ok", pong.getString("is_ready"));
        assertEquals("PC-7", pong.getString("to_device"));
        pc.lanPrinterList(port, meplus.getSelfDeviceId());
        // The printer list sent over the LAN reaches the app's listener from PC-7 and names
        // Printer-B.
        Wait.until(() -> got.stream().anyMatch(m -> m.startsWith("PC-7 ") && m.contains("Printer-B")));
    }

    @Test
    public void onlyTheAppsOwnMessagesAreSentOnToThePcs() throws Exception {
        findThePcs();
        Application app = RuntimeEnvironment.getApplication();
        // A global broadcast with the same action must not be forwarded; only the
        // LocalBroadcastManager one below is forwarded.
        app.sendBroadcast(new Intent("com.lenovo.meplus.sdk.message").putExtra("msg", "from any app"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lenovo.meplus.sdk.message").putExtra("msg", "from the app"));
        Wait.until(() -> pc.received.stream().anyMatch(m -> "from the app".equals(m.optString("body"))));
        // Checked only once the local message, sent after the global one, has arrived.
        assertTrue(pc.received.stream().noneMatch(m -> "from any app".equals(m.optString("body"))));
    }

    @Test
    public void aSyncRequestWaitsItsTimeoutInSeconds() throws Exception {
        findThePcs();
        // onBind ignores the intent here; asInterface over the service's own binder gives the
        // service interface.
        ISuperDeviceLink service = ISuperDeviceLink.Stub.asInterface(link.get().onBind(null));
        long start = System.currentTimeMillis();
        // The last argument is the timeout in seconds, and the PC sends no answer to this request.
        String taskId = service.syncRequest(service.getSelfDeviceId(), "PC-7", "LenovoLePrint", "1", "cup",
                "{\"action\":\"download\"}", 1);
        // 900 ms rather than 1000 leaves slack for clock granularity.
        assertTrue(System.currentTimeMillis() - start >= 900);
        // no answer: no task
        assertTrue(taskId.startsWith("-"));
    }
}
