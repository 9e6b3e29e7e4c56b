/*
 * Exercises the photo sheet flows of the content screen with no real gallery or crop app. Each
 * test opens a tile and answers its dialogs, then answers every pick and crop request the screen
 * starts, using JPEG files it writes itself. pickFromTile builds the screen and walks the dialogs;
 * pickAndCropAll feeds results back in order until the flow starts some other screen. The tests
 * then check the stored sheet's size and name, and that print settings come next. Two tests cover
 * a refused WebP file and a cancelled pick.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;

/** Photo sheets from the gallery; the test plays the gallery and the crop app with pictures it makes. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Writes a solid blue JPEG of the given size at quality 90, creating missing folders first;
     * assertSheet later reads the size back from such files.
     */
    static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the tile, then the given button in each dialog that follows (the last one picks the gallery). */
    static ChooseModeActivity pickFromTile(int tile, int... buttons) {
        ChooseModeActivity activity = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // findViewWithTag matches with equals, so the int tile is boxed and only a view tagged
        // with that Integer matches; a tile missing from the first page is looked for after moving
        // the pager to item index 1.
        if (root.findViewWithTag(tile) == null) {
            ((android.support.v4.view.ViewPager) activity.findViewById(R.id.app_type_pager)).setCurrentItem(1);
        }
        Ui.tap(root.findViewWithTag(tile));
        // Each button is tapped in the newest dialog, so buttons must be listed in the order the
        // dialogs appear.
        for (int button : buttons) {
            Ui.tap(ShadowDialog.getLatestDialog().findViewById(button));
        }
        return activity;
    }

    /** The sheet file exists as a picture of the given size. */
    private static void assertSheet(String path, int width, int height) {
        // decodeFile gives null for a missing or unreadable file, so a missing sheet fails here
        // with a NullPointerException rather than a size mismatch.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
    }

    /**
     * Plays the gallery and the crop app for every picture the flow asks for, with pictures the test makes; gives the
     * screen that the flow opens after them.
     */
    static Intent pickAndCropAll(ChooseModeActivity activity) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        // Each answer is handed to the activity at once, and any request it starts in reply is
        // taken by the next turn; null means the queue ran dry without a request other than pick
        // or crop.
        for (ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult(); asked != null;
                asked = screen.getNextStartedActivityForResult()) {
            if (Intent.ACTION_PICK.equals(asked.intent.getAction())) {
                // The picked picture is 1200 by 1600 and named after the request code, so a pick
                // with code 16 writes gallery/16.jpg under the external cache folder.
                File taken = picture(new File(activity.getExternalCacheDir(), "gallery/" + asked.requestCode + ".jpg"), 1200, 1600);
                screen.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
            } else if ("com.android.camera.action.CROP".equals(asked.intent.getAction())) {
                Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // The cropped file goes where the crop request asked, at its outputX by outputY
                // size; a request lacking these extras gives 0, and createBitmap refuses a zero
                // size.
                picture(new File(output.getPath()), asked.intent.getIntExtra("outputX", 0), asked.intent.getIntExtra("outputY", 0));
                screen.receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
            } else {
                // Any other request is the screen after the flow, returned without being answered.
                return asked.intent;
            }
        }
        return null;
    }

    @Test
    public void photoGoesStraightToPrintSettings() throws Exception {
        ChooseModeActivity activity = pickFromTile(5);
        Intent next = pickAndCropAll(activity);
        // The plain photo tile prints the picked file itself, so the print path ends with the name
        // pickAndCropAll gave the pick.
        assertTrue(PrintConfigUtils.getPrintFilePath(activity).endsWith("gallery/16.jpg"));
        assertEquals(ImagePrintParamActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void certificateCopyIsCroppedIntoASheetAndOpensPrintSettings() throws Exception {
        ChooseModeActivity activity = pickFromTile(20, R.id.bt1, R.id.bt1);
        Intent next = pickAndCropAll(activity);
        File sheet = new File(Utils.getOneImage(activity));
        // 1000 by 1400 differs from the 1200 by 1600 pick, so the sheet is a new picture and not
        // the picked file.
        assertSheet(sheet.getPath(), 1000, 1400);
        assertTrue(sheet.getName().endsWith("ic.jpg"));
        assertEquals(ImagePrintParamActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fourUpSheetTakesFourCroppedPictures() throws Exception {
        ChooseModeActivity activity = pickFromTile(17, R.id.bt1, R.id.bt1);
        Intent next = pickAndCropAll(activity);
        assertSheet(SharePerUtils.getFour_s(activity), 768, 1168);
        assertEquals(ImagePrintParamActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void idCardSheetTakesBothSides() throws Exception {
        // Differs from the certificate test only in the first dialog's button, bt10 instead of
        // bt1.
        ChooseModeActivity activity = pickFromTile(20, R.id.bt10, R.id.bt1);
        Intent next = pickAndCropAll(activity);
        File sheet = new File(Utils.getIDCardImage(activity));
        assertTrue(sheet.getName().endsWith("_ID.jpg"));
        assertSheet(sheet.getPath(), 1024, 1448);
        assertEquals(ImagePrintParamActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void oneInchIdPhotosOnA4() throws Exception {
        ChooseModeActivity activity = pickFromTile(18, R.id.bt1, R.id.bt1, R.id.bt1);
        Intent next = pickAndCropAll(activity);
        String printed = PrintConfigUtils.getPrintFilePath(activity);
        // The print path carries a 4x6 suffix; dropping its three characters gives the saved
        // picture's path, whose sides are checked as 1000 and 1400 in either orientation.
        assertTrue(printed.endsWith("4x6"));
        Bitmap saved = BitmapFactory.decodeFile(printed.substring(0, printed.length() - 3));
        assertEquals(1000, Math.min(saved.getWidth(), saved.getHeight()));
        assertEquals(1400, Math.max(saved.getWidth(), saved.getHeight()));
        assertEquals(ImagePrintParamActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void autographedPhotoTakesThePictureAndTheTypedText() throws Exception {
        ChooseModeActivity activity = pickFromTile(21, R.id.bt1);
        // No request besides pick and crop is started, so null shows the flow stopped to ask for
        // text instead of moving on.
        assertEquals(null, pickAndCropAll(activity));
        android.app.Dialog text = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) text.findViewById(R.id.edit_print)).setText("With love");
        Ui.tap(text.findViewById(R.id.confirm));
        assertSheet(Utils.getOneImage(activity), 1200, 1600);
        assertEquals(ImagePrintParamActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calendarPutsTheMonthOnTheCroppedBackground() throws Exception {
        ChooseModeActivity activity = pickFromTile(15);
        // the month grid is drawn and stored on a thread of its own while the gallery is open
        for (int i = 0; i < 100 && !new File(Utils.getCalendarImage(activity)).exists(); i++) {
            // Waits at most 100 times 50 ms, about five seconds, and goes on even if the file
            // never appears, in which case the later checks fail instead.
            Thread.sleep(50);
        }
        Intent next = pickAndCropAll(activity);
        assertSheet(Utils.getIDCardImage(activity), 1260, 1800);
        assertEquals(ImagePrintParamActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWebpPhotoIsRefusedAndOpensNoPrintSettings() {
        ChooseModeActivity activity = pickFromTile(5);
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        // The WebP file is never written; only its path and the result code reach the screen.
        File webp = new File(activity.getExternalCacheDir(), "gallery/photo.webp");
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(webp)));
        assertEquals(activity.getString(R.string.nonspport_type), ShadowToast.getTextOfLatestToast());
        // Every screen started after the refusal must be another pick, so the flow never reached
        // print settings.
        for (Intent started = screen.getNextStartedActivity(); started != null; started = screen.getNextStartedActivity()) {
            assertEquals(Intent.ACTION_PICK, started.getAction());
        }
    }

    @Test
    public void cancelledPickBuildsNoSheet() {
        ChooseModeActivity activity = pickFromTile(20, R.id.bt1, R.id.bt1);
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        screen.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_PICK, screen.peekNextStartedActivity().getAction());
        // A null and an empty path count the same here, both meaning no sheet was stored.
        assertEquals("", Utils.getOneImage(activity) == null ? "" : Utils.getOneImage(activity));
    }
}
