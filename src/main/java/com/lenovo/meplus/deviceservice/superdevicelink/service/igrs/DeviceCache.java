package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

/** The buses' view of this device (its id and address), shared by all of them. */
public class DeviceCache {
	private static final DeviceCache sInstance = new DeviceCache();
	private final EnhanceDevice mSelf = new EnhanceDevice(new SFDeviceInfo());

	public static DeviceCache getInstance() {
		return sInstance;
	}

	public EnhanceDevice myself() {
		return mSelf;
	}
}
