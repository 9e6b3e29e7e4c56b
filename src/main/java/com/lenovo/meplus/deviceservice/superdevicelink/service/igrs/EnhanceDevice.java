package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

/** A device as the link's buses know it. */
public class EnhanceDevice {
	private final SFDeviceInfo mInfo;

	public EnhanceDevice(SFDeviceInfo info) {
		mInfo = info;
	}

	public SFDeviceInfo getDeviceInfo() {
		return mInfo;
	}
}
