package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

public class MeplusRuntime {
	private static final String TAG = "MeplusRuntime";
	private static final int WAN_MASK = 1;
	private static final int LAN_MASK = 2;
	private static final int CABLE_MASK = 4;

	private static MeplusRuntime instance = null;
	private int meplusConnectLimitation = 0;

	private Vector<IMeplusServiceReadyListener> listeners =
			new Vector<IMeplusServiceReadyListener>();

	private IMeplusServiceReadyListener mServiceReadyListener = new IMeplusServiceReadyListener() {
		@Override
		public void onDeviceDiscoveryServiceReady() {
			Log.d( TAG, "onDeviceDiscoveryServiceReady");
			// Iterates over a snapshot, so listeners may be added or removed while a
			// callback runs.
			for(IMeplusServiceReadyListener l : listeners.toArray(new IMeplusServiceReadyListener[0])) {
				l.onDeviceDiscoveryServiceReady();
			}
		}

		@Override
		public void onSecurityServiceReady() {
			Log.d( TAG, "onSecurityServiceReady");
			for(IMeplusServiceReadyListener l : listeners.toArray(new IMeplusServiceReadyListener[0])) {
				l.onSecurityServiceReady();
			}
		}

		@Override
		public void onWebServerServiceReady() {
			Log.d( TAG, "onWebServerServiceReady" + ", size = " + listeners.size() );
			for(IMeplusServiceReadyListener l : listeners.toArray(new IMeplusServiceReadyListener[0])) {
				Log.d( TAG, "caller " + l.toString() );
				l.onWebServerServiceReady();
			}
		}

		@Override
		public void onSyncServiceReady() {
			Log.d( TAG, "onSyncServiceReady");
			for(IMeplusServiceReadyListener l : listeners.toArray(new IMeplusServiceReadyListener[0])) {
				l.onSyncServiceReady();
			}
		}
	};

	public enum MeplusEntityStatus {
		OFFLINE /*offline: header platform constantly shows client's online status as false*/,
		ONLINE /*online: header platform constantly shows client's online status as true, and device is available*/,
		BUSY /*busy: device is busy executing some task, no response for the request*/,
		LEAVE /*leave: device has left, it still maintains the connection, however, no response for the request*/,
	};

	public interface IMeplusServiceReadyListener {
		void onDeviceDiscoveryServiceReady();
		void onSecurityServiceReady();
		void onSyncServiceReady();
		void onWebServerServiceReady();
	}

	private MeplusRuntime() {
	}

	/**
	 * Created lazily; synchronized so concurrent first calls share one instance.
	 */
	public synchronized static MeplusRuntime getInstance() {
		if (instance == null) {
			instance = new MeplusRuntime();
		}
		return instance;
	}

	public IMeplus registerApp(Context ctx, String pAppId, String pAppSignStr, String pAppName) {
		// The current limitation is copied into the new application, so later setAppLimitation
		// calls do not reach apps already registered. Each call creates a new MeplusApplication.
		return new MeplusApplication(ctx, pAppId, pAppSignStr, pAppName, meplusConnectLimitation,
				mServiceReadyListener);
	}

	public void registerServiceListener(IMeplusServiceReadyListener listener) {
		// Duplicates are kept and each copy is called; removeElement drops only the first match.
		listeners.addElement(listener);
	}

	public void unregisterServiceListener(IMeplusServiceReadyListener listener){
		listeners.removeElement(listener);
	}

	// Each inactive channel sets its bit in the connect limitation mask
	public void setAppLimitation(boolean lanActiveFlag, boolean wanActiveFlag,
			boolean cableActiveFlag) {
		// The mask is rebuilt on each call. For example, (false, true, true) gives 2,
		// and a later (true, false, true) makes it 1.
		meplusConnectLimitation = 0;
		if (!lanActiveFlag) {
			meplusConnectLimitation |= LAN_MASK;
		}

		if (!wanActiveFlag) {
			meplusConnectLimitation |= WAN_MASK;
		}

		if (!cableActiveFlag) {
			meplusConnectLimitation |= CABLE_MASK;
		}
	}
}
