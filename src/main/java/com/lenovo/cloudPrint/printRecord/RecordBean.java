/*
 * Holds one print record's printer name, file name and time as plain strings, filled by
 * PrintRecordActivity.splitPrint and read by RecordAdapter.getView.
 */
package com.lenovo.cloudPrint.printRecord;

public class RecordBean {
	
	private String mPrintName;//打印机名
	private String mFileName;//文件名
	private String mTime;//时间
	
	
	public String getmPrintName() {
		return mPrintName;
	}
	public void setmPrintName(String mPrintName) {
		this.mPrintName = mPrintName;
	}
	public String getmFileName() {
		return mFileName;
	}
	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}
	public String getmTime() {
		return mTime;
	}
	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
	
	
}
