/*
 * Shared settings for the printing client: network ports, timeouts, buffer and name size limits,
 * broadcast intent names and OAuth values.
 */
package com.lenovo.cloudPrint.util;

public class Constants {
	public static final int PORT = 6666;
	/**
	 * Matches the fallback port that EthernetServer binds when the requested port fails.
	 */
	public static final int PORT_NEW = 16666;
	/**
	 * Destination UDP port for the LAN announcement sent by EthernetServer.sendLanBroadcast.
	 */
	public static final int BROADCAST_PORT = 6667;

	public final static String KEY_NAME = "printerName";
	public final static String KEY_ID = "_id";

	/**
	 * Totals 45000 ms.
	 */
	public static final int BROADCAST_TIMEOUT = 3000 * 15; // millisecond
	public static final int SEND_FILE_TIMEOUT = 15000; // millisecond

	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	/**
	 * Byte size of the broadcast packet buffer; the real packet length is set to the payload's
	 * length.
	 */
	public static final int MAX_DATA_PACKET_LENGTH = 40;
	public static String BROADCAST_ACRION = "com.lenovo.cloudprint.PRINTER_LISTS";
	public static String ACTION_DATA_NAME = "printer";
	public static final String DEFAULT_IP = "192.168.0.73";
	/**
	 * Three positional placeholders joined by semicolons.
	 */
	public static final String TITLE_TEMPLATE = "{0};{1};{2}";
	public static int FILE_BUFFER_SIZE = 1024 * 10;

	public static int FILE_NAME_MAX_SIZE = 512;
	public static int WEB_NAME_MAX_SIZE = 1024;
	public static final int SEND_WEBPAGE_PORT = 6668;

	public static int LENGTH_OF_LISTEN_QUEUE = 20;// 设置监听队列的长度
	
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; // weibo app key

	
}
