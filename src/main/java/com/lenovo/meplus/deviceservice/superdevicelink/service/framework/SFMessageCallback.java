package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/** Where a bus hands the messages that it receives from other devices. */
public interface SFMessageCallback {
	int onRecvMessage(SFChatMsg msg);

	int onRequest(SFReqMsg msg);

	int onResponse(SFRespMsg msg);

	int onPush(SFPushMsg msg);
}
