package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/** A client of other devices' services: it sends requests and receives their answers. */
public abstract class SFBaseClient implements SFBaseClientInterface {
	public abstract int request(SFReqMsg msg);
}
