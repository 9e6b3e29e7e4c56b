package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "launch_service": this device's own description, the user's other devices that the buses
 * found (by device id) and the apps' device listeners, which it tells of devices and services
 * coming and going. Other devices tell it of their services' changes by "service_change" messages.
 */
public class SFLaunchService extends SFBaseService {
	private static final String TAG = "superdevicelink";
	private final LogUtils mLog = LogUtils.getLogUtils();
	private final SFDeviceInfo mSelf = new SFDeviceInfo();
	private final Map<String, SFDeviceInfo> mDevices = new LinkedHashMap<String, SFDeviceInfo>();
	private final List<ISFDeviceListener> mListeners = new ArrayList<ISFDeviceListener>();

	public SFLaunchService() {
		SrvInfo.setServiceName("launch_service");
		SrvInfo.setServiceId("launch_service");
		SrvInfo.setStatus("online");
		SrvInfo.setServiceType("framework_internal");
		m_pIsExport = false;
	}

	public SFDeviceInfo getSelfDevInfo() {
		return mSelf;
	}

	public synchronized void registerDeviceListener(ISFDeviceListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unregisterDeviceListener(ISFDeviceListener listener) {
		mListeners.remove(listener);
	}

	/** The other devices that are online now. */
	public synchronized List<SFDeviceInfo> getDevices() {
		return new ArrayList<SFDeviceInfo>(mDevices.values());
	}

	/** This device or a known other one, null when unknown. */
	public synchronized SFDeviceInfo findDevice(String deviceId) {
		if (deviceId != null && deviceId.equals(mSelf.m_pDeviceId)) {
			return mSelf;
		}
		return mDevices.get(deviceId);
	}

	/**
	 * A device came online (or told its description again) on the given channel bit (1 WAN, 2 LAN,
	 * 4 USB); true when it was not known before.
	 */
	public boolean deviceOnline(SFDeviceInfo info, int channel) {
		List<ISFDeviceListener> listeners;
		boolean known;
		synchronized (this) {
			SFDeviceInfo old = mDevices.get(info.m_pDeviceId);
			known = old != null;
			info.setConnectMethod((known ? old.getConnectMethod() : 0) | channel);
			info.setStatus("online");
			mDevices.put(info.m_pDeviceId, info);
			listeners = new ArrayList<ISFDeviceListener>(mListeners);
		}
		mLog.printAndSave(TAG, "device " + info.m_pDeviceId + (known ? " updated" : " online"));
		for (ISFDeviceListener listener : listeners) {
			try {
				if (known) {
					listener.onDeviceUpdate(info);
				} else {
					listener.onDeviceOnline(info, info.m_pDeviceId);
				}
			} catch (RemoteException e) {
				mLog.printAndSave(TAG, "device listener gone: " + e);
			}
		}
		return !known;
	}

	/** A device went offline: it is forgotten and the listeners are told. */
	public void deviceOffline(String deviceId) {
		SFDeviceInfo info;
		List<ISFDeviceListener> listeners;
		synchronized (this) {
			info = mDevices.remove(deviceId);
			listeners = new ArrayList<ISFDeviceListener>(mListeners);
		}
		if (info == null) {
			return;
		}
		info.setStatus("offline");
		mLog.printAndSave(TAG, "device " + deviceId + " offline");
		for (ISFDeviceListener listener : listeners) {
			try {
				listener.onDeviceOffline(info, deviceId);
			} catch (RemoteException e) {
				mLog.printAndSave(TAG, "device listener gone: " + e);
			}
		}
	}

	/** The network is gone: every other device goes offline. */
	public void clearAllNetworkDevices() {
		for (SFDeviceInfo info : getDevices()) {
			deviceOffline(info.m_pDeviceId);
		}
	}

	/** A new network: the devices of the last one are forgotten without telling anyone. */
	public synchronized void resetAllNetDeviceInfoList() {
		mDevices.clear();
	}

	@Override
	public String getName() {
		return SrvInfo.getServiceName();
	}

	@Override
	public int request(SFReqMsg msg) {
		return 0;
	}

	@Override
	public int onRequest(SFReqMsg msg) {
		return 0;
	}

	@Override
	public int response(SFRespMsg msg) {
		return 0;
	}

	/** {"action":"service_change","service_name":...,"service_status":"online"|"offline",...} from a device (its id, or lenovoId@deviceId). */
	@Override
	public int onRecvMessage(SFChatMsg msg) {
		SFDeviceInfo device = findDevice(msg.m_from == null ? null : msg.m_from.substring(msg.m_from.lastIndexOf('@') + 1));
		if (device == null || msg.m_body == null) {
			return -1;
		}
		try {
			JSONObject jo = new JSONObject(msg.m_body);
			if (!"service_change".equals(jo.optString("action"))) {
				return -1;
			}
			SFServiceInfo service = new SFServiceInfo();
			service.setServiceName(jo.getString("service_name"));
			service.setServiceId(jo.optString("service_id"));
			service.setServiceType(jo.optString("service_type"));
			service.setStatus(jo.optString("service_status"));
			boolean on = "online".equals(service.getStatus());
			List<ISFDeviceListener> listeners;
			synchronized (this) {
				for (int i = device.m_pServiceList.size() - 1; i >= 0; i--) {
					if (service.getServiceName().equals(device.m_pServiceList.get(i).getServiceName())) {
						device.m_pServiceList.remove(i);
					}
				}
				if (on) {
					device.m_pServiceList.add(service);
				}
				listeners = new ArrayList<ISFDeviceListener>(mListeners);
			}
			for (ISFDeviceListener listener : listeners) {
				try {
					if (on) {
						listener.onServiceOn(device.m_pDeviceId, service);
					} else {
						listener.onServiceOff(device.m_pDeviceId, service);
					}
				} catch (RemoteException e) {
					mLog.printAndSave(TAG, "device listener gone: " + e);
				}
			}
			return 0;
		} catch (JSONException e) {
			mLog.printAndSave(TAG, "bad service change from " + msg.m_from + ": " + e);
			return -1;
		}
	}
}
