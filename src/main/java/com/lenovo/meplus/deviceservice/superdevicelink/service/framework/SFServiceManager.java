/*
 * Keeps one process-wide registry that maps service names to SFBaseService instances. Requests and
 * chat messages are sent to whichever service matches the message's service name. Methods that
 * add, remove or list services lock the singleton instance. The two dispatch methods take no lock
 * themselves and rely on findService. Failures are reported as -1.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.HashMap;
import java.util.Set;

public class SFServiceManager {
	private static final String TAG = "superdevicelink";
	private static SFServiceManager m_pInstance = null;
	private LogUtils mLog=LogUtils.getLogUtils();

	private HashMap<String, SFBaseService> m_pServiceList = new HashMap<String, SFBaseService>();

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static synchronized SFServiceManager getServiceManager() {
		if (m_pInstance == null) {
			m_pInstance = new SFServiceManager();
		}

		return m_pInstance;
	}


	protected synchronized int addService(SFBaseService pService) {
		

		if (pService == null) {
			return -1;
		}

		mLog.printAndSave("testcup", "~~~~~~~~~~~~~~~ adds register service:   "+ pService.SrvInfo.getServiceName());
		if (m_pServiceList == null) {
			mLog.printAndSave("testcup","FATAL ERROR: ~~~~~~~~~~~~~~~ service list is null (static)");
			return -1;
		}

		// For a duplicate name, the existing service is kept and only its listener is replaced
		// with the new one's. The method then returns -1 even though that update took place.
		if(m_pServiceList.containsKey(pService.SrvInfo.getServiceName())){
			mLog.printAndSave(TAG, "FATAL:  already exist the same service in system, instead the old one");
		
			(m_pServiceList.get(pService.SrvInfo.getServiceName())).listener = pService.listener;
			return -1;
		}

		m_pServiceList.put(pService.SrvInfo.getServiceName(), pService);
		return 0;
	}

	/**
	 * Returns 0 even when no service had that name.
	 */
	protected synchronized int removeService(String name) {
		if (name == null) {
			return -1;
		}

		m_pServiceList.remove(name);
		return 0;
	}

	protected synchronized void removeAllService() {
		
		m_pServiceList.clear();
		
	}

	/**
	 * Returns null for an unknown name.
	 */
	protected synchronized SFBaseService findService(String pServiceName) {
		SFBaseService pTempService = null;

			pTempService = (SFBaseService) (m_pServiceList.get(pServiceName));
		return pTempService;
	}


	/***********************************************************************
	 *            Message handling functions
	 *********************************************************************/
	protected int onRequest(SFReqMsg msg) {
		// Stays -1 when no service matches. Otherwise the target's own return value is passed
		// back; SFMessageService, for example, returns 0.
		int iRet = -1;
		String serviceName = msg.m_pServiceName;
		SFBaseService pTempService = getServiceManager().findService(
				serviceName);
		if (pTempService != null) {
			iRet = pTempService.onRequest(msg);
		} else {
			mLog.printAndSave(TAG, "did not find service to answer request: "
					+ serviceName);
		}
		return iRet;
	}

	protected int onRecvMessage(SFChatMsg msg) {
		int iRet = -1;
		String serviceName = msg.m_pServiceName;
		SFBaseService pTempService = getServiceManager().findService(
				serviceName);
		if (pTempService != null) {
			iRet = pTempService.onRecvMessage(msg);
		} else {
			mLog.printAndSave(TAG,
					"did not find service to transfer message: " + serviceName);
		}
		return iRet;
	}


	/**
	 * Returns the map's live key view, not a copy. Later adds and removes show through it, and
	 * reading it after this method returns happens outside the lock.
	 */
	protected synchronized Set<String> getServiceNameList() {
		Set<String> m_set = m_pServiceList.keySet();
		return m_set;
	}

}
