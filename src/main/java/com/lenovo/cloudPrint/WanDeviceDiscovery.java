/*
 * Finds remote PCs through the IMeplus service, asks each one for its printer list, and reports
 * PCs that have printers to a DeviceDiscoveryListener. launchApp registers the app and a
 * service-ready listener. When the discovery service is ready, initSDK attaches the device,
 * message, XMPP and task listeners and logs in on a background thread. A PC that comes online is
 * added to groupDataForWans by updateDeviceUI, which posts a delayed request that mWanHandler
 * sends to that device. A reply containing PrinterList reaches mMessageListener, is parsed, and is
 * passed on through onDeviceDiscovery.
 */
package com.lenovo.cloudPrint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.cloudPrint.meplus.Application;
import com.lenovo.cloudPrint.meplus.SendToTasks;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.meplus.deviceservice.IMeplus;
import com.lenovo.meplus.deviceservice.MeplusDevice;
import com.lenovo.meplus.deviceservice.MeplusRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WanDeviceDiscovery implements IMeplus.IXmppListener {

	public final static String TAG = "WanDeviceDiscovery";

	public final static String REALM = "meplus.lenovo.com";

	/**
	 * Guards groupDataForWans and is held by the discovery entry points and by the device and
	 * message callbacks while they change the list.
	 */
	private Object mLocker = new Object();
	private DeviceDiscoveryListener mListener;
	private String appkey = "YOUR_MEPLUS_APP_KEY";
	private IMeplus iMeplus = null;
	private MeplusRuntime.IMeplusServiceReadyListener mServiceReadyListener = null;

	public static final int REQUEST_DEVICE_LIST = 1;

	/**
	 * Each entry maps "NAME" to the trimmed device name and "PC_IP" to the device id. Entries are
	 * removed when the device goes offline or its reply gives nothing to report.
	 */
	public List<Map<String, String>> groupDataForWans = new ArrayList<Map<String, String>>();
	Context mContext;

	public WanDeviceDiscovery(Context context) {
		mContext = context;
		iMeplus = null;
		mXmppReady = false;
	}

	public void startDiscovery() {
		synchronized (mLocker) {
			// Clearing first means every call rebuilds the list. When registered but XMPP is not
			// ready, nothing is re-added, so the list stays empty until devices come online.
			groupDataForWans.clear();

			// 还未登录或者登录失败
			if (iMeplus == null) {
				launchApp();
				Log.i("sz", "===iMeplus=111==");
			} else {
				if (!mXmppReady) {
				} else {
					// Unlike onOnline, this path applies no PC-type filter; each device not yet
					// listed gets its own printer-list request.
					List<MeplusDevice> devices = iMeplus.getDeviceInfoList();
					if (devices != null && devices.size() != 0) {
						for (MeplusDevice dev : devices) {
							updateDeviceUI(dev);
						}
					}
				}
			}
		}
	}

	public void forceStartDiscovery() {
		// The clear, unregister and relaunch run on a new thread, holding mLocker there.
		synchronized (mLocker) {
			new Thread() {
				public void run() {
					synchronized (mLocker) {
						// unRegisterListener sets iMeplus to null, so the following launchApp
						// registers the app again instead of reusing the old handle.
						groupDataForWans.clear();
						unRegisterListener();
						launchApp();
					}
				}
			}.start();
		}
	}

	public void stopDiscovery() {

	}

	public void unRegisterListener() {
		if (iMeplus != null) {
			Log.i(TAG, "-------unRegister listener -------------------");
			// Listeners are detached before unregisterApplication, and the shared Application
			// holder is cleared so later message sends do not use this handle.
			iMeplus.unregisterTaskStatusNotify(SendToTasks.getInstance().getResponseListener());
			iMeplus.unregisterMessageListener(mMessageListener);
			iMeplus.unregisterXmppListener(this);
			iMeplus.unregisterDeviceListener(mDeviceListener);
			iMeplus.unregisterApplication();
			Application.getInstance().setMeplus(null);
			iMeplus = null;
		}
		// Runs even when iMeplus is already null, so a service-ready listener from an earlier
		// launchApp is still removed.
		MeplusRuntime.getInstance().unregisterServiceListener(mServiceReadyListener);
		mServiceReadyListener = null;
	}

	public void registerDeviceDiscoveryListener(DeviceDiscoveryListener listener) {
		mListener = listener;
	}

	private void launchApp() {
		Log.i(TAG, "Wan device discovery launch app ...");
		
		// Registration happens only when the status call returns 2; otherwise iMeplus stays null
		// and startDiscovery retries on its next call.
		if (PsAuthenServiceL.getStatus(mContext) == 2) {
				if (iMeplus == null) {
					Log.d(TAG, "launchApp() registerApp...");
					mServiceReadyListener = new ServiceReadyListener();
					MeplusRuntime.getInstance().registerServiceListener(mServiceReadyListener);
					MeplusRuntime.getInstance().setAppLimitation(true,true, true);
					iMeplus = MeplusRuntime.getInstance().registerApp(mContext, appkey,
							"appSignature", "LenovoLePrint");
					Log.i("sz", "iMeplus==" + iMeplus);
					Application.getInstance().setMeplus(iMeplus);
					Log.i("sz", " Lenovo id login -----------");
				}	
			}else{
			Log.i("WanDeviceDiscovery", " Lenovo id not login -----------");
	   }
	}

	private final class ServiceReadyListener implements MeplusRuntime.IMeplusServiceReadyListener {

		@Override
		public void onDeviceDiscoveryServiceReady() {
			Log.i(TAG, "onDeviceDiscoveryServiceReady()...");
			initSDK();
		}

		@Override
		public void onWebServerServiceReady() {
			Log.i(TAG, "onWebServerServiceReady()...");
		}

		@Override
		public void onSyncServiceReady() {
			Log.i(TAG, "onSyncServiceReady()...");
		}

		@Override
		public void onSecurityServiceReady() {
			Log.i(TAG, "onSecurityServiceReady()");
		}
	}

	private IMeplus.IDeviceListener mDeviceListener = new IMeplus.IDeviceListener() {
		@Override
		public void onOffline(MeplusDevice dev, String id) {
			Log.i(TAG, dev.getDeviceName() + " onOffline");
			if (mListener != null) {
				// The type is converted through its name so it can be compared with PC; only PC
				// devices are reported as gone and removed from the list.
				MeplusDevice.MeplusDeviceType ty = MeplusDevice.MeplusDeviceType.valueOf(dev.getDeviceType()
						.toString());
				Log.d("TAG", "name  : " + dev.getDeviceName() + " MeplusDeviceType :"
						+ MeplusDevice.MeplusDeviceType.PC.compareTo(ty));
				if (MeplusDevice.MeplusDeviceType.PC.compareTo(ty) == 0) {
					mListener.onDeviceDisappear(new LeDevInfo(dev.getDeviceName().trim(), dev
							.getDeviceId().trim(), 2));
					synchronized (mLocker) {
						for (int i = 0; i < groupDataForWans.size(); i++) {
							if (dev.getDeviceId().equals(groupDataForWans.get(i).get("PC_IP"))) {
								groupDataForWans.remove(i);
							}
						}
					}
				}
			}
		}

		@Override
		public void onOnline(MeplusDevice dev, String id) {
			Log.i(TAG, dev.getDeviceName() + " onOnline" + " DeviceId :" + dev.getDeviceId());
			if (mListener != null) {
				String name = dev.getDeviceName();
				MeplusDevice.MeplusDeviceType ty = MeplusDevice.MeplusDeviceType.valueOf(dev.getDeviceType()
						.toString());
				Log.d(TAG, "name  : " + name.substring(0, Math.max(0, name.length() - 1)) + " MeplusDeviceType :"
						+ MeplusDevice.MeplusDeviceType.PC.compareTo(ty));
				// A device whose trimmed name the listener already knows is skipped, so no second
				// printer-list request is sent for it.
				if (!mListener.checkDeviceExist(name.trim())) {
					if (MeplusDevice.MeplusDeviceType.PC.compareTo(ty) == 0) {
						synchronized (mLocker) {
							updateDeviceUI(dev);
						}
					}
				}
			}
		}

		@Override
		public void onSelfUpdate(MeplusDevice dev) {
			Log.i(TAG, dev.getDeviceName() + " onSelfUpdate");
		}

		@Override
		public void onUpdate(MeplusDevice dev) {
			Log.i(TAG, dev.getDeviceName() + " onUpdate");
		}

	};

	private IMeplus.IMessageListener mMessageListener = new IMeplus.IMessageListener() {

		@Override
		public void onReceive(String fromDeviceId, String fromAppId, String toAppId, String body) {

			Log.d(TAG, "mMessageListener message " + body);
			// Only bodies that contain the text PrinterList are handled; other messages are only
			// logged.
			if (body != null && body.indexOf("PrinterList") >= 0) {
				if (mListener != null) {
					// This locks mLocker, shared with the other users of the device list.
					synchronized (mLocker) {
						String strDeveiceId = null;
						// An id with a slash after its first character is replaced by its second
						// slash-separated part, so "abc/dev1" becomes "dev1"; an id with no slash,
						// or only a leading one, is used as is.
						if (fromDeviceId.indexOf("/") > 0) {
							strDeveiceId = fromDeviceId.split("/")[1];
						} else {
							strDeveiceId = fromDeviceId;
						}
						if (body.indexOf("PrinterList") >= 0) {
							for (int i = 0; i < groupDataForWans.size(); i++) {
								if (strDeveiceId.equals(groupDataForWans.get(i).get("PC_IP"))) {
									// An entry whose name the listener already has is dropped and
									// handling stops, and so is one whose reply lists no printers.
									// Otherwise the entry stays in the list after
									// onDeviceDiscovery.
									if (mListener.checkDeviceExist(groupDataForWans.get(i).get(
											"NAME"))) {
										groupDataForWans.remove(i);
										return;
									}
									LeDevInfo devInfo = new LeDevInfo(groupDataForWans.get(i).get(
											"NAME"), groupDataForWans.get(i).get("PC_IP"),
											2);
									List<String> Printer_list = parseInfoJson(body.trim(), devInfo);
									if (Printer_list.size() == 0) {
										Log.e("WanDeviceDiscovery",
												"no printer on dev " + devInfo.getDeviceName());
										groupDataForWans.remove(i);
										return;
									}
									devInfo.setPrinterList(Printer_list);
									if (mListener != null)
										mListener.onDeviceDiscovery(devInfo);
								}
							}
						}

						Log.i("WanDeviceDiscovery", "--------load end --------");
					}
				}
			}
		}

	};

	private void initSDK() {
		Log.i(TAG, "initializing sdk...");
		// Called only from onDeviceDiscoveryServiceReady, after launchApp has set iMeplus. An
		// exception is logged and swallowed, so registrations made before the failure stay in
		// place.
		try {
			iMeplus.registerService("service1name", "service1type",
					"service1id", true, mServiceListener);
			iMeplus.registerDeviceListener(mDeviceListener);
			iMeplus.registerXmppListener(this);
			iMeplus.registerMessageListener(mMessageListener);
			iMeplus.registerTaskStatusNotify(SendToTasks.getInstance().getResponseListener());
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The token is requested first with the flag false, then true; login is
					// skipped if both return null or iMeplus was cleared in the meantime.
					String lenovoId = PsAuthenServiceL.getUserName(mContext);
					String mUST = PsAuthenServiceL.getStData(mContext, REALM, false);
					if (mUST == null) {
						mUST = PsAuthenServiceL.getStData(mContext, REALM, true);
					}
					if (mUST == null) {
						Log.i(TAG, "------>> UST is null        -------->>");
					}
					if (mUST != null && iMeplus != null) {
						Log.i(TAG, "will login sdk ... with LenovoId : " + lenovoId);
						iMeplus.login(lenovoId, mUST);
					}
				}
			}).start();

			Log.i(TAG, "getDeviceInfoList...");

		} catch (Exception e) {
			Log.e(TAG, "initSDK e " + e.getMessage());
			e.printStackTrace();
		}
	}

	private IMeplus.IRequestListener mServiceListener = new IMeplus.IRequestListener() {

		@Override
		public void onRequestSendTo(String fromDeviceId, String toDeviceId, String clientName,
				String body) {
		}

	};

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs
	 * this object, so that thread must have one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mWanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case REQUEST_DEVICE_LIST:
				Bundle reply = msg.getData();

				if (reply != null) {
					// Sends {"MessageInfor":"get_print_infor"} to the device id carried in the
					// message's "id" extra.
					String mess = createMessege("get_print_infor");
					if (mess != null) {
						Application.getInstance().sendMessage(reply.getString("id"), mess);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void updateDeviceUI(final MeplusDevice dev) {

		// Callers hold mLocker. Duplicates are found by device id, not by name.
		boolean existingDev = false;

		// 避免打印机重复添加
		if (groupDataForWans != null && groupDataForWans.size() > 0) {
			for (int i = 0; i < groupDataForWans.size(); i++) {
				Log.i("WanDeviceDiscovery", "updateDeviceUI device " + dev.getDeviceName().trim());
				if (groupDataForWans.get(i).get("PC_IP").equals(dev.getDeviceId())) {
					existingDev = true;
					break;
				}
			}
		}

		if (!existingDev) {
			String strDeveiceName = dev.getDeviceName();
			Map<String, String> curGroupMapForWans = new HashMap<String, String>();
			// The entry is added before the request is sent, so the reply handler can match it by
			// device id.
			groupDataForWans.add(curGroupMapForWans);
			curGroupMapForWans.put("NAME", strDeveiceName.trim());
			curGroupMapForWans.put("PC_IP", dev.getDeviceId());

			Message msg = new Message();
			msg.what = REQUEST_DEVICE_LIST;
			Bundle data = new Bundle();
			data.putString("id", dev.getDeviceId());
			msg.setData(data);
			// The 100 ms delayed message moves the send onto mWanHandler's thread instead of the
			// callback thread.
			mWanHandler.sendMessageDelayed(msg, 100);

		}
	}

	// IXmppListener
	private boolean mXmppReady;

	@Override
	public void onLoseNetwork() {
		mXmppReady = false;
		Log.i(TAG, "on lost network ... ");
	}

	@Override
	public void onNotifyXmppStatus(int status) {
		// Status 0 sets mXmppReady, which startDiscovery needs before it reads the device list;
		// any other value, including 1, clears it, and only the log text differs.
		switch (status) {
		case 0: {
			mXmppReady = true;
			Log.i(TAG, "login xmpp success...");
			break;
		}
		case 1: {
			mXmppReady = false;
			Log.e(TAG, "login xmpp token is invalid");
			break;
		}
		default: {
			mXmppReady = false;
			Log.e(TAG, "login xmpp failed...");
		}
		}
	}

	public String createMessege(String pack) {
		// Wraps pack as the only field: "get_print_infor" becomes
		// {"MessageInfor":"get_print_infor"}. Returns null only if building the JSON throws.
		JSONObject jsonObj = null;
		String mess = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("MessageInfor", pack);
			Log.d("TAG", "json : " + jsonObj.toString());
			mess = jsonObj.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.d("TAG", "e1 : " + e1);
		}
		return mess;
	}

	private boolean isComparePrinter(String DeviceName) {
		if (mListener != null) {
			return mListener.onCompareDeviceName(DeviceName);
		} else {
			return false;
		}
	}

	private List<String> parseInfoJson(String json, LeDevInfo devInfo) {

		// If the listener accepts the device name, each printer name is also offered to
		// onComparePrinterName, and each accepted one is set as default in turn, so the last match
		// wins. Names keep reply order; on a JSON error, the names read so far are returned.
		boolean bCompare = isComparePrinter(devInfo.getDeviceName());
		List<String> printer_list = new ArrayList<String>();

		try {
			JSONObject jsonobj = new JSONObject(json);
			JSONArray jsonArrar = jsonobj.optJSONArray("PrinterList");

			for (int i = 0; i < jsonArrar.length(); i++) {
				JSONObject o = jsonArrar.optJSONObject(i);
				String strPrinterName = (String) o.get("PrinterName");

				if (bCompare) {
					if (mListener.onComparePrinterName(strPrinterName)) {
						devInfo.setDefaultPrinter(strPrinterName);
					}
				}

				printer_list.add(strPrinterName);
			}
			return printer_list;
		} catch (JSONException e) {
			Log.i(TAG, "json parse printer info error.");
			e.printStackTrace();
		}
		return printer_list;
	}

}
