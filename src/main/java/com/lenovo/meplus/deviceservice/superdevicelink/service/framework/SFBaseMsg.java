package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * A message between devices: sender and receiver ("lenovoId@deviceId" or a device id), the
 * channel it goes by (msgType, an SFBaseBus.ProtocolType), the app and service it belongs to,
 * and its arguments (a request's or response's body is its first argument).
 */
public class SFBaseMsg {
	public String m_from;
	public String m_to;
	public String msgType;
	public String m_appId;
	public String m_pClientName;
	public String m_pServiceName;
	public List<String> m_args = new ArrayList<String>();

	public void addArg(String arg) {
		m_args.add(arg);
	}

	/** The argument at index, or null when there is none. */
	public String getArg(int index) {
		return index < m_args.size() ? m_args.get(index) : null;
	}
}
