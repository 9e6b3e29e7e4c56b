package com.lenovo.lps.sus;

import android.content.Context;

/**
 * Stand-in for the maker's software-update service (an outside service, not rebuilt): it
 * remembers that an update check was started and finds no newer version.
 */
public class SUSSIM {
    private static boolean started;

    public static boolean isVersionUpdateStarted() {
        return started;
    }

    public static void AsyncStartVersionUpdate(Context context) {
        started = true;
    }
}
