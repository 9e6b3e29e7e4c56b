/*
 * Builds the content screen under Robolectric and checks that its tiles, found by integer view
 * tags, exist. It also checks that tapping a tile starts the expected activity, read back from the
 * shadow activity's record of started intents. Each test builds its own activity after setUp has
 * called Loopback.wifi().
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lenovo.cloudPrint.baidupan.NetWorkFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Loopback;
import standin.Ui;

/** The content screen: its tiles, and a tile's tap starting the tile's flow. */
@RunWith(RobolectricTestRunner.class)
public class ChooseModeTest {

    @Before
    public void setUp() {
        Loopback.wifi();
    }

    @Test
    public void tilesShowAndTheCloudFileTileOpensTheNetdisk() {
        ChooseModeActivity activity = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Every one of these tags must be found in the decor view tree; the message names the tag,
        // so a failure points at one tile.
        for (int code : new int[] {5, 20, 18, 19, 1, 2, 3, 4}) {
            assertNotNull("tile " + code, root.findViewWithTag(code));
        }
        // Tag 11 is the cloud-file tile, which may sit on a pager page not yet inflated, so a null
        // lookup switches the pager to page 1 and looks again.
        View cloud = root.findViewWithTag(11);
        if (cloud == null) {
            // the second page of the apps pager is made when it is shown
            ((android.support.v4.view.ViewPager) activity.findViewById(R.id.app_type_pager)).setCurrentItem(1);
            cloud = root.findViewWithTag(11);
        }
        Ui.tap(cloud);
        // The tile starts its activity for a result, so it is read from the for-result queue; the
        // request code must be 37.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NetWorkFileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(37, started.requestCode);
    }

    @Test
    public void screenshotTileWithoutScreenshotsOpensTheGallery() {
        ChooseModeActivity activity = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        // Tag 7 is the screenshot tile; with no screenshots on storage it falls back to a gallery
        // pick, seen as ACTION_PICK.
        Ui.tap(activity.getWindow().getDecorView().findViewWithTag(7));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
    }
}
