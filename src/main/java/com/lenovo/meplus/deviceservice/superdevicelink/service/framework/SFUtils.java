package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/** This device's identity and address, and the settings of sdk_config.ini. */
public class SFUtils {

	/** A random id made on first use and kept in the app's preferences. */
	public static synchronized String getDeviceID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("sdk_device", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static String getDeviceAlias(Context context) {
		return Build.MODEL;
	}

	/** A MeplusDevice.MeplusDeviceType name. */
	public static String getDeviceType(Context context) {
		return "PHONE";
	}

	/** The Wi-Fi address in dotted form, "" without Wi-Fi. */
	public static String getActiveNetWorkAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info == null || info.getIpAddress() == 0) {
			return "";
		}
		int ip = info.getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/**
	 * The value of key in section (written "[name]") of the app's private copy of sdk_config.ini,
	 * null when either is missing.
	 */
	public static String getCoreConfig(Context context, String key, String section) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context.openFileInput("sdk_config.ini"), "UTF-8"));
			boolean inSection = false;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				if (line.startsWith("[")) {
					inSection = line.equals(section);
				} else if (inSection && line.startsWith(key + "=")) {
					return line.substring(key.length() + 1).trim();
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// read already done
				}
			}
		}
		return null;
	}
}
