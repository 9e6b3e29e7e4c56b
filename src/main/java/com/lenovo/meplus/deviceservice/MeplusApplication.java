/*
 * Implements IMeplus by wrapping one SFDeviceProxy, which the constructor builds from the app id,
 * connection limitation mask and service-ready listener; most methods pass their arguments
 * straight to it and return its result. Every method that sends a message or request payload first
 * checks that the payload parses as a JSON object, and refuses it with -1, false or an early
 * return if not. The file-transfer, box-info and cloud-delete methods instead build their own JSON
 * command body while holding the shared lock and send it through the proxy's eight-argument
 * request as a "cup" request. The reply string is then turned into a task id, space figures or a
 * status code. unregisterApplication destroys the proxy and drops the context.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class MeplusApplication implements IMeplus {
	/**
	 * Prefixed to some log messages so they carry the class name followed by a space.
	 */
	private static final String CLS = MeplusApplication.class.getSimpleName()
			+ " ";
	
	private static final String TAG = "superdevicelink";
	/**
	 * Created once in the constructor and never reassigned; nearly every call in this class is
	 * forwarded to it.
	 */
	private SFDeviceProxy deviceServer = null;
	private Context ctx = null;

	/**
	 * Passed to the proxy as the token on "cup" requests, as the sending app on messages and as
	 * the key for task-status listeners, and written into push_target in transfer bodies.
	 */
	private String appId = null;
	private MeplusRuntime.IMeplusServiceReadyListener serviceReadyListener = null;
	/**
	 * Shared by the four methods that build and send a "cup" body, so only one of them runs at a
	 * time on this object; each releases it in a finally block.
	 */
	private Lock locker = new ReentrantLock();

	/**
	 * Stores the app id, context and listener, then creates the proxy with the same app id, the
	 * limitation mask and the listener.
	 */
	public MeplusApplication(Context context, String appid, String appSignature,
                             String appname, int connectLimitation, MeplusRuntime.IMeplusServiceReadyListener listener) {
		this.appId = appid;
		ctx = context;
		serviceReadyListener = listener;
		deviceServer = new SFDeviceProxy(context, appid,
				connectLimitation, serviceReadyListener);
	}

	/**
	 * Returns true only when the JSONObject constructor accepts the string; an array, plain text
	 * or malformed text makes it throw, which is logged and turned into false.
	 */
	private boolean isJson(String str){
		try {
			new JSONObject(str);
		} catch (JSONException e) {
			Log.e(TAG, "MeplusApplication message is not a json object, not support");
			return false;
		}
		return true;
	}

	@Override
	public int registerService(String pServiceName, String pServiceId,
			String pDesc, boolean pStatus, IRequestListener iRequest) {
		return deviceServer.registerService(pServiceName, pServiceId, pDesc,
				pStatus, iRequest);
	}

	@Override
	public int unregisterService(String pServiceName) {
		return deviceServer.unregisterService(pServiceName);
	}

	@Override
	public String getSelfDeviceId() {
		return deviceServer.getSelfDeviceId();
	}

	/**
	 * Takes two proxy calls: one for this device's id and one for the record under that id.
	 */
	@Override
	public MeplusDevice getSelfDeviceInfo() {
		return deviceServer
				.GetDeviceInfoById(deviceServer.getSelfDeviceId());
	}

	@Override
	public List<String> getDeviceIdList() {
		List<String> devs = deviceServer.GetDeviceIdList();
		// A null list from the proxy is returned as is without logging.
		if(devs != null)
			Log.i(TAG, "devices length = " + devs.size() + "," + devs);
		return devs;
	}

	@Override
	public List<String> getDeviceAliasList() {
		return deviceServer.GetDeviceAliasList();
	}

	@Override
	public String getDeviceIpById(String FullJID) {
		return deviceServer.GetDeviceIpById(FullJID);
	}

	@Override
	public String getDevicePortById(String FullJID) {
		return deviceServer.GetDevicePortById(FullJID);
	}

	@Override
	public List<String> getDeviceIdListByService(String pServiceName) {
		return deviceServer.GetDeviceIdListByService(pServiceName);
	}

	@Override
	public List<String> getDeviceAliasListByService(String pServiceName) {
		return deviceServer.GetDeviceAliasListByService(pServiceName);
	}

	@Override
	public int request(String srcDId, String dstDId, String token,
			String handlerId, String name, String info) {
		// A payload that is not a JSON object is rejected with -1 before the proxy is reached.
		if(!isJson(info)) {
			return -1;
		}
		return deviceServer.request(srcDId, dstDId, token, handlerId, name,
				info);
	}

	@Override
	public int response(String srcDId, String dstDId, String token,
			String handlerId, String name, String info) {
		// Same JSON check and -1 rejection as request.
		if(!isJson(info)) {
			return -1;
		}
		return deviceServer.response(srcDId, dstDId, token, handlerId, name,
				info);
	}

	@Override
	public int push(String srcDId, String dstDId, String token,
			String handlerId, String name, String info) {
		// Same JSON check and -1 rejection as request.
		if(!isJson(info)) {
			return -1;
		}
		return deviceServer.push(srcDId, dstDId, token, handlerId, name,
				info);
	}

	@Override
	public void registerDeviceListener(IDeviceListener pDeviceNotifyListener) {
		deviceServer.registerDeviceListener(pDeviceNotifyListener);
	}

	@Override
	public void unregisterDeviceListener(
			IDeviceListener pDeviceNotifyListener) {
		deviceServer.unregisterDeviceListener(pDeviceNotifyListener);
	}

	@Override
	public void registerXmppListener(IXmppListener mClientStatusLisener) {
		deviceServer.registerXmppListener(mClientStatusLisener);
	}

	@Override
	public void unregisterXmppListener(IXmppListener mClientStatusLisener) {
		deviceServer.unregisterXmppListener(mClientStatusLisener);
	}

	@Override
	public void changeAppsLimitation(int pLimit, boolean bOps) {
		deviceServer.changeAppsLimitation(pLimit, bOps);
	}

	@Override
	public void unregisterApplication() {
		// Only the proxy is destroyed and the context dropped; the deviceServer field itself stays
		// set.
		deviceServer.destroy();
		ctx = null;
	}

	@Override
	public MeplusDevice getDeviceInfoById(String pDeviceId) {
		return deviceServer.GetDeviceInfoById(pDeviceId);
	}

	@Override
	public List<MeplusDevice> getDeviceInfoList() {
		return deviceServer.GetDeviceInfoList();
	}

	@Override
	public List<MeplusDevice> getInitialDeviceInfoList() {
		return deviceServer.GetInitialDeviceInfoList();
	}

	@Override
	public int registerTaskStatusNotify(IResponseListener notifyListner) {
		// Always reports 0, whatever the proxy does with the registration.
		deviceServer.registerCupClient(appId, notifyListner);
		return 0;
	}

	@Override
	public void unregisterTaskStatusNotify(IResponseListener notifyListener) {
		deviceServer.unregisterCupClient(appId, notifyListener);
	}

	/**
	 * Builds a download command addressed to the destination device and sends it under the lock. A
	 * null reply gives task id 0, a decimal reply becomes the task id, and a JSONException while
	 * building gives null.
	 */
	@Override
	public TaskInfoSendTo startSendToDevice(SendToParam stp) {
		locker.lock();

		TaskInfoSendTo taskInfo=null;
		try {
			// stp is changed in place, so the caller sees the empty path afterwards.
			if (stp.getDstFilePath() == null) {
				stp.setDstFilePath("");
			}

			taskInfo = new TaskInfoSendTo();
			taskInfo.setDeviceId(stp.getDstDeviceId());
			// Create Payload

			JSONObject jo_body = new JSONObject();

			JSONObject context = new JSONObject();
			jo_body.put("action", "download");
			jo_body.put("file_path", stp.getDstFilePath());
			jo_body.put("file_name", stp.getSrcFileName());
			jo_body.put("file_HKey", stp.getUrl());
			jo_body.put("file_hash", stp.getFileHash());
			jo_body.put("file_size", stp.getFileSize());
			jo_body.put("dest_type", stp.getDstType());

			// A non-empty transfer type is written as transfer_type; otherwise the body gets
			// dest_deviceid, filled with the source device id, so a transfer type of "" takes the
			// second branch.
			if(stp.getTransferType() != null && !stp.getTransferType().isEmpty()) {
				jo_body.put("transfer_type", stp.getTransferType());
			} else {
				jo_body.put("dest_deviceid", stp.getSrcDeviceId());
			}

			jo_body.put("src_full_path", stp.getSrcFilePath());

			jo_body.put("src_devid", stp.getSrcDeviceId());
			jo_body.put("des_devid", stp.getDstDeviceId());
			//===========================fake
			context.put("device_id", "123456789");
			context.put("file_id", "123456789");
			context.put("route", "/fakeroute");
			context.put("user_id", "fakeid@mail.example");
			//===========================fake
			jo_body.put("context", context);
			jo_body.put("push_target",appId);

			//For test
			String testbody = jo_body.toString(0);
			Log.d(TAG, "startSendToDevice result --------> " +testbody);

			// The handler id is the decimal hash code of the very string that is sent, so
			// identical bodies get identical handler ids; a body whose hashCode is -17 gives
			// handler id "-17".
			String body = jo_body.toString();
			String taskId = deviceServer.request(deviceServer.getSelfDeviceId(), stp.getDstDeviceId(),
					appId, Integer.toString(body.hashCode()), "cup", body, true, stp.getTimeOut());
			// A reply that is not a decimal long makes parseLong throw NumberFormatException,
			// which leaves this method; the finally block still releases the lock.
			if(taskId == null) {
				taskInfo.setTaskId(0);
			}else {
				taskInfo.setTaskId(Long.parseLong(taskId));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			locker.unlock();
		}

		return taskInfo;
	}

	/**
	 * Defaults the source to this device, points stp's URL at the source device's HTTP
	 * file-storage endpoint, then hands off to startSendToDevice, which takes the lock itself.
	 */
	@Override
	public TaskInfoSendTo startSendToDeviceByPath(SendToParam stp) {

		if(stp.getSrcDeviceId() == null) {
			stp.setSrcDeviceId(deviceServer.getSelfDeviceId());
		}


		stp.setUrl("http://" + deviceServer.GetDeviceIpById(stp.getSrcDeviceId()) + ":" +
				deviceServer.GetDevicePortById(stp.getSrcDeviceId()) + "/api/v1/file/storage" + stp.getSrcFilePath());

		return startSendToDevice(stp);
	}

	/**
	 * Builds an upload command that carries source and destination names and flag as force, and
	 * sends it under the lock to the source device rather than the destination. Replies are
	 * handled as in startSendToDevice: null gives task id 0, a decimal string becomes the id, and
	 * a JSONException gives null.
	 */
	@Override
	public TaskInfoSendTo startSendToCloud(SendToParam stp, boolean flag){

		locker.lock();
		TaskInfoSendTo taskinfo = null;
		try {
			taskinfo = new TaskInfoSendTo();
			// The task is tagged with the source device because that is where the request is sent.
			taskinfo.setDeviceId(stp.getSrcDeviceId());
			// Create Payload
			JSONObject jo_body = new JSONObject();
			JSONObject context = new JSONObject();
			Log.d(TAG, CLS + "upload to cloud");
			jo_body.put("action", "upload");
			jo_body.put("file_path", stp.getSrcFilePath());
			jo_body.put("file_name", stp.getSrcFileName());
			jo_body.put("force", flag);
			jo_body.put("dest_path", stp.getDstFilePath());
			jo_body.put("dest_name", stp.getDstFileName());
			jo_body.put("file_hash", stp.getFileHash());
			jo_body.put("file_size", stp.getFileSize());
			jo_body.put("dest_type",stp.getDstType());
			//===========================fake
			context.put("device_id", "123456789");
			context.put("file_id", "123456789");
			context.put("route", "/fakeroute");
			context.put("user_id", "fakeid@mail.example");
			//===========================fake
			jo_body.put("context", context);
			jo_body.put("push_target",appId);
			String body = jo_body.toString();
			String taskId =
					deviceServer.request(deviceServer.getSelfDeviceId(), stp.getSrcDeviceId(),
							appId, Integer.toString(body.hashCode()), "cup", body, true, stp.getTimeOut());
			if (taskId == null) {
				taskinfo.setTaskId(0);
			} else {
				taskinfo.setTaskId(Long.parseLong(taskId));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			locker.unlock();
		}

		return taskinfo;
	}

	@Override
	public int pauseSend(TaskInfoSendTo taskInfo) {
		Log.d(TAG, "Not implement pauseSend YET!");
		return 0;
	}

	@Override
	public int resumeSend(TaskInfoSendTo taskInfo) {
		Log.d(TAG, "Not implement resumeSend YET!");
		return 0;
	}

	@Override
	public TaskInfoSendTo[] querySend(String desDevId) {
		Log.d(TAG, "Not implement querySend YET!");
		return null;
	}


	/**
	 * Sends a getMyboxUserInfo command to dstDevId with timeout 4 and reads the reply as
	 * total:free. A reply of "1000:250" sets total 1000 and free 250. A null reply or one with no
	 * colon returns the BoxInfo with neither value set, and a JSONException gives null.
	 */
	@Override
	public BoxInfo getMyboxUserInfo(String dstDevId) {

		locker.lock();
		BoxInfo info=null;
		try {
			info = new BoxInfo();
			// Create Payload
			JSONObject jo_body = new JSONObject();
			JSONObject context = new JSONObject();
			Log.d(TAG, CLS + "upload to cloud");
			jo_body.put("action", "getMyboxUserInfo");

			//ensure all he values are not null.
			context.put("device_id", "123");
			context.put("file_id", "10029");
			context.put("route", "/mydata/video");
			context.put("user_id", "xyz@mail.example");
			jo_body.put("context", context);

			String body = jo_body.toString();
			String boxInfoStr=deviceServer.request(deviceServer.getSelfDeviceId(), dstDevId,
					appId, Integer.toString(body.hashCode()), "cup", body, true, 4);
			Log.d(TAG, CLS + "upload to cloud: " + boxInfoStr);
			// Only the first two colon-separated parts are read; a non-numeric part throws
			// NumberFormatException out of this method, with the lock still released in finally.
			if( boxInfoStr != null && boxInfoStr.contains(":") ) {
				info.setTotalSpace( Long.parseLong(boxInfoStr.split(":")[0]));
				info.setFreeSpace( Long.parseLong(boxInfoStr.split(":")[1]));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			locker.unlock();
		}

		return info;
	}


	@Override
	public void cancelSend(TaskInfoSendTo taskInfo) {
		Log.d(TAG, "Not implement cancelSend YET!");
	}

	/**
	 * Sends a delete command naming the file to this device itself, under the lock and with
	 * timeout 4, and returns the reply parsed as an int.
	 */
	@Override
	public int deleteFileOnCloud(String fileName) {

		locker.lock();
		JSONObject jo_body = null;
		try {
			jo_body = new JSONObject();
			JSONObject context = new JSONObject();
			Log.d(TAG, CLS + "ready to delete cloud file: " + fileName);
			jo_body.put("action", "delete");
			jo_body.put("file_name", fileName);

			//ensure all he values are not null.
			context.put("device_id", "123");
			context.put("file_id", "10029");
			context.put("route", "/mydata/video");
			context.put("user_id", "xyz@mail.example");
			jo_body.put("context", context);

			String body = jo_body.toString();
			String ret = deviceServer.request(deviceServer.getSelfDeviceId(), deviceServer.getSelfDeviceId(),
					appId, Integer.toString(body.hashCode()), "cup", body, true, 4);
			Log.d(TAG, CLS + "deleted cloud file: " + ret);
			// A non-numeric reply throws NumberFormatException here; -1 is returned after a
			// JSONException or when there is no reply.
			if (ret == null) {
				return -1;
			}
			return Integer.parseInt(ret);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			locker.unlock();
		}
		return -1;
	}

	@Override
	public int registerMessageListener(IMessageListener messagelistener) {
		// Always returns 0.
		deviceServer.registerMessageListener(messagelistener);
		return 0;
	}


	@Override
	public void broadcastMessageToDevice(String message, int forwardToOtherDevice) {
		// A payload that is not a JSON object is dropped without any signal to the caller.
		if(!isJson(message)) {
			return ;
		}
		deviceServer.broadcastMessageToDevice(appId, message, forwardToOtherDevice);
	}

	@Override
	public void broadcastMessageToApp(String dstappname, String message, int forwardToOtherDevice) {
		if(!isJson(message)) {
			return ;
		}
		deviceServer.broadcastMessageToApp(appId, dstappname, message, forwardToOtherDevice);
	}

	@Override
	public boolean sendMessageToApp(String dstDeviceId, String dstappname, String message, int forwardToOtherDevice) {
		if(!isJson(message)) {
			return false;
		}
		// True only when the proxy returns 0; a non-JSON payload and any non-zero proxy result
		// both give false.
		return deviceServer.sendMessage(dstDeviceId, appId, dstappname, message, forwardToOtherDevice)==0?true:false;
	}

	@Override
	public boolean sendMessageToDevice(String dstDeviceId, String message, int forwardToOtherDevice) {
		if(!isJson(message)) {
			return false;
		}
		return deviceServer.sendMessage(dstDeviceId, appId, message, forwardToOtherDevice)==0?true:false;
	}

	@Override
	public boolean sendMessageToApp(String dstDeviceId, String dstappname, String message) {
		if(!isJson(message)) {
			return false;
		}
		// Same as the four-argument form with forwardToOtherDevice fixed at 0.
		return deviceServer.sendMessage(dstDeviceId, appId, dstappname, message, 0)==0?true:false;
	}

	@Override
	public boolean sendMessageToDevice(String dstDeviceId, String message) {
		if(!isJson(message)) {
			return false;
		}
		// forwardToOtherDevice is fixed at 0; only a proxy result of 0 counts as success.
		return deviceServer.sendMessage(dstDeviceId, appId, message, 0)==0?true:false;
	}

	@Override
	public void broadcastMessageToDevice(String message) {
		if(!isJson(message)) {
			return ;
		}
		deviceServer.broadcastMessageToDevice(appId, message, 0);
	}

	@Override
	public void broadcastMessageToApp(String dstappname, String message) {
		if(!isJson(message)) {
			return ;
		}
		deviceServer.broadcastMessageToApp(appId, dstappname, message, 0);
	}

	@Override
	public void unregisterMessageListener(IMessageListener messagelistener) {
		deviceServer.unregisterMessageListener(messagelistener);
	}


	@Override
	public int sendWakeupMessage(String appid,
								 String hdrid,
								 String dstdevid,/*dst dev*/
								 String lenovoid/*the lenovoid belong to other dev*/,
								 String message) {
		// Returns -1 without calling the proxy when message is not a JSON object; otherwise the
		// proxy's result is returned.
		if(!isJson(message)) {
			return -1;
		}
		return deviceServer.sendWakeupMessage(appid, hdrid, dstdevid, lenovoid, message);
	}

	@Override
	public boolean isOnline(String devId) {
		return deviceServer.isOnline(devId);
	}

	@Override
	public List<MeplusDevice.MeplusService> getServiceList(String devId) {
		return deviceServer.getServiceList(devId);
	}

	@Override
	public List<MeplusDevice.MeplusService> getSelfServiceList() {
		return deviceServer.getSelfServiceList();
	}

	@Override
	public void disable3GNetDiscover() {
		deviceServer.disable3GNetDiscover();
	}

	@Override
	public void enable3GNetDiscover() {
		deviceServer.enable3GNetDiscover();
	}

	@Override
	public void register3GControlListener(I3GListener control3gListener) {
		deviceServer.register3GControlListener(control3gListener);
	}

	@Override
	public void unregister3GControlListener(I3GListener control3gListener) {
		deviceServer.unregister3GControlListener(control3gListener);
	}

	@Override
	public int get3GNetDiscoverStatus() {
		return deviceServer.get3GNetDiscoverStatus();
	}

	@Override
	public String getAccessToken(String refreshToken, String clientId) {
		return deviceServer.getAccessToken(refreshToken, clientId);
	}

	@Override
	public String getAccount() {
		return deviceServer.getAccount();
	}

	@Override
	public String getVerifyCode() {
		return deviceServer.getVerifyCode();
	}

	@Override
	public String authorizePcAccess(String pcDeviceId, int defaultAuthSrv) {
		return deviceServer.authorizePcAccess(pcDeviceId,defaultAuthSrv);
	}

	@Override
	public String refusePcAccess(String pcDeviceId) {
		return deviceServer.refusePcAccess(pcDeviceId);
	}

	@Override
	public String queryAuthorizedPc() {
		return deviceServer.queryAuthorizedPc();
	}

	@Override
	public String cancelAuthorizedPc(String pcDeviceId) {
		return deviceServer.cancelAuthorizedPc(pcDeviceId);
	}

	@Override
	public void login(String accountId, String verifyCode) {
		deviceServer.login(accountId,verifyCode);
	}
}
