package com.baidu.location;

/** Stand-in for the Baidu location SDK: how to locate. */
public class LocationClientOption {
    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    public void setScanSpan(int millis) {
    }
}
