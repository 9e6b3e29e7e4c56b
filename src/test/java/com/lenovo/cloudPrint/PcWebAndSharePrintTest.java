/*
 * Prints a web address, a turned and scaled picture, and a file sent by another app, all through
 * the agent from PcPrintTest.startAgent. The first two tests choose Printer-2 with
 * PcPrintTest.chooseAndOpenSettings. They then read what the agent received: a JSON message for
 * the web page, and a job with orientation, scale and exact bytes for the picture. The share tests
 * first choose a printer and close its settings so a default exists. They then build
 * ImagePrintParamActivity from an ACTION_SEND intent and read the printResult extra it finishes
 * with.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.lenovo.cloudPrint.util.PrintConfigUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.PcAgent;
import standin.Ui;

/** A web page, a picture and a file shared by another app, printed on a PC of the LAN (apart from PcPrintTest, whose print records a picture print would share). */
@RunWith(RobolectricTestRunner.class)
public class PcWebAndSharePrintTest {
    private PcAgent agent;

    @Before
    public void setUp() throws Exception {
        agent = PcPrintTest.startAgent();
    }

    @After
    public void tearDown() throws Exception {
        agent.stop();
    }

    @Test
    public void aWebPageGoesToTheAgentAsAMessage() throws Exception {
        // For a web page both the config and the path are the URL itself, with both flags true.
        PrintConfigUtils.setPrintFileConfig(RuntimeEnvironment.getApplication(), "http://www.example.org/", true, true);
        PrintConfigUtils.setPrintFilePath(RuntimeEnvironment.getApplication(), "http://www.example.org/");
        ImagePrintParamActivity settings = PcPrintTest.chooseAndOpenSettings();
        ((EditText) settings.findViewById(R.id.copies_input)).setText("3");
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        // Web pages arrive in the agent's messages, not its jobs; up to 100 rounds wait for the
        // first one.
        for (int i = 0; i < 100 && agent.messages.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            PcPrintTest.sleep(50);
        }
        // The message is JSON, with Url, PrinterName and Copies all read as strings.
        org.json.JSONObject message = new JSONObject(agent.messages.get(0));
        assertEquals("http://www.example.org/", message.getString("Url"));
        assertEquals("Printer-2", message.getString("PrinterName"));
        assertEquals("3", message.getString("Copies"));
    }


    @Test
    public void aPictureIsPrintedTurnedAndScaledAsChosen() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.png");
        // The file's bytes are compared whole with the job data, so the PNG must be sent
        // unchanged, with orientation and scale as separate fields.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        PrintConfigUtils.setPrintFileConfig(RuntimeEnvironment.getApplication(), picture.getPath(), false, true);
        PrintConfigUtils.setPrintFilePath(RuntimeEnvironment.getApplication(), picture.getPath());
        ImagePrintParamActivity settings = PcPrintTest.chooseAndOpenSettings();
        Ui.tap(settings.findViewById(R.id.horizontal_radio));
        android.widget.SeekBar scale = (android.widget.SeekBar) settings.findViewById(R.id.scale_bitmap);
        scale.setProgress(80);
        // Setting progress in code does not call onStopTrackingTouch, so the test calls it
        // directly to make the activity take 80, as the end of a drag would.
        settings.onStopTrackingTouch(scale);
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        PcAgent.Job job = agent.awaitJob(10000);
        assertNotNull(job);
        assertEquals("horizontal", job.orientation);
        assertEquals("80", job.scale);
        org.junit.Assert.assertArrayEquals(Files.readAllBytes(picture.toPath()), job.data);
    }

    /** Another app shares a text file and asks for the result (a default printer was chosen before). */
    static ImagePrintParamActivity sharedByAnotherApp(String text) throws Exception {
        File shared = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "shared.txt");
        Files.write(shared.toPath(), text.getBytes("GB2312"));
        // EXTRA_STREAM carries a file Uri, the FromThreeRequest extra is set to true, and the
        // explicit class name targets the settings screen.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(shared))
                .putExtra("FromThreeRequest", true)
                .setClassName(RuntimeEnvironment.getApplication(), ImagePrintParamActivity.class.getName());
        // with a default printer a shared file is printed at once
        return Robolectric.buildActivity(ImagePrintParamActivity.class, send).setup().get();
    }

    /**
     * Idles the looper until the settings finish or 100 rounds pass, then reads printResult from
     * the result intent, with 0 when the extra is absent.
     */
    private static int callersResult(ImagePrintParamActivity settings) {
        for (int i = 0; i < 100 && !settings.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            PcPrintTest.sleep(30);
        }
        return org.robolectric.Shadows.shadowOf(settings).getResultIntent().getIntExtra("printResult", 0);
    }

    @Test
    public void aFileSharedByAnotherAppIsPrintedAtOnceOnTheDefaultPrinter() throws Exception {
        // Choosing Printer-2 and finishing the settings leaves a default printer, which the shared
        // file needs to be printed at once.
        PcPrintTest.chooseAndOpenSettings().finish();
        ImagePrintParamActivity settings = sharedByAnotherApp("from another app");
        // printResult 1 means success; the job should already be with the agent, so the wait is
        // only one second.
        assertEquals(1, callersResult(settings));
        PcAgent.Job job = agent.awaitJob(1000);
        assertNotNull(job);
        assertEquals("from another app", new String(job.data, "GB2312"));
    }

    @Test
    public void whenTheAgentIsGoneTheCallerHearsTheFailure() throws Exception {
        PcPrintTest.chooseAndOpenSettings().finish();
        // The agent stops after the default is saved, so the address is known but nothing listens,
        // and the caller gets -1.
        agent.stop();
        ImagePrintParamActivity settings = sharedByAnotherApp("nobody listens");
        assertEquals(-1, callersResult(settings));
    }
}
