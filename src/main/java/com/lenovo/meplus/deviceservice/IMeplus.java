/*
 * Declares the app-facing API as one interface plus six nested callback interfaces, and each
 * callback type has a matching register and unregister pair. File transfers are named by
 * TaskInfoSendTo handles: the startSend methods return them, and pauseSend, resumeSend, cancelSend
 * and the progress callbacks take them back. Plain messages go to one device, one app or as a
 * broadcast, each with or without a forwardToOtherDevice flag.
 */
package com.lenovo.meplus.deviceservice;

import java.util.List;

/**
 * What an app that registered with MeplusRuntime can do with the device link: the user's
 * devices, messages to them, file transfers and the account. MeplusApplication implements it.
 */
public interface IMeplus {

	/**
	 * The callback that registerService takes; all four request parts arrive as strings.
	 */
	interface IRequestListener {
		void onRequestSendTo(String from, String to, String clientName, String body);
	}

	/**
	 * Registered with registerTaskStatusNotify; file counts and status reach onProgress as
	 * strings, not numbers.
	 */
	interface IResponseListener {
		void onProgress(TaskInfoSendTo taskInfo, String fileFinished, String fileTotal, String status, String fileUrl);

		void onOperateFinished(TaskInfoSendTo taskInfo, String result);
	}

	/**
	 * Device callbacks: onOnline and onOffline also carry a data string, while both update
	 * callbacks carry only the device.
	 */
	interface IDeviceListener {
		void onOnline(MeplusDevice device, String data);

		void onOffline(MeplusDevice device, String data);

		void onSelfUpdate(MeplusDevice device);

		void onUpdate(MeplusDevice device);
	}

	interface IXmppListener {
		void onLoseNetwork();

		void onNotifyXmppStatus(int status);
	}

	interface IMessageListener {
		void onReceive(String fromDeviceId, String fromAppId, String toAppId, String body);
	}

	interface I3GListener {
		void onChangeComplete();
	}

	int registerService(String pServiceName, String pServiceId, String pDesc, boolean pStatus, IRequestListener iRequest);

	int unregisterService(String pServiceName);

	String getSelfDeviceId();

	MeplusDevice getSelfDeviceInfo();

	List<String> getDeviceIdList();

	List<String> getDeviceAliasList();

	String getDeviceIpById(String FullJID);

	String getDevicePortById(String FullJID);

	List<String> getDeviceIdListByService(String pServiceName);

	List<String> getDeviceAliasListByService(String pServiceName);

	/**
	 * request, response and push take the same six strings: source and destination device ids, a
	 * token, a handler id, a name and an info string.
	 */
	int request(String srcDId, String dstDId, String token, String handlerId, String name, String info);

	int response(String srcDId, String dstDId, String token, String handlerId, String name, String info);

	int push(String srcDId, String dstDId, String token, String handlerId, String name, String info);

	void registerDeviceListener(IDeviceListener pDeviceNotifyListener);

	void unregisterDeviceListener( IDeviceListener pDeviceNotifyListener);

	void registerXmppListener(IXmppListener mClientStatusLisener);

	void unregisterXmppListener(IXmppListener mClientStatusLisener);

	void changeAppsLimitation(int pLimit, boolean bOps);

	void unregisterApplication();

	MeplusDevice getDeviceInfoById(String pDeviceId);

	List<MeplusDevice> getDeviceInfoList();

	List<MeplusDevice> getInitialDeviceInfoList();

	int registerTaskStatusNotify(IResponseListener notifyListner);

	void unregisterTaskStatusNotify(IResponseListener notifyListener);

	/**
	 * All three start methods take a SendToParam; startSendToCloud also takes a boolean flag.
	 */
	TaskInfoSendTo startSendToDevice(SendToParam stp);

	TaskInfoSendTo startSendToDeviceByPath(SendToParam stp);

	TaskInfoSendTo startSendToCloud(SendToParam stp, boolean flag);

	int pauseSend(TaskInfoSendTo taskInfo);

	int resumeSend(TaskInfoSendTo taskInfo);

	TaskInfoSendTo[] querySend(String desDevId);

	BoxInfo getMyboxUserInfo(String dstDevId);

	void cancelSend(TaskInfoSendTo taskInfo);

	int deleteFileOnCloud(String fileName);

	int registerMessageListener(IMessageListener messagelistener);

	void broadcastMessageToDevice(String message, int forwardToOtherDevice);

	void broadcastMessageToApp(String dstappname, String message, int forwardToOtherDevice);

	/**
	 * These forms report a boolean result, while the broadcast forms return nothing.
	 */
	boolean sendMessageToApp(String dstDeviceId, String dstappname, String message, int forwardToOtherDevice);

	boolean sendMessageToDevice(String dstDeviceId, String message, int forwardToOtherDevice);

	boolean sendMessageToApp(String dstDeviceId, String dstappname, String message);

	boolean sendMessageToDevice(String dstDeviceId, String message);

	void broadcastMessageToDevice(String message);

	void broadcastMessageToApp(String dstappname, String message);

	void unregisterMessageListener(IMessageListener messagelistener);

	int sendWakeupMessage(String appid, String hdrid, String dstdevid,/*dst dev*/ String lenovoid/*the lenovoid belong to other dev*/, String message);

	boolean isOnline(String devId);

	/**
	 * Services come back as MeplusDevice.MeplusService, the inner type that
	 * SFDeviceInfo.createMeplusDevice builds from each SFServiceInfo.
	 */
	List<MeplusDevice.MeplusService> getServiceList(String devId);

	List<MeplusDevice.MeplusService> getSelfServiceList();

	/**
	 * 3G discovery is switched with this pair and read back as an int by get3GNetDiscoverStatus;
	 * I3GListener is the callback tied to it.
	 */
	void disable3GNetDiscover();

	void enable3GNetDiscover();

	void register3GControlListener(I3GListener control3gListener);

	void unregister3GControlListener(I3GListener control3gListener);

	int get3GNetDiscoverStatus();

	String getAccessToken(String refreshToken, String clientId);

	String getAccount();

	String getVerifyCode();

	String authorizePcAccess(String pcDeviceId, int defaultAuthSrv);

	String refusePcAccess(String pcDeviceId);

	String queryAuthorizedPc();

	String cancelAuthorizedPc(String pcDeviceId);

	void login(String accountId, String verifyCode);
}
