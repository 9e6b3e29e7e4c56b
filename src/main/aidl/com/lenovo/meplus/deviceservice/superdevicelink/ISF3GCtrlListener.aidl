package com.lenovo.meplus.deviceservice.superdevicelink;

/** Told when discovery over the mobile network has been switched. */
interface ISF3GCtrlListener {
    String getKey();
    void onChangeComplete();
}
