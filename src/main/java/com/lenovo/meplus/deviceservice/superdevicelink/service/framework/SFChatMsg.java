package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/** A plain message between apps of two devices; its text is m_body. */
public class SFChatMsg extends SFBaseMsg {
	public String m_body;
}
