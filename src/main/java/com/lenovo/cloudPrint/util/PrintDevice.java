/*
 * Defines how to add a print device and check, by name, whether it was already added.
 */
package com.lenovo.cloudPrint.util;

/**
 * 添加和判断是否添加
 */
public interface PrintDevice {

	public abstract boolean checkIsAdd(String devName);
	public abstract void addDevice(PrintBean bean);
}
