/*
 * Describes one service a device offers (name, id, type, status and two ports) and moves it
 * through an Android Parcel; SFDeviceInfo writes a list of these after its own fields.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

/** A service that a device offers on the device link. */
public class SFServiceInfo implements Parcelable {
	private String serviceName;
	private String serviceId;
	/**
	 * serviceType ends up as a MeplusService's desc in SFDeviceInfo.createMeplusDevice.
	 */
	private String serviceType;
	private String status;
	private int dataPort;
	private int commandPort;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The ports have setters but no getters, so outside this class they only travel through the
	 * parcel.
	 */
	public void setDataPort(int dataPort) {
		this.dataPort = dataPort;
	}

	public void setCommandPort(int commandPort) {
		this.commandPort = commandPort;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the read order in createFromParcel: four strings, then dataPort,
		// then commandPort; swapping two writes would silently swap values.
		out.writeString(serviceName);
		out.writeString(serviceId);
		out.writeString(serviceType);
		out.writeString(status);
		out.writeInt(dataPort);
		out.writeInt(commandPort);
	}

	public static final Parcelable.Creator<SFServiceInfo> CREATOR = new Parcelable.Creator<SFServiceInfo>() {
		public SFServiceInfo createFromParcel(Parcel in) {
			SFServiceInfo info = new SFServiceInfo();
			info.serviceName = in.readString();
			info.serviceId = in.readString();
			info.serviceType = in.readString();
			info.status = in.readString();
			info.dataPort = in.readInt();
			info.commandPort = in.readInt();
			return info;
		}

		public SFServiceInfo[] newArray(int size) {
			return new SFServiceInfo[size];
		}
	};
}
