/*
 * The server's verdict on a request: a success flag and its message, both final and set only by
 * the constructor.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm请求结果bean
 *
 */
public class CrmRequestResultDataBean extends BaseDataBean {

	public CrmRequestResultDataBean(boolean success, String message) {
		this.Success = success;
		this.Message = message;
	}

	public boolean getSuccess() {
		return Success;
	}

	public String getMessage() {
		return Message;
	}

	public String toString() {
		return "Success:" + Success + ", " + "Message:" + Message;
	}

	private final boolean Success;
	private final String Message;
}
