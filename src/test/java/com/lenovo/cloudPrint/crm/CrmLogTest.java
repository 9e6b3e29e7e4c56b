/*
 * Tests the CRM log queue that CrmService empties toward a CrmServer run by the test. setUp grants
 * phone state, fixes a device ID and a saved phone, starts the server and drains the process-wide
 * queue, which must happen before a test queues its own log so that peeking sees that log. Each
 * test queues an app_open log, starts the service as the alarm would and polls until it stops
 * itself. The tests then check that the log reached the server and left the queue, or, with the
 * server down, that it stayed at the head.
 */
package com.lenovo.cloudPrint.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.cloudPrint.service.CrmService;
import com.lenovo.cloudPrint.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CrmServer;
import standin.Loopback;

/** App-open logs are queued and CrmService hands the oldest to the CRM server. */
@RunWith(RobolectricTestRunner.class)
public class CrmLogTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        Context context = RuntimeEnvironment.getApplication();
        // Grants READ_PHONE_STATE and fixes a device ID for code in the log flow that reads the
        // telephony manager; the saved phone is what the server later sees as Mobile.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        Utils.savePrintPhone("13800000001", context);
        server = (CrmServer) new CrmServer().start();
        // the queue is the process's: logs of earlier tests (an app start queues one) go first
        CrmLogsSubmitMgr queue = CrmLogsSubmitMgr.getInstance();
        // Each round peeks again after a removal, and the loop ends when the queue is empty.
        while (queue.PeekCrmLog() != null) {
            queue.RemoveCrmLog(queue.PeekCrmLog());
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the service as the alarm does and waits until it has stopped itself. */
    private static void runCrmService() throws InterruptedException {
        // startCommand with flags 0 and start ID 1 stands for the alarm's start.
        CrmService service = Robolectric.buildService(CrmService.class).create().startCommand(0, 1).get();
        // Polls for up to 200 × 50 ms = 10 s without failing on a timeout; the test's assertions
        // catch a service that is still running.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void queuedAppOpenReachesTheServerAndLeavesTheQueue() throws Exception {
        CrmLogsSubmitMgr.addAppOpen();
        assertNotNull(CrmLogsSubmitMgr.getInstance().PeekCrmLog());
        runCrmService();
        assertNull(CrmLogsSubmitMgr.getInstance().PeekCrmLog());
        assertEquals(1, server.logs.size());
        assertEquals("app_open", server.logs.get(0).get("action"));
        assertEquals("13800000001", server.logs.get(0).get("Mobile"));
    }

    @Test
    public void failedSendKeepsTheLogQueued() throws Exception {
        // With the server stopped before the service runs, sending fails.
        server.stop();
        CrmLogsSubmitMgr.addAppOpen();
        CrmBaseLog log = CrmLogsSubmitMgr.getInstance().PeekCrmLog();
        runCrmService();
        // Compared by toString, not by identity: the head of the queue must still be the same log.
        assertEquals(log.toString(), CrmLogsSubmitMgr.getInstance().PeekCrmLog().toString());
    }
}
