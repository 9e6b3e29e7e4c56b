/*
 * Registers a service whose name, id, status and type come from the caller, and forwards its
 * incoming requests and chat messages to an ISFGeneralRequestListener. Both handlers cut the
 * sender and receiver addresses down to the text after their last "@". They then pass those, the
 * client name and the payload to onRequestSendTo. The service-name checks only change the log
 * text. request and response do nothing and return 0.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.app;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;

public class SFGeneralService extends SFBaseService {
	
	
	
	public SFGeneralService(String serviceName, String serviceId,
			String status, String serviceType, ISFGeneralRequestListener _listener) {
		super();
		SrvInfo.setServiceName(serviceName);
		SrvInfo.setServiceId(serviceId);
		SrvInfo.setStatus(status);
		SrvInfo.setServiceType(serviceType);
		listener = _listener;
		m_pIsExport = true;
	}
	@Override
	public String getName() {
		return null;
	}

	@Override
	public int request(SFReqMsg msg) {
		return 0;
	}

	@Override
	public int onRequest(SFReqMsg msg) {
		String uniqueFrom = msg.m_from;
		// lastIndexOf gives -1 when there is no "@", so the +1 starts at 0 and keeps the whole
		// string. "a@b@dev9" gives "dev9".
		String After = uniqueFrom.substring(uniqueFrom.lastIndexOf("@") + 1,
				uniqueFrom.length());
		String uniqueTo = msg.m_to;
		String AfterTo = uniqueTo.substring(uniqueTo.lastIndexOf("@") + 1, uniqueTo.length());
		
		try {
			// Both branches make the same call; the check only picks the log line.
			if (msg.m_pServiceName.equalsIgnoreCase("cup")){
				Log.d("superdevicelink", "onRequest before~~~~~~~~~~ onRequestSendTo has been dispatched! ");
				// The payload here is the request's first argument; onRecvMessage sends the
				// message body instead.
				listener.onRequestSendTo(After, AfterTo, msg.m_pClientName, msg.getArg(0));
				Log.d("superdevicelink", "onRequest after~~~~~~~~~~ onRequestSendTo has been dispatched!");
			}else{
				Log.d("superdevicelink", "general onRequest but cup, thirdparty service " + msg.m_pServiceName + " raise now... ");
				listener.onRequestSendTo(After, AfterTo, msg.m_pClientName, msg.getArg(0));
			}
		} catch (RemoteException e) {
			// A RemoteException is only printed, and the method still returns 0.
			e.printStackTrace();
		}
		
		
		
		return 0;
	}

	@Override
	public int response(SFRespMsg msg) {
		return 0;
	}

	@Override
	public int onRecvMessage(SFChatMsg msg) {
		String uniqueFrom = msg.m_from;
		String After = uniqueFrom.substring(uniqueFrom.lastIndexOf("@") + 1,
				uniqueFrom.length());
		String uniqueTo = msg.m_to;
		String AfterTo = uniqueTo.substring(uniqueTo.lastIndexOf("@") + 1, uniqueTo.length());
		
		try {
			// As in onRequest, both branches forward the same way.
			if (msg.m_pServiceName.equalsIgnoreCase("P2PPROXY")) {
				Log.d("superdevicelink", "onRecvMessage before~~~~~~~~~~ onRecvMessage has been dispatched! ");
				listener.onRequestSendTo(After, AfterTo, msg.m_pClientName, msg.m_body);
				Log.d("superdevicelink", "onRecvMessage after~~~~~~~~~~ onRecvMessage has been dispatched!");
			}else{
				Log.d("superdevicelink", "general onRequest but cup, thirdparty service " + msg.m_pServiceName + " raise now... ");
				listener.onRequestSendTo(After, AfterTo, msg.m_pClientName, msg.m_body);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		
		
		return 0;
	}

	

}
