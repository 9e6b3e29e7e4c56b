/*
 * Drives the assistant chat screen against an AssistantServer that is started and stopped around
 * each test. A submitted question must add the user's bubble followed by answer bubbles of
 * specific types. For a picture answer, the image view must end up holding a 60-pixel-wide bitmap.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lenovo.cloudPrint.IntelligentPlatform.EntryActivity;
import com.lenovo.cloudPrint.IntelligentPlatform.IntelAnswerImage;
import com.lenovo.cloudPrint.IntelligentPlatform.IntelAnswerPlainText;
import com.lenovo.cloudPrint.IntelligentPlatform.InterAnswerDocument;
import com.lenovo.cloudPrint.IntelligentPlatform.UserPlainTextDialogue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AssistantServer;
import standin.Ui;
import standin.Wait;

/** Asking the print assistant: the question and its answers show as chat bubbles. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    private AssistantServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, stopped in tearDown, so each test starts from a fresh one.
        server = (AssistantServer) new AssistantServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aQuestionGetsTextAndDocumentAnswers() throws Exception {
        EntryActivity chat = Robolectric.buildActivity(EntryActivity.class).setup().get();
        ListAdapter bubbles = ((ListView) chat.findViewById(R.id.dlg_content)).getAdapter();
        // Before any question the list already holds one bubble, so the question and its answers
        // take positions 1 to 3.
        assertEquals(1, bubbles.getCount());
        ((EditText) chat.findViewById(R.id.question)).setText("How do I choose a printer?");
        Ui.tap(chat.findViewById(R.id.query_action));
        // After the wait, the exact count of 4 also rules out extra bubbles having arrived by
        // then.
        Wait.until(() -> bubbles.getCount() >= 4);
        assertEquals(4, bubbles.getCount());
        assertTrue(bubbles.getItem(1) instanceof UserPlainTextDialogue);
        assertTrue(bubbles.getItem(2) instanceof IntelAnswerPlainText);
        assertTrue(bubbles.getItem(3) instanceof InterAnswerDocument);
    }

    @Test
    public void aPictureAnswerShowsThePicture() throws Exception {
        EntryActivity chat = Robolectric.buildActivity(EntryActivity.class).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.dlg_content);
        ListAdapter bubbles = list.getAdapter();
        ((EditText) chat.findViewById(R.id.question)).setText("Can I print a photo?");
        Ui.tap(chat.findViewById(R.id.query_action));
        Wait.until(() -> bubbles.getCount() >= 4);
        assertTrue(bubbles.getItem(3) instanceof IntelAnswerImage);
        // the stand-in's picture is 60 px wide; the loading placeholder is 48
        Wait.until(() -> {
            // Passing null as convertView builds a new row on every poll, so the check reads
            // whatever image the adapter binds at that moment.
            Drawable shown = ((ImageView) bubbles.getView(3, null, list).findViewById(R.id.content)).getDrawable();
            // The instanceof check keeps the wait going while the view holds any drawable that is
            // not a bitmap.
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 60;
        });
    }
}
