package com.lenovo.cloudPrint;

import android.webkit.MimeTypeMap;

public class MimeUtils {

	/** "pdf" gives "application/pdf"; null for an extension that the platform does not know. */
	public static String guessMimeTypeFromExtension(String extension) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
}
