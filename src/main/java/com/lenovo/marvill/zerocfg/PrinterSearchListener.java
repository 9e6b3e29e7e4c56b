/*
 * Receives printer search events: printer found or removed, timeout, and errors.
 */
package com.lenovo.marvill.zerocfg;

public interface PrinterSearchListener {
	public void onTimeout();
	public void onPrinterFound(PrinterInfo pi);
	public void onPrinterRemoved(PrinterInfo pi);
	public void onError(String message);
}
