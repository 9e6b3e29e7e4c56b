package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/** A service's answer to a request. */
public class SFRespMsg extends SFBaseMsg {
}
