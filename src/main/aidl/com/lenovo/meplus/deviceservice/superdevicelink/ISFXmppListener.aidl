package com.lenovo.meplus.deviceservice.superdevicelink;

/** Told when the XMPP connection changes. */
interface ISFXmppListener {
    String getKey();
    void onLoseNetwork();
    void onNotifyXmppStat(int errno);
}
