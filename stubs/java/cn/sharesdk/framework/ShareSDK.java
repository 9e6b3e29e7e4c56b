package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for the ShareSDK share service: nothing to set up, sharing goes through Android. */
public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
