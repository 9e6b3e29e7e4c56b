/*
 * Keeps a map from positive type numbers to Android Handlers, so code holding the shared
 * getInstance object can register a Handler under a type and other code can fetch it to post
 * messages.
 */
package com.lenovo.print;

import android.os.Handler;

import java.util.HashMap;

public class PrintHanlerUtils {
	private Handler mHandler;
	private HashMap<Integer, Handler> mhHashMap;
	private static PrintHanlerUtils mHanlerUtils = new PrintHanlerUtils();

	public PrintHanlerUtils() {
		mhHashMap = new HashMap<Integer, Handler>();
	}

	public static PrintHanlerUtils getInstance() {
		if (mHanlerUtils == null) {
			mHanlerUtils = new PrintHanlerUtils();
		}
		return mHanlerUtils;
	}

	/**
	 * Returns false and stores nothing for a null Handler or for a type of zero or below; a second
	 * put for the same type replaces the earlier Handler.
	 */
	public boolean putHandlerByType(int nBusynessType, Handler h) {
		boolean bRet = false;
		if (h != null && nBusynessType > 0) {
			Handler handler = mhHashMap.put(nBusynessType, h);
			bRet = true;
		}
		return bRet;
	}

	public Handler getHandler(int nBusynessType) {
		Handler h = null;
		if (nBusynessType >= 0) {
			h = mhHashMap.get(nBusynessType);
		}
		return h;
	}

	public void removehandler(int nBusynessType) {
		if (nBusynessType >= 0) {
			mhHashMap.remove(nBusynessType);
		}
	}
}
