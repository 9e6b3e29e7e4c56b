/*
 * Runs on its own thread and sends one raw request to the right handler. It parses the text, reads
 * action and task_id from the body, and compares action case-insensitively with the operation
 * names. Only "download" does anything: it gives the raw text and a new CupOptionDownload to the
 * shared manager. The other recognised actions have empty branches, and JSON errors are only
 * logged.
 */
package com.lenovo.cup.service.request;

import com.lenovo.cup.service.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CupRequestDispatcher implements Runnable  {
	
	public static final String CUP_OPT_UPLOAD = "upload";
	public static final String CUP_OPT_DOWNLOAD = "download";
	public static final String CUP_OPT_DELETE = "delete";
	public static final String CUP_OPT_PAUSE = "pause";
	public static final String CUP_OPT_RESUME = "resume";
	public static final String CUP_OPT_STOP = "stop";
	public static final String CUP_OPT_REMOVE = "remove";
	public static final String CUP_OPT_MYBOXINFO = "getMyboxUserInfo";
	public static final String CUP_OPT_QUERY = "query";
	private String request = null;
	private CupRequestManager crManager;
	private String task_id ;
	
	public CupRequestDispatcher(String req){
		// The singleton is fetched once, when the dispatcher is constructed.
		crManager = CupRequestManager.getInstance();
		request = req;
	}
	@Override
	public void run(){
		Dispatch(request);
	}
	private void Dispatch(String jsonbody){
		Debug.i("Dispatch : " +jsonbody);
		if(crManager == null){
			Debug.i("Dispatch : crManager is null .... ");
			return ;
		}
		JSONObject meplus_request = null , body = null ;
		String action = null;
		JSONTokener json_parse = new JSONTokener(jsonbody);
		try {
			meplus_request = (JSONObject) json_parse.nextValue();
			body = meplus_request.getJSONObject(ICupOptionInterface.MEPLUS_REQUEST_BODY);
			// A missing action gives null, which matches no branch, so the request is dropped.
			action = body.optString("action", null);
			task_id = body.optString("task_id", null);
			
			if( CUP_OPT_UPLOAD.equalsIgnoreCase(action)){//upload
				
			}else if(CUP_OPT_DOWNLOAD.equalsIgnoreCase(action)){//download
				// The download option keeps the task id "-1", because parseJsonData does not read
				// task_id, so its failure reports carry "-1".
				CupOptionDownload download_option = new CupOptionDownload("-1");
				crManager.UploadDownloadOption(jsonbody, download_option);
			}else if(CUP_OPT_DELETE.equalsIgnoreCase(action)){//delete
				
			}else if(CUP_OPT_PAUSE.equalsIgnoreCase(action)){//pause
				
			}else if(CUP_OPT_RESUME.equalsIgnoreCase(action)){//resume
				
			}else if(CUP_OPT_STOP.equalsIgnoreCase(action)){//stop
				
			}else if(CUP_OPT_REMOVE.equalsIgnoreCase(action)){//remove
				
			}else if(CUP_OPT_QUERY.equalsIgnoreCase(action)){//query
				
			}
		} catch (JSONException e) {
			Debug.e(e.getMessage());
		}
	}
}
