/*
 * Holds one discovered printer's details and converts them to and from text: toString writes eight
 * newline-separated fields in a fixed order, and fromString reads them back in that order.
 * Equality compares addresses only. The make-and-model and product getters fall back to the name
 * when unset.
 */
package com.lenovo.marvill.zerocfg;

import android.util.Log;

import java.util.StringTokenizer;

public class PrinterInfo {
	private static final String LOG_TAG = PrinterInfo.class.getSimpleName();
	
	String name;
	String makeNmodel;
	String MakeModel2;
	String pdl;
	String address;
	int port;
	String product;
	long lastUpdated;
	/**
	 * The last parameter becomes the USB make-and-model field, and the timestamp starts at the
	 * current time.
	 */
	public PrinterInfo(String name, String makeNmodel, String pdl, String address, int port, String product, String UsbDsName) {
		this.name = name;
		this.makeNmodel = makeNmodel;
		this.MakeModel2 = UsbDsName;
		this.pdl = pdl;		
		this.address = address;
		this.port = port;
		this.product = product;
		updateTime();
	}
	public String getName() {
		return name;
	}
	public String getMakeAndModel() {
		return makeNmodel == null ? name : makeNmodel;
	}
	public String getUsbMakeAndModel() {
		return MakeModel2 == null ? "" : MakeModel2;
	}
	public String getProduct() {
		return product == null ? name : product;
	}
	public String getPdl() {
		return pdl;
	}
	public String getAddress() {
		return address;
	}
	public int getPort() {
		return port;
	}
	public long getLastUpdate() {
		return lastUpdated;
	}
	public void updateTime() {
		lastUpdated = System.currentTimeMillis();
	}
	/**
	 * If this object's address is null the result is false, even when it is compared with itself.
	 */
	@Override
	public boolean equals( Object another ) {
		boolean rc = false;
		if ( another instanceof PrinterInfo ) {
			PrinterInfo pi = (PrinterInfo)another;
			if ( address != null ) rc = address.equals(pi.getAddress());
		}
		return rc;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(name).append('\n')
		.append(makeNmodel).append('\n')
		.append(pdl).append('\n')
		.append(address).append('\n')
		.append(port).append('\n')
		.append(product).append('\n')
		.append(MakeModel2).append('\n')
		.append(lastUpdated);
		return sb.toString();
	}
	public static PrinterInfo fromString(String data) {
		Log.d(LOG_TAG,"parsing string " + data);
		PrinterInfo pi = null;
		// StringTokenizer skips empty fields, so text with an empty field, such as an empty USB
		// make-and-model, yields seven tokens and null; a non-numeric port throws
		// NumberFormatException.
		StringTokenizer st = new StringTokenizer(data,"\n");
		if ( st.countTokens() == 8 ) {
			String name		= st.nextToken();
			String makeNmodel= st.nextToken();
			String pdl		= st.nextToken();
			String address	= st.nextToken();
			int port		= Integer.parseInt(st.nextToken());
			String prod		= st.nextToken();
			String UsbMM	= st.nextToken();
			pi = new PrinterInfo(name, makeNmodel, pdl, address, port, prod, UsbMM);
			// Restores the saved timestamp over the one the constructor set.
			pi.lastUpdated	= Long.parseLong(st.nextToken());
		}
		return pi;
	}

}
