package com.lenovo.meplus.deviceservice.superdevicelink;

/** Gets the messages that other devices send to this app. */
interface ISFMessageListener {
    String getKey();
    void onRecvMessage(String fromDeviceId, String fromAppId, String message);
}
