/*
 * Tests the first-run registration screen against a local CrmServer, with a fresh screen built for
 * each test. The SMS test asks for a code, reads the issued code from the server, then tries a
 * wrong code followed by the right one. The e-mail test checks that an empty address is refused
 * with a toast.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lenovo.cloudPrint.util.Utils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CrmServer;
import standin.Loopback;
import standin.Wait;
import standin.Ui;

/** First-run registration: the SMS code and the e-mail link. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final String PHONE = "13800000009";
    private CrmServer server;
    private BootRegeisterActivity registration;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        server = (CrmServer) new CrmServer().start();
        registration = Robolectric.buildActivity(BootRegeisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types into the field, as the user does, which gives it the focus. */
    private void type(int field, String text) {
        EditText edit = (EditText) registration.findViewById(field);
        edit.requestFocus();
        shadowOf(registration).setCurrentFocus(edit);
        edit.setText(text);
    }

    private void verify(String code) throws InterruptedException {
        type(R.id.boot_rel_three_ed_two, code);
        // Toasts are cleared first so a failure toast left by an earlier try cannot end the wait
        // at once.
        ShadowToast.reset();
        Ui.tap(registration.findViewById(R.id.boot_rel_three_btn_two));
        String failed = registration.getString(R.string.validated_failer);
        // Waits for either outcome: the failure toast, or the phone being saved.
        Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()) || Utils.getPrintPhone(registration) != null);
    }

    @Test
    public void theSmsCodeIsSentAndOnlyTheRightOneVerifies() throws Exception {
        type(R.id.boot_rel_three_ed, PHONE);
        Ui.tap(registration.findViewById(R.id.boot_rel_three_btn));
        String sent = registration.getString(R.string.send_sucess);
        Wait.until(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        String code = server.codeFor(PHONE);

        // The wrong code is chosen to differ from the issued one: 111111 if the server issued
        // 000000, otherwise 000000.
        verify("000000".equals(code) ? "111111" : "000000");
        assertEquals(registration.getString(R.string.validated_failer), ShadowToast.getTextOfLatestToast());
        // A wrong code leaves no phone saved.
        assertNull(Utils.getPrintPhone(registration));

        verify(code);
        assertEquals(PHONE, Utils.getPrintPhone(registration));
    }

    @Test
    public void anEmptyEmailIsRefused() {
        type(R.id.boot_rel_two_ed, "");
        Ui.tap(registration.findViewById(R.id.boot_rel_two_btn));
        assertEquals(registration.getString(R.string.fill_correct_email), ShadowToast.getTextOfLatestToast());
    }
}
