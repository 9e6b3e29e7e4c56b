/*
 * Turns one download request into a P2P call and reports the result. parseJsonData reads the
 * request's header addressing and body file fields into instance fields and works out a local
 * download path. It then rewrites the request with sender and receiver swapped. start sends that
 * rewritten text through the P2P library and passes the reply's header and body to the response
 * sink; if that fails, it sends a failed-status JSON instead. Because the fields filled by
 * parseJsonData are read by start and by the response builders, parseJsonData must run first. The
 * static block creates the default directory once, when the class loads.
 */
package com.lenovo.cup.service.request;

import android.os.Environment;

import com.lenovo.cup.service.utils.Debug;
import com.lenovo.cup.service.utils.Utils;
import com.lenovo.meplus.androidp2p.AndroidP2PCUP;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CupOptionDownload implements ICupOptionInterface {
	
	/**
	 * Folder under the external storage root, used when the body has no file_path or an empty one.
	 */
	private static String defaultDir = Environment.getExternalStorageDirectory().toString() + "/MeplusDefaultDir" ;
	
	private String from_devid;
	private String to_devid;
	private String from_appid;
	private String to_appid;

	private String task_id;
	private String file_path;
	private String file_name;
	private long   file_size;
	private String file_hash;
	private String dest_type;
	private String transfer_type;
	private String src_full_path;
	private String src_devid;
	private String des_devid;
	private String file_HKey;
	private String push_target;
	private JSONObject context;

	private String download_path ;
	private String status;
	private IResponse mResponse = new CupResponse();
	/**
	 * Stays 0 until parseJsonData gets past the header and body lookups; only the value 4 is ever
	 * assigned in this class.
	 */
	private int actual_option ;
	
	/**
	 * Holds the raw request text at first; modifyRequestJson replaces it with the rewritten JSON
	 * that is sent to the P2P call.
	 */
	private String request_json;
	
	static {
		File defaultdir = new File(defaultDir);
		if(!defaultdir.exists()){
			// mkdirs creates every missing parent folder of the path as well.
			defaultdir.mkdirs();
		}
	}
	
	/**
	 * Sets only the task id, so parseJsonData must be called before start; the manager does both
	 * in that order.
	 */
	public CupOptionDownload(String tid) {
		task_id = tid ;		
	}
	
	/**
	 * A non-null status makes start do nothing, so this form only parses.
	 */
	public CupOptionDownload(String tid , String json_body , String status) {
		this.task_id = tid ;
		this.status = status ;
		parseJsonData(json_body);
	}
	
	@Override
	public void parseJsonData(String jsonbody){
		
	
		// Stored before parsing, so the raw text is kept even if parsing fails part way.
		request_json = jsonbody ;
		JSONObject meplus_request = null , header = null , body = null ;
		JSONTokener json_parse = new JSONTokener(jsonbody);
		try {
			// If the top-level value is not an object, the cast throws ClassCastException, which
			// is not caught here and goes to the caller.
			meplus_request = (JSONObject) json_parse.nextValue();
			// getJSONObject throws JSONException when the key is missing, so the catch block
			// returns with the fields left unset.
			header = meplus_request.getJSONObject(MEPLUS_REQUEST_HEAD);
			body = meplus_request.getJSONObject(MEPLUS_REQUEST_BODY);
			if(header == null || body == null){
				return ;
			}
			from_devid = header.optString(MEPLUS_REQUEST_HEAD_FROM_DEV , null);
			to_devid = header.optString(MEPLUS_REQUEST_HEAD_TO_DEV , null);
			from_appid = header.optString(MEPLUS_REQUEST_HEAD_FROM_APP , null);
			to_appid = header.optString(MEPLUS_REQUEST_HEAD_TO_APP , null);
			context = body.optJSONObject(MEPLUS_REQUEST_BODY_CONTEXT);
			file_path = body.optString("file_path" , null);
			file_name = body.optString("file_name" , null);
			// A missing file_size becomes -1.
			file_size = body.optLong("file_size" , -1);
			file_hash = body.optString("file_hash" , null);//可能为空
			dest_type = body.optString("dest_type" , null);
			transfer_type = body.optString("transfer_type" , null);
			src_full_path = body.optString("src_full_path" , null);
			src_devid = body.optString("src_devid" , null);
			des_devid = body.optString("des_devid", null);
			file_HKey = body.optString("file_HKey" , null);
			push_target = body.optString("push_target" , null);
			actual_option = 4 ;//P2P下载
			
			// Example: file_path "/sdcard/a/" or "/sdcard/a" with file_name "x.bin" both give
			// "/sdcard/a/x.bin". An empty path gives defaultDir + "/x.bin" and sets file_path to
			// defaultDir. A null file_name is joined as the text "null".
			if(file_path == null || "".equals(file_path)){
				download_path =  defaultDir + "/" + file_name ;
				file_path = defaultDir;
			}else{
				if(file_path.length() >0 && file_path.lastIndexOf("/")==(file_path.length() -1)){
					download_path = file_path +file_name ;
				}else{
					download_path = file_path  +"/"+ file_name ;
				}
			}
			modifyRequestJson(meplus_request);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return ;
		}
		
	}
	
	/**
	 * Changes the parsed object in place: it swaps the from/to device and app values in the
	 * header, clears hashcode and sets action to REQUEST. It then serializes the result into
	 * request_json, so the P2P call sees the request as coming from the original receiver.
	 */
	private void modifyRequestJson(JSONObject meplus_request){
		if(actual_option == 4){
			try {
				JSONObject header = meplus_request.getJSONObject(MEPLUS_REQUEST_HEAD);
				header.put(MEPLUS_REQUEST_HEAD_FROM_DEV, to_devid);
				header.put(MEPLUS_REQUEST_HEAD_TO_DEV, from_devid);
				header.put(MEPLUS_REQUEST_HEAD_FROM_APP, to_appid);
				header.put(MEPLUS_REQUEST_HEAD_TO_APP, from_appid);
				header.put(MEPLUS_REQUEST_HEAD_HASHCODE, "");
				header.put(MEPLUS_REQUEST_HEAD_ACTION, "REQUEST");
				meplus_request.remove(ICupOptionInterface.MEPLUS_REQUEST_HEAD);
				meplus_request.put(ICupOptionInterface.MEPLUS_REQUEST_HEAD, header);
				// The context key is put at the top level of the request, next to header and body,
				// not inside body.
				meplus_request.put(ICupOptionInterface.MEPLUS_REQUEST_BODY_CONTEXT, "testContext");
				request_json = meplus_request.toString();
				Debug.d("parseJsonData --------------- : " +request_json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void start(){
		//状态为空表示是新任务，直接执行
		if(status == null){
			startDownloadWork();
		}
	}

	
	private void startDownloadWork(){
		if(actual_option == 1 || actual_option == 2 || actual_option == 3 ){
			//这些类型在此不做处理
		}else if(actual_option == 4){
			// Blocks until the P2P library returns; the reply must be JSON with a header and a
			// body object.
			String p2pResult = AndroidP2PCUP.AndroidP2PCUPRequest(request_json);
			JSONTokener json_parse = new JSONTokener(p2pResult);
			try {
				JSONObject meplus_request = (JSONObject) json_parse.nextValue();
				JSONObject header = meplus_request.getJSONObject(MEPLUS_REQUEST_HEAD);
				JSONObject body = meplus_request.getJSONObject(MEPLUS_REQUEST_BODY);
				// These locals hide the fields, so the reply is addressed from the P2P result's
				// header and not from the parsed request.
				String from_devid = header.optString(MEPLUS_REQUEST_HEAD_FROM_DEV , null);
				String to_devid = header.optString(MEPLUS_REQUEST_HEAD_TO_DEV , null);
				String from_appid = header.optString(MEPLUS_REQUEST_HEAD_FROM_APP , null);
				String to_appid = header.optString(MEPLUS_REQUEST_HEAD_TO_APP , null);
				String hashcode = header.optString(MEPLUS_REQUEST_HEAD_HASHCODE , null);
				mResponse.response(from_devid, to_devid, from_appid , to_appid, hashcode, body.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
				// On an unparsable reply, a failed response is sent, addressed with the fields
				// from the original request.
				String bakData = createPRSNResponse(CupRequestDispatcher.CUP_OPT_DOWNLOAD ,  CUP_OPTION_FAILED,  Utils.JSON_ERROR , Utils.JSON_ERROR_VALUE);
				responseResult(bakData);
			}
			return;
		}else {
			// Reached when actual_option is still 0, that is when parseJsonData never got to set
			// it.
			String bakData = createPRSNResponse(CupRequestDispatcher.CUP_OPT_DOWNLOAD ,  CUP_OPTION_FAILED,  Utils.JSON_ERROR , Utils.JSON_ERROR_VALUE);
			responseResult(bakData);
			return ;
		}
	}
	
	/**
	 * Builds a flat JSON report of the task and file fields. Options 1 and 3 add file_HKey, and 2
	 * and 4 add the source path and device ids. Success adds return_val; any other value adds
	 * error_code and error. org.json drops keys whose value is null.
	 */
	private String createPRSNResponse(String current_action , String return_val , long error_code ,String error_reason) {
		JSONObject response = new JSONObject();
 	   	try {
 	   		response.put("action", current_action);
 	   		response.put("task_id", task_id);
			response.put("file_path", file_path);
			response.put("file_name", file_name);
			response.put("file_size", file_size);
			response.put("file_hash", file_hash);
			response.put("dest_type", dest_type);
			response.put("transfer_type", transfer_type);
			if(actual_option == 1 || actual_option == 3){
				response.put("file_HKey", file_HKey);
			}else if(actual_option == 2 || actual_option == 4){
				response.put("src_full_path", src_full_path);
				response.put("src_devid", src_devid);
				response.put("des_devid" , des_devid);
			}
			if(context != null){
				// Context is sent as a serialized string, not as a nested object.
				response.put("context", context.toString());
			}
			if (CUP_OPTION_SUCCESS.equals(return_val)) {
				response.put("return_val", return_val);
			} else {
				response.put("error_code", error_code);
				response.put("error", error_reason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Debug.i("PRSResponse : error = " + e.getMessage());
		}

		return response.toString();
	}
	
	private void responseResult(String bakData){
		if(mResponse != null && bakData != null){
			// The hashcode argument is the payload's String.hashCode written as decimal text.
			mResponse.response(from_devid, to_devid, from_appid , to_appid, bakData.hashCode()+"", bakData);
		}
	}
	
	@Override
	public String toString(){
		String str;
		String s1 = "from_devid : " + from_devid + ","; 
		String s2 = "to_devid : " + to_devid + ",";
		String s3 = "from_appid : " + from_appid + ",";
		String s4 = "to_appid : " + to_appid + ",";
		String s5 = "task_id : " + task_id + "\n";
		String s6 = "file_path : " + file_path + "\n";
		String s7 = "file_name : " + file_name + "\n";
		String s8 = "file_HKey : " + file_HKey+"\n";
		str = "action : download \n" + s1 + s2 + s3 + s4+ s5 +s6 +s7+s8;
		return str;
	}

}
