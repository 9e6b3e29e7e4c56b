package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device link's log: every line goes to logcat and, when the service was started with saving
 * on (sdk_config.ini [sdk] save_log=1), also to a file named after the log under the external
 * storage folder "superdevicelink".
 */
public class LogUtils {
	private static LogUtils sInstance;
	private final File mFile;

	private LogUtils(String name, boolean save) {
		mFile = save ? new File(Environment.getExternalStorageDirectory(), "superdevicelink/" + name + ".log") : null;
	}

	public static synchronized LogUtils createLogUtils(String name, boolean save) {
		sInstance = new LogUtils(name, save);
		return sInstance;
	}

	/** The log the service created, or one that only writes to logcat before that. */
	public static synchronized LogUtils getLogUtils() {
		if (sInstance == null) {
			sInstance = new LogUtils(null, false);
		}
		return sInstance;
	}

	public static synchronized void destroy() {
		sInstance = null;
	}

	public void printAndSave(String tag, String msg) {
		Log.d(tag, msg);
		if (mFile == null) {
			return;
		}
		synchronized (this) {
			mFile.getParentFile().mkdirs();
			FileWriter out = null;
			try {
				out = new FileWriter(mFile, true);
				out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + tag + ": " + msg + "\n");
			} catch (IOException e) {
				Log.w(tag, "log not saved: " + e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.w(tag, "log not closed: " + e);
					}
				}
			}
		}
	}
}
