package com.lenovo.cloudPrint.crm;

import android.util.Log;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP to the CRM and promotion servers.
 */
public class CrmHttpRequest {

	private static final String TAG = "CrmHttpRequest";

	/** The key that the promotion page decrypts the phone number of its URL with. */
	public static String cKey = "cloudPrintRedKey";

	/** The body of a 200 answer, or null when the request fails. */
	private static String execute(HttpUriRequest request) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(TAG, request.getURI() + " answered " + response.getStatusLine());
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, request.getURI() + " failed: " + e.getMessage());
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Posts the values as a form and returns the JSON answer. A failed request or an answer that
	 * is no JSON gives an empty object, which the result handlers read as a failure.
	 */
	public static JSONObject sendPostRequest(String url, List<BasicNameValuePair> data) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
			String body = execute(post);
			return body == null ? new JSONObject() : new JSONObject(body);
		} catch (Exception e) {
			Log.e(TAG, "post to " + url + " failed: " + e.getMessage());
			return new JSONObject();
		}
	}

	/** The body that a GET of the URL answers, or null. */
	public static String getJson(String url) {
		return execute(new HttpGet(url));
	}

	/** Asks the promotion server whether this phone gets a red packet: {"active": true}. */
	public static boolean isActive(String url, String phone) {
		String json = getJson(url + phone);
		if (json == null) {
			return false;
		}
		try {
			return new JSONObject(json).optBoolean("active", false);
		} catch (JSONException e) {
			return false;
		}
	}

	/** AES with the key's bytes, as hex so that it can stand in a URL. */
	public static String Encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return EncryptHandle.toHex(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
