/*
 * Holds the data for one device, filled through setters and read through getters, and has two
 * inner classes: one for the device's services and one for which connection channels are up.
 * Callers can only read the channel flags through getConnectedChannel. They are changed by
 * setConnectedChannel, which decodes a bit mask into the three flags.
 */
package com.lenovo.meplus.deviceservice;

import java.util.ArrayList;
import java.util.List;

public class MeplusDevice{

	private String deviceId;
	private MeplusDeviceType deviceType; // PC, Mobile, pad, tv
	private String deviceName;
	private String deviceModel;
	private MeplusRuntime.MeplusEntityStatus deviceStatus; // online, busy, leave
	/**
	 * Created with the device and never replaced; all three flags start false until
	 * setConnectedChannel runs.
	 */
	private MeplusDeviceConnectedChannel channel = new MeplusDeviceConnectedChannel();
	private String lenovoId;
	private String version;
	private String[] macs;
	private String downloadPath;
	/**
	 * Starts empty; addService appends without checking for duplicates, and getServices returns
	 * this same list, so changes made through it affect the device.
	 */
	private List<MeplusService> services = new ArrayList<MeplusService>();
	/**
	 * Each type carries a fixed number, readable through the package-private value(); the numbers
	 * jump from 3 to 9 for UNKNOWN.
	 */
	public enum MeplusDeviceType {
		PC(0), PHONE(1), PAD(2), TV(3), UNKNOWN(9);;
		private int value;

		private MeplusDeviceType(int value) {
			this.value = value;
		}

		int value() {
			return this.value;
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public MeplusDeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(MeplusDeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public MeplusRuntime.MeplusEntityStatus getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(MeplusRuntime.MeplusEntityStatus deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public MeplusDeviceConnectedChannel getConnectedChannel() {
		return channel;
	}

	// External user should only read the connected channel
	// cable, lan, internet
	public void setConnectedChannel(int connectedType) {
		// 7: cable+lan+internet
		if((connectedType & 0x4) != 0) {
			// Each of the three low bits sets or clears one flag, 4 for cable, 2 for lan and 1 for
			// wan, and higher bits are ignored; 6 sets cable and lan and clears wan, and 0 clears
			// all three.
			channel.setCable(true);
		}else {
			channel.setCable(false);
		}

		if((connectedType & 0x2) != 0) {
			channel.setLan(true);
		}else {
			channel.setLan(false);
		}

		if((connectedType & 0x1) != 0) {
			channel.setWan(true);
		}else {
			channel.setWan(false);
		}
    }

	/**
	 * Its setters are private, but the enclosing MeplusDevice can still call them, which is how
	 * setConnectedChannel writes the flags.
	 */
	public class MeplusDeviceConnectedChannel {
		private static final int CHANNEL_USB = 0;
		private static final int CHANNEL_INTRANET = 1;
		private static final int CHANNEL_INTERNET = 2;
		/**
		 * Indexed by the three CHANNEL_ constants: 0 for cable, 1 for lan, 2 for wan.
		 */
		private boolean[] connectedChannel = new boolean[3];

		public boolean cableAlive() {
			return connectedChannel[CHANNEL_USB];
		}

		public boolean lanAlive() {
			return connectedChannel[CHANNEL_INTRANET];
		}

		public boolean wanAlive() {
			return connectedChannel[CHANNEL_INTERNET];
		}

		private void setCable(boolean bStatus) {
			connectedChannel[CHANNEL_USB] = bStatus;
		}

		private void setLan(boolean bStatus) {
			connectedChannel[CHANNEL_INTRANET] = bStatus;
		}

		private void setWan(boolean bStatus) {
			connectedChannel[CHANNEL_INTERNET] = bStatus;
		}
	}

	public String getLenovoId() {
		return lenovoId;
	}

	public void setLenovoId(String lenovoId) {
		this.lenovoId = lenovoId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// Only the id and name are included.
		return "deviceid:" + deviceId + ",devicename:" + deviceName;
	}

	public String[] getMacs() {
		return macs;
	}

	public void setMacs(String[] macs) {
		this.macs = macs;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String m_downloadPath) {
		this.downloadPath = m_downloadPath;
	}

	public void addService(MeplusService service) {
		services.add(service);
	}

	public List<MeplusService> getServices() {
		return services;
	}

	/**
	 * Non-static inner class, so an instance can only be made from an existing device, as in
	 * device.new MeplusService().
	 */
	public class MeplusService {
		private String name;
		private String id;
		private String status;
		private String description;

		public void setName(String name) {
			this.name = name;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setDesc(String description) {
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public String getStatus() {
			return status;
		}

		public String getDesc() {
			return description;
		}
	}
}
