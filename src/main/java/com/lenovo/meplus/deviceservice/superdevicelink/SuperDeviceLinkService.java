/*
 * An Android bound service that connects this device to others over three channels and hands that
 * link to client apps through an AIDL binder. The channels are cable/USB, LAN and WAN/XMPP, kept
 * in bitmasks as 0x04, 0x02 and 0x01. onCreate copies a config asset, loads XMPP settings into the
 * static loginParam array, initializes the link API and creates the XMPP connection helper. Later,
 * login(), network changes or 3G and limitation changes call configServiceAndRun, which runs
 * startCore on a worker thread and turns the per-channel result codes into the device's
 * connect-method mask. Per-app channel wishes are merged by limitationManager into gLimitation,
 * and optimumRoute uses these masks to pick a route for each outgoing message. syncRequest waits
 * on the service monitor until one of the cup callbacks at the end stores a result in a static
 * field and calls notifyAll.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.support.v4.content.LocalBroadcastManager;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.TaskInfoSendTo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.app.SFCupClient;
import com.lenovo.meplus.deviceservice.superdevicelink.service.app.SFGeneralService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.app.SFLSFService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFHttpDeviceDiscover;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFLaunchService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFLoginCallback;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFPushMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SuperDeviceLinkAPI;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.Smackable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SuperDeviceLinkService extends Service implements
		SFLoginCallback {

	/**
	 * Status codes received in xmppLoginStatusCB. CONNECTED shares the value 1 with DISABLE_WAN,
	 * but the two are never compared with each other.
	 */
	private static final int AUTHENED = 0;
	private static final int CONNECTED = 1;
	/**
	 * These match the WAN (0x01) and LAN (0x02) bits. startCore ORs them together (value 3) to
	 * register over cable only.
	 */
	private static final int DISABLE_WAN = 1;
	private static final int DISABLE_LAN = 2;
	/**
	 * Sentinel held by the three cup result fields whenever no result is pending. Because it
	 * starts with "-", syncRequest can tell a failed task id from a real one.
	 */
	private static final String INTERNAL_ERROR = "-65535";
	private static final String CLS = "SuperDeviceLinkService: ";
	private static final String TAG = "superdevicelink1";
	/**
	 * Static, so these fields outlive a single service instance. The cup callbacks write them
	 * while holding the service monitor, and syncRequest reads each one and then resets it to the
	 * sentinel.
	 */
	private static String cupNewTaskId = INTERNAL_ERROR;
	private static String cupBoxInfo = INTERNAL_ERROR;
	private static String cupDelStatus = INTERNAL_ERROR;
	/**
	 * Slot layout as used below: [0] account id, [1] token, [2] XMPP port, [3] XMPP domain (also
	 * stored as the device description), [4] device id, [5] server address, [6] BOSH port. The
	 * array is static, and startCore rewrites slot 0 in place.
	 */
	private static String[] loginParam = new String[7];
	private static int[] errnos = new int[3];
	/**
	 * Counts calls to configServiceAndRun. The post-increment means the log shows the count from
	 * before each call.
	 */
	private static int RunTimes = 0;
	/**
	 * Indices into the int[3] result that startCore and superDeviceRegister return, one error code
	 * per channel.
	 */
	public static final int ERR_USB = 0;
	public static final int ERR_IGRS = 1;
	public static final int ERR_XMPP = 2;
	public static final int ERRLIST_MAX = 3;
	private LogUtils mLog = null;

	static {
		// Each channel slot starts at the same value as INTERNAL_ERROR.
		errnos[0] = -65535;
		errnos[1] = -65535;
		errnos[2] = -65535;
	}

	private String protocol_version = null;
	private String build_version;
	private SharedPreferences mPrefs;
	/**
	 * Set true just before the login worker thread starts and cleared when it ends. exitService
	 * and the 3G toggles poll it so they do not act in the middle of a login.
	 */
	private boolean loginProtectFlag = false;
	private boolean firstInitedFlag = false;
	private boolean destroyFlag = false;
	/**
	 * When true and the active network is mobile, startCore registers without all channels, and
	 * the network receiver drops to cable only. The binder's 3G methods toggle it and persist it
	 * as "3GCtrl".
	 */
	private boolean mobileStreamControlFlag = false;

	private Context context = null;
	/**
	 * Set from the singleton accessor when the object is built. onDestroy sets it to null, and
	 * every later getLinkAPI() call returns that null.
	 */
	private SuperDeviceLinkAPI LinkAPI = SuperDeviceLinkAPI.getLinkApi();

	private TelephonyManager tm3 = null;

	/**
	 * Holds only the most recently registered service, because both register methods clear the
	 * list before adding.
	 */
	private List<SFServiceInfo> SrvInfoList = new ArrayList<SFServiceInfo>();

	/**
	 * Vectors give synchronized element access. They are iterated by index from binder threads,
	 * the login thread and the receivers.
	 */
	private Vector<ISFXmppListener> listeners  = new Vector<ISFXmppListener>();
	private Vector<ISF3GCtrlListener> mobileListeners = new Vector<ISF3GCtrlListener>();
	/**
	 * Keyed by cup client name, and guarded by locking on the map itself. Registering the same
	 * name again replaces its listener.
	 */
	private HashMap<String, ISFGeneralResponseListener> cupListeners = new HashMap<String, ISFGeneralResponseListener>();
	private NetworkStatusReceiver NSRecvr = new NetworkStatusReceiver();
	private InternalMsgReceiver IMRecvr = new InternalMsgReceiver();
	private limitationManager limitMgr = new limitationManager();
	private Smackable mSmackable;

	private SFBaseService LSFService = null;
	/**
	 * Records remote listener registrations. Its save result and remove result decide whether the
	 * link API or the vectors are updated.
	 */
	private RObjectStore rStore = new RObjectStore();
	/**
	 * Three-bit mask in which a set bit disables a channel. It stays 0 (nothing disabled) until
	 * the first setAppsLimitation or changeAppsLimitation call recomputes it.
	 */
	private int gLimitation = 0;
	/**
	 * Last status from xmppLoginStatusCB other than CONNECTED, which returns before this is
	 * assigned. It is used to detect a drop out of the AUTHENED state.
	 */
	private int preSavedStatus = -1;

	@Override
	public IBinder onBind(Intent paramIntent) {
		// mLog is created in onCreate, which Android runs before onBind, so it is set here.
		mLog.printAndSave(TAG, "Service Bind Success");
		return SDLBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		mLog.printAndSave("info", "Service ReBind Success");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mLog.printAndSave("info", "Service Unbind Success");
		return super.onUnbind(intent);
	}

	/**
	 * The login thread sets this flag, and the exit and 3G-toggle threads poll it.
	 */
	private void setLoginThreadProtectFlag(boolean flag) {
		loginProtectFlag = flag;
	}

	private boolean getLoginThreadProtectFlag() {
		return loginProtectFlag;
	}

	/**
	 * Turns each app's wish for channels into counts. In an app's limit, a clear bit means the app
	 * wants that channel. Each count is the number of registered apps that want that channel, and
	 * a channel ends up disabled in getLimitation only when its count is zero.
	 */
	private class limitationManager {
		private int cableCount = 0;
		private int lanCount = 0;
		private int wanCount = 0;
		/**
		 * Per app, the masked bits {limit&4, limit&2, limit&1}. A zero slot is what the counters
		 * count.
		 */
		private HashMap<String, int[]> limitMap = new HashMap<String, int[]>();

		limitationManager() {

		}

		/**
		 * A bit is set here when no app wants that channel. Example: app A with limit 6 stores
		 * {4,2,0}, so only wanCount is 1 and the result is (1<<2)|(1<<1)|0 = 6. Adding app B with
		 * limit 3 stores {0,2,1} and raises cableCount, so the result drops to 2.
		 */
		private int getLimitation() {
			return (countCable() << 2) | (countLan() << 1) | (countWan());
		}

		/**
		 * A duplicate appid is ignored: the existing entry and all counts stay as they are.
		 * Returns how many apps are registered.
		 */
		private int createAppsLimitation(String appid, int limit) {
			int value[] = { limit & 0x04, limit & 0x02, limit & 0x01 };
			if (!limitMap.containsKey(appid)) {
				limitMap.put(appid, value);
				if (value[0] == 0)
					cableCount++;
				if (value[1] == 0)
					lanCount++;
				if (value[2] == 0)
					wanCount++;
			}
			return limitMap.size();
		}

		/**
		 * Can only clear slots, which means adding wanted channels; it never removes one. A slot
		 * that is already zero is not counted twice. Example: stored {4,2,0} and limit 3 give
		 * value {0,2,1}, so only v[0] becomes 0 and cableCount++, leaving {0,2,0}. An unknown app
		 * is only logged.
		 */
		private void addOnAppsLimitation(String appid, int limit) {
			int value[] = { limit & 0x04, limit & 0x02, limit & 0x01 };
			int v[];
			if (limitMap.containsKey(appid)) {
				v = limitMap.get(appid);
				if (value[0] == 0 && v[0] != 0) {
					v[0] = 0;
					cableCount++;
				}
				if (value[1] == 0 && v[1] != 0) {
					v[1] = 0;
					lanCount++;
				}
				if (value[2] == 0 && v[2] != 0) {
					v[2] = 0;
					wanCount++;
				}
			} else {
				mLog.printAndSave(TAG, CLS
						+ "App not exist, can't add on limit");
			}
		}

		private void changeAppLimitation(String appid, int limit,
				boolean isAddOn) {
			// A replacement removes the old entry first and then creates the new one, so the
			// counters are decremented for the old slots before the new slots are counted.
			if (!isAddOn) {
				removeAppsLimitation(appid);
				createAppsLimitation(appid, limit);
			} else {
				addOnAppsLimitation(appid, limit);
			}
		}

		/**
		 * Undoes exactly the increments made for this app's zero slots, which keeps each counter
		 * equal to the number of apps with that slot zero. clrAppsLimitation uses the returned
		 * size to detect that the last app is gone.
		 */
		private int removeAppsLimitation(String appid) {
			if (limitMap.containsKey(appid)) {
				int value[] = limitMap.get(appid);
				if (value[0] == 0)
					cableCount--;
				if (value[1] == 0)
					lanCount--;
				if (value[2] == 0)
					wanCount--;
				limitMap.remove(appid);
			}
			return limitMap.size();
		}

		private int getCableCount() {
			return cableCount;
		}

		private int getLanCount() {
			return lanCount;
		}

		private int getWanCount() {
			return wanCount;
		}

		/**
		 * 1 means no app wants the channel, so getLimitation disables it. The same rule applies to
		 * countLan and countWan.
		 */
		private int countCable() {
			return (getCableCount() > 0) ? 0 : 1;
		}

		private int countLan() {
			return (getLanCount() > 0) ? 0 : 1;
		}

		private int countWan() {
			return (getWanCount() > 0) ? 0 : 1;
		}
	}

	/**
	 * Tries cable, then LAN, then WAN. A channel is taken only when the mask does not exclude it,
	 * the peer has it (for LAN and WAN, forceRouteMask can supply it instead) and this device has
	 * it. Example: mask 0, peer routes 3, self 7 gives "2". If no channel passes, "100" is
	 * returned, and buildAndSendMessage treats that as "do not send".
	 */
	private String optimumRoute(String devId, int mask, int forceRouteMask) {

		String route = null;
		int routes = 0;
		int selfRoutes = getLinkAPI().GetDeviceInfoById(
				getLinkAPI().getSelfDeviceId()).getConnectMethod();

		SFDeviceInfo devInfo = getLinkAPI().GetDeviceInfoById(devId);
		if (devInfo != null) {
			routes = devInfo.getConnectMethod();
		} else {
			// An unknown peer is assumed to be reachable over cable only when this device's
			// connect method is exactly 4.
			if (selfRoutes == 4) {
				mLog.printAndSave(TAG, CLS
						+ "USB mode Can't get device info from remote id, set directly");
				routes = 4;
			}
		}

		if (((mask & 0x04) == 0) && ((routes & 0x04) != 0)
				&& ((selfRoutes & 0x04) != 0)) {
			route = "4";
		} else if (((mask & 0x02) == 0) && (((routes | forceRouteMask) & 0x02) != 0)
				&& ((selfRoutes & 0x02) != 0)) {
			route = "2";
		} else if (((mask & 0x01) == 0) && (((routes | forceRouteMask) & 0x01) != 0)
				&& ((selfRoutes & 0x01) != 0)) {
			route = "1";
		} else {
			route = "100";
		}
		mLog.printAndSave(TAG, CLS + "mask: " + mask + " routes: " + routes + " "
				+ selfRoutes + " cause route: " + route);
		return route;
	}

	/**
	 * Fills the addressing fields of an already built message and always returns 0. The sender is
	 * the self account id joined with the caller's fromDeviceId. When the two device ids are
	 * equal, the message is addressed to the sender itself. The route is chosen with no mask.
	 */
	public int buildMessage(SFBaseMsg msg, String fromDeviceId,
			String toDeviceId, String appId, String type, String serviceName,
			String body) {

		String toLenovoId = getLinkAPI().GetLenovoIdByDeviceId(toDeviceId);
		// "LENOVO_NULL_ID" is the lookup's marker for an unknown owner. In that case the self
		// account id is used for the destination.
		if (toLenovoId.equalsIgnoreCase("LENOVO_NULL_ID")) {
			mLog.printAndSave(
					TAG,
					CLS
							+ "FATAL.........Message Can't determin the dst lenovo ID, use self lenovoId instead, may corrupt");
			toLenovoId = getLinkAPI().getSelfLenovoId();
		}
		msg.m_from = getLinkAPI().getSelfLenovoId() + "@" + fromDeviceId;

		if (fromDeviceId.equals(toDeviceId))
			msg.m_to = msg.m_from;
		else
			msg.m_to = toLenovoId + "@" + toDeviceId;
		msg.msgType = optimumRoute(toDeviceId, 0, 0);
		msg.m_pClientName = appId;
		msg.m_pServiceName = serviceName;
		msg.m_appId = appId;
		msg.addArg(body);

		return 0;
	}

	/**
	 * channel 0 lets optimumRoute choose any channel. A nonzero channel is a bitmask the caller
	 * insists on. Returns -1 when the channel is refused or no route is found, and otherwise
	 * returns the link API's result.
	 */
	private int buildAndSendMessage(String toDeviceId, String appId,
			String target, String message, int channel) throws RemoteException {
		int ret = -1;
		int mask = 0x00;
		int routes = 0;

		/* if channel is not default, send from the selected channel */
		if (channel != 0) {
			SFDeviceInfo toDevInfo = getLinkAPI().GetDeviceInfoById(toDeviceId);
			routes = (toDevInfo != null) ? toDevInfo.getConnectMethod() : 0;
			// An unknown peer has routes 0 here, so any explicit channel is refused.
			if ((routes & channel) == 0) {
				mLog.printAndSave(TAG, CLS
						+ "APP CHOOSE A BAD CHANNEL -----------> " + channel);
				return ret;
			} else {
				// Excludes every other channel. Example: channel 2 gives mask 2^7 = 5, so
				// optimumRoute can only pick LAN, and channel 2 is also passed as forceRouteMask.
				mask = channel ^ 0x7;
			}
		}

		String toLenovoId = getLinkAPI().GetLenovoIdByDeviceId(toDeviceId);
		if ("LENOVO_NULL_ID".equalsIgnoreCase(toLenovoId)) {
			mLog.printAndSave(
					TAG,
					CLS
							+ "FATAL.........SEND_MESSAGE Can't determin the dst lenovo ID, use self lenovoId instead, maybe the wrong way");
			toLenovoId = getLinkAPI().getSelfLenovoId();
		}
		// build SFChatMsg
		SFChatMsg msg = new SFChatMsg();
		msg.m_from = getLinkAPI().getSelfLenovoId() + "@" + getLinkAPI().getSelfDeviceId();
		if (toDeviceId.equals(getLinkAPI().getSelfDeviceId()))
			msg.m_to = msg.m_from;
		else
			msg.m_to = toLenovoId + "@" + toDeviceId;
		
		msg.msgType = optimumRoute(toDeviceId, mask, channel);
		msg.m_appId = appId;
		msg.m_pClientName = appId;
		msg.m_pServiceName = target;
		msg.m_body = message;

		mLog.printAndSave(TAG, "sendMessage to:  " + msg.m_to + " Channel: "
				+ msg.msgType + " content: " + msg.m_body);
		if (!"100".equals(msg.msgType)) {
			// The flag passed to sendMessage is true only when the destination is this device.
			if (toDeviceId.equals(getLinkAPI().getSelfDeviceId()))
				ret = getLinkAPI().sendMessage(msg, true);
			else
				ret = getLinkAPI().sendMessage(msg, false);
		}
		return ret;
	}

	private boolean isStreamControlled() {
		return mobileStreamControlFlag;
	}

	/**
	 * Fills slots 2 to 6 from the [xmpp] config section. A slot keeps its previous value when its
	 * key is missing. The account id and token in slots 0 and 1 are not touched.
	 */
	private void setLoginParam() {
		loginParam[4] = SFUtils.getDeviceID(this);
		String xmppAddr = SFUtils.getCoreConfig(context, "serverip", "[xmpp]");
		if (xmppAddr != null)
			loginParam[5] = xmppAddr;
		String xmppBoshPort = SFUtils.getCoreConfig(context, "boshserverport",
				"[xmpp]");
		if (xmppBoshPort != null)
			loginParam[6] = xmppBoshPort;
		String xmppPort = SFUtils.getCoreConfig(context, "serverport", "[xmpp]");
		if (xmppPort != null)
			loginParam[2] = xmppPort;
		String xmppDomain = SFUtils.getCoreConfig(context, "serverdomain",
				"[xmpp]");
		if (xmppDomain != null)
			loginParam[3] = xmppDomain;
	}

	/**
	 * Copies an asset into the app's private file of the same name, replacing its contents, in
	 * 1024-byte transfers at explicit positions. The total length comes from available(). Example:
	 * for 2500 bytes it copies 1024 at 0, 1024 at 1024, then 452 at 2048. Errors are only printed,
	 * and onCreate carries on.
	 */
	private void setPrivateData(String fileName) {
		AssetManager assetMgr = null;
		InputStream inStream = null;
		FileOutputStream outStream = null;
		ReadableByteChannel readableChannel = null;
		FileChannel outChannel = null;

		try {
			assetMgr = context.getAssets();
			inStream = assetMgr.open(fileName);
			outStream = context.openFileOutput(fileName, MODE_PRIVATE);
			readableChannel = Channels.newChannel(inStream);
			outChannel = outStream.getChannel();

			int size = inStream.available();
			for (int nOffset = 0; nOffset < size; nOffset += 1024) {
				if (nOffset + 1024 < size)
					outChannel.transferFrom(readableChannel, nOffset, 1024);
				else
					outChannel.transferFrom(readableChannel, nOffset, size
							- nOffset);
			}
			readableChannel.close();
			outChannel.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		destroyFlag = false;
		context = getApplicationContext();

		// The asset copy runs before the getCoreConfig lookups below. mLog is still null at this
		// point, so nothing before its creation may log.
		setPrivateData("sdk_config.ini");

		String saveFlag = SFUtils.getCoreConfig(context, "save_log",
				"[sdk]");
		mLog = LogUtils.createLogUtils("SDLService", ("1".equals(saveFlag)));

		tm3 = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		try {
			int versionCode = context.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			build_version = String.valueOf(versionCode);
			mLog.printAndSave(TAG, CLS + "build_version: " + build_version);
		} catch (PackageManager.NameNotFoundException e) {
			mLog.printAndSave(TAG, CLS
					+ "Can't find protocol version, Use default");
			build_version = "0";
		}

		// Fixed value that SetLaunchParam copies into the self device info.
		protocol_version = "2";
		mLog.printAndSave(TAG, CLS + "Protocol version: " + protocol_version);

		// Log all thread policy violations
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build());

		// Connectivity broadcasts go to NetworkStatusReceiver, which can trigger a re-login.
		registerReceiver(NSRecvr, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		// the SDK's own messages only: other apps cannot send to a local receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(IMRecvr, new IntentFilter(
				"com.lenovo.meplus.sdk.message"));
		// Holds userID, accessToken, refreshToken, the "refreshed" flag and "3GCtrl".
		mPrefs = getSharedPreferences("config.xml", MODE_PRIVATE);

		mobileStreamControlFlag = false;
		// Runs before SetLaunchParam, which reads the launcher service through the link API.
		getLinkAPI().superDeviceInit(this);
		// With an empty id and token, startCore reports 10001 on every channel until login()
		// supplies real values.
		loginParam[0] = "";
		loginParam[1] = "";
		setLoginParam();
		SetLaunchParam(loginParam);
		// Registering this service as the callback routes XMPP status changes to
		// xmppLoginStatusCB.
		mSmackable = new Smackable(context);
		mSmackable.registerLoginCB(this);
		LSFService = new SFLSFService(this);
		getLinkAPI().registerService(LSFService);

		mLog.printAndSave(TAG, CLS + "SuperDeviceLink service inited.");
	}

	/**
	 * Every status first re-arms reconnection. CONNECTED hands the live connection to the XMPP bus
	 * and returns without updating preSavedStatus or notifying listeners. AUTHENED adds the WAN
	 * bit, marks the device online and sets the bus error list with a 0 in the XMPP slot. Any
	 * other status clears network devices only if the previous status was AUTHENED.
	 */
	@Override
	public void xmppLoginStatusCB(int status) {
		mSmackable.activeReconnection();
		mLog.printAndSave(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> XMPP login status -----------> "
								+ status);
		if (status == CONNECTED) {
			getLinkAPI()
					.getVBus()
					.getXmppBus()
					.setConnection(mSmackable.getConnection());
			mLog.printAndSave(
					TAG,
					"set connection to xmpp bus ~~~~~~~ "
							+ mSmackable.getConnection().getConnectionID());
			return;
		} else if (status == AUTHENED) {
			int conn = getLinkAPI().getLauncherService().getSelfDevInfo()
					.getConnectMethod();
			conn |= 0x01;
			getLinkAPI().getLauncherService().getSelfDevInfo()
					.setConnectMethod(conn);
			getLinkAPI().getLauncherService().getSelfDevInfo().setStatus("online");
			getLinkAPI().getVBus().setErrnoList(-1, -1, 0);
			firstInitedFlag = true;
		} else {
			if (preSavedStatus == AUTHENED) {
				getLinkAPI().getLauncherService().clearAllNetworkDevices();
			}
		}
		preSavedStatus = status;
		for (int j = 0; j < listeners.size(); j++) {
			try {
				listeners.get(j).onNotifyXmppStat(status);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Error code 0 means the channel came up, which maps to bit value 1.
	 */
	private int checkLogin(int errcode) {
		return (errcode == 0) ? 1 : 0;
	}

	/**
	 * Synchronized on the service, the same monitor used by syncRequest and the cup callbacks.
	 * Only the thread start runs under the lock, because the login itself runs on the new thread.
	 * Returns at once once onDestroy has set destroyFlag.
	 */
	private synchronized void configServiceAndRun() {
		mLog.printAndSave(TAG, CLS + "ready to init service... run times: "
				+ RunTimes++);
		if (destroyFlag) {
			mLog.printAndSave(TAG, "core service has been destroyed, return;");
			return;
		}
		setLoginThreadProtectFlag(true);
		new Thread() {

			public void run() {
				int connectType = 0x00;
				SetLaunchParam(loginParam);
				int[] ret = startCore(loginParam);
				// Example: ret {0, 10001, 0} gives (1<<2)|(0<<1)|1 = 5, which means cable and WAN
				// are up.
				connectType = ((checkLogin(ret[ERR_USB])) << 2)
						| ((checkLogin(ret[ERR_IGRS])) << 1)
						| (checkLogin(ret[ERR_XMPP]));

				getLinkAPI().getLauncherService().getSelfDevInfo()
						.setConnectMethod(connectType);
				// A nonzero mask means at least one channel came up, so the device is marked
				// online.
				if (connectType != 0)
					getLinkAPI().getLauncherService().getSelfDevInfo().m_pStatus = "online";
				/* start core service when needed and just start-up */
				if ((ret[1] == 0 || ret[2] == 0 || ret[2] == 11111)) {
					// Starts the cup core service in this package when the LAN or WAN result is 0,
					// or the WAN result is 11111. It passes the device id, account id and token as
					// extras.
					Intent intent = new Intent(
							"com.lenovo.cup.service.CoreService.Action.Start");
					intent.setPackage(getPackageName());
					intent.putExtra("deviceid", loginParam[4]);
					intent.putExtra("lenovoid", loginParam[0]);
					intent.putExtra("token", loginParam[1]);
					startService(intent);
					mLog.printAndSave(TAG, CLS
									+ ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> started cup service ");
				}

				mLog.printAndSave(TAG, "################listener size : "
						+ listeners.size());
				// Listeners receive the raw WAN error code, not the combined mask.
				for (int j = 0; j < listeners.size(); j++) {
					try {
						listeners.get(j).onNotifyXmppStat(
								ret[ERR_XMPP]);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				setLoginThreadProtectFlag(false);
			}
		}.start();
	}

	/**
	 * Returns one code per channel, indexed by the ERR_* constants. All are 10001 when the id or
	 * token is empty or there is no network, and all are -65535 when uploading device or service
	 * info fails. Both uploads run on the calling thread before registration is tried.
	 */
	private int[] startCore(String[] param) {
		int[] login_ret = new int[3];
		String networkType = checkAvailableNetworkType(context);
		if (param[0].isEmpty() || param[1].isEmpty()
				|| networkType.equals("none")) {
			login_ret[2] = 10001;
			login_ret[1] = 10001;
			login_ret[0] = 10001;
		} else {
			// Rewrites loginParam[0] in place, replacing "@" with the literal \40 as in XMPP node
			// escaping. Later calls then find no "@" and do not escape again, and getAccount
			// returns the escaped form. Any text after a second "@" is dropped.
			if (param[0] != null && param[0].contains("@")) {
				param[0] = param[0].split("@")[0] + "\\40"
						+ param[0].split("@")[1];
			}

			SFDeviceInfo di = getLinkAPI().getLauncherService()
					.getSelfDevInfo();
			di.m_pLenovoId = param[0];
			di.m_pUserUid = param[0];
			boolean upload = SFHttpDeviceDiscover.uploadDeviceInfo(this, di);
			boolean uploadservice = SFHttpDeviceDiscover.updateServices(this,
					di.m_pServiceList, di.m_pDeviceId);
			if (upload && uploadservice) {
				if (param[0].isEmpty() || param[1].isEmpty()
						|| networkType.equals("none")) {
					mLog.printAndSave(
							TAG,
							CLS
									+ " >>>>>>>>>>>>>>>>>>>>>start with usb only mode<<<<<<<<<<<<<<<<<<< ");
					login_ret = getLinkAPI().superDeviceRegister(false, param,
							null, DISABLE_WAN | DISABLE_LAN);
				} else if (networkType.equals("mobile") && isStreamControlled()) {
					mLog.printAndSave(
							TAG,
							CLS
									+ " >>>>>>>>>>>>>>>>>>>>>start with stream control mode<<<<<<<<<<<<<<<<<<< ");
					login_ret = getLinkAPI().superDeviceRegister(false, param,
							mSmackable, gLimitation);
				} else {
					mLog.printAndSave(
							TAG,
							CLS
									+ " >>>>>>>>>>>>>>>>>>>>>start with all channel mode<<<<<<<<<<<<<<<<<<< ");
					login_ret = getLinkAPI().superDeviceRegister(true, param,
							mSmackable, gLimitation);
				}
			} else {
				login_ret[2] = -65535;
				login_ret[1] = -65535;
				login_ret[0] = -65535;
			}
		}
		return login_ret;
	}

	/**
	 * Waits at most 10 × 300 ms = 3 s for a running login thread, then unregisters and exits
	 * whether or not the thread has finished.
	 */
	private void exitService() {
		int count = 10;
		while (getLoginThreadProtectFlag() && count-- != 0) {
			try {
				Thread.sleep(300);
				mLog.printAndSave(TAG, CLS
						+ "SuperDeviceLink service waiting for exiting......"
						+ count);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		getLinkAPI().superDeviceUnregister(true, 0);
		getLinkAPI().superDeviceExit();

		mLog.printAndSave(TAG, CLS + "SuperDeviceLink service exited.");
	}

	/**
	 * Rebuilds the self device entry from param and marks it offline. With a network present, the
	 * network device list is reset unless the device is in cable-only mode (connect method exactly
	 * 4). With no network, the connect method becomes 4 & ~gLimitation: 4 when cable is allowed, 0
	 * when it is disabled (for example, gLimitation 6 gives 0).
	 */
	private void SetLaunchParam(String[] param) {
		SFLaunchService service = getLinkAPI().getLauncherService();
		SFDeviceInfo di = service.getSelfDevInfo();

		di.m_pLenovoId = param[0];
		di.m_pDeviceId = param[4];
		di.m_pUserUid = param[0];
		di.m_deviceAlias = SFUtils.getDeviceAlias(context);
		di.m_pDeviceType = SFUtils.getDeviceType(context);
		di.m_protocolType = "1";

		di.m_ip = SFUtils.getActiveNetWorkAddress(context);
		EnhanceDevice edi = DeviceCache.getInstance().myself();
		// Keeps the device cache's own entry on the same address as the self device info.
		edi.getDeviceInfo().m_ip = di.m_ip;

		di.m_port = "6223";
		di.m_desc = param[3];
		di.m_downloadPath = Environment.getExternalStorageDirectory().getPath()
				+ "/MagicplusDefault/";
		di.m_protocolVersion = protocol_version;
		di.buildVersion = build_version;
		di.m_pStatus = "offline";
		di.m_pModel = Build.MODEL;

		if (!checkAvailableNetworkType(context).equals("none")) {
			if (di.getConnectMethod() != 4)
				service.resetAllNetDeviceInfoList();
		} else {
			di.setConnectMethod(4 & (~gLimitation));
		}
	}

	/**
	 * Leaves only the cable bit, without looking at gLimitation.
	 */
	private void ClrLaunchParam() {
		getLinkAPI().getLauncherService().getSelfDevInfo()
				.setConnectMethod(4);
	}

	@Override
	public void onDestroy() {
		// Set first, so configServiceAndRun calls that arrive during teardown return early.
		// exitService runs before the receivers are unregistered.
		destroyFlag = true;
		firstInitedFlag = false;
		exitService();

		unregisterReceiver(NSRecvr);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(IMRecvr);
		rStore.clear();
		setLinkAPI(null);
		LogUtils.destroy();
		super.onDestroy();
	}

	/**
	 * Returns "wifi", "mobile" or "none", based on a case-variant substring match of the active
	 * network's type name. Any other type is reported as "none".
	 */
	private String checkAvailableNetworkType(Context ctx) {

		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		/* Check if network is present */
		if ((connectivityManager.getActiveNetworkInfo() == null)
				|| (!connectivityManager.getActiveNetworkInfo().isAvailable())) {
			mLog.printAndSave(TAG, CLS
					+ " network is unavailable ++++++++++++++");
			return "none";
		} else {
			if (connectivityManager.getActiveNetworkInfo().getTypeName()
					.contains("WIFI")
					|| connectivityManager.getActiveNetworkInfo().getTypeName()
							.contains("wifi")) {
				mLog.printAndSave(TAG, CLS + "wifi network on ++++++++++++++");
				return "wifi";
			} else if (connectivityManager.getActiveNetworkInfo().getTypeName()
					.contains("MOBILE")
					|| connectivityManager.getActiveNetworkInfo().getTypeName()
							.contains("mobile")) {
				mLog.printAndSave(TAG, CLS + "mobile network on ++++++++++++++");
				return "mobile";
			}
		}
		mLog.printAndSave(TAG, CLS
				+ " network is unavailable ++++++++++++++");
		return "none";
	}

	/**
	 * Any broadcast whose network-info extra is not CONNECTED, including one with no extra at all,
	 * is handled as a disconnect. Each branch pauses 1 s on the receiving thread before acting.
	 */
	public class NetworkStatusReceiver extends BroadcastReceiver {

		private static final String CLS = "NetworkStateReceiver: ";
		/**
		 * Cleared by the first disconnect and never set again. A CONNECTED broadcast therefore
		 * re-logs in only after a disconnect has been seen, so the broadcast delivered at
		 * registration does not start a second login.
		 */
		private boolean isFirstBroadcast = true;

		public void onReceive(Context context, Intent intent) {
			if (isWifiNetworkAvailable(intent) != NetworkInfo.State.CONNECTED) {
				mLog.printAndSave(TAG, CLS
						+ "wifi state changed ----> disconnect");
				isFirstBroadcast = false;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				String networktype = checkAvailableNetworkType(context);
				// Java precedence makes this (stream control and mobile) or no network.
				if (isStreamControlled() && "mobile".equals(networktype)
						|| "none".equals(networktype)) {
					mLog.printAndSave(
							TAG,
							CLS
									+ "************ mobile network forbid access data network or no mobile network************ ");
					for (int j = 0; j < listeners.size(); j++) {
						try {
							mLog.printAndSave(TAG,
									"################listener : lose network ");
							listeners.get(j).onLoseNetwork();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					ClrLaunchParam();
					getLinkAPI().getLauncherService().clearAllNetworkDevices();
				}

				// On mobile with stream control on, registration is also dropped, not just the
				// device list.
				if (isStreamControlled() && "mobile".equals(networktype)) {
					getLinkAPI().superDeviceUnregister(false, 0);
				}
			} else {
				mLog.printAndSave(TAG, CLS
						+ "wifi state changed ----> connected");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!isFirstBroadcast) {
					mLog.printAndSave(TAG, CLS
									+ "************ reconnect server *************");
					getLinkAPI().superDeviceUnregister(false, 0);
					configServiceAndRun();
				}
			}
		}

		private NetworkInfo.State isWifiNetworkAvailable(Intent intent) {
			NetworkInfo.State state = null;

			Parcelable parcelableExtra = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				state = networkInfo.getState();
			}
			return state;
		}
	}

	/**
	 * Forwards the "msg" extra of each local SDK broadcast to every known device's
	 * "message_service", on the default channel. The "module_name" extra is used as the app id, or
	 * "core_service" when it is missing. Send results are ignored.
	 */
	public class InternalMsgReceiver extends BroadcastReceiver {

		private static final String CLS = "LocalSDKMsgReceiver: ";

		public void onReceive(Context context, Intent intent) {
			mLog.printAndSave(TAG, CLS
					+ "receive local SDK message ----> " + intent.getAction()
					+ " " + intent.getStringExtra("msg"));

			String message = intent.getStringExtra("msg");
			String internalModuleId = intent.getStringExtra("module_name");
			if (internalModuleId == null)
				internalModuleId = "core_service";
			List<String> idList = getLinkAPI().GetDeviceIdList();
			if (idList == null || idList.isEmpty()) {
				return;
			}
			for (int i = 0; i < idList.size(); i++) {
				try {
					buildAndSendMessage(idList.get(i),
							internalModuleId,
							"message_service", message, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*************************** Declaration of Remote Service Begin ***************************/
	private final ISuperDeviceLink.Stub SDLBinder = new ISuperDeviceLink.Stub() {
		// Refuses a name that is already registered and returns -1. Otherwise it registers the
		// service and pushes its info over HTTP on a separate thread. It then broadcasts a
		// "service_change" online notice to every known device's "launch_service".
		public int registerService(String name, String type, String id,
				boolean isExport, ISFGeneralRequestListener pGeneraService)
				throws RemoteException {
			if (getLinkAPI().isServiceExist(name)) {
				mLog.printAndSave(TAG, "the service " + name
						+ "is already exist, refused appcall");
				return -1;
			}
			SFBaseService s = new SFGeneralService(name, id, "online", type, pGeneraService);
			final SFServiceInfo serviceInfo = s.SrvInfo;
			getLinkAPI().registerService(s);
			SrvInfoList.clear();
			SrvInfoList.add(s.SrvInfo);

			new Thread() {
				public void run() {
					SFHttpDeviceDiscover.updateService(SuperDeviceLinkService.this,
							serviceInfo, getLinkAPI().getSelfDeviceId());
				}
			}.start();

			String body = null;
			try {
				JSONObject jo_body = new JSONObject();
				jo_body.put("action", "service_change");
				jo_body.put("service_name", name);
				jo_body.put("service_id", id);
				jo_body.put("service_type", type);
				jo_body.put("service_url", "");
				jo_body.put("service_status", "online");
				body = jo_body.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mLog.printAndSave(TAG, "before broadcast :::::::: " + name);
			broadcastMessageEx("launch_service",
					"launch_service", body, 0);
			mLog.printAndSave(TAG, "after broadcast :::::::: " + name);
			return 0;
		}
		
		// Like registerService, but records the data and command ports. Only positive ports go
		// into the notice. This variant does not push service info over HTTP.
		public int registerServiceWithPort(String name, String type, String id,
				boolean isExport, ISFGeneralRequestListener pGeneraService, int dataport, int commandport)
				throws RemoteException {
			if (getLinkAPI().isServiceExist(name)) {
				mLog.printAndSave(TAG, "the service " + name
						+ "is already exist, refused appcall");
				return -1;
			}
			SFBaseService s = new SFGeneralService(name, id, "online", type, pGeneraService);
			s.SrvInfo.setDataPort(dataport);
			s.SrvInfo.setCommandPort(commandport);
			getLinkAPI().registerService(s);
			SrvInfoList.clear();
			SrvInfoList.add(s.SrvInfo);

			String body = null;
			try {
				JSONObject jo_body = new JSONObject();
				jo_body.put("action", "service_change");
				jo_body.put("service_name", name);
				jo_body.put("service_id", id);
				jo_body.put("service_type", type);
				jo_body.put("service_url", "");
				jo_body.put("service_status", "online");
				if (dataport > 0)
					jo_body.put("data_port", dataport);  
				if (commandport > 0)
					jo_body.put("command_port", commandport);
				body = jo_body.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mLog.printAndSave(TAG, "before broadcast :::::::: " + name);
			broadcastMessageEx("launch_service",
					"launch_service", body, 0);
			mLog.printAndSave(TAG, "after broadcast :::::::: " + name);
			return 0;
		}

		// The notice sets service_id to the name, because no id is passed in.
		public int unregisterService(String pServiceName)
				throws RemoteException {
			getLinkAPI().unregisterService(pServiceName);
			mLog.printAndSave(TAG, "unregisterService: " + pServiceName);
			String body = null;
			try {
				JSONObject jo_body = new JSONObject();
				jo_body.put("action", "service_change");
				jo_body.put("service_name", pServiceName);
				jo_body.put("service_id", pServiceName);
				jo_body.put("service_status", "offline");
				body = jo_body.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			broadcastMessageEx("launch_service",
					"launch_service", body, 0);
			return 0;
		}

		// Looks up the account id from the device id when none is given, and returns 10004 if it
		// is still empty. Every "@" in it is escaped to \40. msgType is fixed to "1".
		public int sendWakeupMessage(String appid, String serviceid,
				String deviceid, String lenovo_id, String payload)
				throws RemoteException {

			SFReqMsg msg = new SFReqMsg();
			msg.m_from = getLinkAPI().getSelfLenovoId() + "@"
					+ getLinkAPI().getSelfDeviceId();
			if (lenovo_id == null) {
				lenovo_id = getLinkAPI().GetLenovoIdByDeviceId(deviceid);
			}

			if (TextUtils.isEmpty(lenovo_id))
				return 10004;

			lenovo_id = lenovo_id.replace("@", "\\40");
			msg.m_to = lenovo_id + "@" + deviceid;
			msg.msgType = "1";
			msg.m_pClientName = appid;
			msg.m_pServiceName = serviceid;
			msg.m_appId = appid;
			msg.m_args.add(payload);
			mLog.printAndSave(TAG, "wakeup from:  " + msg.m_from + " to:  "
					+ msg.m_to);
			int ret = getLinkAPI().sendWakeUpMessage(msg);

			return ret;
		}

		// The type parameter is handed to buildMessage together with the others. The result is
		// whatever the link API's request returns.
		public int request(String fromDeviceId, String toDeviceId,
				String appId, String type, String serviceName, String body)
				throws RemoteException {

			SFReqMsg msg = new SFReqMsg();
			buildMessage(msg, fromDeviceId, toDeviceId, appId, type,
					serviceName, body);
			mLog.printAndSave(TAG, "Request from:  " + msg.m_from + " to:  "
					+ msg.m_to + " Channel: " + msg.msgType);
			return getLinkAPI().request(msg);
		}

		public int response(String fromDeviceId, String toDeviceId,
				String id, String type, String serviceName, String body)
				throws RemoteException {
			SFRespMsg msg = new SFRespMsg();
			buildMessage(msg, fromDeviceId, toDeviceId, id, type,
					serviceName, body);
			mLog.printAndSave(TAG, "Response from:  " + msg.m_from + " to:  "
					+ msg.m_to + " Channel: " + msg.msgType);
			return getLinkAPI().response(msg);
		}

		public int push(String fromDeviceId, String toDeviceId,
				String id, String type, String serviceName, String body)
				throws RemoteException {

			SFPushMsg msg = new SFPushMsg();
			buildMessage(msg, fromDeviceId, toDeviceId, id, type,
					serviceName, body);
			mLog.printAndSave(TAG, "PUSH from:  " + msg.m_from + " to:  "
					+ msg.m_to + " Channel: " + msg.msgType);
			return getLinkAPI().push(msg);
		}

		public String getSelfDeviceId() {
			return getLinkAPI().getSelfDeviceId();
		}

		public List<String> GetDeviceIdList() {

			return getLinkAPI().GetDeviceIdList();
		}

		public List<String> GetDeviceAliasList() {
			return getLinkAPI().GetDeviceAliasList();
		}

		public String GetDeviceIpById(String FullJID) {
			return getLinkAPI().GetDeviceIpById(FullJID);
		}

		public String GetDevicePortById(String FullJID) {
			return getLinkAPI().GetDevicePortById(FullJID);
		}

		public List<String> GetDeviceIdListByService(String serviceName) {
			return getLinkAPI().GetDeviceIdListByService(serviceName);
		}

		public List<String> GetDeviceAliasListByService(String serviceName) {
			return getLinkAPI().GetDeviceAliasListByService(serviceName);
		}

		// The listener reaches the link API only when rStore accepts the save.
		public void registerDeviceListener(ISFDeviceListener listener)
				throws RemoteException {
			mLog.printAndSave(TAG, CLS + "register device listener");
			boolean success = rStore.saveDeviceListener(listener);
			if (success)
				getLinkAPI().registerDeviceListener(listener);
		}

		public void unregisterDeviceListener(ISFDeviceListener listener)
				throws RemoteException {
			mLog.printAndSave(TAG, CLS + "unregister device listener");
			// The instance rStore hands back is the one removed from the link API.
			ISFDeviceListener iL = rStore.removeDeviceListener(listener);
			if (iL != null)
				getLinkAPI().unregisterDeviceListener(iL);
		}

		public void registerMessageListener(ISFMessageListener listener)
				throws RemoteException {
			getLinkAPI().registerMessageListener(listener);
		}

		public void unregisterMessageListener(ISFMessageListener listener)
				throws RemoteException {
			mLog.printAndSave(TAG, CLS + "unregister message listener");
			getLinkAPI().unregisterMessageListener(listener);
		}

		// Returns 0 without storing anything.
		public int registerClient(String name,
				ISFGeneralResponseListener pHandler) throws RemoteException {
			return 0;
		}

		public int registerCupClient(String name, ISFGeneralResponseListener pHandler)
				throws RemoteException {
			ISFGeneralResponseListener listener = pHandler;
			// The cup client gets this service, and its results arrive through onInitSendComplete,
			// onGetBoxInfo, onDeleted and onOperateFinished.
			SFCupClient mCupClient = new SFCupClient(context, name, listener,
					SuperDeviceLinkService.this);
			getLinkAPI().registerClient(mCupClient, name);
			synchronized (cupListeners) {
				cupListeners.put(name, listener);
			}
			return 0;
		}

		public int unregisterCupClient(String name) throws RemoteException {
			getLinkAPI().unregisterClient(name);
			synchronized (cupListeners) {
				cupListeners.remove(name);
			}
			return 0;
		}

		public SFDeviceInfo GetDeviceInfoById(String id)
				throws RemoteException {
			return getLinkAPI().GetDeviceInfoById(id);
		}

		public List<SFDeviceInfo> GetDeviceInfoList() throws RemoteException {
			return getLinkAPI().GetDeviceInfoList();
		}

		public List<SFDeviceInfo> GetInitialDeviceInfoList()
				throws RemoteException {
			return getLinkAPI().GetInitialDeviceInfoList();
		}

		public void registerXmppListener(ISFXmppListener listener)
				throws RemoteException {
			boolean success = rStore.saveXMPPListener(listener);
			if (success) {
				mLog.printAndSave(TAG, CLS + "registerXmppListener "
						+ listener.toString());
				listeners.addElement(listener);
			}
		}

		public void unregisterXmppListener(ISFXmppListener listener)
				throws RemoteException {
			ISFXmppListener iL = rStore.removeXMPPListener(listener);
			if (iL != null)
				listeners.removeElement(iL);
		}

		// Per-device send results are ignored, and 0 is returned even when nothing was sent.
		public int broadcastMessage(String appId, String message, int channel)
				throws RemoteException {
			List<String> idList = getLinkAPI().GetDeviceIdList();
			if (idList == null || idList.isEmpty()) {
				return 0;
			}
			for (int i = 0; i < idList.size(); i++) {
				sendMessage(idList.get(i), appId, message, channel);
			}
			return 0;
		}

		public int broadcastMessageEx(String appId, String target, String message, int channel)
				throws RemoteException {
			List<String> idList = getLinkAPI().GetDeviceIdList();
			if (idList == null || idList.isEmpty()) {
				return 0;
			}
			for (int i = 0; i < idList.size(); i++) {
				sendMessageEx(idList.get(i), appId, target, message, channel);
			}
			return 0;
		}

		public int sendMessage(String toDeviceId, String appId, String message,
				int channel) throws RemoteException {
			return buildAndSendMessage(toDeviceId, appId, "message_service", message, channel);

		}
		
		public int sendMessageEx(String toDeviceId, String appId, String target, String message,
				int channel) throws RemoteException {
			return buildAndSendMessage(toDeviceId, appId, target, message, channel);
		}

		// timeout is in seconds, and 0 waits with no limit. The request is sent while holding the
		// service monitor, and wait() releases that monitor so a cup callback can store its result
		// and notifyAll. Any of those callbacks wakes every waiter.
		public String syncRequest(String from, String to, String appid,
				String hashcode, String serviceName, String body, int timeout)
				throws RemoteException {
			try {
				synchronized (SuperDeviceLinkService.this) {
					request(from, to, appid, hashcode, serviceName, body);
					mLog.printAndSave(TAG,
							"standalone service waiting for cup response");
					// callers give the timeout in seconds
					SuperDeviceLinkService.this.wait(timeout * 1000L);
				}

				// The original body's "action" decides which stored result is returned. A body
				// that is not JSON, or an unlisted action, yields null.
				JSONTokener jsonParser = new JSONTokener(body);
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				String action = jo.getString("action");
				if ("download".equalsIgnoreCase(action)
						|| "upload".equalsIgnoreCase(action)) {
					// Keeps the part before ":". For example "123:abc" returns "123". The sentinel
					// "-65535" is logged as a failure but still returned.
					String taskId = cupNewTaskId.split(":")[0];
					if (!taskId.startsWith("-")) {
						mLog.printAndSave(TAG, CLS
								+ "Created new task: " + taskId + " and return ");
					} else {
						mLog.printAndSave(TAG,
								"failed to get taskId: " + cupNewTaskId);
					}
					// Each result field is reset after it is read, so the next call cannot pick up
					// a stale value.
					cupNewTaskId = INTERNAL_ERROR;
					return taskId;
				} else if ("getMyboxUserInfo".equalsIgnoreCase(action)) {
					String boxInfo = cupBoxInfo;
					cupBoxInfo = INTERNAL_ERROR;
					return boxInfo;
				} else if ("delete".equalsIgnoreCase(action)) {
					String delStatus = cupDelStatus;
					cupDelStatus = INTERNAL_ERROR;
					return delStatus;
				} else {
					mLog.printAndSave(TAG, "no corresponding action");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		// Returns 0 at once and does the work on a thread that polls every second until no login
		// is running. If the active network is mobile, the device drops to cable only, clears its
		// peers, unregisters and tells the XMPP listeners the network is lost. In every case the
		// 3G listeners are told, and the flag is set and persisted.
		public int disable3GNetDiscover() throws RemoteException {
			Thread disable3GThread = new Thread(new Runnable() {
				public void run() {
					/* if login server thread protected. can't disable 3G 
					 * streaming now, until login server thread over */
					while(getLoginThreadProtectFlag()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mLog.printAndSave(TAG,"wait for login complete so that disable 3G Streaming");
					}
					String networktype = checkAvailableNetworkType(context);
					if (networktype.equals("mobile")) {
						ClrLaunchParam();
						getLinkAPI().getLauncherService().clearAllNetworkDevices();
						getLinkAPI().superDeviceUnregister(false, 0);

						for (int j = 0; j < listeners.size(); j++) {
							try {
								mLog.printAndSave(TAG,"################listener : lose network ");
								listeners.get(j).onLoseNetwork();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
					for (int j = 0; j < mobileListeners.size(); j++) {
						try {
							mLog.printAndSave(TAG,"################listener : 3G data disabled ");
							mobileListeners.get(j).onChangeComplete();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					mobileStreamControlFlag = true;

					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putBoolean("3GCtrl", true);
					editor.commit();
				}
			});
			disable3GThread.start();
			return 0;
		}
		
		public int get3GNetDiscoverStatus() throws RemoteException {
			return (mobileStreamControlFlag ? 1 : 0);
		}

		// The flag is cleared before configServiceAndRun, so startCore registers all channels on
		// mobile data. The re-login happens only when the active network is mobile.
		public int enable3GNetDiscover() throws RemoteException {
			Thread enable3GThread = new Thread(new Runnable() {
				public void run() {
					/* if login server thread protected. can't enable 3G 
					 * streaming now, until login server thread over */
					while(getLoginThreadProtectFlag()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mLog.printAndSave(TAG,"wait for login complete so that enable 3G Streaming");
					}
					String networktype = checkAvailableNetworkType(context);
					mobileStreamControlFlag = false;
					if (networktype.equals("mobile")) {
						configServiceAndRun();
					}
					for (int j = 0; j < mobileListeners.size(); j++) {
						try {
							mLog.printAndSave(TAG,"################listener : 3G data enabled ");
							mobileListeners.get(j).onChangeComplete();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putBoolean("3GCtrl", false);
					editor.commit();

				}

			});
			enable3GThread.start();
			return 0;
		}

		public void register3GCtrlListener(ISF3GCtrlListener listener)
				throws RemoteException {
			mLog.printAndSave(TAG,
					"SuperDeviceLinkService: register3GCtrlListener");
			// The listener is added to mobileListeners whatever save3GCtrlListener returns.
			rStore.save3GCtrlListener(listener);
			mobileListeners.addElement(listener);
		}

		public void unregister3GCtrlListener(ISF3GCtrlListener listener)
				throws RemoteException {
			ISF3GCtrlListener iL = rStore.remove3GCtrlListener(listener);

			if (iL != null)
				mobileListeners.removeElement(iL);
		}

		
		public void setAppsLimitation(String appid, int limit)
				throws RemoteException {
			// A duplicate appid leaves its existing limit in force. No re-login is started here.
			limitMgr.createAppsLimitation(appid, limit);
			gLimitation = limitMgr.getLimitation();
			mLog.printAndSave(TAG, "add new app " + appid + " for new limit: " + gLimitation);
		}

		// A numerically larger gLimitation disables more, so registration is dropped under the new
		// mask first. Example: 2 rising to 6 triggers superDeviceUnregister(false, 6). Bits for
		// channels no app wants are then removed from the connect method, and the login runs
		// again.
		public void changeAppsLimitation(String appid, int limit, boolean addOn) throws RemoteException {
			int prelimit = gLimitation;
			limitMgr.changeAppLimitation(appid, limit, addOn);
			gLimitation = limitMgr.getLimitation();
			if (prelimit < gLimitation) {
				getLinkAPI().superDeviceUnregister(false, gLimitation);
			}

			mLog.printAndSave(TAG,
					"change app " + appid + " into new limit: " + gLimitation);
			if (limitMgr.getCableCount() == 0) {
				int conn = getLinkAPI().getLauncherService().getSelfDevInfo()
						.getConnectMethod();
				// &3 clears cable (0x04), &5 below clears LAN (0x02) and &6 clears WAN (0x01).
				conn = conn & 0x03;
				getLinkAPI().getLauncherService().getSelfDevInfo()
						.setConnectMethod(conn);
			}

			if (limitMgr.getLanCount() == 0) {
				int conn = getLinkAPI().getLauncherService().getSelfDevInfo()
						.getConnectMethod();
				conn = conn & 0x05;
				getLinkAPI().getLauncherService().getSelfDevInfo()
						.setConnectMethod(conn);
			}
			if (limitMgr.getWanCount() == 0) {
				int conn = getLinkAPI().getLauncherService().getSelfDevInfo()
						.getConnectMethod();
				conn = conn & 0x06;
				getLinkAPI().getLauncherService().getSelfDevInfo()
						.setConnectMethod(conn);
			}
			configServiceAndRun();
		}

		public void clrAppsLimitation(String appid, int limit)
				throws RemoteException {
			int prelimit = gLimitation;
			// The limit argument is not consulted; the app's entry is removed by its id.
			int appCount = limitMgr.removeAppsLimitation(appid);
			// When the last app is removed, the cup core service is stopped and gLimitation keeps
			// its previous value. Otherwise the mask is recomputed and unwanted bits are removed,
			// as in changeAppsLimitation, but without a re-login.
			if (appCount == 0) {
				Intent intent = new Intent(
						"com.lenovo.cup.service.CoreService.Action.Stop");
				intent.setPackage(getPackageName());
				stopService(intent);
				mLog.printAndSave("superdevicelink",
						">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> stopped cup servcie ");
			} else {
				gLimitation = limitMgr.getLimitation();
				if (prelimit < gLimitation) {
					getLinkAPI().superDeviceUnregister(false, gLimitation);
				}
				if (limitMgr.getCableCount() == 0) {
					int conn = getLinkAPI().getLauncherService()
							.getSelfDevInfo().getConnectMethod();
					conn = conn & 0x03;
					getLinkAPI().getLauncherService().getSelfDevInfo()
							.setConnectMethod(conn);
				}

				if (limitMgr.getLanCount() == 0) {
					int conn = getLinkAPI().getLauncherService()
							.getSelfDevInfo().getConnectMethod();
					conn = conn & 0x05;
					getLinkAPI().getLauncherService().getSelfDevInfo()
							.setConnectMethod(conn);
				}
				if (limitMgr.getWanCount() == 0) {
					int conn = getLinkAPI().getLauncherService()
							.getSelfDevInfo().getConnectMethod();
					conn = conn & 0x06;
					getLinkAPI().getLauncherService().getSelfDevInfo()
							.setConnectMethod(conn);
				}
			}
		}

		public String getAccessToken(String refreshToken, String userId)
				throws RemoteException {
			return getLinkAPI().getAccessToken(refreshToken, userId,
					getSelfDeviceId());
		}

		// The id comes straight from loginParam[0], so after startCore has run it is in the
		// escaped \40 form.
		public String getAccount() throws RemoteException {
			JSONObject jo = new JSONObject();
			try {
				jo.put("id", loginParam[0]);
				jo.put("token", loginParam[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jo.toString();
		}

		public String getVerifyCode(String appid) throws RemoteException {
			String randCode = null;
			// Goes to the server only when XMPP is authenticated and a login has marked the stored
			// credentials as refreshed. Otherwise it reloads config, starts a login and returns
			// null.
			if(mSmackable.isAuthenticated() && mPrefs.getBoolean("refreshed", false)) {
			String result = getLinkAPI().getVerifyCode(loginParam[1], loginParam[0],getSelfDeviceId());
			JSONTokener jsonParser = new JSONTokener(result);
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				String ret = jo.optString("result");
				JSONObject data = jo.getJSONObject("data");
				// result "0" yields randCode. A response with no "data" object throws and returns
				// null.
				if(ret.equals("0")) {
					randCode = data.optString("randCode");
				} 
				else {
					String errorcode = data.optString("errorCode");
					// Error 20108 wipes the stored credentials and clears "refreshed", so later
					// calls take the re-login branch. setLoginParam does not touch slots 0 and 1.
					if(errorcode!=null && errorcode.equals("20108")){
						mLog.printAndSave(TAG, CLS+ " The Access token is out of date, stop login server");
						SharedPreferences.Editor editor = mPrefs.edit();		
						editor.putString("userID","");
						editor.putString("accessToken","");
						editor.putString("refreshToken","");
						editor.putBoolean("refreshed", false);
						editor.commit();	
						setLoginParam();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} else {
				 mLog.printAndSave(TAG,
						"SuperDeviceLinkService: Not login to server due to no id/token, please try again later");
				 setLoginParam();
				 configServiceAndRun();
			}
			return randCode;
		}
		
		public String authorizePcAccess(String permitDeviceId, int remember)
				throws RemoteException {
			// These server calls take the token (slot 1) before the account id (slot 0).
			return getLinkAPI().authorizePcAccess(loginParam[1],
					loginParam[0], getSelfDeviceId(), permitDeviceId, remember);
		}

		public String queryAuthorizedPc() throws RemoteException {
			return getLinkAPI().queryAuthorizedPc(loginParam[1], loginParam[0],
					getSelfDeviceId());
	
		}

		public String cancelAuthorizedPc(String pcDeviceId)
				throws RemoteException {
			return getLinkAPI().cancelAuthorizedPc(loginParam[1],
					loginParam[0], getSelfDeviceId(), pcDeviceId);
		}

		@Override
		public String refusePcAccess(String pcDeviceId) throws RemoteException {
			return getLinkAPI().refusePcAccess(loginParam[1], loginParam[0],
					getSelfDeviceId(), pcDeviceId);
		}

		@Override
		public void login(String lenovoId, String token) throws RemoteException {
			// Login XMPP
			Log.i("superdevicelink1", "login XMPP");
			// The id is stored raw here; startCore escapes it later. refreshToken is blanked and
			// "refreshed" set, which opens the server path in getVerifyCode. SetLaunchParam must
			// run before configServiceAndRun so the device entry carries the new id.
			loginParam[0] = lenovoId;
			loginParam[1] = token;
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("userID", loginParam[0]);
			editor.putString("accessToken", token);
			editor.putString("refreshToken", "");
			editor.putBoolean("refreshed", true);
			editor.commit();
			SetLaunchParam(loginParam);
			configServiceAndRun();
		}
	};

	/*************************** Declaration of Remote Service End ***************************/

	public SuperDeviceLinkAPI getLinkAPI() {
		return LinkAPI;
	}

	public void setLinkAPI(SuperDeviceLinkAPI linkAPI) {
		LinkAPI = linkAPI;
	}

	/**
	 * Storing the value and calling notifyAll under the monitor lets a syncRequest caller blocked
	 * in wait() see the new task id when it wakes.
	 */
	public void onInitSendComplete(String taskId) {
		synchronized (this) {
			mLog.printAndSave(TAG, CLS
					+ "######### onInitSendComplete -- recieve new taskID = "
					+ taskId);
			cupNewTaskId = taskId;
			this.notifyAll();
			mLog.printAndSave(TAG, CLS + "######### After InitSend Notify");
		}
	}

	public void onGetBoxInfo(String boxInfo) {
		synchronized (this) {
			mLog.printAndSave(TAG, CLS
					+ "######### onGetBoxInfo -- recieve boxInfo = " + boxInfo);
			cupBoxInfo = boxInfo;
			this.notifyAll();
			mLog.printAndSave(TAG, CLS + "######### After BoxInfo Notify");
		}
	}

	public void onOperateFinished(TaskInfoSendTo taskInfo, String status) {
		// Copies the listeners under the map lock and calls them outside it, so remote calls do
		// not hold the lock that register and unregister need.
		List<ISFGeneralResponseListener> snapshot;
		synchronized (cupListeners) {
			snapshot = new ArrayList<ISFGeneralResponseListener>(cupListeners.values());
		}
		for (ISFGeneralResponseListener listener : snapshot) {
			try {
				listener.onOperateFinished(taskInfo, status);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wakes syncRequest callers waiting for a "delete" result.
	 */
	public void onDeleted(String status) {
		synchronized (this) {
			mLog.printAndSave(TAG, CLS + "######### onDeleted -- status = "
					+ status);
			cupDelStatus = status;
			this.notifyAll();
			mLog.printAndSave(TAG, CLS + "######### After Delete Notify");
		}
	}
}
