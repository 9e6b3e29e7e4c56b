package com.lenovo.cloudPrint.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CrmServer;

/** The profile calls that registration and profile editing rest on, against the CRM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitServicerDataTest {
    private CrmServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = (CrmServer) new CrmServer().start();
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profilePostedIsReadBack() {
        VisitServicerData data = new VisitServicerData();
        CrmRequestResultDataBean added = data.addUserinfo(context, "13800000000", "user@example.com", "Li Lei",
                "Lei", "1990-01-02", "m", "li@example.com", "Road 1");
        assertTrue(added.getSuccess());
        String uid = ((CrmUploadUserResultBean) added).getUserId();

        CrmUserInfoDataBean user = new CrmUserInfoDataBean();
        assertTrue(data.getUserinfo("13800000000", user).getSuccess());
        assertEquals(uid, user.getUserId());
        assertEquals("Li Lei", user.getRealName());
        assertEquals("1990-01-02", user.getBirthDate());
        assertEquals("Road 1", user.getAddress());

        assertFalse(data.getUserinfo("13900000000", new CrmUserInfoDataBean()).getSuccess());
    }

    @Test
    public void badSignatureAndNoServerAreFailures() {
        CrmAchieveUserInfoDataBean request = new CrmAchieveUserInfoDataBean();
        request.setMobile("13800000000");
        request.setTime(MachineInformation.getCurrentTime());
        request.setSign("0000");
        CrmRequestResultDataBean refused = VisitDataService.getUserInfo(request, null);
        assertFalse(refused.getSuccess());
        assertEquals("bad sign", refused.getMessage());

        server.stop();
        assertFalse(CrmUtils.getUserinfo("13800000000", new CrmUserInfoDataBean()).getSuccess());
    }
}
