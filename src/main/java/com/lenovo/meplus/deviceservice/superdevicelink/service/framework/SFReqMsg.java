package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/** A request to a service of another device. */
public class SFReqMsg extends SFBaseMsg {
}
