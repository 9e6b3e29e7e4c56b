/*
 * Exposes a service fixed to the name and id "LSF-link" with type "internal", which answers each
 * request at once. It reads "action" from the request's first argument. It builds a JSON body that
 * repeats that action beside fixed field values. It addresses a reply with the request's shortened
 * sender and receiver through SuperDeviceLinkService.buildMessage and sends it through the core
 * service's link API. Chat messages are accepted and ignored.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.app;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SFLSFService extends SFBaseService {
	
	private static final String TAG = "superdevicelink";
	private static final String CLS = "SFLSFService";
	private SuperDeviceLinkService coreService;
	private LogUtils mLog = LogUtils.getLogUtils();
	
	public SFLSFService( SuperDeviceLinkService listener) {
		super();
		SrvInfo.setServiceName("LSF-link");
		SrvInfo.setServiceId("LSF-link");
		SrvInfo.setStatus(null);
		SrvInfo.setServiceType("internal");
		coreService = listener;
		m_pIsExport = true;
	}
	@Override
	public String getName() {
		return null;
	}
	
	/**
	 * Only "action" varies between calls; every other field is a constant. If a put fails, the
	 * JSONException is printed and null is returned in place of the body.
	 */
	private String getLSFParameters(String action){
		JSONObject jo_body = new JSONObject();
		String encodestr = null;
		try {
			jo_body.put("action", action);
			jo_body.put("tgt", "12345");
			jo_body.put("tgt_name", "tgt_name");
			jo_body.put("user_id", "12345");
			jo_body.put("user_name", "user_name");
			jo_body.put("ttl", "1000"); 
			jo_body.put("realm", "test");
			jo_body.put("error_code", "0");
			encodestr = jo_body.toString(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return encodestr;
	}

	@Override
	public int request(SFReqMsg msg) {
		return 0;
	}

	@Override
	public int onRequest(SFReqMsg msg) {
		// The text after the last "@" is kept; an address without "@" is kept whole.
		String uniqueFrom = msg.m_from;
		String After = uniqueFrom.substring(uniqueFrom.lastIndexOf("@") + 1,
				uniqueFrom.length());
		String uniqueTo = msg.m_to;
		String AfterTo = uniqueTo.substring(uniqueTo.lastIndexOf("@") + 1, uniqueTo.length());
		
		JSONTokener jsonParser;
		try {
			mLog.printAndSave(TAG, "LSF-link deal with one key register / login");
			jsonParser = new JSONTokener(msg.getArg(0));
			JSONObject meplus_response = (JSONObject) jsonParser.nextValue();
			// A missing action yields "", which is still echoed into the reply body.
			String action = meplus_response.optString("action");
			String body = getLSFParameters(action);
			SFRespMsg response = new SFRespMsg();
			// The shortened sender and receiver are passed in the order they were read, sender
			// first, with this service's id, type and name.
			coreService.buildMessage(response, After, AfterTo, SrvInfo.getServiceId(), SrvInfo.getServiceType(), SrvInfo.getServiceName(), body);
			mLog.printAndSave(TAG, "SFLSFServiceResponse oneKeyReg from:  " + response.m_from 
					+ " to:  " + response.m_to + " Channel: " + msg.msgType);
			// The reply is sent only when the request parsed. On a JSONException nothing is sent
			// and the method still returns 0.
			coreService.getLinkAPI().response(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	@Override
	public int response(SFRespMsg msg) {
		return 0;
	}

	@Override
	public int onRecvMessage(SFChatMsg msg) {
		//DO NOTHING
		return 0;
	}

	

}
