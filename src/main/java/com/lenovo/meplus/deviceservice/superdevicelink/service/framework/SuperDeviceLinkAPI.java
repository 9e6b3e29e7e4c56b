package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.SFIGRSBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.Smackable;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.XmppBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.XmppConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The device link's core, which SuperDeviceLinkService drives: the services of this device and
 * the clients of other devices' services, the user's devices (through the launch service) and
 * the routing of messages, requests, responses and pushes to the bus of their channel (msgType;
 * the WAN channel "1" is the XMPP bus) or, for this device, straight to the receiver.
 */
public class SuperDeviceLinkAPI implements SFMessageCallback {
	private static final String TAG = "superdevicelink";
	private static final String NULL_ID = "LENOVO_NULL_ID";
	/** How long superDeviceRegister waits for the XMPP sign-in. */
	private static final long LOGIN_WAIT_MS = 20000;
	private static final int ERR_NOT_STARTED = 10001;
	private static final int ERR_NOT_SIGNED_IN = 10002;
	private static SuperDeviceLinkAPI sInstance;

	private final LogUtils mLog = LogUtils.getLogUtils();
	private Context mContext;
	private SFLaunchService mLaunchService;
	private SFMessageService mMessageService;
	private final VBus mVBus = new VBus();
	private Smackable mSmackable;

	public static synchronized SuperDeviceLinkAPI getLinkApi() {
		if (sInstance == null) {
			sInstance = new SuperDeviceLinkAPI();
		}
		return sInstance;
	}

	/** The buses of the three channels and their last sign-in results (0 means working). */
	public class VBus {
		private final XmppBus mXmppBus = new XmppBus(SuperDeviceLinkAPI.this);
		private SFIGRSBus mIgrsBus;
		private final int[] mErrnos = { ERR_NOT_STARTED, ERR_NOT_STARTED, ERR_NOT_STARTED };

		public XmppBus getXmppBus() {
			return mXmppBus;
		}

		/** The LAN bus, while it runs. */
		public SFIGRSBus getIgrsBus() {
			return mIgrsBus;
		}

		public synchronized void setErrnoList(int usb, int igrs, int xmpp) {
			mErrnos[0] = usb;
			mErrnos[1] = igrs;
			mErrnos[2] = xmpp;
		}

		synchronized int[] getErrnoList() {
			return mErrnos.clone();
		}

		SFBaseBus busOf(String channel) {
			return SFBaseBus.ProtocolType.XMPP.equals(channel) ? mXmppBus
					: SFBaseBus.ProtocolType.IGRS.equals(channel) ? mIgrsBus : null;
		}
	}

	public void superDeviceInit(Context context) {
		mContext = context;
		mLaunchService = new SFLaunchService();
		mMessageService = new SFMessageService("message_service");
		SFServiceManager.getServiceManager().removeAllService();
		SFServiceManager.getServiceManager().addService(mLaunchService);
		SFServiceManager.getServiceManager().addService(mMessageService);
		mVBus.getXmppBus().setCallback(this);
	}

