/*
 * Pairs a transfer's numeric id with its device id and carries both across processes as a Parcel.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

/** A file transfer that the device link started: its id (0 or less: not started) and device. */
public class TaskInfoSendTo implements Parcelable {
	/**
	 * Stays 0 until setTaskId or the parcel sets it.
	 */
	private long taskId;
	private String deviceId;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// createFromParcel reads the long and then the string in this same order; changing one
		// side alone breaks the other.
		out.writeLong(taskId);
		out.writeString(deviceId);
	}

	public static final Parcelable.Creator<TaskInfoSendTo> CREATOR = new Parcelable.Creator<TaskInfoSendTo>() {
		public TaskInfoSendTo createFromParcel(Parcel in) {
			TaskInfoSendTo info = new TaskInfoSendTo();
			info.taskId = in.readLong();
			info.deviceId = in.readString();
			return info;
		}

		public TaskInfoSendTo[] newArray(int size) {
			return new TaskInfoSendTo[size];
		}
	};
}
