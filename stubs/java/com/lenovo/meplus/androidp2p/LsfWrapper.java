package com.lenovo.meplus.androidp2p;

/**
 * Stand-in for the maker's native P2P library's sign-in settings: it keeps the account, device and
 * token that the CUP service hands it (the loopback transfers of AndroidP2PCUP need no sign-in).
 */
public class LsfWrapper {
    static volatile String userName;
    static volatile String deviceId;
    static volatile String token;

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setToken(String value) {
        token = value;
    }
}
