package com.lenovo.meplus.deviceservice.superdevicelink;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;

/** Told when the user's devices and their services come and go. */
interface ISFDeviceListener {
    String getKey();
    void onDeviceOnline(in SFDeviceInfo deviceInfo, String data);
    void onDeviceOffline(in SFDeviceInfo deviceInfo, String data);
    void onServiceOn(String fullDeviceId, in SFServiceInfo info);
    void onServiceOff(String fullDeviceId, in SFServiceInfo info);
    void onDeviceSelfUpdate(in SFDeviceInfo deviceInfo);
    void onDeviceUpdate(in SFDeviceInfo deviceInfo);
}
