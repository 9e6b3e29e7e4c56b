package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map engine (a map renderer, not rebuilt): it needs no key. */
public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
