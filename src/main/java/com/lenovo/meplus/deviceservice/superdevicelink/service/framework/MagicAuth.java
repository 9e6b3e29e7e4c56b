/*
 * Builds GET requests against an account-binding and device-authorization web service and returns
 * each reply as a string. getInstance turns the shared static base URL from its relative
 * "/passport/" form into a full one by putting the configured web host from SFUtils in front of
 * it. It must run before any request method, because every request method reads BASE_HTTP_URL when
 * it is called. Each public method appends its action path, collects named parameters and turns
 * them into a query string with buildParameter. It then logs the endpoint and passes the URL to
 * executeGetRequest, which makes the call through NetworkHelper and converts the body, or an
 * IOException, into the returned string.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.httputils.JsonHelper;
import com.lenovo.meplus.deviceservice.superdevicelink.service.httputils.NetworkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MagicAuth {

	/**
	 * Holder idiom: the shared instance is created the first time MagicAuthHolder is touched,
	 * which happens at the return in getInstance.
	 */
	private static class MagicAuthHolder {
		private static MagicAuth magicAuth = new MagicAuth();
	}

	public MagicAuth() {}

	/**
	 * The prefix is added under the class lock. The startsWith check applies it only while the URL
	 * is still relative, so once a value that does not begin with a slash has been put in front,
	 * later calls leave the URL alone. The context is used only for that config lookup.
	 */
	public static MagicAuth getInstance(Context context) {

		synchronized (MagicAuth.class) {
			if (BASE_HTTP_URL.startsWith("/")) {
				BASE_HTTP_URL = SFUtils.getCoreConfig(context, "meplus_web", "[web]") + BASE_HTTP_URL;
			}
		}
		return MagicAuthHolder.magicAuth;
	}

    private final String TAG = "superdevicelink";
    
    private LogUtils mLog = LogUtils.getLogUtils();

	/**
	 * magic auth base http url 
	 */
	private static String BASE_HTTP_URL = "/passport/";
	
	/**
	 * magic auth http action
	 */
	private final String ACTION_BIND = "binding", ACTION_ACCESSTOKEN = "accesstoken",
			ACTION_VERIFYCODE = "approvedetect", ACTION_PERMIT = "permit", ACTION_REFUSE = "refuse",
			ACTION_QUERYAUTHORIZED = "permit/remember", ACTION_CANCELAUTHORIZED = "permit/unremember";

	/**
	 *  magic auth http message parameter
	 */
	private final String PARAM_DEVICEID = "deviceID", PARAM_PERMITDEVICEID = "permitDeviceID",
        PARAM_REFUSEDEVICEID = "refuseDeviceID", PARAM_UNREMEMBERDEVICEID = "unrememberDeviceID",
		PARAM_USERID = "userID", PARAM_ACCESSTOKEN = "accessToken", PARAM_REFRESHTOKEN = "refreshToken", PARAM_REMEMBER = "remember";

	/**
	 * register a account
	 * 
	 * @param deviceId
	 * @return 
	 */
	public String createAccount(String deviceId) {
		// Only the device id is sent: for deviceId "abc" the URL becomes BASE_HTTP_URL +
		// "binding?deviceID=abc". Unlike the other requests, this one logs the full URL including
		// its query.
		StringBuffer url = new StringBuffer(BASE_HTTP_URL);
		url.append(ACTION_BIND);
		List<BasicNameValuePair> bParams = new ArrayList<BasicNameValuePair>();
		bParams.add(new BasicNameValuePair(PARAM_DEVICEID, deviceId));
		String url1 = buildParameter(url, bParams);
		mLog.printAndSave(TAG, "bindDevice: url=" + url1);
		return executeGetRequest(url1);
	}

	/**
	 * access token
	 *
	 * @param refreshToken
	 * @param userId
	 * @param deviceId
	 * @return
	 */
	public String getAccessToken(String refreshToken, String userId, String deviceId) {
		StringBuffer url = new StringBuffer(BASE_HTTP_URL);
		url.append(ACTION_ACCESSTOKEN);
		List<BasicNameValuePair> aParams = new ArrayList<BasicNameValuePair>();
        aParams.add(new BasicNameValuePair(PARAM_REFRESHTOKEN, refreshToken));
        aParams.add(new BasicNameValuePair(PARAM_USERID, userId));
        aParams.add(new BasicNameValuePair(PARAM_DEVICEID, deviceId));
		String url2 = buildParameter(url, aParams);
		// the query string carries tokens, so only the endpoint is logged
		mLog.printAndSave(TAG, "getAccessToken: url=" + BASE_HTTP_URL + ACTION_ACCESSTOKEN);
		return executeGetRequest(url2);
	}

	/**
	 * verify code
	 * 
	 * @param accessToken
	 * @param userId
	 * @param deviceId
	 * @return
	 */
	public String getVerifyCode(String accessToken, String userId, String deviceId) {
		// The base URL is logged before the request is built. After that, only the endpoint is
		// logged, without its token-bearing query.
		mLog.printAndSave(TAG, "getVerifyCode: heard =" + BASE_HTTP_URL);
		StringBuffer url = new StringBuffer(BASE_HTTP_URL);
		url.append(ACTION_VERIFYCODE);
		List<BasicNameValuePair> vParams = new ArrayList<BasicNameValuePair>();
        vParams.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accessToken));
        vParams.add(new BasicNameValuePair(PARAM_USERID, userId));
        vParams.add(new BasicNameValuePair(PARAM_DEVICEID, deviceId));
		String url3 = buildParameter(url, vParams);
		mLog.printAndSave(TAG, "getVerifyCode: url=" + BASE_HTTP_URL + ACTION_VERIFYCODE);
		return executeGetRequest(url3);
	}
	
	/**
	 * permit PC access 
	 * 
	 * @param accessToken
	 * @param userId
	 * @param deviceId
	 * @param permitDeviceId
	 * @param remember
	 * @return
	 */
	public String authorizePcAccess(String accessToken, String userId, String deviceId, String permitDeviceId, int remember) {
		StringBuffer url = new StringBuffer(BASE_HTTP_URL);
		url.append(ACTION_PERMIT);
		List<BasicNameValuePair> pParams = new ArrayList<BasicNameValuePair>();
        pParams.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accessToken));
        pParams.add(new BasicNameValuePair(PARAM_USERID, userId));
        pParams.add(new BasicNameValuePair(PARAM_DEVICEID, deviceId));
        pParams.add(new BasicNameValuePair(PARAM_PERMITDEVICEID, permitDeviceId));
        // remember is sent as its decimal text, so 1 becomes "remember=1".
        pParams.add(new BasicNameValuePair(PARAM_REMEMBER, String.valueOf(remember)));
		String url4 = buildParameter(url, pParams);
		mLog.printAndSave(TAG, "permitPcAccess: url=" + BASE_HTTP_URL + ACTION_PERMIT);
		return executeGetRequest(url4);
    }

	/**
	 * refuse PC access 
	 * 
	 * @param accessToken
	 * @param userId
	 * @param deviceId
     * @param refuseDeviceId
	 * @return
	 */
	public String refusePcAccess(String accessToken, String userId, String deviceId, String refuseDeviceId) {
		StringBuffer url = new StringBuffer(BASE_HTTP_URL);
		url.append(ACTION_REFUSE);
		List<BasicNameValuePair> rParams = new ArrayList<BasicNameValuePair>();
        rParams.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accessToken));
        rParams.add(new BasicNameValuePair(PARAM_USERID,  userId));
        rParams.add(new BasicNameValuePair(PARAM_DEVICEID, deviceId));
        rParams.add(new BasicNameValuePair(PARAM_REFUSEDEVICEID, refuseDeviceId));
		String url5 = buildParameter(url, rParams);
		mLog.printAndSave(TAG, "refusePcAccess: url=" + BASE_HTTP_URL + ACTION_REFUSE);
		return executeGetRequest(url5);
	}
	
	/**
	 * query authorized PC 
	 * 
	 * @param accessToken
	 * @param userId
	 * @param deviceId
	 * @return
	 */
	public String queryAuthorizedPc(String accessToken, String userId, String deviceId) {
		StringBuffer url = new StringBuffer(BASE_HTTP_URL);
		url.append(ACTION_QUERYAUTHORIZED);
		List<BasicNameValuePair> qParams = new ArrayList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accessToken));
        qParams.add(new BasicNameValuePair(PARAM_USERID,  userId));
        qParams.add(new BasicNameValuePair(PARAM_DEVICEID, deviceId));

		String url6 = buildParameter(url, qParams);
		mLog.printAndSave(TAG, "queryAuthorizedPc: url=" + BASE_HTTP_URL + ACTION_QUERYAUTHORIZED);
		return executeGetRequest(url6);
	}
	
	/**
	 * cancel authorized PC 
	 * 
	 * @param accessToken
	 * @param userId
	 * @param deviceId
     * @param unrememberDeviceId
	 * @return
	 */
	public String cancelAuthorizedPc(String accessToken, String userId, String deviceId, String unrememberDeviceId) {
		StringBuffer url = new StringBuffer(BASE_HTTP_URL);
		url.append(ACTION_CANCELAUTHORIZED);
		List<BasicNameValuePair> cParams = new ArrayList<BasicNameValuePair>();
        cParams.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accessToken));
        cParams.add(new BasicNameValuePair(PARAM_USERID, userId));
        cParams.add(new BasicNameValuePair(PARAM_DEVICEID, deviceId));
        cParams.add(new BasicNameValuePair(PARAM_UNREMEMBERDEVICEID, unrememberDeviceId));
		String url7 = buildParameter(url, cParams);
		mLog.printAndSave(TAG, "cancelAuthorizedPc: url=" + BASE_HTTP_URL + ACTION_CANCELAUTHORIZED);
		return executeGetRequest(url7);
	}
	
	/**
	 * Appends "?" and then the name=value pairs in list order, putting "&" after each pair except
	 * the one at the last index. Values are appended as given, so a null value appears as the text
	 * "null". The buffer passed in is changed, and its full contents are returned. Example:
	 * [userID=u1, deviceID=d1] on ".../accesstoken" gives ".../accesstoken?userID=u1&deviceID=d1".
	 */
	private String buildParameter(StringBuffer buf, List<BasicNameValuePair> params) {
		buf.append("?");
		for (BasicNameValuePair p : params) {
			buf.append(p.getName());
			buf.append("=");
			buf.append(p.getValue());
			if (params.indexOf(p) != (params.size() - 1)) {
				buf.append("&");
			}
		}
		return buf.toString();
	}
	
	/**
	 * Returns whatever JsonHelper.ensureJsonValue makes of the response body. On an IOException it
	 * returns the SDK result built from "-1", "40000" and "IOException" instead of throwing. Only
	 * IOException is caught. Every request logs its status under the same "getRegistInfo" label.
	 */
	private String executeGetRequest(String url) {
		String rst = "";
		try {
			NetworkHelper.Operation op = new NetworkHelper.Operation();
			NetworkHelper.httpClientGet(url, op);
			mLog.printAndSave(TAG, "getRegistInfo: Request status=" + op.responseStatus);
			// The response body can carry tokens, so it stays out of the saved log.
			mLog.printAndSave(TAG, "getRegistInfo: Response received");
			rst = JsonHelper.ensureJsonValue(op.responseBody);
		} catch (IOException ex) {
			ex.printStackTrace();
			rst = JsonHelper.setSdkResult("-1", "40000", "IOException");
		}
		return rst;
	}
}
