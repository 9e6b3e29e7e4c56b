/*
 * Shared keys and values for the request JSON and the option classes. The header keys name the
 * addressing, hashcode and action fields, and the body keys name the body and its context. The
 * CUP_OPTION values are result states; createPRSNResponse compares CUP_OPTION_SUCCESS to decide
 * between return_val and the error fields. The TASK_STATUS, destination and transfer-type
 * constants give the allowed string values for those fields. Implementers must accept
 * parseJsonData before start, since start relies on the parsed state.
 */
package com.lenovo.cup.service.request;

public interface ICupOptionInterface {
	
	
	public static final String MEPLUS_REQUEST_HEAD = "header";
	public static final String MEPLUS_REQUEST_HEAD_FROM_DEV = "from_device";
	public static final String MEPLUS_REQUEST_HEAD_TO_DEV = "to_device";
	public static final String MEPLUS_REQUEST_HEAD_FROM_APP = "from_app";
	public static final String MEPLUS_REQUEST_HEAD_TO_APP = "to_app";
	public static final String MEPLUS_REQUEST_HEAD_HASHCODE = "hashcode";
	public static final String MEPLUS_REQUEST_HEAD_ACTION = "action";
	
	public static final String MEPLUS_REQUEST_BODY = "body";
	public static final String MEPLUS_REQUEST_BODY_CONTEXT = "context";

	public static final String CUP_OPTION_PAUSE = "pause";
	public static final String CUP_OPTION_STOP = "stop";
	public static final String CUP_OPTION_REMOVE = "remove";
	public static final String CUP_OPTION_FAILED = "failed";
	public static final String CUP_OPTION_SUCCESS = "success";
	public static final String CUP_OPTION_WORKING = "working";
	
	public static final String TASK_STATUS_STOP = "stop";
	public static final String TASK_STATUS_WORKING = "working";
	public static final String TASK_STATUS_PREPARE = "prepare";
	
	public static final String CLOUD_IDENTIFIER = "http://cloud.example";
	
	public static final String BODY_DEST_TYPE_MYBOX = "mybox";
	public static final String BODY_DEST_TYPE_DEVICE = "device";
	public static final String BODY_TRANSFER_TYPE_HTTP = "http";
	public static final String BODY_TRANSFER_TYPE_P2P = "p2p";
	
	public void parseJsonData(String jsonbody);
	public void start();

}
