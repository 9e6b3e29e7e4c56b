/*
 * Follows the cloud-file tile through NetWorkFileActivity. setUp puts one PDF under a temporary
 * directory whose path is set in a system property; the test waits for the grid to list it and
 * taps it. It then hands the netdisk's result back to the content screen. The result's WebFileKey
 * extra carries the local path of the downloaded copy, which must hold the same bytes and become
 * the print path.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.lenovo.cloudPrint.baidupan.NetWorkFileActivity;
import com.lenovo.cloudPrint.util.PrintConfigUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Loopback;
import standin.Wait;
import standin.Ui;

/** A file of the netdisk (the stand-in's folder) printed from the cloud-file tile. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskTest {
    private File disk;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        // A fresh temporary directory per test, so files from one run never show in another;
        // tearDown clears the property but leaves the directory in place.
        disk = Files.createTempDirectory("netdisk").toFile();
        System.setProperty("standin.baidu.dir", disk.getPath());
        // The PDF sits in a fixed folder under apps, and the grid is expected to show exactly this
        // one file.
        File folder = new File(disk, "apps/打印工场");
        folder.mkdirs();
        // Eight ASCII bytes, enough to compare the downloaded copy byte for byte.
        Files.write(new File(folder, "report.pdf").toPath(), "%PDF-1.4".getBytes());
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.baidu.dir");
    }

    @Test
    public void aNetdiskFileIsDownloadedAndOpensThePrintSettings() throws Exception {
        ChooseModeActivity content = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        Ui.tap(content.getWindow().getDecorView().findViewWithTag(11));
        ShadowActivity.IntentForResult request = shadowOf(content).getNextStartedActivityForResult();

        NetWorkFileActivity netdisk = Robolectric.buildActivity(NetWorkFileActivity.class, request.intent).setup().get();
        final GridView grid = (GridView) netdisk.findViewById(R.id.file_grid);
        // The grid's adapter may be null or empty at first, so the test waits for an entry before
        // counting.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        Ui.tapRow(grid, 0);
        // The netdisk finishes itself after the download, so finishing is the signal that its
        // result is set.
        Wait.until(netdisk::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(netdisk).getResultCode());
        Intent result = shadowOf(netdisk).getResultIntent();
        String downloaded = result.getStringExtra("WebFileKey");
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(downloaded).toPath())));

        // receiveResult hands the result to the content screen with the original request intent;
        // the content screen then starts the print settings with the downloaded path.
        shadowOf(content).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(ImagePrintParamActivity.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertEquals(downloaded, PrintConfigUtils.getPrintFilePath(content));
    }
}
