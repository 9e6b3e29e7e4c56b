package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * The remote listeners that apps registered with the service, one per key (the key each listener
 * reports): a listener registered again under a known key is refused, and removing gives back the
 * stored object, which is the one the service registered.
 */
public class RObjectStore {
	private final Map<String, ISFDeviceListener> mDeviceListeners = new HashMap<String, ISFDeviceListener>();
	private final Map<String, ISFXmppListener> mXmppListeners = new HashMap<String, ISFXmppListener>();
	private final Map<String, ISF3GCtrlListener> m3GCtrlListeners = new HashMap<String, ISF3GCtrlListener>();

	public synchronized boolean saveDeviceListener(ISFDeviceListener listener) throws RemoteException {
		return save(mDeviceListeners, listener.getKey(), listener);
	}

	public synchronized ISFDeviceListener removeDeviceListener(ISFDeviceListener listener) throws RemoteException {
		return mDeviceListeners.remove(listener.getKey());
	}

	public synchronized boolean saveXMPPListener(ISFXmppListener listener) throws RemoteException {
		return save(mXmppListeners, listener.getKey(), listener);
	}

	public synchronized ISFXmppListener removeXMPPListener(ISFXmppListener listener) throws RemoteException {
		return mXmppListeners.remove(listener.getKey());
	}

	public synchronized boolean save3GCtrlListener(ISF3GCtrlListener listener) throws RemoteException {
		return save(m3GCtrlListeners, listener.getKey(), listener);
	}

	public synchronized ISF3GCtrlListener remove3GCtrlListener(ISF3GCtrlListener listener) throws RemoteException {
		return m3GCtrlListeners.remove(listener.getKey());
	}

	public synchronized void clear() {
		mDeviceListeners.clear();
		mXmppListeners.clear();
		m3GCtrlListeners.clear();
	}

	private static <T> boolean save(Map<String, T> store, String key, T listener) {
		if (key == null || store.containsKey(key)) {
			return false;
		}
		store.put(key, listener);
		return true;
	}
}
