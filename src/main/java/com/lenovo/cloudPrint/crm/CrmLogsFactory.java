/*
 * Maps a CrmLogType to a new log: AppOpen gives CrmAppOpenLog, and AppPrint gives CrmAppPrintLog.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm日志Factory类, 用于创建各种Crm日志
 *
 */
public class CrmLogsFactory {
	/**
	 * 创建Crm日志按照类型
	 * 
	 * @param logType
	 *            创建Log的类型
	 * @return
	 */
	public static CrmBaseLog CreateCrmLogByType(CrmLogType logType) {
		CrmBaseLog crmLog = null;
		// A null logType makes this switch throw NullPointerException.
		switch (logType) {
		case LogType_AppOpen:
			crmLog = new CrmAppOpenLog();
			break;
		case LogType_AppPrint:
			crmLog = new CrmAppPrintLog();
			break;
		}
		return crmLog;
	}
	
	/**
	 * Crm日志类型
	 * 
	 */
	public enum CrmLogType {
		LogType_AppOpen,	//启动app
		LogType_AppPrint	//app打印Log
	}
}
