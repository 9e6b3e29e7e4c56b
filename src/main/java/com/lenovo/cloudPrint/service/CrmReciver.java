/*
 * On each broadcast it receives, sets a wall-clock wake-up alarm that starts CrmService two
 * minutes later and every two minutes after that.
 */
package com.lenovo.cloudPrint.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class CrmReciver extends BroadcastReceiver {

    private PendingIntent mCrm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("review"," recv crm service alarm broadcast .... ");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SystemClock.elapsedRealtime();

        mCrm = PendingIntent.getService(context, 0,new Intent(context,
                CrmService.class), 0);
        // The PendingIntent is equal across calls (same service, request code 0), so each
        // broadcast replaces the previous repeating alarm rather than adding a second one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60*2, 1000*60 * 2, mCrm);
    }
}
