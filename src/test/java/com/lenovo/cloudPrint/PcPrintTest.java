package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.cloudPrint.printRecord.PrintRecordActivity;
import com.lenovo.cloudPrint.printRecord.RecordBean;
import com.lenovo.cloudPrint.service.PrintWorksService;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Loopback;
import standin.PcAgent;
import standin.Ui;

/** Printing to a PC on the LAN: the PC print agent found by PrintWorksService, and a print job. */
@RunWith(RobolectricTestRunner.class)
public class PcPrintTest {
    /**
     * Agent for the current test; its jobs list shows what was sent.
     */
    private PcAgent agent;

    @Before
    public void setUp() throws Exception {
        agent = startAgent();
    }

    /** Wi-Fi on loopback and the PC print agent "PC-1" with Printer-1 and Printer-2. */
    static PcAgent startAgent() throws Exception {
        // Loopback.wifi() is called before the agent starts, an order every caller gets by using
        // this helper.
        Loopback.wifi();
        return new PcAgent("127.0.0.3", "PC-1", Arrays.asList("Printer-1", "Printer-2")).start();
    }

    @After
    public void tearDown() throws Exception {
        agent.stop();
    }

    /** The printer lists that PrintWorksService broadcast, waiting up to the given seconds. */
    static List<LeDevInfo> awaitPrinterList(int seconds) {
        // Runs seconds * 10 rounds of a 100 ms looper idle and a 100 ms sleep. Each round rescans
        // every broadcast sent so far and returns the first non-empty NOTIFY_REFRESH list, or null
        // when time runs out.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // Earlier broadcasts stay in the shadow's list, so an older non-empty list can be
                // returned ahead of a newer one.
                if (PrintWorksService.NOTIFY_REFRESH.equals(intent.getAction())) {
                    ArrayList<LeDevInfo> list = intent.getParcelableArrayListExtra(PrintWorksService.DATA_EXTRA);
                    if (list != null && !list.isEmpty()) {
                        return list;
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interruption fails the test as an AssertionError instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Opens the printer chooser once PrintWorksService has found the agent. */
    static ExpandableListView chooserList(ChoosePrinterActivity chooser) {
        ExpandableListView list = (ExpandableListView) chooser.findViewById(R.id.choose_printer_list);
        // Same wait as choosePrinter in NetworkPrinterTest, up to 200 rounds until the adapter has
        // a group. It returns the list even when nothing was found, so the callers' assertions
        // report the failure.
        for (int i = 0; i < 200 && (list.getExpandableListAdapter() == null
                || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(100);
        }
        return list;
    }

    @Test
    public void theAgentsPrintersAppearInTheChooserAndOneBecomesTheDefault() {
        // The service must start before the chooser is built, because the chooser fills from what
        // the service found.
        Robolectric.buildService(PrintWorksService.class).create().startCommand(0, 1);
        ChoosePrinterActivity chooser = Robolectric.buildActivity(ChoosePrinterActivity.class).setup().get();
        ExpandableListView list = chooserList(chooser);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // One group for PC-1, with its two printers as children in the agent's order, so child 1
        // is Printer-2.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("PC-1", ((Map<?, ?>) adapter.getGroup(0)).get("NAME"));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Printer-2", ((Map<?, ?>) adapter.getChild(0, 1)).get("NAME_PRINT"));

        list.expandGroup(0);
        // With group 0 expanded, flat row 0 is the group, 1 is Printer-1 and 2 is Printer-2.
        Ui.tapRow(list, 2);
        // Choosing saves the printer name and the agent's address as the default; with no print
        // file set here, it returns to the content screen.
        assertEquals("Printer-2", Utils.getDefaultPrint(chooser, "NAME_PRINT"));
        assertEquals("127.0.0.3", PrintConfigUtils.getDefaultDevice(chooser).getDeviceIp());
        assertEquals(ChooseModeActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileIsPrintedOnTheChosenPrinterWithItsCopies() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "notes.txt");
        // Written in GB2312 and decoded in GB2312 from the job, so the bytes must pass through
        // unchanged.
        Files.write(file.toPath(), "hello from the phone".getBytes("GB2312"));
        PrintConfigUtils.setPrintFileConfig(RuntimeEnvironment.getApplication(), file.getPath(), false, false);
        PrintConfigUtils.setPrintFilePath(RuntimeEnvironment.getApplication(), file.getPath());
        Intent next = choosePrinter2();
        assertEquals(ImagePrintParamActivity.class.getName(), next.getComponent().getClassName());

        ImagePrintParamActivity settings = Robolectric.buildActivity(ImagePrintParamActivity.class, next).setup().get();
        ((EditText) settings.findViewById(R.id.copies_input)).setText("2");
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        // Waits up to 10000 ms; assertNotNull below fails when no job came.
        PcAgent.Job job = agent.awaitJob(10000);
        assertNotNull(job);
        assertEquals("Printer-2", job.printer);
        assertEquals("2", job.copies);
        assertEquals("hello from the phone", new String(job.data, "GB2312"));

        // a second file on the same printer, then the print records: newest first
        File second = new File(file.getParentFile(), "second.txt");
        Files.write(second.toPath(), "again".getBytes("GB2312"));
        PrintConfigUtils.setPrintFileConfig(RuntimeEnvironment.getApplication(), second.getPath(), false, false);
        PrintConfigUtils.setPrintFilePath(RuntimeEnvironment.getApplication(), second.getPath());
        // Settings are rebuilt from the same intent, so the same printer is used while the new
        // path from PrintConfigUtils is picked up.
        settings = Robolectric.buildActivity(ImagePrintParamActivity.class, next).setup().get();
        ((EditText) settings.findViewById(R.id.copies_input)).setText("1");
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        // Up to about 10 s for the second job; jobs are kept in arrival order, so index 1 is the
        // second file.
        for (int i = 0; i < 100 && agent.jobs.size() < 2; i++) {
            sleep(100);
        }
        assertEquals("again", new String(agent.jobs.get(1).data, "GB2312"));
        // A short pause so both print records are written before the records screen reads them;
        // two rows, second.txt first.
        sleep(500);
        PrintRecordActivity records = Robolectric.buildActivity(PrintRecordActivity.class).setup().get();
        ListAdapter rows = ((ListView) records.findViewById(R.id.recored_list)).getAdapter();
        assertEquals(2, rows.getCount());
        // getmFileName holds the full path, not only the name.
        assertEquals(second.getPath(), ((RecordBean) rows.getItem(0)).getmFileName());
        assertEquals(file.getPath(), ((RecordBean) rows.getItem(1)).getmFileName());
    }

    /** Chooses the agent's Printer-2 in the chooser, as the user does; the screen that this starts. */
    private static Intent choosePrinter2() {
        // Starts the service again on each call, waits for the chooser and taps flat row 2,
        // Printer-2, as the chooser test does.
        Robolectric.buildService(PrintWorksService.class).create().startCommand(0, 1);
        ChoosePrinterActivity chooser = Robolectric.buildActivity(ChoosePrinterActivity.class).setup().get();
        ExpandableListView list = chooserList(chooser);
        list.expandGroup(0);
        Ui.tapRow(list, 2);
        return shadowOf(chooser).getNextStartedActivity();
    }

    /** Chooses the agent's Printer-2 in the chooser; the print settings it opens. */
    static ImagePrintParamActivity chooseAndOpenSettings() {
        return Robolectric.buildActivity(ImagePrintParamActivity.class, choosePrinter2()).setup().get();
    }

    @Test
    public void copiesStayBetweenOneAndNinetyNine() {
        // Built with no intent and no printer; the copy buttons are checked on their own.
        ImagePrintParamActivity settings = Robolectric.buildActivity(ImagePrintParamActivity.class).setup().get();
        EditText copies = (EditText) settings.findViewById(R.id.copies_input);
        // 99 is the ceiling, so add leaves it; 1 is the floor, so minus leaves it; from 1, add
        // gives 2.
        copies.setText("99");
        Ui.tap(settings.findViewById(R.id.btn_add));
        assertEquals("99", copies.getText().toString());
        copies.setText("1");
        Ui.tap(settings.findViewById(R.id.btn_minus));
        assertEquals("1", copies.getText().toString());
        Ui.tap(settings.findViewById(R.id.btn_add));
        assertEquals("2", copies.getText().toString());
    }

    @Test
    public void withoutAPrinterNothingIsSent() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "alone.txt");
        Files.write(file.toPath(), "x".getBytes());
        PrintConfigUtils.setPrintFileConfig(RuntimeEnvironment.getApplication(), file.getPath(), false, false);
        PrintConfigUtils.setPrintFilePath(RuntimeEnvironment.getApplication(), file.getPath());
        // No printer was chosen in this test, so confirm shows choice_print_list instead of
        // sending.
        ImagePrintParamActivity settings = Robolectric.buildActivity(ImagePrintParamActivity.class).setup().get();
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        assertEquals(settings.getString(R.string.choice_print_list), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Half a second for any send to reach the agent before checking that it got none.
        sleep(500);
        assertEquals(0, agent.jobs.size());
    }

    static void sleep(long millis) {
        // Turns InterruptedException into AssertionError, so callers need no throws clause.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
