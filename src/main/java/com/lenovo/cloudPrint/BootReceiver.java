/*
 * Schedules TopnotificationService to start once a day from whatever broadcast reaches this
 * receiver. The repeating RTC_WAKEUP alarm first fires 24 hours after receipt (24*60*60*1000 =
 * 86,400,000 ms) and then repeats at that interval.
 */
package com.lenovo.cloudPrint;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	private PendingIntent mAlarmSender;

	@Override
	public void onReceive(Context context, Intent intent) {
			Log.i("info", "onReceive-------");
			Intent sIntent = new Intent(context, TopnotificationService.class);
			// Request code 0 with no flags yields the same PendingIntent on every call, so each
			// new schedule replaces the earlier alarm instead of adding another.
			mAlarmSender = PendingIntent.getService(context, 0, sIntent, 0);
			SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System
					.currentTimeMillis() + 24 * 60 * 60 * 1000,
					24 * 60 * 60 * 1000, mAlarmSender);
	}

}
