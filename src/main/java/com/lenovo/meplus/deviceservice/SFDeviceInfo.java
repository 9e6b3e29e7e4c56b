/*
 * Carries one device's identity, address, status and service list as public fields and hands it on
 * in two forms: createMeplusDevice builds the app-side MeplusDevice, and writeToParcel with
 * CREATOR moves it across processes. SFLaunchService fills in the status and the channel bits as
 * the buses report devices.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A device on the device link, as the link service keeps it and hands it to the apps. */
public class SFDeviceInfo implements Parcelable {
	public String m_pLenovoId;
	public String m_pUserUid;
	public String m_pDeviceId;
	public String m_deviceAlias;
	/** "pc", "phone", "pad" or "tv". */
	public String m_pDeviceType;
	public String m_protocolType;
	public String m_ip;
	public String m_port;
	public String m_desc;
	public String m_downloadPath;
	public String m_protocolVersion;
	public String buildVersion;
	/** "online" or "offline". */
	public String m_pStatus;
	public String m_pModel;
	public String m_deviceNetType;
	public List<SFServiceInfo> m_pServiceList = new ArrayList<SFServiceInfo>();
	/** The channels it is reached on: 4 USB, 2 LAN, 1 WAN. */
	private int connectMethod;

	/**
	 * A bit set, not one channel: a device seen on USB and LAN holds 4 | 2 = 6; setConnectMethod
	 * replaces the whole value.
	 */
	public int getConnectMethod() {
		return connectMethod;
	}

	public void setConnectMethod(int connectMethod) {
		this.connectMethod = connectMethod;
	}

	public void setStatus(String status) {
		m_pStatus = status;
	}

	/** The app-side view of this device. */
	public MeplusDevice createMeplusDevice() {
		MeplusDevice device = new MeplusDevice();
		device.setDeviceId(m_pDeviceId);
		device.setDeviceName(m_deviceAlias);
		device.setDeviceModel(m_pModel);
		device.setLenovoId(m_pLenovoId);
		device.setVersion(buildVersion);
		device.setDownloadPath(m_downloadPath);
		device.setConnectedChannel(connectMethod);
		// Only the text "online", in any case, gives ONLINE; null or any other status gives
		// OFFLINE.
		device.setDeviceStatus("online".equalsIgnoreCase(m_pStatus) ? MeplusRuntime.MeplusEntityStatus.ONLINE
				: MeplusRuntime.MeplusEntityStatus.OFFLINE);
		MeplusDevice.MeplusDeviceType type = MeplusDevice.MeplusDeviceType.UNKNOWN;
		// Matches the enum names ignoring case, so a lower-case type still finds its constant; an
		// unmatched or null type stays UNKNOWN.
		for (MeplusDevice.MeplusDeviceType t : MeplusDevice.MeplusDeviceType.values()) {
			if (t.name().equalsIgnoreCase(m_pDeviceType)) {
				type = t;
			}
		}
		device.setDeviceType(type);
		for (SFServiceInfo info : m_pServiceList) {
			// MeplusService is an inner class, so each one is made through this device instance;
			// serviceType lands in desc, and the ports are not carried over.
			MeplusDevice.MeplusService service = device.new MeplusService();
			service.setName(info.getServiceName());
			service.setId(info.getServiceId());
			service.setStatus(info.getStatus());
			service.setDesc(info.getServiceType());
			device.addService(service);
		}
		return device;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the wire format: createFromParcel reads s[0] to s[14] in the same order,
		// then the int, then the list, so a new field must go in both places at the same position.
		out.writeStringArray(new String[] { m_pLenovoId, m_pUserUid, m_pDeviceId, m_deviceAlias, m_pDeviceType,
				m_protocolType, m_ip, m_port, m_desc, m_downloadPath, m_protocolVersion, buildVersion, m_pStatus,
				m_pModel, m_deviceNetType });
		out.writeInt(connectMethod);
		out.writeTypedList(m_pServiceList);
	}

	public static final Parcelable.Creator<SFDeviceInfo> CREATOR = new Parcelable.Creator<SFDeviceInfo>() {
		public SFDeviceInfo createFromParcel(Parcel in) {
			SFDeviceInfo info = new SFDeviceInfo();
			String[] s = in.createStringArray();
			info.m_pLenovoId = s[0];
			info.m_pUserUid = s[1];
			info.m_pDeviceId = s[2];
			info.m_deviceAlias = s[3];
			info.m_pDeviceType = s[4];
			info.m_protocolType = s[5];
			info.m_ip = s[6];
			info.m_port = s[7];
			info.m_desc = s[8];
			info.m_downloadPath = s[9];
			info.m_protocolVersion = s[10];
			info.buildVersion = s[11];
			info.m_pStatus = s[12];
			info.m_pModel = s[13];
			info.m_deviceNetType = s[14];
			info.connectMethod = in.readInt();
			// The list read back replaces the one made by the field initializer.
			info.m_pServiceList = in.createTypedArrayList(SFServiceInfo.CREATOR);
			return info;
		}

		public SFDeviceInfo[] newArray(int size) {
			return new SFDeviceInfo[size];
		}
	};
}
