/*
 * Routes incoming chat messages to remote listeners held in a concurrent map, keyed by the string
 * each listener returns from getKey(). onRecvMessage sends a message to every registered listener
 * and drops any listener whose process has died. onRecvUncertainMessage sends only to the listener
 * whose key equals the message's service name. The constructor fills in the service info and sets
 * the export flag to false. The request, response and push hooks do nothing and return 0.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SFMessageService extends SFBaseService implements SFBaseClientInterface {
	
	 private static final String TAG = "superdevicelink";
	 //listeners keyed by the key each listener reports
	 private Map<String,ISFMessageListener> msgListeners = new ConcurrentHashMap<String,ISFMessageListener>();
	 private LogUtils mLog=LogUtils.getLogUtils();

	
	public SFMessageService(String pName){
		 this.SrvInfo.setServiceName(pName);
         // The id is the text after the first '@' in toString(), with "1" appended.
         this.SrvInfo.setServiceId(this.toString().split("@")[1]+"1");
         this.SrvInfo.setStatus("online");
         this.SrvInfo.setServiceType("framework_internal");
         this.m_pIsExport = false;
	}
	
	public void registerMessageListener(ISFMessageListener msglistener){
		if(msglistener!=null){
		   mLog.printAndSave(TAG, "~~~~Get new message listener~~~"+msglistener.toString());
			// If getKey() throws, key stays empty and the listener is not stored.
			String key="";
			try {
				key = msglistener.getKey();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Registering a second listener with the same key replaces the first one.
			if (!TextUtils.isEmpty(key))
				msgListeners.put(key, msglistener);
		}
	}
	
	public void unregisterMessageListener(ISFMessageListener msglistener){
		if(msglistener!=null){
			String key="";
			try {
				key = msglistener.getKey();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Removal goes by key, so any listener that reports the same key removes the stored
			// entry, even if it is a different object.
			if (!TextUtils.isEmpty(key)&& msgListeners.containsKey(key)) {
				msgListeners.remove(key);
			}
			
		}
	}

	@Override
	public int onResponse(SFRespMsg msg) {
		return 0;
	}

	@Override
	public int onPush(SFPushMsg msg) {
		return 0;
	}

	@Override
	public int request(SFReqMsg msg) {
		return 0;
	}

	@Override
	public int response(SFRespMsg outArg) {
		return 0;
	}

	@Override
	public int onRequest(SFReqMsg msg) {
		return 0;
	}

	@Override
	public String getName() {
		return null;
	}
	@Override
	public int onRecvMessage(SFChatMsg chatMsg) {
		try{
				mLog.printAndSave(TAG, "Recv a new message from : "+ chatMsg.m_from +" "+ chatMsg.m_body);
				if(!msgListeners.isEmpty()){
					mLog.printAndSave(TAG, "general message received, dispatch to all application");
					// The key set is a live view of the concurrent map. Its iterator tolerates
					// changes made during the loop, and it.remove() deletes the entry from the
					// map.
					Set<String> m_set = msgListeners.keySet();

					Iterator<String> it = m_set.iterator();
					while (it.hasNext()) {
						String msgClient = (String) it.next();
						mLog.printAndSave(TAG, "send to client-->" + msgClient);
						// The entry may have been removed after the iterator returned its key, so
						// get can return null.
						ISFMessageListener listener = msgListeners.get(msgClient);
						if (listener == null)
							continue;
						try {
							listener.onRecvMessage(chatMsg.m_from, chatMsg.m_pClientName, chatMsg.m_body);
						} catch (DeadObjectException e) {
							mLog.printAndSave(TAG, "message receiver is gone: " + msgClient);
							it.remove();
						}
					}
				}
				else{
					mLog.printAndSave(TAG, "no message receivers found");
					
				}
		}catch(RemoteException e){
			mLog.printAndSave(TAG, "get recvd msg error");
			e.printStackTrace();
		}
		// Returns 0 whether or not any listener received the message.
		return 0;
	}

	public void onRecvUncertainMessage(SFChatMsg chatMsg){
		mLog.printAndSave(TAG, "~~~~Enter uncertain message procedure! ~~~");
		//the receiver is looked up by the message's service name
		if(msgListeners.containsKey(chatMsg.m_pServiceName)){
			try {
				msgListeners.get(chatMsg.m_pServiceName).onRecvMessage(chatMsg.m_from, chatMsg.m_pClientName, chatMsg.m_body);
			} catch (RemoteException e) {
				mLog.printAndSave(TAG, "get recvd msg error");
				e.printStackTrace();
			}
			mLog.printAndSave(TAG, "found message receiver " + chatMsg.m_pServiceName);
		}
		else{
			mLog.printAndSave(TAG, "not found message receiver " + chatMsg.m_pServiceName);
		}
	}

}
