package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import org.json.JSONException;
import org.json.JSONObject;

/** The text that the buses send between devices: one JSON object per message. */
public class MessageGenerator {

	/** type is message, request, response or push; null when the JSON cannot be made. */
	public static String createMessage(String type, String fromDevice, String toDevice, String clientName,
			String serviceName, String body) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("message_type", type);
			jo.put("from_device", fromDevice);
			jo.put("to_device", toDevice);
			jo.put("client_name", clientName);
			jo.put("service_name", serviceName);
			jo.put("body", body);
			return jo.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
