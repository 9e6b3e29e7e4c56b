package com.lenovo.meplus.deviceservice;

/** The space of the user's box on a device, in bytes. */
public class BoxInfo {
	private long totalSpace;
	private long freeSpace;

	public void setTotalSpace(long totalSpace) {
		this.totalSpace = totalSpace;
	}

	public void setFreeSpace(long freeSpace) {
		this.freeSpace = freeSpace;
	}
}
