/*
 * Collects the device identifier, the build brand and model, a compact local timestamp and the
 * app's version name as strings; every method is static and keeps no state.
 */
package com.lenovo.cloudPrint.crm;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MachineInformation {
	public static String getMobileCode(Context mContext){
		// get IMEI code
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission; on a device without a telephony identifier this is
		// null, and it is passed on as is.
		String mMobileCode=mTelephonyMgr.getDeviceId();
		return mMobileCode;
	}
	public static String getDeviceBrand(){
		//get mobile brand
		String mDeviceBrand= Build.BRAND;
		return mDeviceBrand;
	}
	public static String getDeviceModel(){
		//get mobile model
		String mDeviceModel= Build.MODEL;
		return mDeviceModel;
	}

	public static String getCurrentTime(){
		// get current time stamp
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
		String str = formatter.format(new Date());
		return str;
	}

	/**
	 * get current apk version
	 * @return String : versionName
	 */
	public static String getCurrentVersion(Context mContext){
		String versionName;
		try{
			String pkName = mContext.getPackageName();
			versionName = mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
			Log.i("yhp", "versionName:"+versionName);
		}catch(Exception e){
			Log.i("yhp", "getCurrentVersion error");
			// Any failure, such as an unknown package, yields null instead of throwing.
			versionName = null;
		}
		return versionName;
	}

}
