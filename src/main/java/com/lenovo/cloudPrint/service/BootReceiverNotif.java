/*
 * Decides on each broadcast whether to schedule the inactivity reminder. It stores now as the
 * latest run and, when more than 15 calendar days separate today from the stored reminder time,
 * sets a wake-up alarm that starts NotiService in two minutes and stores now as the new reminder
 * time.
 */
package com.lenovo.cloudPrint.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;

public class BootReceiverNotif extends BroadcastReceiver {

	private PendingIntent mNoti;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("info", "onReceive-------");

		mNoti = PendingIntent.getService(context, 0, new Intent(context,
				NotiService.class), 0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Log.i("info","timer="+((System.currentTimeMillis()/(1000 * 60 * 60 * 24))-(Utils.getNotif(context)/(1000 * 60 * 60 * 24))));

		Log.i("info","timer="+System.currentTimeMillis()+"=="+Utils.getNotif(context));

		SharePerUtils.saveNotif_new(System.currentTimeMillis(),context);

		// Schedule the reminder when more than 15 days have passed since the last one
		if((System.currentTimeMillis()/(1000 * 60 * 60 * 24))-(Utils.getNotif(context)/(1000 * 60 * 60 * 24))>15){

			// Days are whole UTC days since the epoch, so a stored time on day 100 schedules on
			// day 116 (16 > 15) but not on day 115 (15).
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 2, mNoti);

			Utils.saveNotif(System.currentTimeMillis(), context);

		}

	}

}
