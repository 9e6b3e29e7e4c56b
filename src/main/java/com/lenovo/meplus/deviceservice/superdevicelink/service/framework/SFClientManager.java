/*
 * Keeps a map from client id to client and routes incoming responses, pushes and chat messages to
 * the client whose id equals the message's m_pClientName. A client is registered either under an
 * explicit id or under a key derived from its default toString, and it must be taken out with the
 * matching removeClient overload. Each dispatch returns the client's own result, or -1 when no
 * client is registered under that name.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.HashMap;

public class SFClientManager {
    private static final String TAG = "superdevicelink";
    private static final String CLS = "ClientManager: ";
    
    /**
     * Created lazily by getClientManager. The public constructor can still make separate managers,
     * each with its own map.
     */
    private static SFClientManager m_pInstance = null;
    private LogUtils mLog = LogUtils.getLogUtils();
    private HashMap<String, SFBaseClientInterface> m_pClientList = null;
    
    public SFClientManager() {
        this.m_pClientList = new HashMap<String, SFBaseClientInterface>();
    }
    
    public static SFClientManager getClientManager() {
        if (m_pInstance == null) {
            m_pInstance = new SFClientManager();
        }
        return m_pInstance;
    }
    
    public void clean() {
        this.m_pClientList.clear();
    }
    
    /**
     * m_pClientName must be non-null, because its length is logged before the lookup.
     */
    public int onResponse(SFRespMsg pRespMsg) {
        SFBaseClientInterface pTempClient = null;
        int iTempResult = -1;
        mLog.printAndSave(TAG, CLS + pRespMsg.m_pClientName + " recv response, start proccess length" + pRespMsg.m_pClientName.length());
        pTempClient = this.findClient(pRespMsg.m_pClientName);
        if (pTempClient != null) {
            iTempResult = pTempClient.onResponse(pRespMsg);
        } else {
            mLog.printAndSave(TAG, CLS + "pTempClient is null");
        }
        return iTempResult;
    }
    
    public int onPush(SFPushMsg pPushMsg) {
        int iTempResult = -1;
        mLog.printAndSave(TAG, CLS + pPushMsg.m_pClientName + " recv push, start proccess length" + pPushMsg.m_pClientName.length());
        SFBaseClientInterface pTempClient = this.findClient(pPushMsg.m_pClientName);
        if (pTempClient != null) {
            iTempResult = pTempClient.onPush(pPushMsg);
        } else {
            mLog.printAndSave(TAG, CLS + "pTempClient is null");
        }
        return iTempResult;
    }
    
    /**
     * Returns null for any name that was never registered, including null.
     */
    public SFBaseClientInterface findClient(String pClientName) {
        SFBaseClientInterface pTempClient = null;
        if (m_pClientList.containsKey(pClientName)) {
            pTempClient = m_pClientList.get(pClientName);
        }
        return pTempClient;
    }

    /**
     * For a toString of "SFFoo@1a2b" the key is "1a2b1". If the key already exists, the stored
     * client stays and 0 is still returned, so adding the same client again changes nothing.
     */
    public int addClient(SFBaseClientInterface pClient) {
        if (pClient == null) {
            return -1;
        }
        // key is the hash part of the default toString() with "1" appended
        String[] clientName = pClient.toString().split("@");
        String id = clientName[1] + "1";
        if (!m_pClientList.containsKey(id)) {
            m_pClientList.put(id, pClient);
        }
        return 0;
    }

    /**
     * Same first-wins rule as the other overload: a second client under an existing clientId is
     * ignored, yet 0 is returned.
     */
    public int addClient(SFBaseClientInterface pClient, String clientId) {
        if (pClient == null) {
			return -1;
		}
		if (!m_pClientList.containsKey(clientId)) {
			m_pClientList.put(clientId, pClient);
		}
		return 0;
    }
    
    /**
     * Builds the same key as addClient(pClient), so it only removes clients registered through
     * that overload. Removing an absent key does nothing.
     */
    public void removeClient(SFBaseClient pClient) {
        String[] clientName = pClient.toString().split("@");
        String id = clientName[1] + "1";
        m_pClientList.remove(id);
    }
    
    /**
     * Returns -1 only for a null id; an unknown id still returns 0.
     */
    public int removeClient(String pClientId) {
        if (pClientId == null) {
            return -1;
        }
        m_pClientList.remove(pClientId);
        return 0;
    }
    
    public int onRecvMessage(SFChatMsg pMsg) {
        int iTempRet = -1;
        mLog.printAndSave(TAG, CLS + pMsg.m_pClientName + " CLTMgr recv message from" + pMsg.m_pClientName);
        SFBaseClientInterface pTempClient = this.findClient(pMsg.m_pClientName);
        if (pTempClient != null) {
            iTempRet = pTempClient.onRecvMessage(pMsg);
        } else {
            mLog.printAndSave(TAG, CLS + "pTempClient is null");
        }
        return iTempRet;
    }

}
