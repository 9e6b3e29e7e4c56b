package standin;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Taps as a user does: only a view that is shown, enabled, has a size and lies inside its window,
 * after scrolling it into view where it stands in a scrolling container.
 */
public final class Ui {
    private Ui() {
    }

    public static void assertShown(View view) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect visible = new Rect();
        View root = view.getRootView();
        assertTrue(view + " is not shown", view.isShown());
        assertTrue(view + " has no size or lies outside the window",
                view.getGlobalVisibleRect(visible) && visible.width() > 0 && visible.height() > 0
                        && visible.right <= root.getWidth() && visible.bottom <= root.getHeight());
    }

    public static void tap(View view) {
        assertShown(view);
        assertTrue(view + " is disabled", view.isEnabled());
        assertTrue(view.performClick());
    }

    /** The list's (or grid's) row at the position (header rows count), scrolled into view. */
    public static View row(AbsListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("no row " + position, row != null);
        assertShown(row);
        return row;
    }

    /** Taps the list's row at the position. */
    public static void tapRow(AbsListView list, int position) {
        View row = row(list, position);
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
    }
}
