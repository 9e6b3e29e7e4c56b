package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/** The XMPP login's progress: 1 connected, 0 signed in, other values errors. */
public interface SFLoginCallback {
	void xmppLoginStatusCB(int status);
}
