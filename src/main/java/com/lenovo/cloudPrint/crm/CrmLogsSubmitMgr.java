/*
 * Keeps a persistent queue of pending CRM logs in a lazily created singleton. The in-memory list
 * is loaded from SharedPreferences on first use, and each add or remove rewrites the whole list
 * there as a Base64 string of its Java serialization. The static addAppOpen and addAppPrint build
 * a log from app, account and device data and enqueue it. PeekCrmLog and RemoveCrmLog let a caller
 * read the oldest entry and later drop it. Queue access in the instance methods shown holds the
 * singleton's monitor.
 */
package com.lenovo.cloudPrint.crm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lenovo.cloudPrint.PrintApp;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lsf.account.PsAuthenServiceL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Crm日志上报管理器
 *
 */
public class CrmLogsSubmitMgr {

	/**
	 * Crm上报日志文件信息
	 * 
	 */
	private static final String SPFILE_PATH = "CrmLogsStorage";		//持久化Log里文件名

	/**
	 * The single SharedPreferences key that holds the entire serialized queue.
	 */
	private static final String CRM_LOG_STORE_KEY = "CSKey";		//Log存储key
	
	private CrmLogsSubmitMgr() {
		// do empty constructor
	}

	/**
	 * The holder class is initialised on the first call, so the instance is created lazily, and
	 * class initialisation makes that creation thread-safe.
	 */
	public static CrmLogsSubmitMgr getInstance() {
		return CrmLogsSubmitMgrInst.instance;
	}

	/**
	 * 返回队列里第一条记录
	 * 
	 * @return
	 */
	public CrmBaseLog PeekCrmLog() {
		// Reads without removing and returns null when the queue is empty. Repeated calls return
		// the same head until RemoveCrmLog drops it.
		CrmBaseLog logTmp = null;
		synchronized (this) {
			if (LogQueue == null) {
				LogQueue = getLogsFromFile();
			}
			if (LogQueue.size() > 0) {
				logTmp = LogQueue.get(0);
			}
		}
		return logTmp;
	}

	/**
	 * 移除队列里用户指定的Log记录
	 * 
	 * @param logItem
	 * @return
	 */
	public boolean RemoveCrmLog(CrmBaseLog logItem) {
		boolean result = false;
		synchronized (this) {
			if (LogQueue == null) {
				LogQueue = getLogsFromFile();
			}
			// CrmBaseLog does not override equals, so removal matches by identity, and the object
			// obtained from PeekCrmLog must be passed back. The result reflects only the save, so
			// it can be true even when nothing was removed.
			LogQueue.remove(logItem);
			result = saveCrmLogsToFile(LogQueue);
		}
		return result;
	}

	/**
	 * 添加单条Crm日志记录
	 * 
	 */
	private void addCrmLog(CrmBaseLog crmLog) {
		synchronized (this) {
			if (LogQueue == null) {
				LogQueue = getLogsFromFile();
			}
			LogQueue.add(crmLog);
			// The save result is ignored. If the write fails, the entry exists only in memory
			// until a later save succeeds.
			saveCrmLogsToFile(LogQueue);
		}
	}

