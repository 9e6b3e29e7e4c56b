package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener;

/** A service of this device that other devices' requests and messages reach by its name. */
public abstract class SFBaseService {
	public SFServiceInfo SrvInfo = new SFServiceInfo();
	public ISFGeneralRequestListener listener;
	public boolean m_pIsExport;

	public abstract String getName();

	public abstract int request(SFReqMsg msg);

	public abstract int onRequest(SFReqMsg msg);

	public abstract int response(SFRespMsg msg);

	public abstract int onRecvMessage(SFChatMsg msg);
}
