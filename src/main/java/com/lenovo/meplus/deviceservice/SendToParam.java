/*
 * Plain mutable holder that callers fill through setters before passing it to the IMeplus
 * start-send methods; it is not Parcelable and checks none of its values.
 */
package com.lenovo.meplus.deviceservice;

/** What to send where: the source file, the destination device and path, and how long to wait. */
public class SendToParam {
	/**
	 * Every String field starts as null and stays so until its setter is called.
	 */
	private String srcDeviceId;
	private String srcFilePath;
	private String srcFileName;
	private String dstDeviceId;
	private String dstFilePath;
	private String dstFileName;
	private String dstType;
	private String transferType;
	private String url;
	private String fileHash;
	/**
	 * Stored as a long, so sizes over 2 GiB fit; it stays 0 when never set.
	 */
	private long fileSize;
	/**
	 * Starts at 30 unless setTimeOut changes it; setTimeOut takes any int, zero or negative
	 * included.
	 */
	private int timeOut = 30;

	public String getSrcDeviceId() {
		return srcDeviceId;
	}

	public void setSrcDeviceId(String srcDeviceId) {
		this.srcDeviceId = srcDeviceId;
	}

	public String getSrcFilePath() {
		return srcFilePath;
	}

	public void setSrcFilePath(String srcFilePath) {
		this.srcFilePath = srcFilePath;
	}

	public String getSrcFileName() {
		return srcFileName;
	}

	public void setSrcFileName(String srcFileName) {
		this.srcFileName = srcFileName;
	}

	public String getDstDeviceId() {
		return dstDeviceId;
	}

	public void setDstDeviceId(String dstDeviceId) {
		this.dstDeviceId = dstDeviceId;
	}

	public String getDstFilePath() {
		return dstFilePath;
	}

	public void setDstFilePath(String dstFilePath) {
		this.dstFilePath = dstFilePath;
	}

	public String getDstFileName() {
		return dstFileName;
	}

	public void setDstFileName(String dstFileName) {
		this.dstFileName = dstFileName;
	}

	public String getDstType() {
		return dstType;
	}

	public void setDstType(String dstType) {
		this.dstType = dstType;
	}

	public String getTransferType() {
		return transferType;
	}

	public void setTransferType(String transferType) {
		this.transferType = transferType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
