package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's result texts: {"result": ..., "data": {"errorCode": ..., "errorMsg": ...}}. */
public class JsonHelper {

	/** The server's reply when it is a JSON object, else an SDK error result. */
	public static String ensureJsonValue(String value) {
		try {
			new JSONObject(value);
			return value;
		} catch (JSONException | NullPointerException e) {
			return setSdkResult("-1", "40001", "not JSON");
		}
	}

	public static String setSdkResult(String result, String errorCode, String message) {
		try {
			JSONObject data = new JSONObject();
			data.put("errorCode", errorCode);
			data.put("errorMsg", message);
			return new JSONObject().put("result", result).put("data", data).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
