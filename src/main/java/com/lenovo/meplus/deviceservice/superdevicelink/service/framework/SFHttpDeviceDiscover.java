/*
 * Builds each request body with XmppBus.describe, reads the base address from sdk_config.ini on
 * every call, and reports any failure, from config to JSON to network, as false rather than
 * throwing.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.XmppBus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes this device and its services to the device link's web service (sdk_config.ini [web]
 * meplus_web): POST {base}/device/info (the description that the XMPP bus also announces) and
 * {base}/device/services with a JSON body. True when the web service took it (HTTP 200).
 */
public class SFHttpDeviceDiscover {
	private static final String TAG = "superdevicelink";

	public static boolean uploadDeviceInfo(Context context, SFDeviceInfo info) {
		return post(context, "/device/info", XmppBus.describe(info));
	}

	public static boolean updateServices(Context context, List<SFServiceInfo> services, String deviceId) {
		// A JSONException while building the body returns false before any connection is opened.
		try {
			return post(context, "/device/services", new JSONObject().put("device_id", deviceId)
					.put("services", XmppBus.describe(services)));
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean updateService(Context context, SFServiceInfo service, String deviceId) {
		return updateServices(context, Collections.singletonList(service), deviceId);
	}

	private static boolean post(Context context, String path, JSONObject body) {
		// A missing key, section or file gives null, so nothing is sent.
		String base = SFUtils.getCoreConfig(context, "meplus_web", "[web]");
		if (base == null) {
			return false;
		}
		try {
			// The path is appended as text, so a base ending in "/" gives a double slash before
			// "device".
			HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Output on an HttpURLConnection makes it send a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Any status but 200, 201 and 204 included, yields false.
			int status = connection.getResponseCode();
			connection.disconnect();
			return status == 200;
		} catch (IOException e) {
			LogUtils.getLogUtils().printAndSave(TAG, "device web service not reached: " + e);
			return false;
		}
	}
}
