/*
 * Covers three background paths with Robolectric shadows. The boot receiver schedules a come-back
 * reminder that posts a notification only after a long idle spell. A daily alarm runs the update
 * service, which must start an update check only once a day has passed since the saved timer.
 * Pushed alerts either show as the title of a screen or, when the text holds a link in square
 * brackets, make the chooser start a view intent for that link.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lenovo.cloudPrint.service.BootReceiverNotif;
import com.lenovo.cloudPrint.service.NotiService;
import com.lenovo.cloudPrint.ui.TopActivity;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.sus.SUSSIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.Loopback;

/** The come-back reminder, the daily update check and push notices. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * One day in milliseconds. The long literal makes days * DAY long arithmetic, so day counts
     * cannot overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Boots with the last reminder the given days ago; whether the reminder is posted. */
    private boolean bootAfterIdleDays(int days) {
        // Back-dates the last reminder time; for example, 16 days gives now minus 1,382,400,000
        // ms.
        Utils.saveNotif(System.currentTimeMillis() - days * DAY, app);
        new BootReceiverNotif().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // If no alarm is scheduled, that counts as no reminder, and the service is never run.
        if (alarm == null) {
            return false;
        }
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotiService.class.getName(), service.getComponent().getClassName());
        // Runs the service the alarm would start, then takes notification id 1 as the sign that a
        // reminder was posted.
        Robolectric.buildService(NotiService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1) != null;
    }

    @Test
    public void reminderAfterSixteenIdleDaysOnly() {
        assertTrue(bootAfterIdleDays(16));
    }

    @Test
    public void noReminderAfterThreeDays() {
        // Three days falls inside the idle window, so either no alarm is set or the service posts
        // no notification.
        assertFalse(bootAfterIdleDays(3));
    }

    @Test
    public void updateServiceIsAskedOnceADay() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent daily = shadowOf(alarm.operation).getSavedIntent();
        // The repeat interval must be exactly one day.
        assertEquals(DAY, alarm.interval);
        // A timer saved just now means the last check was today, so the first run must not start
        // an update.
        SharePerUtils.saveTimer(app, System.currentTimeMillis());
        Robolectric.buildService(TopnotificationService.class, daily).create().startCommand(0, 1);
        assertFalse(SUSSIM.isVersionUpdateStarted());
        // Moving the timer back a full day makes the second run start the update.
        SharePerUtils.saveTimer(app, System.currentTimeMillis() - DAY);
        Robolectric.buildService(TopnotificationService.class, daily).create().startCommand(0, 2);
        assertTrue(SUSSIM.isVersionUpdateStarted());
    }

    @Test
    public void pushedAlertShowsAndALinkNoticeOpensTheBrowser() {
        Loopback.wifi();
        Intent push = new Intent(app, TopActivity.class).putExtra(JPushInterface.EXTRA_ALERT, "Printing is free today");
        TopActivity top = Robolectric.buildActivity(TopActivity.class, push).setup().get();
        // Plain alert text becomes the top screen's title.
        assertEquals("Printing is free today", ((TextView) top.findViewById(R.id.title)).getText().toString());

        Intent notice = new Intent(app, ChooseModeActivity.class)
                .putExtra(JPushInterface.EXTRA_ALERT, "New offer [http://shop.example/offer]");
        ChooseModeActivity content = Robolectric.buildActivity(ChooseModeActivity.class, notice).setup().get();
        // Alert text with a link in square brackets makes the chooser start a view intent for that
        // link.
        Intent browser = shadowOf(content).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://shop.example/offer"), browser.getData());
    }
}
