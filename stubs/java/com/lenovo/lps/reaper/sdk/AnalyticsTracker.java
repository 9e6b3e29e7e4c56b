/*
 * Every call is ignored, unlike the analytics SDK, which records and sends usage events.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the maker's analytics SDK: records nothing. */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void trackResume(Activity activity) {
    }

    public void trackPause(Activity activity) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void setParam(int index, String name, String value) {
    }

    public void setUserId(String userId) {
    }
}