	/**
	 * Signs this device in on the channels that mask leaves open (bit 1 WAN, 2 LAN, 4 USB):
	 * loginParam holds the account, its ticket, the XMPP port, domain, this device's id, the server
	 * and its BOSH port. Gives each channel's result (USB, LAN, WAN; 0 = signed in). The LAN bus
	 * (SFIGRSBus: a server that PCs on the LAN connect to) runs in all-channel mode; there is no USB bus.
	 */
	public int[] superDeviceRegister(boolean allChannels, String[] loginParam, Smackable smackable, int mask) {
		int igrs = ERR_NOT_STARTED;
		if (allChannels && (mask & 0x02) == 0) {
			if (mVBus.mIgrsBus == null) {
				mVBus.mIgrsBus = new SFIGRSBus(mContext);
				mVBus.mIgrsBus.setCallback(this);
			}
			igrs = mVBus.mIgrsBus.startServer();
		}
		int xmpp = ERR_NOT_STARTED;
		if (smackable != null && (mask & 0x01) == 0) {
			mSmackable = smackable;
			int boshPort = loginParam[6] == null ? 0 : Integer.parseInt(loginParam[6]);
			mVBus.getXmppBus().setDomain(loginParam[3]);
			smackable.doConnect(new XmppConfiguration(loginParam[5], loginParam[3], boshPort, loginParam[0],
					loginParam[1], loginParam[4]));
			long end = System.currentTimeMillis() + LOGIN_WAIT_MS;
			while (!smackable.isAuthenticated() && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (smackable.isAuthenticated()) {
				xmpp = 0;
				mVBus.getXmppBus().announce(mLaunchService.getSelfDevInfo());
			} else {
				xmpp = ERR_NOT_SIGNED_IN;
			}
		}
		mVBus.setErrnoList(ERR_NOT_STARTED, igrs, xmpp);
		mLog.printAndSave(TAG, "register on all=" + allChannels + " mask=" + mask + ": lan " + igrs + ", xmpp " + xmpp);
		return mVBus.getErrnoList();
	}

	/** Signs this device out of the LAN and WAN channels that mask closes (mask 0: all channels). */
	public void superDeviceUnregister(boolean exitAll, int mask) {
		if ((mask == 0 || (mask & 0x02) != 0) && mVBus.mIgrsBus != null) {
			mVBus.mIgrsBus.exit(exitAll);
			mVBus.mIgrsBus = null;
		}
		if ((mask == 0 || (mask & 0x01) != 0) && mSmackable != null) {
			mSmackable.disconnect();
			int lan = mVBus.mIgrsBus == null ? ERR_NOT_STARTED : mVBus.getErrnoList()[1];
			mVBus.setErrnoList(ERR_NOT_STARTED, lan, ERR_NOT_STARTED);
			if (mLaunchService != null) {
				mLaunchService.clearAllNetworkDevices();
			}
		}
	}

	public void superDeviceExit() {
		if (mSmackable != null) {
			mSmackable.destroy();
			mSmackable = null;
		}
		mVBus.getXmppBus().exit(true);
		if (mVBus.mIgrsBus != null) {
			mVBus.mIgrsBus.exit(true);
			mVBus.mIgrsBus = null;
		}
		SFServiceManager.getServiceManager().removeAllService();
		SFClientManager.getClientManager().clean();
	}

	public VBus getVBus() {
		return mVBus;
	}

	public SFLaunchService getLauncherService() {
		return mLaunchService;
	}

	/* ---------------- services and clients ---------------- */

	public int registerService(SFBaseService service) {
		int ret = SFServiceManager.getServiceManager().addService(service);
		if (ret == 0) {
			mLaunchService.getSelfDevInfo().m_pServiceList.add(service.SrvInfo);
		}
		return ret;
	}

	public int unregisterService(String name) {
		for (int i = mLaunchService.getSelfDevInfo().m_pServiceList.size() - 1; i >= 0; i--) {
			if (name.equals(mLaunchService.getSelfDevInfo().m_pServiceList.get(i).getServiceName())) {
				mLaunchService.getSelfDevInfo().m_pServiceList.remove(i);
			}
		}
		return SFServiceManager.getServiceManager().removeService(name);
	}

	public boolean isServiceExist(String name) {
		return SFServiceManager.getServiceManager().findService(name) != null;
	}

	public int registerClient(SFBaseClient client, String name) {
		return SFClientManager.getClientManager().addClient(client, name);
	}

	public int unregisterClient(String name) {
		return SFClientManager.getClientManager().removeClient(name);
	}

	public void registerDeviceListener(ISFDeviceListener listener) {
		mLaunchService.registerDeviceListener(listener);
	}

	public void unregisterDeviceListener(ISFDeviceListener listener) {
		mLaunchService.unregisterDeviceListener(listener);
	}

	public void registerMessageListener(ISFMessageListener listener) {
		mMessageService.registerMessageListener(listener);
	}

	public void unregisterMessageListener(ISFMessageListener listener) {
		mMessageService.unregisterMessageListener(listener);
	}

	/* ---------------- devices ---------------- */

	public String getSelfDeviceId() {
		return mLaunchService.getSelfDevInfo().m_pDeviceId;
	}

	public String getSelfLenovoId() {
		return mLaunchService.getSelfDevInfo().m_pLenovoId;
	}

	/** The account of a known device, "LENOVO_NULL_ID" for an unknown one. */
	public String GetLenovoIdByDeviceId(String deviceId) {
		SFDeviceInfo info = mLaunchService.findDevice(deviceId);
		return info == null || info.m_pLenovoId == null ? NULL_ID : info.m_pLenovoId;
	}

	public SFDeviceInfo GetDeviceInfoById(String deviceId) {
		return mLaunchService.findDevice(deviceId);
	}

	public List<SFDeviceInfo> GetDeviceInfoList() {
		return mLaunchService.getDevices();
	}

	/** The devices known when asked: those of the current network. */
	public List<SFDeviceInfo> GetInitialDeviceInfoList() {
		return mLaunchService.getDevices();
	}

	public List<String> GetDeviceIdList() {
		return GetDeviceIdListByService(null);
	}

	public List<String> GetDeviceAliasList() {
		return GetDeviceAliasListByService(null);
	}

	/** The ids of the devices that offer the service (all devices for null). */
	public List<String> GetDeviceIdListByService(String serviceName) {
		List<String> ids = new ArrayList<String>();
		for (SFDeviceInfo info : devicesWith(serviceName)) {
			ids.add(info.m_pDeviceId);
		}
		return ids;
	}

	public List<String> GetDeviceAliasListByService(String serviceName) {
		List<String> aliases = new ArrayList<String>();
		for (SFDeviceInfo info : devicesWith(serviceName)) {
			aliases.add(info.m_deviceAlias);
		}
		return aliases;
	}

	public String GetDeviceIpById(String deviceId) {
		SFDeviceInfo info = mLaunchService.findDevice(deviceId);
		return info == null ? null : info.m_ip;
	}

	public String GetDevicePortById(String deviceId) {
		SFDeviceInfo info = mLaunchService.findDevice(deviceId);
		return info == null ? null : info.m_port;
	}

	private List<SFDeviceInfo> devicesWith(String serviceName) {
		List<SFDeviceInfo> found = new ArrayList<SFDeviceInfo>();
		for (SFDeviceInfo info : mLaunchService.getDevices()) {
			boolean offers = serviceName == null;
			for (int i = 0; !offers && i < info.m_pServiceList.size(); i++) {
				offers = serviceName.equals(info.m_pServiceList.get(i).getServiceName());
			}
			if (offers) {
				found.add(info);
			}
		}
		return found;
	}

	/* ---------------- messages ---------------- */

	/** local: the message is for this device and goes straight to its receiver. */
	public int sendMessage(SFChatMsg msg, boolean local) {
		if (local) {
			return onRecvMessage(msg);
		}
		SFBaseBus bus = mVBus.busOf(msg.msgType);
		return bus == null ? -1 : bus.sendMessage(msg);
	}

	public int request(SFReqMsg msg) {
		SFBaseBus bus = mVBus.busOf(msg.msgType);
		return bus == null ? -1 : bus.request(msg);
	}

	public int response(SFRespMsg msg) {
		SFBaseBus bus = mVBus.busOf(msg.msgType);
		return bus == null ? -1 : bus.response(msg);
	}

	public int push(SFPushMsg msg) {
		SFBaseBus bus = mVBus.busOf(msg.msgType);
		return bus == null ? -1 : bus.push(msg);
	}

	public int sendWakeUpMessage(SFReqMsg msg) {
		SFBaseBus bus = mVBus.busOf(msg.msgType);
		return bus == null ? -1 : bus.sendWakeUpMessage(msg);
	}

	/** A message for a service of this device; one that no service takes goes to the clients. */
	@Override
	public int onRecvMessage(SFChatMsg msg) {
		int ret = SFServiceManager.getServiceManager().onRecvMessage(msg);
		return ret != -1 ? ret : SFClientManager.getClientManager().onRecvMessage(msg);
	}

	@Override
	public int onRequest(SFReqMsg msg) {
		return SFServiceManager.getServiceManager().onRequest(msg);
	}

	@Override
	public int onResponse(SFRespMsg msg) {
		return SFClientManager.getClientManager().onResponse(msg);
	}

	@Override
	public int onPush(SFPushMsg msg) {
		return SFClientManager.getClientManager().onPush(msg);
	}

	/* ---------------- the account's passport (the web service of sdk_config.ini [web]) ---------------- */

	public String getAccessToken(String refreshToken, String userId, String deviceId) {
		return MagicAuth.getInstance(mContext).getAccessToken(refreshToken, userId, deviceId);
	}

	public String getVerifyCode(String accessToken, String userId, String deviceId) {
		return MagicAuth.getInstance(mContext).getVerifyCode(accessToken, userId, deviceId);
	}

	public String authorizePcAccess(String accessToken, String userId, String deviceId, String permitDeviceId, int remember) {
		return MagicAuth.getInstance(mContext).authorizePcAccess(accessToken, userId, deviceId, permitDeviceId, remember);
	}

	public String queryAuthorizedPc(String accessToken, String userId, String deviceId) {
		return MagicAuth.getInstance(mContext).queryAuthorizedPc(accessToken, userId, deviceId);
	}

	public String cancelAuthorizedPc(String accessToken, String userId, String deviceId, String pcDeviceId) {
		return MagicAuth.getInstance(mContext).cancelAuthorizedPc(accessToken, userId, deviceId, pcDeviceId);
	}

	public String refusePcAccess(String accessToken, String userId, String deviceId, String pcDeviceId) {
		return MagicAuth.getInstance(mContext).refusePcAccess(accessToken, userId, deviceId, pcDeviceId);
	}
}
