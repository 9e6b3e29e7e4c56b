/*
 * Saves and reads printing settings in app-private SharedPreferences spread over two files. The
 * main file holds the default device's name, IP, printer and type, plus the chosen file name, its
 * web and show-detail flags, and a found-device flag. The second file holds only a share path.
 * Every setter writes synchronously with commit(). Setting the default device also sends a
 * broadcast after the write, so receivers can reread the new values. Getters fall back to null or
 * false when a key was never stored.
 */
package com.lenovo.cloudPrint.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.cloudPrint.LeDevInfo;

public class PrintConfigUtils {
	private final static String TAG = "PrintConfigUtils";
	
	/**
	 * Device entries, file entries and the found-device flag all live in this one file, so
	 * clearing it removes every one of them together.
	 */
	private final static String CONFILE_FILE = "printCfFile_a";
	private final static String KEY_DEV_IP = "dev_ip";
	private final static String KEY_DEF_PRINTER = "def-printer";
	private final static String KEY_FILE_PATH = "file-path";
	private final static String KEY_DEV_NAME = "dev_name";
	private final static String KEY_WEBSET_TYPE = "webset_url";
	private final static String KEY_DEV_TYPE = "dev-type";
	private final static String KEY_SHOW_DETAIL = "show-detail";
	private final static String KEY_FOUND_DEV = "has-def-dev";
	
	/**
	 * This file holds only KEY_PATH, so removePrintFilePath can clear it without touching the
	 * device or file settings.
	 */
	private final static String CONFILE_FILE_PATH = "printShareFilepath";
	private final static String KEY_PATH = "share-path";
	public static void setDefaultDevice(Context ctx, String dev_name, String ip, String printer, int dev_type) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_DEV_NAME, dev_name);
		editor.putString(KEY_DEV_IP, ip);
		editor.putString(KEY_DEF_PRINTER, printer);
		editor.putInt(KEY_DEV_TYPE, dev_type);
		// commit() finishes the write before the broadcast below is sent, so a receiver that reads
		// the preferences sees the new device.
		editor.commit();
		Intent intent = new Intent();
		intent.setAction("lenovo.printworks.defdev_change");
		ctx.sendBroadcast(intent);
	}
	
	public static void setPrintFileConfig(Context ctx, String fileName, boolean isWeb, boolean show) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_FILE_PATH, fileName);
		editor.putBoolean(KEY_SHOW_DETAIL, show);
		editor.putBoolean(KEY_WEBSET_TYPE, isWeb);
		editor.commit();
	}
	
	public static void setPrintFilePath(Context ctx, String printPath) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE_PATH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_PATH, printPath);
		editor.commit();
	}
	public static LeDevInfo getDefaultDevice(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		String name = pref.getString(KEY_DEV_NAME, null);
		String devIp = pref.getString(KEY_DEV_IP, null);
		// The type falls back to 1 while the name and IP fall back to null, so even after
		// clearDefaultDevice this method still builds and returns a LeDevInfo.
		int devType = pref.getInt(KEY_DEV_TYPE, 1);
		LeDevInfo dev = new LeDevInfo(name, devIp, devType);
		String prn = pref.getString(KEY_DEF_PRINTER, null);
		// The stored printer name goes in as read, which is null when none was saved.
		dev.addPrinter(prn);
		return dev;
	}
	public static void clearDefaultDevice(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		// This wipes every key in the main file, including the file path, its two flags and the
		// found-device flag, not only the device entries.
		pref.edit().clear().commit();
	}
	public static void setFoundDefaultDevice(Context ctx, boolean b) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_FOUND_DEV, b);
		editor.commit();
	}
	public static boolean getFoundDefaultDevice(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_FOUND_DEV, false);
	}
	/**
	 * This returns the file name saved by setPrintFileConfig from the main file; the path saved by
	 * setPrintFilePath is read by getPrintSharePath instead.
	 */
	public static String getPrintFilePath(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		return pref.getString(KEY_FILE_PATH, null);
	}
	public static String getPrintSharePath(Context ctx) {
		// Only this getter checks for a null context; the others call ctx directly and would throw
		// a NullPointerException.
		if (ctx == null) { return null; }
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE_PATH, Context.MODE_PRIVATE);
		return pref.getString(KEY_PATH, null);
	}
	/**
	 * This returns the isWeb flag stored by setPrintFileConfig, or false if it was never set.
	 */
	public static boolean getPathIsWebUrl(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_WEBSET_TYPE, false);
	}
	public static boolean isShowFileDetail(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_SHOW_DETAIL, false);
	}
	
	public static void removePrintFilePath(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(CONFILE_FILE_PATH, Context.MODE_PRIVATE);
		pref.edit().clear().commit();
	}

}
