package com.lenovo.meplus.deviceservice.superdevicelink;

/** Gets the requests that other devices send to a registered service. */
interface ISFGeneralRequestListener {
    void onRequestSendTo(String from, String to, String clientName, String body);
}
