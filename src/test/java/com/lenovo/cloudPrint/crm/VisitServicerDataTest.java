package com.lenovo.cloudPrint.crm;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile call's own error path: with the CRM server unreachable the answer is a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitServicerDataTest {

    @Test
    public void noServerIsAFailure() {
        assertFalse(CrmUtils.getUserinfo("13800000000", new CrmUserInfoDataBean()).getSuccess());
    }
}
