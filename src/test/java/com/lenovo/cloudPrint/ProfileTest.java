/*
 * Checks the profile screen against a local CrmServer, which setUp starts and seeds with a user of
 * known name and address, saving that user's phone and server id on the device. One test changes
 * the address and leaves the screen, then checks that the server holds the new address and the old
 * name. The other saves the QR picture that InviteActivity shows, feeds it to the scanner, and
 * checks the channel, inviter and nickname filled in. It then saves the name alone. Native
 * graphics mode gives the invitation bitmap real pixels that can be written out.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.andlisoft.sdk.zxing.CaptureActivity;

import com.lenovo.cloudPrint.crm.VisitServicerData;
import com.lenovo.cloudPrint.editinfo.EditInfomationActivity;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CrmServer;
import standin.Loopback;
import standin.Ui;
import standin.Wait;

/**
 * Editing the profile: a changed address is uploaded to the CRM server when the screen is left;
 * a friend's invitation is scanned into the channel, and the name is saved on its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private static final String PHONE = "13800000013";
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        server = (CrmServer) new CrmServer().start();
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the profile both tests start from: name Han Mei and address Road 1, which the
        // tests later expect to change or stay.
        new VisitServicerData().addUserinfo(context, PHONE, null, "Han Mei", null, null, null, null, "Road 1");
        Utils.savePrintPhone(PHONE, context);
        // Reads the id from the server's user map, so the profile added just before must already
        // be there.
        Utils.saveUserID(server.users.get(PHONE).getString("id"), context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aChangedAddressIsUploadedOnLeaving() throws Exception {
        EditInfomationActivity profile = Robolectric.buildActivity(EditInfomationActivity.class).setup().get();
        // Edit, fill and confirm come first; the server is only checked after Back has been
        // tapped.
        Ui.tap(profile.findViewById(R.id.edit_address));
        ((EditText) profile.findViewById(R.id.info_address_edit)).setText("Road 9");
        Ui.tap(profile.findViewById(R.id.info_address_button));
        Ui.tap(profile.findViewById(R.id.back));
        // Up to 100 rounds of 100 ms of main looper time plus 30 ms of real sleep, so work on
        // other threads can post back before the screen is checked.
        for (int i = 0; i < 100 && !profile.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertTrue(profile.isFinishing());
        assertEquals("Road 9", server.users.get(PHONE).getString("address"));
        // The name stays as seeded, so the upload kept the fields that were not edited.
        assertEquals("Han Mei", server.users.get(PHONE).getString("realName"));
        // the upload's progress is no longer shown
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void aScannedInvitationFillsTheChannelAndTheNameIsSavedAlone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the friend's invitation, as InviteActivity shows it on the friend's phone
        VisitServicerData.setAppFrom(context, "shop7");
        Utils.savePrintPhone("13900000007", context);
        Utils.savePrinterName("Lily", context);
        // The channel, phone and nickname saved just above are in place while InviteActivity is
        // built and draws its code.
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.invite_code)).getDrawable()).getBitmap();
        File picture = new File(context.getCacheDir(), "invitation.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Channel and phone are set back before the profile screen opens, so the channel and
        // inviter asserted below can only come from the scanned code.
        VisitServicerData.setAppFrom(context, "");
        Utils.savePrintPhone(PHONE, context);
        System.setProperty("standin.qr", picture.getPath());

        EditInfomationActivity profile = Robolectric.buildActivity(EditInfomationActivity.class).setup().get();
        Ui.tap(profile.findViewById(R.id.channel_layout));
        ShadowActivity.IntentForResult scan = shadowOf(profile).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The test builds the scanner with the profile's own request and hands its result back, as
        // the system would deliver it.
        shadowOf(profile).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("shop7", VisitServicerData.getAppFrom(profile));
        assertEquals("13900000007", VisitServicerData.getInviter(profile));
        assertEquals("Lily", SharePerUtils.getNickName(profile));

        Ui.tap(profile.findViewById(R.id.info_truename_layout));
        ((EditText) profile.findViewById(R.id.info_truename_edit)).setText("Li Lei");
        Ui.tap(profile.findViewById(R.id.info_truename_button));
        // Only the name is edited here; the address staying Road 1 shows the name was saved alone.
        Wait.until(() -> "Li Lei".equals(server.users.get(PHONE).optString("realName")));
        assertEquals("Road 1", server.users.get(PHONE).getString("address"));
    }
}
