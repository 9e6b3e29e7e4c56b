/*
 * Turns each prepared request bean into an ordered list of form pairs keyed by ParameterData,
 * posts it through CrmHttpRequest.sendPostRequest to the endpoint for that action, and reduces the
 * returned JSON to a result bean. Every visit method is static and stateless; they differ only in
 * which fields go out and which parser reads the reply. The parsers share one pattern: start from
 * failure with a null message, read success and message, then any extra field. Apart from the
 * user-info parser, they keep whatever was read before a JSONException stopped them. getHuodongUri
 * instead builds a signed GET link without sending anything.
 */
package com.lenovo.cloudPrint.crm;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitDataService {

	/**
	 * Each endpoint is used by exactly one method below.
	 */
	private final static String APP_OPEN_URI="http://api.backend.example/api/app_open";
	private final static String APP_PRINT_URI="http://api.backend.example/api/app_print";
	private final static String GET_USERINFO_URI="http://api.backend.example/api/app_getuserinfo";
	private final static String POST_USERINFO_URI="http://api.backend.example/api/app_userinfo";
	private final static String APP_YAOYIYAO_URI="http://api.backend.example/api/app_yaoyiyao";
	private final static String UPLOADUSERPIC_URI="http://api.backend.example/api/app_uploaduserpic";
	private final static String HUODONG_URI="http://api.backend.example/api/app_huodong";

	/**
	 * All members are static, so an instance carries nothing.
	 */
	public VisitDataService(){

	}

	public static String getHuodongUri(String mob){
		// The sign is computed over the mobile number and this timestamp, the same pair
		// CrmUtils.getUserinfo signs, so the server can check both query values against it.
		String tsp=MachineInformation.getCurrentTime();
		String sign=EncryptHandle.getMD5Str(mob,tsp);
		// Values are appended as given, with no URL encoding; for mob "123" the tail reads
		// ?mobile=123&time=<14-digit stamp>&sign=<digest>.
		String uri=HUODONG_URI+"?mobile="+mob+"&time="+tsp+"&sign="+sign;
		Log.i("yhp", "uri:"+uri);
		return uri;
	}

	/**
	 * this method is for app open notice
	 * @return CrmRequestResultDataBean
	 */
	public static CrmRequestResultDataBean appOpenVisit(CrmAppOpenDataBean Obj) {
		//Prepare post data
		List<BasicNameValuePair> sendData = new ArrayList<BasicNameValuePair>();
		// CrmUtils.appOpne never sets inviter, appFrom or version, so those three pairs carry
		// whatever the bean holds when left untouched.
		sendData.add(new BasicNameValuePair(ParameterData.mobileCode, Obj.getMobileCode()));
		sendData.add(new BasicNameValuePair(ParameterData.mobile, Obj.getMobile()));
		sendData.add(new BasicNameValuePair(ParameterData.lenovoId, Obj.getLenovoId()));
		sendData.add(new BasicNameValuePair(ParameterData.DeviceBrand, Obj.getDeviceBrand()));
		sendData.add(new BasicNameValuePair(ParameterData.DeviceModel, Obj.getDeviceModel()));
		sendData.add(new BasicNameValuePair(ParameterData.inviter, Obj.getInviter()));
		sendData.add(new BasicNameValuePair(ParameterData.appFrom, Obj.getAppFrom()));
		sendData.add(new BasicNameValuePair(ParameterData.version, Obj.getVersion()));
		sendData.add(new BasicNameValuePair(ParameterData.time, Obj.getTime()));
		sendData.add(new BasicNameValuePair(ParameterData.sign, Obj.getSign()));

		//send request and get ack
		JSONObject result = 
				CrmHttpRequest.sendPostRequest(APP_OPEN_URI,sendData);
		
		return handleResult(result);
	}
	/**
	 * this method is for printer notice
	 * @param obj
	 * @return
	 */
	public static CrmRequestResultDataBean appPrintVisit(CrmAppPrintDataBean obj){
		//Prepare post data
		List<BasicNameValuePair> sendData = new ArrayList<BasicNameValuePair>();
		// The same common fields as an open visit, minus inviter and appFrom, followed by the
		// print job details and its outcome.
		sendData.add(new BasicNameValuePair(ParameterData.mobileCode, obj.getMobileCode()));
		sendData.add(new BasicNameValuePair(ParameterData.mobile, obj.getMobile()));
		sendData.add(new BasicNameValuePair(ParameterData.lenovoId, obj.getLenovoId()));
		sendData.add(new BasicNameValuePair(ParameterData.DeviceBrand, obj.getDeviceBrand()));
		sendData.add(new BasicNameValuePair(ParameterData.DeviceModel, obj.getDeviceModel()));
		sendData.add(new BasicNameValuePair(ParameterData.version, obj.getVersion()));
		sendData.add(new BasicNameValuePair(ParameterData.time, obj.getTime()));
		sendData.add(new BasicNameValuePair(ParameterData.sign, obj.getSign()));

		sendData.add(new BasicNameValuePair(ParameterData.PrintCopys, obj.getPrintCopys()));
		sendData.add(new BasicNameValuePair(ParameterData.PrintMode, obj.getPrintMode()));
		sendData.add(new BasicNameValuePair(ParameterData.PrintDocType, obj.getPrintDocType()));
		sendData.add(new BasicNameValuePair(ParameterData.PrinterModel, obj.getPrinterModel()));
		sendData.add(new BasicNameValuePair(ParameterData.PrinterName, obj.getPrinterName()));
		sendData.add(new BasicNameValuePair(ParameterData.PrinterType, obj.getPrinterType()));
		sendData.add(new BasicNameValuePair(ParameterData.PrintPages, obj.getPrintPages()));
		sendData.add(new BasicNameValuePair(ParameterData.PrintType, obj.getPrintType()));
		sendData.add(new BasicNameValuePair(ParameterData.Flag, obj.getFlag()));

		// Both outcome pairs are always sent, whatever their values.
		sendData.add(new BasicNameValuePair(ParameterData.IsSuccess, obj.getIsSuccess()));
		sendData.add(new BasicNameValuePair(ParameterData.FailureReason, obj.getFailureReason()));

		//send request and get ack
		JSONObject result = 
				CrmHttpRequest.sendPostRequest(APP_PRINT_URI,sendData);
		return handleResult(result);
	}


	/**
	 * this method is for add user data
	 * @param Obj
	 * @return
	 */
	public static CrmRequestResultDataBean addUserData(CrmAddUserinfoDataBean Obj){
		//prepare post data
		List<BasicNameValuePair> sendData = new ArrayList<BasicNameValuePair>();
		// CrmUtils.addUserinfo fills neither version nor nickName, so those pairs send the bean's
		// unset values.
		sendData.add(new BasicNameValuePair(ParameterData.mobile, Obj.getMobile()));
		sendData.add(new BasicNameValuePair(ParameterData.mobileCode, Obj.getMobileCode()));
		sendData.add(new BasicNameValuePair(ParameterData.lenovoId, Obj.getLenovoId()));
		sendData.add(new BasicNameValuePair(ParameterData.DeviceBrand, Obj.getDeviceBrand()));
		sendData.add(new BasicNameValuePair(ParameterData.DeviceModel, Obj.getDeviceModel()));

		sendData.add(new BasicNameValuePair(ParameterData.version, Obj.getVersion()));
		sendData.add(new BasicNameValuePair(ParameterData.time, Obj.getTime()));
		sendData.add(new BasicNameValuePair(ParameterData.sign, Obj.getSign()));

		sendData.add(new BasicNameValuePair(ParameterData.address, Obj.getAddress()));
		sendData.add(new BasicNameValuePair(ParameterData.birthDate, Obj.getBirthdate()));
		sendData.add(new BasicNameValuePair(ParameterData.email, Obj.getEmail()));
		sendData.add(new BasicNameValuePair(ParameterData.sex, Obj.getSex()));
		sendData.add(new BasicNameValuePair(ParameterData.Truename, Obj.getTruename()));
		sendData.add(new BasicNameValuePair(ParameterData.nickName, Obj.getNickName()));


		JSONObject result = CrmHttpRequest.sendPostRequest(POST_USERINFO_URI, sendData);
		// Uses the parser that also reads uid, so the returned object is a CrmUploadUserResultBean
		// seen through its base type; callers cast to reach the uid.
		return handleUploadUserResult(result);
	}


	/**
	 * this is to get user info
	 * @param Obj
	 * @return
	 */
	public static CrmRequestResultDataBean getUserInfo(CrmAchieveUserInfoDataBean Obj,CrmUserInfoDataBean o){
		Log.d("test", "userinfo=="+o);
		// A null o is replaced by a local bean so parsing has a target; that bean never reaches
		// the caller, so user data is readable only when a non-null o was passed in, and otherwise
		// only success and message come back.
		if(o==null){
			o=new CrmUserInfoDataBean();
		}

		List<BasicNameValuePair> sendData = new ArrayList<BasicNameValuePair>();
		// Only mobile, sign and time are sent; the sign was made over mobile and time rather than
		// over the device code the other requests sign.
		sendData.add(new BasicNameValuePair(ParameterData.mobile, Obj.getMobile()));
		sendData.add(new BasicNameValuePair(ParameterData.sign, Obj.getSign()));
		sendData.add(new BasicNameValuePair(ParameterData.time, Obj.getTime()));

		JSONObject result = CrmHttpRequest.sendPostRequest(GET_USERINFO_URI, sendData);
		return handleResult(result,o);
	}
	/**
	 * this is to record yaoyiyao
	 * @param Obj
	 */
	public static CrmRequestResultDataBean appYaoYiYaoVisit(CrmAppYaoYiYao Obj){ 
		List<BasicNameValuePair> sendData = new ArrayList<BasicNameValuePair>();
		// Common fields without version, then the latitude and longitude strings exactly as the
		// caller gave them.
		sendData.add(new BasicNameValuePair(ParameterData.mobile, Obj.getMobile()));
		sendData.add(new BasicNameValuePair(ParameterData.mobileCode, Obj.getMobileCode()));
		sendData.add(new BasicNameValuePair(ParameterData.lenovoId, Obj.getLenovoId()));
		sendData.add(new BasicNameValuePair(ParameterData.DeviceBrand, Obj.getDeviceBrand()));
		sendData.add(new BasicNameValuePair(ParameterData.DeviceModel, Obj.getDeviceModel()));
		sendData.add(new BasicNameValuePair(ParameterData.time, Obj.getTime()));
		sendData.add(new BasicNameValuePair(ParameterData.sign, Obj.getSign()));

		sendData.add(new BasicNameValuePair(ParameterData.Latitude, Obj.getLatitude()));
		sendData.add(new BasicNameValuePair(ParameterData.Longitude, Obj.getLongitude()));

		JSONObject result = CrmHttpRequest.sendPostRequest(APP_YAOYIYAO_URI, sendData);
		return handleResult(result);
	}
	/**
	 * this is to upload user's pic
	 * @param Obj
	 */
	public static CrmRequestUploadPictureResultDataBean appUpLoadUserPic(CrmUploadUserPicBean Obj){
		List<BasicNameValuePair> sendData = new ArrayList<BasicNameValuePair>();
		// Only the signed mobile and time plus the file type and src are sent; no device fields
		// are included.
		sendData.add(new BasicNameValuePair(ParameterData.mobile, Obj.getMobile()));
		sendData.add(new BasicNameValuePair(ParameterData.time, Obj.getTime()));
		sendData.add(new BasicNameValuePair(ParameterData.sign, Obj.getSign()));

		sendData.add(new BasicNameValuePair(ParameterData.FileType, Obj.getFileType()));
		sendData.add(new BasicNameValuePair(ParameterData.src, Obj.getSrc()));

		//send request and get ack
		JSONObject result = 
				CrmHttpRequest.sendPostRequest(UPLOADUSERPIC_URI,sendData);
		// The reply is parsed for url as well as success and message.
		return handleUploadPictureResult(result);
	}

	/**
	 * get the result and fill the user info on success
	 * @param result
	 * @return
	 */
	private static CrmRequestResultDataBean handleResult(JSONObject result,CrmUserInfoDataBean user){
		boolean mSuccess = false;
		String mMessage = null;
		try {
			mSuccess = result.getBoolean(ParameterData.success);
			mMessage = result.getString(ParameterData.message);
			// User fields are parsed only on success; a failed reply returns its own message and
			// leaves user untouched.
			if(mSuccess){
				//解析json
				JSONObject us=result.getJSONObject(ParameterData.user);
				// All fourteen fields are read before any setter runs, so one missing or mistyped
				// field throws first and user keeps its previous values rather than being half
				// filled.
				String mobile=us.getString(ParameterData.mobile);
				String realname=us.getString(ParameterData.realName);
				String bdate=us.getString(ParameterData.birthDate);
				String email=us.getString(ParameterData.email);
				String sex=us.getString(ParameterData.sex);
				String nickname=us.getString(ParameterData.nickName);
				String activeTime=us.getString(ParameterData.activeTime);
				String address=us.getString(ParameterData.address);
				String reg=us.getString(ParameterData.regTime);
				// mobileAuth must be a JSON boolean or the string true or false; anything else
				// throws and fails the whole call.
				boolean auth=us.getBoolean(ParameterData.mobileAuth);
				String lenovoId=us.getString(ParameterData.lenovoId);
				String mobileCode=us.getString(ParameterData.mobileCode);
				String id=us.getString(ParameterData.userId);
				String userPic=us.getString(ParameterData.userPic);

				user.setUserId(id);
				user.setAddress(address);
				user.setBirthDate(bdate);
				user.setEmail(email);
				user.setMobileCode(mobileCode);
				user.setSex(sex);
				user.setRegTime(reg);
				user.setRealName(realname);
				user.setNickName(nickname);
				user.setActiveTime(activeTime);
				user.setLenovoId(lenovoId);
				user.setMobileAuth(auth);
				user.setMobile(mobile);
				user.setUserPic(userPic);
			}
		} catch (JSONException e) {
			// Any parsing failure, including a missing user object, discards the success and
			// message already read; a reply with success true and a message but no user still
			// reports failure with this fixed text.
			return new CrmRequestResultDataBean(false, "服务器错误");
		}
		return new CrmRequestResultDataBean(mSuccess, mMessage);
	}
	/**
	 * handle the result of adding user info
	 * @param result
	 * @return
	 */
	private static CrmRequestResultDataBean handleUploadUserResult(JSONObject result){
		// Unlike the fetch parser, a JSONException here is swallowed: fields read before it stay,
		// so a reply with success and message but no uid yields (true, message, null).
		boolean mSuccess = false;
		String mMessage = null;
		String mVerificCode=null;
		try {
			mSuccess = result.getBoolean(ParameterData.success);
			mMessage = result.getString(ParameterData.message);
			mVerificCode=result.getString(ParameterData.uid);
		} catch (JSONException e) {
		}
		return new CrmUploadUserResultBean(mSuccess, mMessage,mVerificCode);
	}
/**
 * get error code
 * anything in common part
 * @param result
 * @return
 */
	public static CrmRequestResultDataBean handleResult(JSONObject result){
		// Same swallowing rule: a reply lacking success gives (false, null), and one with success
		// true but no message gives (true, null); being public, it can be reused on any reply
		// shaped this way.
		boolean mSuccess = false;
		String mMessage = null;
		try {
			mSuccess = result.getBoolean(ParameterData.success);
			mMessage = result.getString(ParameterData.message);
		} catch (JSONException e) {
		}
		return new CrmRequestResultDataBean(mSuccess, mMessage);
	}
	/**
	 * handle the result of uploading a picture
	 */
	private static CrmRequestUploadPictureResultDataBean handleUploadPictureResult(JSONObject result){
		boolean mSuccess = false;
		String mMessage = null;
		String mURL=null;
		try {
			mSuccess = result.getBoolean(ParameterData.success);
			mMessage = result.getString(ParameterData.message);
			// url is read last, so a missing url still returns the success and message already
			// parsed, with a null url.
			mURL=result.getString(ParameterData.url);
		} catch (JSONException e) {
		}
		return new CrmRequestUploadPictureResultDataBean(mSuccess, mMessage, mURL);
	}
}
