package standin;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * Taps as a user does: only a view that is shown, has a size and lies inside its window, after
 * scrolling it into view where it stands in a scrolling container.
 */
public final class Ui {
    private Ui() {
    }

    public static void assertShown(View view) {
        ShadowLooper.idleMainLooper();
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
        assertTrue(view.performClick());
    }
}
