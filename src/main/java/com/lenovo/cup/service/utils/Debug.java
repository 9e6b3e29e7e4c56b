/*
 * Static helpers that write info, debug and error lines to the Android log, all under one fixed
 * tag.
 */
package com.lenovo.cup.service.utils;

import android.util.Log;

/** The CUP service's log (tag "cup"). */
public class Debug {
	private static final String TAG = "cup";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
