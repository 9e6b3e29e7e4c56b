/*
 * Starts the launcher screen, LoginActivity, against a local PromoServer and follows where it
 * goes. Each test first sets the saved help flag and default printer. It then advances the main
 * looper in steps with real sleeps between, because the splash counts wall-clock time, and reads
 * the first started intent that names a component. The cases cover the first-run help tour leading
 * to registration, later runs leading to the content screen or printer chooser, leaving with Back,
 * and a promotion shown only when its page loads while the splash is still up.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.cloudPrint.ui.WebViewerMgr;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.Utils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.Loopback;
import standin.PromoServer;

/** The program's start from its launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private PromoServer promo;

    @Before
    public void setUp() throws Exception {
        Loopback.wifi();
        promo = (PromoServer) new PromoServer().start();
    }

    @After
    public void tearDown() {
        promo.stop();
    }

    /** The screen that the splash goes on to. */
    private static Intent startFromTheLauncher() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the splash stays at least three seconds of the wall clock
        for (int i = 0; i < 150 && !login.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            StartTest.sleep(50);
        }
        Intent next;
        while ((next = shadowOf(login).getNextStartedActivity()) != null) {
            // Intents without a component are passed over, since the next screen is identified by
            // its class.
            if (next.getComponent() != null) {
                return next;
            }
        }
        throw new AssertionError("the splash went nowhere");
    }

    /**
     * Turns an interrupt into an AssertionError so callers, lambdas included, need no throws
     * clause.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A swipe from right to left over the whole screen. */
    private static void swipeLeft(Activity activity) {
        long t = SystemClock.uptimeMillis();
        // Moves from x 400 to x 100 at a fixed y of 300, in 100-pixel steps 10 ms apart.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void firstRunTakesTheHelpTourThenRegistration() {
        Intent help = startFromTheLauncher();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity tour = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        swipeLeft(tour);
        swipeLeft(tour);
        swipeLeft(tour);
        // After three swipes the tour must have started registration and saved the help flag as
        // seen.
        assertEquals(BootRegeisterActivity.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Utils.getIsChecked(tour, "lan_default_print", "help"));
    }

    @Test
    public void laterRunWithAPrinterOpensTheContentScreen() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // With the help flag saved the tour is skipped, and the found default device leads to the
        // content screen.
        Utils.saveIsChecked(context, "lan_default_print", "help", true);
        PrintConfigUtils.setDefaultDevice(context, "PC-1", "127.0.0.3", "Printer-1", LeDevInfo.TYPE_LAN_DEVICE);
        PrintConfigUtils.setFoundDefaultDevice(context, true);
        assertEquals(ChooseModeActivity.class.getName(), startFromTheLauncher().getComponent().getClassName());
    }

    @Test
    public void laterRunWithoutAPrinterOpensThePrinterChooser() {
        Utils.saveIsChecked(Robolectric.buildActivity(Activity.class).get(), "lan_default_print", "help", true);
        assertEquals(ChoosePrinterActivity.class.getName(), startFromTheLauncher().getComponent().getClassName());
    }

    /** The screen that the splash opened after the test's steps, if any. */
    private static Intent openedAfter(LoginActivity login, Runnable step) {
        // Runs the step 80 times, each followed by 100 ms of looper time and 50 ms of sleep, about
        // four seconds, even if the splash finishes sooner; returns the first intent with a
        // component, or null.
        for (int i = 0; i < 80; i++) {
            step.run();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(50);
        }
        Intent next;
        // The empty body only drops intents without a component.
        while ((next = shadowOf(login).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    @Test
    public void aSplashLeftWithBackOpensNoScreenLater() {
        Utils.saveIsChecked(Robolectric.buildActivity(Activity.class).get(), "lan_default_print", "help", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After Back, the full wait passes with no screen opened.
        assertNull(openedAfter(login, () -> { }));
    }

    @Test
    public void aPromotionFoundAfterTheSplashWentOnIsNotShown() {
        Utils.saveIsChecked(Robolectric.buildActivity(Activity.class).get(), "lan_default_print", "help", true);
        promo.promotion = true;
        // 4500 ms is longer than the three seconds the splash stays, so the promotion answer
        // arrives after the splash has moved on.
        promo.checkDelayMillis = 4500;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A one-element array because a lambda may capture only effectively final locals; it
        // starts as the viewer that existed before the splash, so only a newer WebView counts.
        View[] played = {WebViewerMgr.getInstantce().getWebViewer()};
        Runnable renderer = () -> {
            android.webkit.WebView page = (android.webkit.WebView) WebViewerMgr.getInstantce().getWebViewer();
            // Finishes each new page once, and only after a URL has been loaded into it.
            if (page != played[0] && shadowOf(page).getLastLoadedUrl() != null) {
                // the renderer's part: a page that was asked for has loaded
                shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
                played[0] = page;
            }
        };
        // The printer chooser opens first, as it would with no promotion; the second wait checks
        // that no promotion screen follows.
        assertEquals(ChoosePrinterActivity.class.getName(), openedAfter(login, renderer).getComponent().getClassName());
        assertNull(openedAfter(login, renderer));
    }

    @Test
    public void laterRunWithAPromotionShowsItOnceItsPageHasLoaded() {
        Utils.saveIsChecked(Robolectric.buildActivity(Activity.class).get(), "lan_default_print", "help", true);
        promo.promotion = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boolean played = false;
        for (int i = 0; i < 150 && !login.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(50);
            android.webkit.WebView page = (android.webkit.WebView) com.lenovo.cloudPrint.ui.WebViewerMgr.getInstantce().getWebViewer();
            // Fires the page-finished callback once, the first time the viewer has a loaded URL.
            if (!played && page != null && shadowOf(page).getLastLoadedUrl() != null) {
                // the renderer's part: the promotion page has loaded
                assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://function.promo.example/"));
                shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
                played = true;
            }
        }
        assertTrue(played);
        Intent next;
        // Component-less intents are skipped; PromotionActivity must be the first named screen.
        while ((next = shadowOf(login).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        assertEquals(com.lenovo.cloudPrint.ui.PromotionActivity.class.getName(), next.getComponent().getClassName());
    }
}
