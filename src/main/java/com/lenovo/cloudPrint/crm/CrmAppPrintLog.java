/*
 * Report log for a print job: identifier "app_print", sent by POST to the base URL plus
 * "/app_print".
 */
package com.lenovo.cloudPrint.crm;

/**
 * 打印Log
 *
 */
public class CrmAppPrintLog extends CrmBaseLog {
	
	private static final long serialVersionUID = -1389354652901604558L;

	public CrmAppPrintLog(){
		super("app_print");
	}
	
	@Override
	protected String getUrlAction() {
		String action = "/" + "app_print";
		return action;
	}

	@Override
	protected HTTP_METHOD getHttpMethod() {
		return HTTP_METHOD.HTTP_POST;
	}

}