	/**
	 * 保存当前所有Crm log.
	 * 
	 */
	private boolean saveCrmLogsToFile(List<CrmBaseLog> logItems) {
		if(logItems == null)
			return false;
		
		CrmBaseLog.CrmGlobalLog.I("Save logs to file : " + logItems.toString());
		String objectBase64 = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(logItems);
			// Flag 0 is Base64.DEFAULT, the same flag used to decode in getLogsFromFile.
			objectBase64 = new String(Base64.encode(baos.toByteArray(), 0));
		} catch (Exception e) {
			CrmBaseLog.CrmGlobalLog.E("Save Crm Logs list failed ! ErrMsg : " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		if (baos != null) {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (oos != null) {
			try {
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return writeLogsToFile(objectBase64);
	}

	/**
	 * 保存写入Crm Log到文件
	 * 
	 */
	public boolean writeLogsToFile(String strSave) {
		boolean bTemp = false;

		// 创建
		SharedPreferences sp = PrintApp.getInstance().getSharedPreferences(SPFILE_PATH, Context.MODE_PRIVATE);
		if (sp != null) {
			// 写入
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(CRM_LOG_STORE_KEY, strSave);
				// commit writes synchronously and reports success, and that result becomes the
				// caller's return value.
				bTemp = editor.commit();
			}
		}

		return bTemp;
	}

	/**
	 * 从文件中读取Crm Logs
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List<CrmBaseLog> getLogsFromFile() {
		List<CrmBaseLog> logsLists = null;

		SharedPreferences sp = PrintApp.getInstance().getSharedPreferences(SPFILE_PATH, Context.MODE_PRIVATE);
		if (sp != null) {
			// A missing or empty entry means there is nothing stored, so a fresh empty list is
			// returned without deserializing.
			String objectBase64 = sp.getString(CRM_LOG_STORE_KEY, "");
			if (TextUtils.isEmpty(objectBase64)) {
				return new ArrayList<CrmBaseLog>();
			}

			byte[] base64Bytes = Base64.decode(objectBase64, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = null;

			try {
				ois = new ObjectInputStream(bais);
				Object obj = ois.readObject();
				// If reading fails or the stored object is not a List, logsLists stays null and
				// becomes an empty list below. Unreadable storage therefore yields an empty queue
				// until the next save overwrites it.
				if(obj instanceof List)
					logsLists = (List<CrmBaseLog>) obj;
				CrmBaseLog.CrmGlobalLog.I("Read Logs from file : " + logsLists.toString());
			} catch (Exception e) {
				CrmBaseLog.CrmGlobalLog.E("read Crm Logs list failed ! ErrMsg : " + e.getMessage());
				e.printStackTrace();
			}

			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (bais != null) {
				try {
					bais.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// 当存储为空时，创建存储
		if (logsLists == null) {
			logsLists = new ArrayList<CrmBaseLog>();
		}

		return logsLists;
	}

	// ----------------Java 单例模式---------------------------
	private static class CrmLogsSubmitMgrInst {
		static CrmLogsSubmitMgr instance = new CrmLogsSubmitMgr();
	}

	/**
	 * Null until first access. It is then loaded once and kept as the shared in-memory copy under
	 * this object's lock.
	 */
	private List<CrmBaseLog> LogQueue;

	/**
	 * Mobile, LenovoId, inviter and appFrom are added only when non-empty. version is always
	 * offered, but addProperty drops it when empty. The log is queued right away.
	 */
	public static void addAppOpen(){
		Context context = PrintApp.getInstance().getApplicationContext();
		CrmBaseLog openLog = CrmLogsFactory.CreateCrmLogByType(CrmLogsFactory.CrmLogType.LogType_AppOpen);
		String mobile = Utils.getPrintPhone(context);
		String version = MachineInformation.getCurrentVersion(context);
		String lenovoId = PsAuthenServiceL.getUserName(context);
		
		if(!TextUtils.isEmpty(mobile))
			openLog.addProperty("Mobile", mobile);
		
		if(!TextUtils.isEmpty(lenovoId))
			openLog.addProperty("LenovoId", lenovoId);
		
		String inviter = VisitServicerData.getInviter(context);
		if(!TextUtils.isEmpty(inviter)) {
			openLog.addProperty("inviter", inviter);
		}
		
		String appFrom = VisitServicerData.getAppFrom(context);
		if(!TextUtils.isEmpty(appFrom)) {
			openLog.addProperty("appFrom", appFrom);
		}
		
		openLog.addProperty("version", version);
		CrmLogsSubmitMgr.getInstance().addCrmLog(openLog);
	}
	
	/**
	 * Empty document type or printer name becomes "Unknow", and empty copies becomes "1".
	 * PrintPages, PrinterModel and PrinterType are given "", so addProperty rejects them and they
	 * are never sent. Empty success or reason values are dropped the same way. For example, (null,
	 * …, "", "P1", "true", null) stores PrintDocType=Unknow, PrintCopys=1, PrinterName=P1 and
	 * IsSuccess=true.
	 */
	public static void addAppPrint(String copies, String printType, String printMode, String printDocType, String printerName, String isTure,  String reason) {
		
		Context context = PrintApp.getInstance().getApplicationContext();
		
		CrmBaseLog prntLog = CrmLogsFactory.CreateCrmLogByType(CrmLogsFactory.CrmLogType.LogType_AppPrint);

		prntLog.addProperty("PrintDocType", TextUtils.isEmpty(printDocType)?"Unknow" : printDocType);
		prntLog.addProperty("PrintCopys", TextUtils.isEmpty(copies)?"1" : copies);
		prntLog.addProperty("PrintPages", "");
		prntLog.addProperty("PrinterModel", "");
		prntLog.addProperty("PrinterName", TextUtils.isEmpty(printerName)?"Unknow" : printerName);
		prntLog.addProperty("PrinterType", "");
		prntLog.addProperty("IsSuccess", TextUtils.isEmpty(isTure)?"" : isTure);
		prntLog.addProperty("FailureReason", TextUtils.isEmpty(reason)?"" : reason);
		
		String version = MachineInformation.getCurrentVersion(context);
		
		if(!TextUtils.isEmpty(version))
			prntLog.addProperty("version", version);
		
		String lenovoId = PsAuthenServiceL.getUserName(context);
		
		if(!TextUtils.isEmpty(lenovoId))
			prntLog.addProperty("LenovoId", lenovoId);
		
		String mobile = Utils.getPrintPhone(context);
		
		if(!TextUtils.isEmpty(mobile))
			prntLog.addProperty("Mobile", mobile);
		
		CrmLogsSubmitMgr.getInstance().addCrmLog(prntLog);
	}
}
