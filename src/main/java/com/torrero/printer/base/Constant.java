/*
 * Shared constants: a directory name, a log tag, the "start"/"limit" paging keys with a page size
 * of 20, and the ¥ money sign.
 */
package com.torrero.printer.base;

public class Constant {
	public final static String BASE_DIR = "com_torrero_printer";
	public final static String TAG = "printer";
	public final static String PARAM_START = "start";
	public final static String PARAM_LIMIT = "limit";
	public final static int LIMIT = 20;

	public final static String MONEY_UNIT = "\u00A5";
}
