/*
 * Report log for an app launch: identifier "app_open", sent by POST to the base URL plus
 * "/app_open".
 */
package com.lenovo.cloudPrint.crm;

/**
 * 启动app Log
 *
 */
public class CrmAppOpenLog extends CrmBaseLog {
	
	private static final long serialVersionUID = 1990073492093837202L;

	public CrmAppOpenLog() {
		super("app_open"); 
	}

	@Override
	protected String getUrlAction() {
		String action = "/" + "app_open";
		return action;
	}

	@Override
	protected HTTP_METHOD getHttpMethod() {
		return HTTP_METHOD.HTTP_POST;
	}
}
