/*
 * Checked exception whose getMessage returns the message given to the constructor.
 */
package com.lenovo.cloudPrint.util;

public class NetException extends Exception {
    private String msg;
    public NetException(String msg) {
    	this.msg = msg;
    }
    
    public String getMessage() {
    	return msg;
    }
}
