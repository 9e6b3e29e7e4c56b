/*
 * Wraps a bound Android service reached through the ISuperDeviceLink AIDL interface, keeping local
 * lists of app-side listeners and forwarding queries, messages and requests to that service. The
 * constructor only starts the bind; until onServiceConnected stores the remote proxy, register
 * calls queue listeners locally and every query or send returns its failure value (null, false or
 * -1). For each listener kind a single shared stub object is registered with the service when the
 * first local listener arrives, and that stub fans each callback out to a copy of the matching
 * list. destroy clears the app limitation, releases the remote registrations it tracks, unbinds
 * and drops the references, after which the bound-state checks fail for every call.
 */
package com.lenovo.meplus.deviceservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralResponseListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISuperDeviceLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SFDeviceProxy {
	
	private static final String TAG = "superdevicelink"; 
	private static final String CLS = " DeviceProxy: ";
	
	private Context context = null;
	/**
	 * Remote proxy obtained in onServiceConnected; null before that and again after destroy. Every
	 * remote call checks it together with connection before use.
	 */
	private ISuperDeviceLink idiscovery=null;
	
	/**
	 * True only when the most recent onNotifyXmppStat carried errno 0. It starts false, so
	 * listeners added before any notification get no replay.
	 */
	private boolean xmppready = false;	
	private String appId; 
	
	/**
	 * Local listener lists, one per callback kind. A list going from empty to one element, or back
	 * to empty, is what triggers registering or unregistering the shared remote stub. Adding or
	 * removing elements outside the methods below would leave the remote registration out of step
	 * with the list.
	 */
	private Vector<IMeplus.IDeviceListener> deviceListeners;
	private Vector<IMeplus.IXmppListener> xmppListeners;
	private Vector<IMeplus.IResponseListener> responseListeners;
	private Vector<IMeplus.IRequestListener> requestListeners;
	private Vector<IMeplus.IMessageListener> messageListeners;	
	private Vector<IMeplus.I3GListener> mobileCtrlListeners;
	/**
	 * Names passed to registerCupClient, in call order. onServiceConnected registers only the
	 * first one, while destroy unregisters every one.
	 */
	private Vector<String> cupClientNames;
	/**
	 * Name actually registered with the service for the response stub, or null when none is
	 * registered. unregisterCupClient prefers it over the caller's name.
	 */
	private String remoteCupName = null;
	/**
	 * Maps a service name to the request listener given in registerService, so unregisterService
	 * can find which listener to drop from requestListeners. A repeated name replaces the map
	 * entry.
	 */
	private HashMap<String, IMeplus.IRequestListener> serviceRequestListeners = new HashMap<String, IMeplus.IRequestListener>();
	/**
	 * Sent with setAppsLimitation on connect and with clrAppsLimitation in destroy.
	 */
	private int limit;
	private MeplusRuntime.IMeplusServiceReadyListener serviceReadyListener = null;
	
	/**
	 * Bind callback. onServiceConnected replays registrations for listeners that were queued while
	 * unbound, then sets the app limitation, and only after those calls were attempted does it
	 * signal readiness.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName className,IBinder service) {
			Log.d(TAG,CLS+"########onServiceConnected-----------------"+appId);					
			// asInterface turns the raw binder into the typed proxy; from here on the guarded
			// methods start forwarding to the service.
			idiscovery = ISuperDeviceLink.Stub.asInterface(service);
			
			// register the remote listeners for local listeners added before the service was bound
			if (idiscovery != null && connection != null) {
				// Each kind is registered only if a local listener was queued. Otherwise the first
				// later register call does it, because it then sees an empty list and a live
				// connection.
				if(xmppListeners.size()>0){
					try {
						idiscovery.registerXmppListener(remoteXmppListener);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if(deviceListeners.size()>0){					
					try {
						idiscovery.registerDeviceListener(remoteDeviceListener);
					} catch (RemoteException e) {
						e.printStackTrace();
					}					
				}
				if(messageListeners.size()>0){					
					try {
						idiscovery.registerMessageListener(remoteMessageListener);						
					} catch (RemoteException e) {
						e.printStackTrace();
					}					
				}
				if(mobileCtrlListeners.size()>0){
					try {
						idiscovery.register3GCtrlListener(remote3GCtrlListener);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// The response stub needs a client name, so it is registered under the first
				// queued cup name and the other queued names are not sent. Example:
				// registerCupClient("a", l1) and registerCupClient("b", l2) before binding give
				// one remote registration, as "a".
				if(responseListeners.size()>0&&cupClientNames.size()>0){
					try {
						String cupname = cupClientNames.get(0);
						idiscovery.registerCupClient(cupname, remoteResponseListener);
						remoteCupName = cupname;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				try {
					idiscovery.setAppsLimitation(appId, limit);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Runs on each onServiceConnected delivery, so if the system reconnects the
				// service the ready listener can fire again.
				if(serviceReadyListener!=null){
					serviceReadyListener.onDeviceDiscoveryServiceReady();
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {

		}
		
	};

	/**
	 * Starts an asynchronous bind, so the proxy cannot make remote calls when the constructor
	 * returns, only once onServiceConnected has run. With a null context the whole branch is
	 * skipped and nothing is bound.
	 */
	public SFDeviceProxy(Context context, String appid, int limit, MeplusRuntime.IMeplusServiceReadyListener serviceReadyListener){
		
		if(context!= null){
			this.context = context; 
			this.appId = appid;
			this.limit = limit;
			Intent discoveryIntent = new Intent("com.lenovo.superdevicelink.StartSuperDeviceLinkService");
			// Limits the implicit intent to a service inside the calling app's own package.
			discoveryIntent.setPackage(context.getPackageName());
			// BIND_AUTO_CREATE creates the service if it is not already running.
			context.bindService(discoveryIntent, connection, Context.BIND_AUTO_CREATE);		

			deviceListeners = new Vector<IMeplus.IDeviceListener>();
			xmppListeners = new Vector<IMeplus.IXmppListener>();
			responseListeners = new Vector<IMeplus.IResponseListener>();
			requestListeners = new Vector<IMeplus.IRequestListener>();
			messageListeners = new Vector<IMeplus.IMessageListener>();
			mobileCtrlListeners = new Vector<IMeplus.I3GListener>();
			cupClientNames = new Vector<String>();
			this.serviceReadyListener = serviceReadyListener;
		}	
	}
	
	/**
	 * Clears the app limitation first, while the remote proxy is still held, then unregisters
	 * remote stubs, then unbinds. Once it returns, connection and idiscovery are null, so every
	 * later call takes its unbound path.
	 */
	public void destroy(){
		if(idiscovery!=null){
			try {
				idiscovery.clrAppsLimitation(appId, limit);				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// The device, message, xmpp and 3G stubs and the cup clients are unregistered from the
		// service; the other kinds are only cleared locally.
		if(deviceListeners.size() >0){
			deviceListeners.removeAllElements();			
			if(idiscovery!=null){
				try {	
					idiscovery.unregisterDeviceListener(remoteDeviceListener);				
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		if(responseListeners.size() >0){
			responseListeners.removeAllElements();
		}
		if(requestListeners.size() >0){
			requestListeners.removeAllElements();
		}
		if(messageListeners.size() >0){
			messageListeners.removeAllElements();
			if(idiscovery!=null){
				try {
					idiscovery.unregisterMessageListener(remoteMessageListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		if(xmppListeners.size() >0){
			xmppListeners.removeAllElements();
			if(idiscovery!=null){
				try {
					idiscovery.unregisterXmppListener(remoteXmppListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		if(mobileCtrlListeners.size()>0){
			mobileCtrlListeners.removeAllElements();
			if(idiscovery!=null){
				try {
					idiscovery.unregister3GCtrlListener(remote3GCtrlListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// Every recorded cup name is unregistered, not only the one registered remotely. A
		// RemoteException ends the loop at that name, and the list is still emptied afterwards.
		if(cupClientNames.size()>0){
			if(idiscovery!=null){
				try {
					for(String name : cupClientNames){
						idiscovery.unregisterCupClient(name);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			cupClientNames.removeAllElements();
		}
		// Runs only once: connection is null afterwards, so a second destroy skips this block and,
		// with idiscovery also null, every remote call above.
		if(connection != null && context!= null){						
			unregisterListeners();
			
			if(cupClientNames.size() >0)
				cupClientNames.removeAllElements();
			context.unbindService(connection);
			// connection becomes null here, which is the flag every guarded method tests.
			connection = null;
			idiscovery = null;
			context = null;
			remoteDeviceListener = null;
			remoteRequestListener = null;
			remoteResponseListener = null;
			serviceReadyListener = null;
		}		
	}	
	
	/**
	 * Empties five of the local lists without any remote call. destroy calls it only after the
	 * remote unregistrations above.
	 */
	private void unregisterListeners(){
		deviceListeners.removeAllElements();
		responseListeners.removeAllElements();
		requestListeners.removeAllElements();
		messageListeners.removeAllElements();
		mobileCtrlListeners.removeAllElements();
	}

	/**
	 * Null listeners are ignored. While bound, the remote message stub is registered only for the
	 * first listener and later listeners are just appended. While unbound the listener is queued,
	 * and onServiceConnected registers the stub.
	 */
	public void registerMessageListener(IMeplus.IMessageListener listener){		
		if(listener == null){
			return;
		}
		if(connection != null && idiscovery!= null){			
			if(this.messageListeners.size()== 0){
				try {
					idiscovery.registerMessageListener(remoteMessageListener);		
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			this.messageListeners.addElement(listener);	
			Log.d(TAG,CLS+"messageListeners count is "+this.messageListeners.size());
		}
		else{
			Log.d(TAG,CLS+"both null in message listener, connection: "+connection+"idiscovery"+idiscovery);
			this.messageListeners.addElement(listener);
		}
	}	
	
	/**
	 * Removes one occurrence. The remote stub is unregistered only when the list becomes empty, so
	 * a listener added twice needs two calls.
	 */
	public void unregisterMessageListener(IMeplus.IMessageListener listener){
		if(listener == null){
			return;
		}
			messageListeners.removeElement(listener);		
			if(this.messageListeners.size() == 0){
				if(idiscovery!= null && connection != null){
					try {
						idiscovery.unregisterMessageListener(remoteMessageListener);		
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}		
			}
	}
	
	//device listener
	public void registerDeviceListener(IMeplus.IDeviceListener listener){
		// Same first-listener rule as for messages: the shared remote device stub is registered
		// once, when the list is empty and the service is bound.
		if(connection != null && idiscovery != null){
			if(deviceListeners.size()== 0){
				try {
					idiscovery.registerDeviceListener(remoteDeviceListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}			
			deviceListeners.addElement(listener);		
		}
		else{
			deviceListeners.addElement(listener);
		}	

	}	
	
	/**
	 * Remote unregistration happens only when the last listener goes. Removing a listener that was
	 * never added still triggers it if the list is already empty.
	 */
	public void unregisterDeviceListener(IMeplus.IDeviceListener listener){		
		deviceListeners.removeElement(listener);		
		if(deviceListeners.size() == 0 ){
			try {
				if(connection != null && idiscovery!=null){
					idiscovery.unregisterDeviceListener(remoteDeviceListener);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}	
	}		
	
	/**
	 * When the stub is already registered and the last status was success, the new listener gets
	 * onNotifyXmppStatus(0) at once, on the caller's thread, so it does not wait for the next
	 * change. The first listener gets no replay, because the stub is only being registered now.
	 */
	public void registerXmppListener(IMeplus.IXmppListener listener){
		if(connection != null && idiscovery != null){
			if(xmppListeners.size() == 0){				
				try {
					idiscovery.registerXmppListener(remoteXmppListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else if(xmppready){
				listener.onNotifyXmppStatus(0);
			}
			xmppListeners.addElement(listener);			
		}	
		else{
			xmppListeners.addElement(listener);
		}
	}	
	
	/**
	 * The remote xmpp stub is dropped only when no local listener remains.
	 */
	public void unregisterXmppListener(IMeplus.IXmppListener listener){
		xmppListeners.removeElement(listener);
		
		if(xmppListeners.size() == 0){
			if(connection != null && idiscovery != null){
				try {
					idiscovery.unregisterXmppListener(remoteXmppListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	
	/**
	 * Returns 0 when bound and the remote call did not throw, -1 otherwise. The name is always
	 * recorded first. Only the first response listener registers remotely; later calls while bound
	 * just add their listener, so remoteCupName keeps the first name. While unbound the listener
	 * is queued and -1 is returned, although onServiceConnected registers it later.
	 */
	public int registerCupClient(String name, IMeplus.IResponseListener listener){
		cupClientNames.addElement(name);
		try{
			if(connection != null && idiscovery != null){
				if(responseListeners.size() == 0){
					idiscovery.registerCupClient(name, remoteResponseListener);	
					remoteCupName = name;
				}
			}
			else{
				responseListeners.addElement(listener);
				return -1;
			}
		} catch (RemoteException e) {
			Log.e(TAG,CLS+"error in registerCupClient upperlistner");
			e.printStackTrace();
			return -1;
		}
		
		responseListeners.addElement(listener);
		return 0;
	}	
	
	public int unregisterCupClient(String name, IMeplus.IResponseListener listener){
		// Each removal takes out only the first matching occurrence.
		cupClientNames.removeElement(name);	
		responseListeners.removeElement(listener);
		
		// The remote client is unregistered only when no response listener remains, using the name
		// that was registered with the service. -1 is returned only if that call throws.
		if(responseListeners.size() == 0 && connection != null && idiscovery != null){
			try {
				idiscovery.unregisterCupClient(remoteCupName != null ? remoteCupName : name);
				remoteCupName = null;
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			}
		}
			
		return 0;
	}	
	

	/**
	 * Succeeds only while bound: the remote registration must return 0 before the listener is
	 * stored, and any other result or a RemoteException gives -1 with nothing stored. All services
	 * share the single remote request stub, which hands each incoming request to every stored
	 * request listener, not only the one for its service.
	 */
	public int registerService(String name, String type, String id, boolean isExport, IMeplus.IRequestListener listener){
		int r = -1;
		if(connection != null && idiscovery != null){						
			try {				
				Log.d(TAG,CLS+"DeviceProxy --- service name: "+ name);
				r = idiscovery.registerService(name, type, id, isExport, remoteRequestListener);
				
				if(r != 0){
					return -1;
				}			
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			}			
			requestListeners.addElement(listener);
			serviceRequestListeners.put(name, listener);
			r = 0;
		}
		return r;		
	}
	
	/**
	 * Returns the service's result, or -1 when unbound or on RemoteException. The local listener
	 * is dropped only when the service reports 0.
	 */
	public int unregisterService(String name){
		int r = -1;
		
		if(connection != null && idiscovery != null){
			try {
				r = idiscovery.unregisterService(name);
				if(r == 0){
					requestListeners.removeElement(serviceRequestListeners.remove(name));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
		return r;
	}
	
	/**
	 * Sends this proxy's appId with the new limit and forwards addOn unchanged. Returns 0 whenever
	 * the call did not throw, and -1 when unbound or on RemoteException.
	 */
	public int changeAppsLimitation(int limit, boolean addOn ){
		if(connection != null && idiscovery != null){
			try {
				idiscovery.changeAppsLimitation(appId, limit, addOn);
				return 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Like the other query methods below, returns null both when unbound and when the remote call
	 * throws, so callers cannot tell the two apart.
	 */
	public String getSelfDeviceId(){
		String id = null;
		if(connection != null && idiscovery != null){
			try {
				id = idiscovery.getSelfDeviceId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}
		
		return id;
	}

	public List<String> GetDeviceIdList(){
		List<String> idlist = null;
		
		if(connection != null && idiscovery != null){
			try {
				idlist = idiscovery.GetDeviceIdList();					
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}
	
		return idlist;
	}
	
	public List<String> GetDeviceAliasList(){
		List<String> aliaslist = null;
		
		if(connection != null && idiscovery != null){
			try {
				aliaslist = idiscovery.GetDeviceAliasList();					
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}
		return aliaslist;
	}
	
	public String GetDeviceIpById(String FullJID){
		String result = null;
		if(connection != null && idiscovery != null){
			try {
				result = idiscovery.GetDeviceIpById(FullJID);			
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}

		return result;
	}
	public String GetDevicePortById(String FullJID){
		String result = null;
		if(connection != null && idiscovery != null){
			try {
				result = idiscovery.GetDevicePortById(FullJID);					
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}

		return result;
	}	
	
	/**
	 * Converts the service's SFDeviceInfo into a MeplusDevice. The result is null when unbound, on
	 * RemoteException, or when the service returns null.
	 */
	public MeplusDevice GetDeviceInfoById(String id){
		MeplusDevice info = null;

		if(connection != null && idiscovery != null){
			SFDeviceInfo sfInfo;
			try {
				sfInfo = idiscovery.GetDeviceInfoById(id);
				if(sfInfo != null){
					info = sfInfo.createMeplusDevice();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * An empty result comes back as null rather than an empty list, so callers must check for null
	 * even on success. Each element is converted separately, keeping the service's order.
	 */
	public List<MeplusDevice> GetDeviceInfoList(){
		List<MeplusDevice> results = null;
		if(connection != null && idiscovery!= null){
			try {
				List<SFDeviceInfo> sfResults = idiscovery.GetDeviceInfoList();
				if(sfResults.isEmpty()){
					results = null;					
				}
				else{
					results = new ArrayList<MeplusDevice>();
					for(int index = 0; index < sfResults.size(); index ++){
						MeplusDevice info = sfResults.get(index).createMeplusDevice();
						results.add(info);
					}					
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return results;		
	}
	
	/**
	 * Same conversion and empty-to-null rule as GetDeviceInfoList, applied to the service's
	 * initial device list.
	 */
	public List<MeplusDevice> GetInitialDeviceInfoList(){
		List<MeplusDevice> results = null;
		if(connection != null && idiscovery!= null){			
			try {
				List<SFDeviceInfo> sfResults = idiscovery.GetInitialDeviceInfoList();
				if(sfResults.isEmpty()){
					results = null;					
				}
				else{
					results = new ArrayList<MeplusDevice>();
					for(int index = 0; index < sfResults.size(); index ++){
						MeplusDevice info = sfResults.get(index).createMeplusDevice();
						results.add(info);
					}					
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return results;		
	}	
	
	public List<String> GetDeviceIdListByService(String serviceName){
		List<String> results = null;
		if(connection != null && idiscovery!= null){
			try {
				results = idiscovery.GetDeviceIdListByService(serviceName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return results;
	}
	
	public List<String> GetDeviceAliasListByService(String serviceName){
		List<String> results = null;
		if(connection != null && idiscovery!= null){
			try {
				results = idiscovery.GetDeviceAliasListByService(serviceName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return results;
	}	

	/**
	 * Targets a specific app through sendMessageEx. The appId parameter, not the field, is sent.
	 * Returns the service's value, or -1 when unbound or on RemoteException.
	 */
	public int sendMessage(String to, String appId, String targetApp, String message, int channel){
		int result = -1;
		
		if(connection != null && idiscovery!= null){
			try {
				result = idiscovery.sendMessageEx(to, appId, targetApp, message, channel);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}	
	
	/**
	 * Form without a target app, sent through the plain sendMessage call with the same -1
	 * fallback.
	 */
	public int sendMessage(String to, String appId, String message, int channel){
		int result = -1;
		
		if(connection != null && idiscovery!= null){
			try {
				result = idiscovery.sendMessage(to, appId, message, channel);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
		
	/**
	 * Sends through broadcastMessage with the given id, falling back to -1 like the send methods.
	 */
	public int broadcastMessageToDevice(String id,String message,int channel){
		int result = -1;		
		if(connection != null && idiscovery!= null){
			try {
				result = idiscovery.broadcastMessage(id, message, channel);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;		
	}
	
	public int broadcastMessageToApp(String appId, String targetApp, String msg, int channel){
		int result = -1;
		if(connection != null && idiscovery!= null){
			try {
				result = idiscovery.broadcastMessageEx(appId, targetApp, msg, channel);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;		
	}
		
	/**
	 * Forwards to the service's request call; -1 when unbound or on RemoteException.
	 */
	public int request(String from, String to, String id, String type, String name, String body){
		int result = -1;
		if(connection != null && idiscovery!= null){
			try {
				result = idiscovery.request(from, to, id, type, name, body);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;		
	}
	
	/**
	 * Calls syncRequest with the given timeout and returns its string. hashcode goes where the
	 * other form passes type. Besides RemoteException, any other exception from the call is caught
	 * and logged, so the method returns null instead of throwing.
	 */
	public String request(String from, String to, String id, String hashcode, String servName, String body, boolean syncFlag, int timeout){
		String result = null;
		if(connection != null && idiscovery!= null){
			try {
				return idiscovery.syncRequest(from, to, id, hashcode, servName, body, timeout);
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch(Exception e){
				Log.e(TAG,CLS+"requesttttttttttttttttttt null pointer exception");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Like the string form of request, catches any exception and returns -1.
	 */
	public int response(String from, String to, String id, String type, String name, String body){
		int result = -1;
		if(connection != null && idiscovery!= null){
			try {
				return idiscovery.response(from, to, id, type, name, body);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch(Exception e){
				Log.e(TAG,CLS+"responseeeeeeeeeeeeeeeeee null pointer exception");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Same catch-all handling as response, returning -1 on any exception.
	 */
	public int push(String from, String to, String id, String type, String name, String body){
		int result = -1;
		if(connection != null && idiscovery!= null){
			try {
				return idiscovery.push(from, to, id, type, name, body);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch(Exception e){
				Log.e(TAG,CLS+"pushhhhhhhhhhhhhhhhhhhhhhh null pointer exception");
				e.printStackTrace();
			}
		}
		return result;		
	}
	
	/**
	 * Returns the service's code, or -1 when unbound or on RemoteException.
	 */
	public int sendWakeupMessage(String appid, String serviceid, String deviceid, String lenovoid, String body){
		int result = -1;
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.sendWakeupMessage(appid, serviceid, deviceid, lenovoid, body);
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
	/**
	 * Online means the service returned a device whose status is ONLINE. Being unbound, a
	 * RemoteException or an unknown id all report false.
	 */
	public boolean isOnline(String devId){
		boolean result = false;
		MeplusDevice info = this.GetDeviceInfoById(devId);
		if(info!=null && info.getDeviceStatus() == MeplusRuntime.MeplusEntityStatus.ONLINE){
			Log.d(TAG,CLS+"...is online...");
			result = true;
		}
		else{
			Log.d(TAG,CLS+"...is offline...");
			result = false;
		}
			
		return result;
	}
	
	/**
	 * Null when the device info cannot be fetched; otherwise the list the device carries.
	 */
	public List<MeplusDevice.MeplusService> getServiceList(String id){
		Log.d(TAG,CLS+"#########getServiceList : "+id);
		MeplusDevice info = this.GetDeviceInfoById(id);
		if(info == null){
			return null;
		}
		return info.getServices();
	}
	
	/**
	 * Makes two remote calls: the self id first, then its info. If the id comes back null, that
	 * null is passed on to GetDeviceInfoById.
	 */
	public List<MeplusDevice.MeplusService> getSelfServiceList(){
		Log.d(TAG,CLS+"#########getSelfServiceList ");
		MeplusDevice info = this.GetDeviceInfoById(this.getSelfDeviceId());
		if(info == null){
			return null;
		}
		return info.getServices();
	}
	
	/**
	 * Returns -1 when unbound or on RemoteException, otherwise the service's result.
	 * enable3GNetDiscover and get3GNetDiscoverStatus follow the same pattern.
	 */
	public int disable3GNetDiscover(){
		int result = -1;
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.disable3GNetDiscover();
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}		
		return result;
	}
	
	public int enable3GNetDiscover(){
		int result = -1;
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.enable3GNetDiscover();
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
	/**
	 * Same first-listener registration of the shared 3G stub as the other listener kinds.
	 */
	public void register3GControlListener(IMeplus.I3GListener listener){
		if(connection != null && idiscovery != null){
			if(mobileCtrlListeners.size() == 0){
				try{
					idiscovery.register3GCtrlListener(remote3GCtrlListener);
				}catch(RemoteException e){
					e.printStackTrace();
				}
			}	
			this.mobileCtrlListeners.addElement(listener);
		}
		else{
			this.mobileCtrlListeners.addElement(listener);
		}
	}
	
	/**
	 * The emptiness check sits inside the bound check here, which has the same effect as in the
	 * message and device versions.
	 */
	public void unregister3GControlListener(IMeplus.I3GListener listener){
		
		this.mobileCtrlListeners.removeElement(listener);
		
		if(connection != null && idiscovery != null){	
			if(mobileCtrlListeners.size() == 0){
				try{
					idiscovery.unregister3GCtrlListener(remote3GCtrlListener);
				}catch(RemoteException e){
					e.printStackTrace();
				}
			}			
		}
	}
	
	public int get3GNetDiscoverStatus(){
		int result = -1;
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.get3GNetDiscoverStatus();
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}		
		return result;
	}
	
	/**
	 * This and the account and authorization calls below each forward one call and return its
	 * string, or null when unbound or on RemoteException.
	 */
	public String getAccessToken(String refreshToken, String userId){
		String result = null;
		
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.getAccessToken(refreshToken, userId);
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}
		
		return result;		
	}
	
	public String getAccount(){
		String result = null;
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.getAccount();
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}	
		
		return result;
	}
	
	/**
	 * Sends this proxy's appId, not a caller value.
	 */
	public String getVerifyCode(){
		String result = null;
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.getVerifyCode(appId);
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
	public String authorizePcAccess(String permitDeviceId, int remember){
		String result = null;
		
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.authorizePcAccess(permitDeviceId, remember);
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
	public String refusePcAccess(String accessDeviceId){
		String result = null;
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.refusePcAccess(accessDeviceId);
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}	

		return result;		
	}
	
	public String queryAuthorizedPc(){
		String result = null;
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.queryAuthorizedPc();
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}		

		return result;
	}
	
	public String cancelAuthorizedPc(String pcDeviceId){
		String result = null;
		
		if(connection != null && idiscovery != null){
			try{
				result = idiscovery.cancelAuthorizedPc(pcDeviceId);
			}catch(RemoteException e){
				e.printStackTrace();
			}
			
		}		

		return result;		
	}
	
	/**
	 * Returns nothing, so an unbound proxy or a RemoteException leaves the caller with no sign of
	 * failure.
	 */
	public void login(String lenovoId, String token){
		if(connection != null && idiscovery != null){
			try{
				idiscovery.login(lenovoId, token);
			}catch(RemoteException e){
				e.printStackTrace();
			}
		}			
	}

	/**
	 * Single remote stub shared by all message listeners. The loop walks a copy of the Vector, so
	 * a listener that unregisters itself inside onReceive cannot disturb the iteration.
	 */
	ISFMessageListener remoteMessageListener = new ISFMessageListener.Stub(){
		
		public void onRecvMessage(String dstDevId, String fromAppId,
				String msg) throws RemoteException {
			Log.d(TAG,CLS+"#########onRecvMessage"+"listener count: "+messageListeners.size());	
			for( Iterator<IMeplus.IMessageListener> iterator = new ArrayList<IMeplus.IMessageListener>(messageListeners).iterator(); iterator.hasNext();){
				IMeplus.IMessageListener listener = iterator.next();
				// The third argument is always the fixed literal string, not data from the sender.
				listener.onReceive(dstDevId, fromAppId, "uselessAppId", msg);
			}
			
		}

		public String getKey() throws RemoteException {

			return appId;
		}
		
	};	
	
	/**
	 * Shared response stub registered through registerCupClient. Every progress and finish event
	 * goes to every response listener, whatever cup name it was added with, and null entries are
	 * skipped.
	 */
	ISFGeneralResponseListener remoteResponseListener = new ISFGeneralResponseListener.Stub(){
		@Override
		public void onProgress(String appId,  TaskInfoSendTo taskInfo, String fileFinished, String fileTotal, String status,
				String fileUrl) throws RemoteException {
			// The appId parameter shadows the field and is not passed on to the listeners.
			Log.d(TAG,CLS+"#########onProgress"+" cup taskID = " + taskInfo.getTaskId()+ " size: "+responseListeners.size());
			for( IMeplus.IResponseListener listener : new ArrayList<IMeplus.IResponseListener>(responseListeners)){
				Log.d(TAG,CLS+"#########SendToListener onProgress"+" cup taskID = " + taskInfo.getTaskId() + " status "+status);
				if(listener!=null){
					Log.d(TAG,CLS+"listener addr: "+ listener.toString());
					listener.onProgress(taskInfo, fileFinished, fileTotal, status, fileUrl);
				}else{
					Log.d(TAG,CLS+"listener is null ");
				}
			}
			
		}

		@Override
		public void onOperateFinished(TaskInfoSendTo taskInfo, String status) throws RemoteException {
			for (IMeplus.IResponseListener listener : new ArrayList<IMeplus.IResponseListener>(responseListeners)) {
				if (listener != null) {
					listener.onOperateFinished(taskInfo, status);
				}
			}
		}
	};
	/**
	 * Not registered in onServiceConnected; it reaches the service only through registerService.
	 */
	ISFGeneralRequestListener remoteRequestListener = new ISFGeneralRequestListener.Stub() {
		@Override
		public void onRequestSendTo(String from, String to,
				String clientName, String body) throws RemoteException {
			Log.d(TAG,CLS+"#########onRequestSendTo"+" "+requestListeners.size());

					for(IMeplus.IRequestListener listener : new ArrayList<IMeplus.IRequestListener>(requestListeners)){
						listener.onRequestSendTo(from, to, clientName, body);
					}
			
		}
	};	
	
	
	/**
	 * Converts each SFDeviceInfo once and hands the same MeplusDevice object to every device
	 * listener, so a change one listener makes is seen by the listeners after it.
	 */
	ISFDeviceListener remoteDeviceListener = new ISFDeviceListener.Stub(){

		@Override
		public void onDeviceOnline(SFDeviceInfo deviceInfo, String pdata) throws RemoteException {
			Log.d(TAG,CLS+"#########onDeviceOnline device = "+ deviceInfo);
			MeplusDevice device = deviceInfo.createMeplusDevice();
			for(IMeplus.IDeviceListener listener : new ArrayList<IMeplus.IDeviceListener>(deviceListeners)){
				listener.onOnline(device, pdata);
			}
		}

		@Override
		public void onDeviceOffline(SFDeviceInfo deviceInfo, String pData) throws RemoteException {
			Log.d(TAG,CLS+"#########onDeviceOffline device = "+ deviceInfo);
			MeplusDevice device = deviceInfo.createMeplusDevice();
			// The status is forced to OFFLINE whatever the service's info says, so listeners can
			// rely on getDeviceStatus.
			device.setDeviceStatus(MeplusRuntime.MeplusEntityStatus.OFFLINE);
			for(IMeplus.IDeviceListener listener : new ArrayList<IMeplus.IDeviceListener>(deviceListeners)){

				listener.onOffline(device, pData);

			}
		}

		@Override
		public void onServiceOn(String fullDeviceId, SFServiceInfo info) throws RemoteException {
			
		}

		@Override
		public void onServiceOff(String fullDeviceId, SFServiceInfo info) throws RemoteException {
			
		}

		@Override
		public void onDeviceSelfUpdate(SFDeviceInfo deviceInfo) throws RemoteException {
			Log.d(TAG,CLS+"onDeviceSelfUpdate device = "+ deviceInfo);

			MeplusDevice device = deviceInfo.createMeplusDevice();
			for(IMeplus.IDeviceListener listener : new ArrayList<IMeplus.IDeviceListener>(deviceListeners)){
				listener.onSelfUpdate(device);
			}
		}

		@Override
		public void onDeviceUpdate(SFDeviceInfo deviceInfo) throws RemoteException {
			Log.d(TAG,CLS+"onDeviceUpdate device = "+ deviceInfo);

			MeplusDevice device = deviceInfo.createMeplusDevice();
			for(IMeplus.IDeviceListener listener : new ArrayList<IMeplus.IDeviceListener>(deviceListeners)){
				listener.onUpdate(device);
			}
		}

		@Override
		public String getKey() throws RemoteException {
			// Uses the stub's toString as its key, unlike the message and 3G stubs, which return
			// appId.
			return this.toString();
		}
		
	};
	
	/**
	 * Shared xmpp stub. Besides fanning out events, it records the ready flag that
	 * registerXmppListener reads for replays.
	 */
	ISFXmppListener remoteXmppListener = new ISFXmppListener.Stub() {
		
		public String getKey() throws RemoteException {
			return this.toString();
		}

		@Override
		public void onLoseNetwork() throws RemoteException {
			Log.d(TAG,CLS+"########on Lose Network ");
			for ( IMeplus.IXmppListener listener : new ArrayList<IMeplus.IXmppListener>(xmppListeners)) {
				listener.onLoseNetwork();
			}
		}

		@Override
		public void onNotifyXmppStat(int errno) 
			throws RemoteException {
			// Set on each status notification to whether errno is 0; registerXmppListener reads
			// it.
			xmppready = (errno == 0);
			
			Log.d(TAG,CLS+"########onXmppNotifyStatus with error "+ errno+", size is "+xmppListeners.size());
			for ( IMeplus.IXmppListener listener : new ArrayList<IMeplus.IXmppListener>(xmppListeners)) {
				listener.onNotifyXmppStatus(errno);
			}			
		}
	};
	
	/**
	 * Shared 3G control stub, keyed by appId like the message stub, and fanned out over a copy of
	 * the list.
	 */
	ISF3GCtrlListener remote3GCtrlListener = new ISF3GCtrlListener.Stub(){

		@Override
		public String getKey() throws RemoteException {
			return appId;
		}

		@Override
		public void onChangeComplete() throws RemoteException {
			for(IMeplus.I3GListener listener : new ArrayList<IMeplus.I3GListener>(mobileCtrlListeners)){
				listener.onChangeComplete();
				}
		}

	};
}
