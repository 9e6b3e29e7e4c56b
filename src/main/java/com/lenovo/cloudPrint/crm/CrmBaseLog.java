/*
 * Serializable base for queued CRM report logs. Each instance gathers string key/value properties,
 * and on construction it is stamped with a yyyyMMddHHmmss time and a random UUID flag.
 * getHttpRequest later turns the properties into an Apache HttpClient request. Subclasses choose
 * the URL action and HTTP method: GET appends a query string, and POST builds a UTF-8 form body.
 * The POST body also adds the device code, brand and model, plus a sign from
 * EncryptHandle.getMD5Str over the device code and creation time; these are read when the request
 * is built, not stored with the log.
 */
package com.lenovo.cloudPrint.crm;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.cloudPrint.PrintApp;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上报日志抽象基类.
 * 
 */

public abstract class CrmBaseLog implements Serializable {
	/**
	 * Logs are persisted through Java serialization by CrmLogsSubmitMgr, so changing this value
	 * makes already stored queues unreadable.
	 */
	private static final long serialVersionUID = -6009710627502680191L;

	/**
	 * 将http请求分为GET和POST两种
	 */
	public static enum HTTP_METHOD {
		HTTP_GET, HTTP_POST
	}

	/**
	 * 初始化
	 * 
	 * @param getIndentifer
	 *            http请求标识
	 */
	public CrmBaseLog(String getIndentifer) {
		mIndentifier = getIndentifer;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		// The stamp is fixed at creation, so a log sent much later still reports its creation time
		// and signs with it.
		mDateString = sdf.format(new Date());
		mFlag = UUID.randomUUID().toString();
		// Both values are non-empty, so addProperty always accepts them, and every request carries
		// time and flag.
		addProperty("time", mDateString);
		addProperty("flag", mFlag);
	}

	/**
	 * 获取http请求标识
	 * 
	 * @return
	 */
	public String getIndentifer() {
		return mIndentifier;
	}

	/**
	 * Returns false and stores nothing when key or value is null or empty. For example,
	 * addProperty("PrintPages", "") adds no entry. A repeated key replaces the earlier value.
	 */
	public boolean addProperty(String key, String prop) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(prop))
			return false;

		try {
			synchronized (this) {
				mDataMap.put(key, prop);
			}
		} catch (Exception e) {
			CrmGlobalLog.E(e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 生成服务器日志上报请求
	 * 
	 * @return httpRequest对象
	 */
	public HttpUriRequest getHttpRequest() {
		HttpUriRequest httpRquest = null;

		try {
			// The result stays null if the method is neither GET nor POST, if the POST data set is
			// null, or if building throws.
			if (getHttpMethod() == HTTP_METHOD.HTTP_GET) {
				// Get请求
				HttpGet httpGet = new HttpGet(BASE_URL + getUrlAction()
						+ this.getGetMethodDataString());
				httpRquest = httpGet;
			} else if (getHttpMethod() == HTTP_METHOD.HTTP_POST) {
				// Post请求
				HttpPost httpPost = new HttpPost(BASE_URL + getUrlAction());

				List<BasicNameValuePair> dataSet = getPostMethodDataSet();
				if (dataSet == null) {
					CrmGlobalLog.E("Generate post data failed ... ");
					return httpRquest;
				} else {
					CrmGlobalLog.I("Post Data : " + dataSet.toString());
					// A failure here, such as an encoding error, is caught below and leaves the
					// result null.
					httpPost.setEntity(new UrlEncodedFormEntity(dataSet,
							"UTF-8"));
					httpRquest = httpPost;
				}
			}
		} catch (Exception e) {
			CrmGlobalLog.E("Generate Http Request failed ! Error Msg : "
					+ e.getMessage());
			e.printStackTrace();
		}
		return httpRquest;
	}

	/**
	 * 获取相应请求的URL Action
	 * 
	 * @return URL Action
	 */
	protected abstract String getUrlAction();

	/**
	 * 获取HTTP请求方式, GET或者POST
	 * 
	 * @return HTTP请求方式类型, 详见 {@link HTTP_METHOD}
	 */
	protected abstract HTTP_METHOD getHttpMethod();

	/**
	 * 对象字符化输出 显示时戳以及FlagID
	 */
	public String toString() {
		String strTemp = "Stamp:" + mDateString + "-" + mFlag;
		return strTemp;
	}

	/**
	 * 构建HTTP POST数据
	 * 
	 * @return Post数据集
	 */
	protected List<BasicNameValuePair> getPostMethodDataSet() {
		List<BasicNameValuePair> paraList = new ArrayList<BasicNameValuePair>();

		try {
			// HashMap iteration order is unspecified, so the order of property pairs can vary. The
			// fixed device fields and sign are always appended after them.
			for (Map.Entry<String, String> entry : mDataMap.entrySet())
				paraList.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			
			String mobileCode = MachineInformation.getMobileCode(PrintApp.getInstance().getApplicationContext());
			paraList.add(new BasicNameValuePair("MobileCode", mobileCode));
			
			String deviceBrand = MachineInformation.getDeviceBrand();
			paraList.add(new BasicNameValuePair("DeviceBrand", deviceBrand));
			
			String deviceModule = MachineInformation.getDeviceModel();
			paraList.add(new BasicNameValuePair("DeviceModel", deviceModule));
			
			// The sign uses the creation timestamp, matching the "time" property already in the
			// map.
			String sign = EncryptHandle.getMD5Str(mobileCode, mDateString);
			paraList.add(new BasicNameValuePair("sign", sign));
			
		} catch (Exception e) {
			CrmGlobalLog.E("Convert post mothod data failed : " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		
		return paraList;
	}

	/**
	 * 构建HTTP GET数据
	 * 
	 * @return GET数据字符串
	 */
	protected String getGetMethodDataString() {
		StringBuilder strBuilder = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : mDataMap.entrySet()) {
				// The first pair gets '?' and the rest get '&'. For example, {time=T, flag=F}
				// gives "?time=T&flag=F" in map order. Keys and values are appended as they are,
				// and an empty map yields "".
				strBuilder.append(strBuilder.length() == 0 ? '?' : '&');
				strBuilder.append(entry.getKey() + "=" + entry.getValue());
			}
		} catch (Exception e) {
			CrmGlobalLog.E("Convert Get mothod data failed : " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return strBuilder.toString();
	}

	

	/**
	 * An instance field, not static, so it is serialized with each log, and a restored log keeps
	 * the URL it was created with.
	 */
	protected String BASE_URL = "http://crm.example/api"; // 严禁修改

	/**
	 * Writes take this object's lock in addProperty. The request builders iterate it without that
	 * lock.
	 */
	private Map<String, String> mDataMap = new HashMap<String, String>(); // 日志所有包括时戳信息在内的所有数据包
	private String mIndentifier; // 请求的Action标识
	private final String mDateString; // 日志创建时戳
	private final String mFlag; // 日志Flag

	/**
	 * 全局Crm测试日志
	 * 
	 */
	public static class CrmGlobalLog {
		/**
		 * The I, E and D helpers all log under this one tag through android.util.Log and return
		 * its result.
		 */
		private static final String CRM_GLOBAL_TAG = "CrmSubmitMark";

		public static int I(String log) {
			return Log.i(CRM_GLOBAL_TAG, log);
		}

		public static int E(String log) {
			return Log.e(CRM_GLOBAL_TAG, log);
		}

		public static int D(String log) {
			return Log.d(CRM_GLOBAL_TAG, log);
		}
	}
}
