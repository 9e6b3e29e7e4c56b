/*
 * Checks the Utils rules that other flows rely on, by calling them directly: the file manager's
 * filter for each mode, the user info state taken from the saved phone and user ID, cutting a
 * sheet suffix back to the picture path, and the mapping from network type to a number. @Config
 * swaps in a plain Application so that only these calls and the shadows they touch run.
 */
package com.lenovo.cloudPrint.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules that the print flows, the tabs and the printer search rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void fileManagerFilterFollowsTheMode() {
        // The extension match ignores case: DOCX passes in mode 1, which takes Word files but not
        // PDF.
        assertTrue(Utils.chooseFileMode(1, "report.DOCX"));
        assertFalse(Utils.chooseFileMode(1, "report.pdf"));
        assertTrue(Utils.chooseFileMode(2, "sheet.xls"));
        assertTrue(Utils.chooseFileMode(3, "slides.pptx"));
        // Mode 2 takes spreadsheets, mode 3 slides and mode 19 PDF.
        assertTrue(Utils.chooseFileMode(19, "a.pdf"));
        assertTrue(Utils.chooseFileMode(6, "notes.txt"));
        // Only the last extension counts, so .txt.bak fails in the text mode 6.
        assertFalse(Utils.chooseFileMode(6, "notes.txt.bak"));
        // Mode 0 takes pictures and documents but not audio, while mode 5 takes pictures only.
        assertTrue(Utils.chooseFileMode(0, "photo.jpg"));
        assertTrue(Utils.chooseFileMode(0, "a.doc"));
        assertFalse(Utils.chooseFileMode(0, "song.mp3"));
        assertTrue(Utils.chooseFileMode(5, "photo.png"));
        assertFalse(Utils.chooseFileMode(5, "a.doc"));
    }

    @Test
    public void userInfoStateGoesFromPhoneToProfileToComplete() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing saved gives 1; a saved phone moves the state to 2, and a saved user ID then
        // moves it to 3.
        assertEquals(1, Utils.getUserInfoState(context));
        Utils.savePrintPhone("13800000000", context);
        assertEquals(2, Utils.getUserInfoState(context));
        Utils.saveUserID("42", context);
        assertEquals(3, Utils.getUserInfoState(context));
        // the mall reads the same values under its own names
        assertEquals("13800000000", context.getSharedPreferences("lenovo.cloudPrint.print.phone", 0).getString("phone_name", null));
        assertEquals("42", context.getSharedPreferences("cloudPrint.mode.file", 0).getString("printer_id", null));
    }

    @Test
    public void sheetPathsAreCutBackToTheirPicture() {
        // A size suffix after the picture's extension is cut off; a plain path stays the same, and
        // a bare "jpg4x6" with no dot is left unchanged.
        assertEquals("/sd/p.jpg", Utils.getImagaePath("/sd/p.jpg4x6"));
        assertEquals("/sd/p.jpg", Utils.getImagaePath("/sd/p.jpg"));
        assertEquals("jpg4x6", Utils.getImagaePath("jpg4x6"));
        // The suffixed path still counts as an image, while a PDF does not.
        assertTrue(Utils.checkImageFile("/sd/p.jpg4x6"));
        assertFalse(Utils.checkImageFile("/sd/a.pdf"));
    }

    @Test
    public void netTypeIsWifiMobileOrNone() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi gives 1, mobile gives 2, and no active network gives -1 and counts as unavailable.
        assertEquals(1, Utils.getCurrentNetType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, Utils.getCurrentNetType(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, Utils.getCurrentNetType(context));
        assertFalse(Utils.isNetworkAvailable(context));
    }
}
