/*
 * Shows a reminder notification that opens LoginActivity, but only when the stored reminder time
 * is not earlier than the stored latest-run time; otherwise a start does nothing.
 */
package com.lenovo.cloudPrint.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.cloudPrint.LoginActivity;
import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;

public class NotiService extends Service  {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		Log.i("info","onstart-------");

		// BootReceiverNotif stores this boot's time (notif_new) and, only when it schedules this
		// reminder after 15 idle days, the scheduling time (notif) after it.
		if(Utils.getNotif(this) >= SharePerUtils.getNotif_new(this))
		{

			NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.notif,
					"",
					System.currentTimeMillis());


			notification.flags = Notification.FLAG_AUTO_CANCEL;


			Intent notificationIntent = new Intent(this, LoginActivity.class);

			// Request code 0 with no flags, so every start reuses the same PendingIntent to
			// LoginActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);


			notification.setLatestEventInfo(this, "打印工场", "您已经很久没有体验打印乐趣了，点击我进入", contentIntent);

			// A fixed id of 1 makes a repeated reminder replace the earlier one instead of adding
			// a second.
			nm.notify(1, notification);

		}

	}
}
