/*
 * Abstract transport bus that each concrete protocol implements. Callers pass chat, request, push
 * and response messages through it, register one callback for incoming traffic, hand it a socket
 * value to parse, and shut it down with exit.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

public abstract class SFBaseBus {

	public String m_pObjectName;
	public String m_pInterfaceName;
	public String m_pPath;

	/**
	 * String codes for the transport a bus uses. They are compile-time constants, so they can be
	 * read as SFBaseBus.ProtocolType.XMPP without any instance.
	 */
	public class ProtocolType {
		public static final String AUTOMATIC = "0";
		public static final String XMPP = "1";
		public static final String IGRS = "2";
		public static final String USB =  "4";
		public static final String INTERNAL = "100";
	}

	public abstract int sendMessage(SFChatMsg pChatMsg);

	public abstract int request(SFReqMsg pReqMsg);

	public abstract SFDeviceInfo request(SFReqMsg pReqMsg, String pParam);

	public abstract int push(SFPushMsg pPushMsg);

	public abstract int response(SFRespMsg pReqMsg);

	/**
	 * The default sends nothing and reports 0; a subclass has to override it to send a wake-up.
	 */
	public int sendWakeUpMessage(SFReqMsg pReqMsg){
		return 0;
	}


	public abstract void setCallback(SFMessageCallback pCallback);

	public abstract void parseSocket(String pSocketVal);

	public abstract void exit(boolean pKillService);
}
