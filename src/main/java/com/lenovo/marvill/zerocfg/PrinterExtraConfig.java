/*
 * Keeps one process-wide table, keyed by IP address string, of each printer's full name and port,
 * with every read and write done under one lock object; each store also logs both maps in full.
 */
package com.lenovo.marvill.zerocfg;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrinterExtraConfig {
	private Object locker = new Object();
	private Map<String, Integer> mPortsSet;
	private Map<String, String> mNamesSet;
	private PrinterExtraConfig() {
		mPortsSet = new HashMap<String, Integer>();
		mNamesSet = new HashMap<String, String>();
		
	}
	/**
	 * Holder class: the JVM creates the instance when getInstance first touches it, and class
	 * initialization runs only once.
	 */
	private static class SingleHolder {
		private static final PrinterExtraConfig mInstance = new PrinterExtraConfig();
	}
	public static PrinterExtraConfig getInstance() {
		return SingleHolder.mInstance;
	}
	/**
	 * Storing the same ipAddr again replaces both its name and its port.
	 */
	public void storePrinterWholeNameAndPort(String ipAddr, String wholeName, int port){
		synchronized(locker) {
			mNamesSet.put(ipAddr, wholeName);
			mPortsSet.put(ipAddr, port);
			DBG_DUMP();
		}
	}
	public String getPrinterWholeName(String ipAddr) {
		synchronized(locker) {
		return mNamesSet.get(ipAddr);
		}
	}
	public int getPrinterPort(String ipAddr) {
		synchronized(locker) {
			// An address never stored gets 9100 rather than a null unboxing.
			Integer objPort =  mPortsSet.get(ipAddr);
			if (objPort == null) {
				// return default port
				return 9100;
			} else {
				return objPort;
			}
		}
		
	}
	private void DBG_DUMP() {
		Set<Map.Entry<String, String>> set = mNamesSet.entrySet();
		for(Map.Entry<String, String> item : set) {
			Log.i("Tao", " dump Names set store  key : " + item.getKey() + " value : " +  item.getValue() );
		}
		Set<Map.Entry<String, Integer>> setPort = mPortsSet.entrySet();
		for(Map.Entry<String, Integer> port : setPort) {
			Log.i("Tao", " dump Port set key : " + port.getKey() + " value : " +  String.valueOf(port.getValue()) );
		}
	}
}
