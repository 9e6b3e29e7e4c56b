/*
 * Drives the phone-number screen through to the mall against a local CrmServer that is started
 * before each test and stopped after it. The test types the phone, asks for the SMS code, reads
 * the issued code back from the server, types it and confirms. It then checks what the screen
 * stored on the device and which screen it started next.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lenovo.cloudPrint.editinfo.PhoneNumberRegiteActivity;
import com.lenovo.cloudPrint.util.Utils;
import com.torrero.printer.ui.MallHomeActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CrmServer;
import standin.Loopback;
import standin.Wait;
import standin.Ui;

/** Registering a phone before the mall: SMS code, then the CRM profile, then the mall. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegistrationTest {
    private static final String PHONE = "13800000012";
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        server = (CrmServer) new CrmServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Focus is set on the view and also on the shadow activity, so code that reads the activity's
     * current focus sees this field when its text changes.
     */
    private static void type(PhoneNumberRegiteActivity screen, int field, String text) {
        EditText edit = (EditText) screen.findViewById(field);
        edit.requestFocus();
        shadowOf(screen).setCurrentFocus(edit);
        edit.setText(text);
    }

    @Test
    public void aVerifiedPhoneGetsAProfileAndGoesOnToTheMall() throws Exception {
        // The "To" extra names the screen to open once registration ends; the last assertions
        // expect exactly this class to be started.
        Intent toMall = new Intent(RuntimeEnvironment.getApplication(), PhoneNumberRegiteActivity.class)
                .putExtra("To", MallHomeActivity.class.getName());
        PhoneNumberRegiteActivity screen = Robolectric.buildActivity(PhoneNumberRegiteActivity.class, toMall).setup().get();
        type(screen, R.id.boot_three_edit_right, PHONE);
        Ui.tap(screen.findViewById(R.id.confirm));
        // The code exists only once the server has handled the send request, so it is polled for
        // rather than read at once.
        Wait.until(() -> server.codeFor(PHONE) != null);
        type(screen, R.id.boot_three_edit_right_y, server.codeFor(PHONE));
        Ui.tap(screen.findViewById(R.id.confirm_y));
        Wait.until(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals(PHONE, Utils.getPrintPhone(screen));
        // The stored user id must equal the id kept in the server's user map for this phone, so
        // the profile reached the server.
        assertEquals(server.users.get(PHONE).getString("id"), Utils.getUserID(screen));
        assertEquals(MallHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the profile upload went through, so no failure is reported
        assertNotEquals(screen.getString(R.string.send_failer_agin), ShadowToast.getTextOfLatestToast());
    }
}
