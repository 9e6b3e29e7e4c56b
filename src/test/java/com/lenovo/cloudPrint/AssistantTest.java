package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.cloudPrint.IntelligentPlatform.EntryActivity;
import com.lenovo.cloudPrint.IntelligentPlatform.IntelAnswerPlainText;
import com.lenovo.cloudPrint.IntelligentPlatform.InterAnswerDocument;
import com.lenovo.cloudPrint.IntelligentPlatform.UserPlainTextDialogue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.AssistantServer;

/** Asking the print assistant: the question and its answers show as chat bubbles. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    private AssistantServer server;

    @Before
    public void setUp() throws Exception {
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
        assertEquals(1, bubbles.getCount());
        ((EditText) chat.findViewById(R.id.question)).setText("How do I choose a printer?");
        chat.findViewById(R.id.query_action).performClick();
        for (int i = 0; i < 100 && bubbles.getCount() < 4; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(4, bubbles.getCount());
        assertTrue(bubbles.getItem(1) instanceof UserPlainTextDialogue);
        assertTrue(bubbles.getItem(2) instanceof IntelAnswerPlainText);
        assertTrue(bubbles.getItem(3) instanceof InterAnswerDocument);
    }
}
