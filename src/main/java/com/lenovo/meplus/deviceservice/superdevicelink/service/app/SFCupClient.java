/*
 * Handles replies and pushes addressed to one named client. Each message's first argument is
 * parsed as a JSON object and routed on its "action" field. Replies go to the
 * SuperDeviceLinkService callbacks for task start, space info and deletion; the other actions are
 * only logged. Pushes must name this client: they record the sender's device and the task id in
 * the shared TaskInfo, then report a delete result to the core service or transfer progress to the
 * upper listener. request does nothing and chat messages get -1.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.app;

import android.content.Context;
import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.TaskInfoSendTo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralResponseListener;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseClient;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFPushMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SFCupClient extends SFBaseClient {

	private LogUtils mLog = LogUtils.getLogUtils();
	
	public String clientName;
	
	private static final String TAG = "superdevicelink";
	
	private static final String CLS = "SFCupClient ";
	
	public ISFGeneralResponseListener Upperlistener;
	
	private SuperDeviceLinkService coreListener;
	
	/**
	 * One instance serves every onPush call, so each push overwrites its device id and task id
	 * before passing this same object to a listener.
	 */
	private TaskInfoSendTo TaskInfo = new TaskInfoSendTo();

	public SFCupClient(Context _context,
			String CupClientName, ISFGeneralResponseListener _listener,SuperDeviceLinkService core) {
		clientName = CupClientName;
		Upperlistener = _listener;
		coreListener = core;
		mLog.printAndSave(TAG, "Create a new cup client for APP: " + CupClientName);
	}
	
	@Override
	public int request(SFReqMsg msg) {
		return 0;
	}

	@Override
	public int onResponse(SFRespMsg msg) { 
        mLog.printAndSave(TAG,"Cup response status here: init " + msg.m_from);
		// Only the first argument is read, and it must hold JSON object text for the cast below to
		// succeed.
		JSONTokener jsonParser=new JSONTokener(msg.m_args.get(0));
        try {
        	// 这是一个JSONObject类型，将JSONTokener传来的对象封装为一个JSONObject对象，  
       	    // 包含着json数据结构，就像是一个数组，可以用get（）；   
        	JSONObject meplus_response = (JSONObject) jsonParser.nextValue(); 
        	// optString gives "" for a missing action, which matches no branch below. The
        	// comparisons ignore case, so "Download" also counts.
        	String res_action = meplus_response.optString("action");
			if (res_action.equalsIgnoreCase("init_task")||(res_action.equalsIgnoreCase("download"))
					||(res_action.equalsIgnoreCase("upload")) ) {
				String task_id = meplus_response.optString("task_id");
				String status = meplus_response.optString("return_val");
				// This check is case-sensitive: anything but exactly "success", including a
				// missing value, takes the error path. Success passes the bare task id, while
				// error_code "12" with error "timeout" passes "-12:timeout", so callers can tell
				// them apart by the leading "-".
				if (status.equals("success")) {
					coreListener.onInitSendComplete(task_id);
				}else
				{
					String err_code = meplus_response.optString("error_code");
					String err = meplus_response.optString("error");
					mLog.printAndSave(TAG,"getMyboxUserInfo error: " + "-" + err_code + ":" + err);
					coreListener.onInitSendComplete("-" + err_code + ":" + err);
				}
			}else if(res_action.equalsIgnoreCase("cancel")) {
				String status = meplus_response.optString("status");
				mLog.printAndSave(TAG,"cancel status is : " + status);
			}else if(res_action.equalsIgnoreCase("getMyboxUserInfo")) {
				//get space info
				mLog.printAndSave(TAG,"Enter deal with getMyboxUserInfo");
				String status = meplus_response.optString("return_val");
				if (status.equals("success")) {
					String valid = meplus_response.optString("space_valid");
					String total = meplus_response.optString("space_total");
					// Total comes first: space_total "100" and space_valid "40" give "100:40". The
					// error path sends "code:error" with no leading "-", unlike the task error
					// above.
					String all_info = total + ":" + valid;
					coreListener.onGetBoxInfo(all_info);
				}else
				{
					String err_code = meplus_response.optString("error_code");
					String err = meplus_response.optString("error");
					String all_error = err_code + ":" + err;
					mLog.printAndSave(TAG,"getMyboxUserInfo error: " + all_error);
					coreListener.onGetBoxInfo(all_error);
				}
			}else if(res_action.equalsIgnoreCase("delete")) {
				//delete callback
				mLog.printAndSave(TAG,"Enter deal with delete cloud file");
				String status = meplus_response.optString("return_val");
				// Only exactly "failed" logs the code; onDeleted("0") follows whatever the status
				// was.
				if (status.equals("failed")){
					String err_code = meplus_response.optString("error_code");
					mLog.printAndSave(TAG,"delete box file error: " + err_code);
				}
				coreListener.onDeleted("0");
			}else if (res_action.equalsIgnoreCase("pause")){
				mLog.printAndSave(TAG,"recieve pause response, Not implement in high level");	
			}else if (res_action.equalsIgnoreCase("resume")){
				mLog.printAndSave(TAG,"recieve resume response, Not implement in high level");	
			}else if (res_action.equalsIgnoreCase("query")){
				mLog.printAndSave(TAG,"recieve query response, Not implement in high level");	
			}
        } catch (JSONException e) {
        	mLog.printAndSave(TAG,"json error in status response pro");	
        	// A reply that fails to parse is reported through onInitSendComplete("0"), whichever
        	// action it carried.
        	coreListener.onInitSendComplete("0");	
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int onPush(SFPushMsg msg) {	
		// Client names are compared ignoring case. On a mismatch the method returns before
		// TaskInfo is touched.
		if (!clientName.equalsIgnoreCase(msg.m_pClientName))
		{
			mLog.printAndSave(TAG,"Should never reached here~~~Cup pushed to wrong client : " + clientName);
			return 0;
		}
		mLog.printAndSave(TAG,"Cup pushed here: " + msg.m_from);
		String DeviceId;
		// The device id is the text after the last "@": "user@dev1" gives "dev1", and a sender
		// without "@" is used whole. It is stored before parsing, so a push with bad JSON still
		// changes TaskInfo's device id.
		if (msg.m_from.contains("@")){
			DeviceId = msg.m_from.substring(msg.m_from.lastIndexOf("@") + 1,
					msg.m_from.length());
		}else {
			DeviceId = msg.m_from;
		}
		TaskInfo.setDeviceId(DeviceId);
		JSONTokener jsonParser=new JSONTokener(msg.m_args.get(0));	
        try {
           	JSONObject meplus_response = (JSONObject) jsonParser.nextValue(); 
           	String action = meplus_response.optString("action");
           	if (action.equalsIgnoreCase("delete")){
           		String status = meplus_response.optString("return_val");
           		String task_id = meplus_response.optString("task_id");
           		// An empty or non-numeric task id throws NumberFormatException, caught at the
           		// outer handler, so onOperateFinished is not called for it.
           		TaskInfo.setTaskId(Long.parseLong(task_id));
           		coreListener.onOperateFinished(TaskInfo, status);
           	}else if ((action.equalsIgnoreCase("download"))
					||(action.equalsIgnoreCase("upload")) ) {
					String file_finished = meplus_response.optString("file_finished");
					String file_total = meplus_response.optString("file_total");
					String status = meplus_response.optString("status");
					String task_id = meplus_response.optString("task_id");
					String file_path = meplus_response.optString("file_path");
					String info = null;
					// On success the listener gets finished and total equal, and a path with "/"
					// appended. For example, file_path "/sdcard/x" with 3 of 5 done yields info
					// "/sdcard/x/" and total "3". Otherwise info repeats the status text.
					if (status.equals("success")) {
						info = file_path + "/";
						file_total = file_finished;
					}else
					{
						info = status;
					}
					try { 
						// A bad task id thrown here skips the RemoteException catch and lands in
						// the outer NumberFormatException handler, so onProgress is not called.
						TaskInfo.setTaskId(Long.parseLong(task_id));
						mLog.printAndSave(TAG,"SFCupClient TaskInfo : " + TaskInfo.getDeviceId() + "   " + TaskInfo.getTaskId());
						Upperlistener.onProgress(msg.m_pClientName, TaskInfo, file_finished, file_total, status, info);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			}

        } catch (JSONException e) {
        	mLog.printAndSave(TAG,"json error in getting progress");	
		} catch (NumberFormatException e) {
			mLog.printAndSave(TAG,"invalid task id in push");
		}
		return 0;
	}
	
	
	
	@Override
	public int onRecvMessage(SFChatMsg msg) {
		mLog.printAndSave(TAG,"Cup Client can't deal with such message right now, ignore");
		// Returns -1 where the other handlers return 0.
		return -1;
	}
}
