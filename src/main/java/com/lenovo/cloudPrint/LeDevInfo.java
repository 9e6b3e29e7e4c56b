/*
 * Holds one discovered machine (name, IP address, type, printer names and an optional default
 * printer) and can travel between components as a Parcelable. The default printer uses the
 * sentinel "d.null" to mean none, which getDefaultPrinter turns into null.
 */
package com.lenovo.cloudPrint;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LeDevInfo implements Parcelable {
    public static final int TYPE_LAN_DEVICE = 1;
    public static final int TYPE_WAN_DEVICE = 2;
    public static final int TYPE_EG_DEVICE = 4;
    /**
     * Sentinel meaning no default printer; isDefaultPrinter treats it and null alike.
     */
    public static final String STRING_DEFAULT_VALUE = "d.null";
    
    private String mDeviceName;
    private String mDeviceIp;
    private String mDefPrinter;
    private int mDeviceType;
    private List<String> mPrinterList;
    public LeDevInfo(String devName,String strIp,int iType){
    	mPrinterList = new ArrayList<String>();
    	mDeviceIp = strIp;
    	mDeviceName = devName;
    	mDeviceType = iType;
    	mDefPrinter = STRING_DEFAULT_VALUE;
    }
    
    /**
     * Reads fields in the exact order writeToParcel writes them; changing one without the other
     * corrupts unparcelling.
     */
    public LeDevInfo(Parcel in) {
    	mDeviceName = in.readString();
        mDeviceIp = in.readString();
        mDefPrinter = in.readString();
        mDeviceType = in.readInt();
        // The list holds strings, which any class loader can resolve, so the system loader is
        // enough here.
        mPrinterList = in.readArrayList(ClassLoader.getSystemClassLoader());
    }
    
    public String getDeviceName(){
    	return mDeviceName;
    }
    
    public String getDeviceIp(){
    	return mDeviceIp;
    }

    public int getDeviceType(){
    	return mDeviceType;
    }
    
    public void setDefaultPrinter(String strDef) {
        mDefPrinter = strDef;
    }
    
    public String getDefaultPrinter() {
        return isDefaultPrinter() ? mDefPrinter : null;
    }

    public boolean isDefaultPrinter(){
        return (mDefPrinter != null) && !mDefPrinter.equals(STRING_DEFAULT_VALUE);
    }
    
    public void addPrinter(String printer){
    	// Skips null and duplicate names, unlike setPrinterList, which stores the given list as is
    	// without checks.
    	if(printer != null && !mPrinterList.contains(printer)){
    		mPrinterList.add(printer);
    	}
    }
    
    public List<String> getPrinterList(){
    	return mPrinterList;
    }
    
    public void setPrinterList(List<String> list){
		mPrinterList = list;
	}
    
    /**
     * A device counts as valid only with a non-empty name, a non-empty IP and at least one
     * printer.
     */
    public boolean isDeviceValid() {
    	return (!TextUtils.isEmpty(mDeviceName) && !TextUtils.isEmpty(mDeviceIp) && mPrinterList.size() > 0);
    }

    public String toString(){
    	// Any type other than TYPE_LAN_DEVICE, TYPE_EG_DEVICE included, prints as "wan device".
    	return "DevName : " + mDeviceName + " DevIP : " + mDeviceIp + "DevType : " + ((mDeviceType == TYPE_LAN_DEVICE) ? "lan device" : "wan device");
    }
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceIp);
        dest.writeString(mDefPrinter);
        dest.writeInt(mDeviceType);
        dest.writeList(mPrinterList);
    }

    public static final Parcelable.Creator<LeDevInfo> CREATOR
            = new Parcelable.Creator<LeDevInfo>() {
        public LeDevInfo createFromParcel(Parcel in) {
            return new LeDevInfo(in);
        }

        public LeDevInfo[] newArray(int size) {
            return new LeDevInfo[size];
        }
    };
}
