/*
 * Exposes the normal channel name as the public channel flag constant.
 */
package com.lenovo.cloudPrint.crm;

/**
 * 
 * 渠道下载包常量
 * 
 */
public class ChannelDownLoadFlag {
	
	private final static String NORMAL = "Normal";
	
	private final static String JD = "JingDong";

	public final static String CHANNEL_FLAG = NORMAL;
}
