/*
 * Checks the red packet offer on the content screen after a print, against a local PromoServer,
 * with the winning test adding the phone to its redPacketPhones. setUp saves the phone, sets the
 * first-print flag and empties the record of sent share requests. The winning test taps the offer
 * and inspects the single request sent; the other checks that no offer appears and that the flag
 * is cleared.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lenovo.cloudPrint.crm.CrmHttpRequest;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.print.PrintLUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Loopback;
import standin.PromoServer;
import standin.Ui;

/** The red packet after a print, shared to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    private static final String PHONE = "13800000011";
    private PromoServer promo;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        promo = (PromoServer) new PromoServer().start();
        Utils.savePrintPhone(PHONE, RuntimeEnvironment.getApplication());
        // a print that went well marks the first return to the content screen
        PrintLUtils.saveFirst(RuntimeEnvironment.getApplication(), true);
        // Emptied for each test, since the winning test asserts exactly one entry.
        WXAPIFactory.SENT.clear();
    }

    @After
    public void tearDown() {
        promo.stop();
        // Cleared so the share API value set by the winning test does not carry into later tests.
        System.clearProperty("standin.wechat.api");
    }

    private static Dialog contentScreenDialog() throws InterruptedException {
        Robolectric.buildActivity(ChooseModeActivity.class).setup();
        // Polls up to 40 rounds of 100 ms of looper time and 50 ms of sleep, about six seconds,
        // for a dialog holding the btn view; gives null if none appears.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn) != null) {
                return ShadowDialog.getLatestDialog();
            }
        }
        return null;
    }

    @Test
    public void aWinningPhoneGetsTheRedPacketAndSharesItsLink() throws Exception {
        promo.redPacketPhones.add(PHONE);
        System.setProperty("standin.wechat.api", String.valueOf(0x21020001));
        Dialog redPacket = contentScreenDialog();
        Ui.tap(redPacket.findViewById(R.id.btn));
        assertEquals(1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req shared = WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene);
        String url = ((com.tencent.mm.sdk.openapi.WXWebpageObject) shared.message.mediaObject).webpageUrl;
        // The link must carry the phone encrypted with the CRM key, followed by a bar; whatever
        // follows the bar is not checked.
        assertTrue(url, url.startsWith("http://promo-service.example/jump.jsp?userid="
                + CrmHttpRequest.Encrypt(PHONE, CrmHttpRequest.cKey) + "|"));
    }

    @Test
    public void otherPhonesGetNone() throws Exception {
        assertNull(contentScreenDialog());
        // The flag is reset even when no red packet is offered.
        assertEquals(false, PrintLUtils.getFirst(RuntimeEnvironment.getApplication()));
    }
}
