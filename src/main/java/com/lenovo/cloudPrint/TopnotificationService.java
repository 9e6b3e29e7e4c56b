/*
 * When started, begins an asynchronous version-update check at most once per UTC day, saving the
 * start time in shared preferences first.
 */
package com.lenovo.cloudPrint;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.lps.sus.SUSSIM;

public class TopnotificationService extends Service {


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	    Log.i("info" ,"onstart-------");
	    boolean isStartVersionUpdateFlag = false;
		
	    long serviceManagerUpdateTime = System.currentTimeMillis();
	    long localsaveupdateTime = SharePerUtils.getTimer(this);
	    // Dividing by 86,400,000 gives whole UTC days since the epoch, so a time saved at 23:00
	    // and a start at 01:00 the next day differ by 1 and trigger the check.
	    long serviceManagerUpdateTime_Day = serviceManagerUpdateTime/(24*60*60*1000);
	    long localsaveupdateTime_Day = localsaveupdateTime/(24*60*60*1000);

		if(serviceManagerUpdateTime_Day-localsaveupdateTime_Day>=1){
			SharePerUtils.saveTimer(this,System.currentTimeMillis());
			if (!isStartVersionUpdateFlag) {
				Log.i("info", "update=111==");
				if (!SUSSIM.isVersionUpdateStarted()) {
					SUSSIM.AsyncStartVersionUpdate(this);
					Log.i("info", "update=2222==");
				}
			}
		}
	}

}
