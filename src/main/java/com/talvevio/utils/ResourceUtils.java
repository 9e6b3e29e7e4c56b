package com.talvevio.utils;

import android.content.Context;

public class ResourceUtils {

	/** The text of the string resource named by a server's error key; the key itself without one. */
	public static String getResourceTitle(Context context, String key) {
		int id = key == null ? 0 : context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}
}
