/*
 * Drives the document flows: the Word tile through its chooser dialog into the file manager, and
 * the text and web tiles through their input dialogs. Each flow ends with a started
 * ImagePrintParamActivity and a print path stored through PrintConfigUtils. setUp places three
 * empty files in a Docs folder on external storage, so the file manager has one Word file and two
 * others to leave out. Helpers read adapter rows as strings, measure a row's text size, and fill
 * in a tile's input dialog.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lenovo.cloudPrint.filemaneger.FileManegerActivity;
import com.lenovo.cloudPrint.util.PrintConfigUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.nio.file.Files;

import standin.Loopback;
import standin.Ui;

/** Printing a document: the Word tile, the chooser, the file manager and the print settings. */
@RunWith(RobolectricTestRunner.class)
public class DocsTest {
    /**
     * Docs folder on external storage; the expected print path is built from it.
     */
    private File docs;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        // mkdirs and createNewFile return false rather than fail when the folder or file already
        // exists, so a rerun keeps the same three files.
        docs.mkdirs();
        for (String name : new String[] {"report.docx", "sheet.xls", "notes.txt"}) {
            new File(docs, name).createNewFile();
        }
    }

    /**
     * Copies the adapter's items into a list by casting each to String; a non-String item would
     * throw ClassCastException.
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void wordTileListsOnlyWordFilesAndPrintsThePickedOne() {
        ChooseModeActivity content = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        Ui.tap(content.getWindow().getDecorView().findViewWithTag(1));
        // The Word tile opens an AlertDialog, and its bt2 button leads to the file manager, which
        // is read from the next started activity.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.tap(chooser.findViewById(R.id.bt2));
        Intent files = shadowOf(content).getNextStartedActivity();
        assertEquals(FileManegerActivity.class.getName(), files.getComponent().getClassName());

        // The file manager is built from the captured intent, so it gets the extras the chooser
        // put into it.
        FileManegerActivity manager = Robolectric.buildActivity(FileManegerActivity.class, files).setup().get();
        int folder = rows(manager.getListAdapter()).indexOf("Docs");
        assertTrue(folder >= 0);
        // Text size of the first row in the top listing, kept to compare with the first row after
        // Docs opens; a delta of 0 demands exact equality.
        float firstListing = rowTextSize(manager);
        Ui.tapRow(manager.getListView(), folder);
        // the first listing's names are as large as the later ones'
        assertEquals(rowTextSize(manager), firstListing, 0f);
        List<String> listed = rows(manager.getListAdapter());
        assertTrue(listed.contains("report.docx"));
        // Only the .docx may be listed; the xls and txt files in the same folder must be filtered
        // out by the Word flow.
        assertTrue(!listed.contains("sheet.xls") && !listed.contains("notes.txt"));

        Ui.tapRow(manager.getListView(), listed.indexOf("report.docx"));
        Intent print = shadowOf(manager).getNextStartedActivity();
        assertEquals(ImagePrintParamActivity.class.getName(), print.getComponent().getClassName());
        // Tapping the file both starts the print settings and stores the file's full path, read
        // back through PrintConfigUtils.
        assertEquals(new File(docs, "report.docx").getPath(), PrintConfigUtils.getPrintFilePath(manager));
    }

    private static float rowTextSize(FileManegerActivity manager) {
        // Inflates row 0 through the adapter with no convert view, so the list must not be empty;
        // the size is in pixels, as TextView reports it.
        return ((TextView) manager.getListAdapter().getView(0, null, manager.getListView()).findViewById(R.id.file_name)).getTextSize();
    }

    /** Taps the tile and types into the dialog it opens. */
    private static Dialog typeInto(ChooseModeActivity content, int tile, String text, String copies) {
        // Relies on getLatestDialog() being the dialog this tap opened; edit_print, copies_input
        // and confirm must all exist in it.
        Ui.tap(content.getWindow().getDecorView().findViewWithTag(tile));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_print)).setText(text);
        ((EditText) dialog.findViewById(R.id.copies_input)).setText(copies);
        Ui.tap(dialog.findViewById(R.id.confirm));
        return dialog;
    }

    @Test
    public void typedTextIsPrintedAsPrintWorksTxt() throws Exception {
        ChooseModeActivity content = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        // Tile 8 takes free text; on confirm the text goes to a file named PrintWorks.txt, whose
        // path becomes the print path.
        typeInto(content, 8, "hello printer", "2");
        Intent print = shadowOf(content).getNextStartedActivity();
        assertEquals(ImagePrintParamActivity.class.getName(), print.getComponent().getClassName());
        File text = new File(PrintConfigUtils.getPrintFilePath(content));
        assertEquals("PrintWorks.txt", text.getName());
        // Decoded as GB2312, so the file is expected in that charset; the ASCII sample reads back
        // the same.
        assertEquals("hello printer", new String(Files.readAllBytes(text.toPath()), Charset.forName("GB2312")));
    }

    @Test
    public void emptyTextAndNonAsciiAddressAreRefused() {
        ChooseModeActivity content = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        // Whitespace-only text counts as empty: a toast with input_content appears, and the null
        // from getNextStartedActivity shows no screen was opened.
        typeInto(content, 8, "  ", "2");
        assertEquals(content.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(content).getNextStartedActivity());
        // Tile 10 takes a web address; a host with non-ASCII characters is refused with
        // input_correct_web.
        typeInto(content, 10, "http://\u6253\u5370.example/", "1");
        assertEquals(content.getString(R.string.input_correct_web), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(content).getNextStartedActivity());
    }

    @Test
    public void webAddressIsPrintedAsAWebPage() {
        ChooseModeActivity content = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        typeInto(content, 10, "http://www.example.org/", "1");
        Intent print = shadowOf(content).getNextStartedActivity();
        assertEquals(ImagePrintParamActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("http://www.example.org/", PrintConfigUtils.getPrintFilePath(content));
        // For a web address the print path is the URL itself and the web-URL flag is set.
        assertTrue(PrintConfigUtils.getPathIsWebUrl(content));
    }
}
