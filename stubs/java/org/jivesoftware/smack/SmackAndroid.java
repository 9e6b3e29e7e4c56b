package org.jivesoftware.smack;

import android.content.Context;

/**
 * Stand-in for the Android port of Smack's SmackAndroid (no registry serves that port). The port
 * sets up DNS, the network and a debugger that needs no window system; the served Smack 3.2.1
 * resolves and connects with plain Java, and its debugger without a window is ConsoleDebugger.
 */
public class SmackAndroid {
    private static SmackAndroid sInstance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            if (System.getProperty("smack.debuggerClass") == null) {
                System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
            }
            sInstance = new SmackAndroid();
        }
        return sInstance;
    }
}
