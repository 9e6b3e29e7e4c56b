package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/** What a client of other devices' services receives. */
public interface SFBaseClientInterface {
	int onResponse(SFRespMsg msg);

	int onPush(SFPushMsg msg);

	int onRecvMessage(SFChatMsg msg);
}
