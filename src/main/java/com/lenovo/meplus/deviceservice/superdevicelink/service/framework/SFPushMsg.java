package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/** A message that a service pushes to a client. */
public class SFPushMsg extends SFBaseMsg {
}
