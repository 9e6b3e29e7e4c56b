package com.torrero.printer.helper;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Writes an uncaught exception's stack to crash.log in the app's files, then hands it on to the
 * handler that was there before.
 */
public class CrashHandlerHelper implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandlerHelper(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		this.previous = current instanceof CrashHandlerHelper ? ((CrashHandlerHelper) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(context.getFileStreamPath("crash.log"), true));
			e.printStackTrace(out);
		} catch (Exception writeFailed) {
			Log.e("CrashHandlerHelper", "crash not written", writeFailed);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
