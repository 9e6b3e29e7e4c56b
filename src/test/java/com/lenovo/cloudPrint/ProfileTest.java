package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.lenovo.cloudPrint.crm.VisitServicerData;
import com.lenovo.cloudPrint.editinfo.EditInfomationActivity;
import com.lenovo.cloudPrint.util.Utils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.CrmServer;
import standin.Loopback;

/** Editing the profile: a changed address is uploaded to the CRM server when the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String PHONE = "13800000013";
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        server = (CrmServer) new CrmServer().start();
        Context context = RuntimeEnvironment.getApplication();
        new VisitServicerData().addUserinfo(context, PHONE, null, "Han Mei", null, null, null, null, "Road 1");
        Utils.savePrintPhone(PHONE, context);
        Utils.saveUserID(server.users.get(PHONE).getString("id"), context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aChangedAddressIsUploadedOnLeaving() throws Exception {
        EditInfomationActivity profile = Robolectric.buildActivity(EditInfomationActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.info_address_edit)).setText("Road 9");
        profile.findViewById(R.id.info_address_button).performClick();
        profile.findViewById(R.id.back).performClick();
        for (int i = 0; i < 100 && !profile.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertTrue(profile.isFinishing());
        assertEquals("Road 9", server.users.get(PHONE).getString("address"));
        assertEquals("Han Mei", server.users.get(PHONE).getString("realName"));
    }
}
