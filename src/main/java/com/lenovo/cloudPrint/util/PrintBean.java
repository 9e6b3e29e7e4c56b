/*
 * Holds a printer's IP address, emulator number and model so the three values can be passed
 * between Android components inside a Parcel.
 */
package com.lenovo.cloudPrint.util;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintBean implements Parcelable {
	private String printIp;
	private int printEmulator;
	private String printModel;
	
	public PrintBean() {
		super();
	}
	public String getPrintIp() {
		return printIp;
	}
	public void setPrintIp(String printIp) {
		this.printIp = printIp;
	}
	public int getPrintEmulator() {
		return printEmulator;
	}
	public void setPrintEmulator(int printEmulator) {
		this.printEmulator = printEmulator;
	}
	public String getPrintModel() {
		return printModel;
	}
	public void setPrintModel(String pirntModel) {
		this.printModel = pirntModel;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The fields go out in the order IP, emulator, model, and the Parcel constructor reads them
	 * back in that same order, so both must change together or the values land in the wrong
	 * fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(printIp);
		dest.writeInt(printEmulator);
		dest.writeString(printModel);
	}
	/**
	 * Android uses this creator to rebuild beans from a Parcel and to size arrays of them.
	 */
	public static final Parcelable.Creator<PrintBean> CREATOR = new Parcelable.Creator<PrintBean>() { 
		public PrintBean createFromParcel(Parcel source) { 
			return new PrintBean(source); 
		} 
		public PrintBean[] newArray(int size) { 
			return new PrintBean[size]; 
		} 
	}; 
	public PrintBean(Parcel in) { 
		printIp = in.readString();
		printEmulator = in.readInt();
		printModel = in.readString();
	} 

}
