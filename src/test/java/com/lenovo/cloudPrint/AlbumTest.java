/*
 * Walks the screenshots flow end to end under Robolectric. The chooser tile opens the album page
 * for a result, and the album must list the PNG files prepared in setUp. Tapping a picture returns
 * it, and feeding that result back must make the chooser open print settings with the picked path
 * stored. The last step waits for the settings screen to show the picture.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;

import com.lenovo.cloudPrint.util.PrintConfigUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.Loopback;
import standin.Ui;

/** The screenshots tile: the album of screenshots and the picked one printed. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private File album;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        // setUp writes the files the album is expected to list into Pictures/Screenshots under
        // external storage.
        album = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        album.mkdirs();
        for (String name : new String[] {"shot1.png", "shot2.png"}) {
            Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // A non-image file sits beside the two PNGs; the grid count of 2 shows that it is left
        // out.
        new File(album, "notes.txt").createNewFile();
    }

    @Test
    public void theAlbumShowsItsPicturesAndThePickedOneIsPrinted() throws Exception {
        ChooseModeActivity content = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        // The tile is found by its view tag 7, not by an id.
        Ui.tap(content.getWindow().getDecorView().findViewWithTag(7));
        ShadowActivity.IntentForResult request = shadowOf(content).getNextStartedActivityForResult();
        assertEquals(AlbumShowPage.class.getName(), request.intent.getComponent().getClassName());

        AlbumShowPage page = Robolectric.buildActivity(AlbumShowPage.class, request.intent).setup().get();
        GridView grid = (GridView) page.findViewById(R.id.thumb_show_table);
        assertEquals(2, grid.getAdapter().getCount());
        Ui.tapRow(grid, 1);
        String picked = shadowOf(page).getResultIntent().getStringExtra(AlbumShowPage.SELECT_PATH);
        assertNotNull(picked);
        // Only the folder is compared, so the check holds whichever shot sorts into row 1.
        assertEquals(album.getPath(), new File(picked).getParent());

        // Hands the album's result intent back to the chooser as if the album had finished with
        // RESULT_OK.
        shadowOf(content).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        android.content.Intent settings = shadowOf(content).getNextStartedActivity();
        assertEquals(ImagePrintParamActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(picked, PrintConfigUtils.getPrintFilePath(content));
        // the print settings preview the picture (DecodeUtils)
        ImagePrintParamActivity preview = Robolectric.buildActivity(ImagePrintParamActivity.class, settings).setup().get();
        android.widget.ImageView shown = (android.widget.ImageView) preview.findViewById(R.id.image_show);
        // The picture may not be set right after setup, so the loop idles the main looper and
        // sleeps. It gives up after 100 rounds, about 5 seconds of real sleep, before the final
        // assertion.
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNotNull(shown.getDrawable());
    }
}
