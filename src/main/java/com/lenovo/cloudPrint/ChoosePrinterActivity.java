/*
 * Shows the print hosts and their printers in an expandable list, lets the user pick one as the
 * default printer, then moves on to the next print screen. onCreate registers a receiver for the
 * printer-list broadcast, picks a refresh path from the network type and service state, and
 * broadcasts a list request. Each list broadcast clears and rebuilds three shared collections:
 * host maps (groupDataForLan), per-host printer lists (childDataForLan, index-aligned with the
 * hosts) and host-name-to-type maps (mPrintLans). The rebuild then posts REFRESH_DEVICE_LIST to
 * mMainHandler, which redraws the list. A parallel "hot" set of collections is filled through the
 * public add methods, and a one-time dialog can post an email address on a background thread.
 */
package com.lenovo.cloudPrint;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.cloudPrint.email.phone.EmailUtils;
import com.lenovo.cloudPrint.service.PrintWorksService;
import com.lenovo.cloudPrint.util.EthernetServer;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.PsAuthenServiceL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoosePrinterActivity extends LePrintActivity {
	private static final String TAG = "ChoosePrinterActivity";

	/**
	 * Message codes for mMainHandler; only REFRESH_DEVICE_LIST and REFRESH_HOT_DEVICE_LIST have a
	 * case in its switch.
	 */
	public static final int ADD_DEVICE = 1;
	public static final int ADD_DEVICE_CHILDREN = 2;
	public static final int REFRESH_DEVICE_LIST = 3;
	public static final int NET_WORK_RECIVER = 4;
	public static final int ACTION_RECIVER = 5;
	public static final int REFRESH_HOT_DEVICE_LIST = 6;

	private Intent print_intent;
	private String action;
	private ExpandableListView mList;
	protected ExpandPrintInfoAdapter mAdapter = null;
	protected ExpandPrintInfoHotAdapter mHotAdapter = null;
	/**
	 * Each map holds "NAME" and "PC_IP"; entry i belongs with entry i of childDataForLan, because
	 * the click listener reads both lists with the same groupPosition.
	 */
	public List<Map<String, String>> groupDataForLan = null;
	/**
	 * One list per host; each child map holds "NAME_PRINT", the printer name as displayed and
	 * later saved.
	 */
	public List<List<Map<String, String>>> childDataForLan = null;
	public Map<String, String> curGroupMap;
	public List<Map<String, String>> children;
	/**
	 * Single-entry maps from host name to device type, searched by name, not by position, in
	 * checkPcNameExist and getPcIpType.
	 */
	public List<Map<String, Integer>> mPrintLans = new ArrayList<Map<String, Integer>>();

	/**
	 * Hot-list counterparts of the three collections above, kept apart so clearing one set leaves
	 * the other intact.
	 */
	public List<Map<String, String>> groupDataForLan_hot = null;
	public List<List<Map<String, String>>> childDataForLan_hot = null;
	public List<Map<String, Integer>> mPrintLans_hot = new ArrayList<Map<String, Integer>>();

	public WifiManager mWifi;
	public WifiInfo wifiInfo;

	private List<LeDevInfo> devInfos;
	public static int PICK_PICTURE = 1;
	private AbstractVersionModel mVersionModel;
	private WifiManager ap = null;
	boolean isStartVersionUpdateFlag = false;
	private WifiAp wifiManager;
	/**
	 * Posted 500 ms after the print service is started, so the socket close and refresh happen
	 * after the start request has been issued.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			EthernetServer.closeServerSocket();
			mVersionModel.onRefresh(true);
		}
	};
	private boolean mIsWebsite;
	private boolean mIsShareModel;
	private Dialog firstPageDialog;
	private CheckBox mDontAppear;
	private static final String ISAPPEAR = "isAppear";
	private static final String NOTIFY_RECORD = "notify-record";
	private Toast mToast;
	private Button mLogin;
	private static final String NOTIFY_STRING = "新版本打印工场在PC端有较大改变，请在PC端安装新打印工场，输入邮箱地址，下载安装包并安装到PC端。";
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

		// Debounces connectivity broadcasts with the stored timestamp, which is updated only when
		// a change is forwarded; e.g. forwarded at t=0, a broadcast at t=3000 is dropped (3000 <
		// 4000), one at t=4200 is forwarded and resets the timer.
		@Override
		public void onReceive(Context context, Intent intent) {

			// Ignore network changes that arrive within 4 seconds of the last one
			if ((System.currentTimeMillis() - SharePerUtils
					.getTimer_change(ChoosePrinterActivity.this)) < 4000) {

			} else {
				// The net type is read fresh from Utils rather than from the broadcast intent.
				int netType = Utils
						.getCurrentNetType(ChoosePrinterActivity.this);
				mVersionModel.OnNetworkChanged(netType);
				SharePerUtils.saveTimer_change(ChoosePrinterActivity.this,
						System.currentTimeMillis());
			}

		}

	};
	/**
	 * Created as a field of the activity, so it is bound to the thread that constructs it; list
	 * and progress views are changed here.
	 */
	private Handler mMainHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_DEVICE_LIST:
				// Progress bar and "no device" label are hidden only when at least one host was
				// found; with an empty list they keep their current state.
				if (groupDataForLan.size() > 0) {
					mVersionModel.hideProgressBar();
					mVersionModel.hideNofoundDeviceLabel();
				}
				if (Utils.getCurrentNetType(ChoosePrinterActivity.this) == 2
						&& Utils.checkLenovoLogin(ChoosePrinterActivity.this)) {
					updatePrintList(groupDataForLan, childDataForLan);
				} else {
					updatePrintList(groupDataForLan, childDataForLan);
				}
				Log.i("start", "start====999");
				break;
			case REFRESH_HOT_DEVICE_LIST:
				// Only the indicators change here; the hot list gets no adapter rebuild in this
				// handler.
				if (groupDataForLan_hot.size() > 0) {
					mVersionModel.hideHotProgressBar();
					mVersionModel.hideNofoundDeviceLabel();
				}

			}
		};
	};

	/**
	 * Rebuilds the whole list from each "works_up_data" broadcast rather than merging, so hosts
	 * missing from the latest broadcast disappear.
	 */
	private BroadcastReceiver mPrinterRefresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("lenovo.printworks.notify_refresh"
					.endsWith(intent.getAction())) {
				Log.i(TAG, "on recv the printer list ... ");
				Log.i("start", "start====777");
				// Clearing first empties all three collections together, keeping them in step
				// before the new data is added.
				clearDeviceList();
				devInfos = intent
						.<LeDevInfo>getParcelableArrayListExtra("works_up_data");
				for (int i = 0; i < devInfos.size(); i++) {
					LeDevInfo dev = (LeDevInfo) devInfos.get(i);

					// mPrintLans gets a host's name only at the end of a successful iteration, so
					// a second entry with an already added name is skipped.
					if (!checkPcNameExist(dev.getDeviceName())) {
						Log.i(TAG, "recv dev : " + dev.toString());
						Map<String, String> curGroupMap = new HashMap<String, String>();
						curGroupMap.put("NAME", dev.getDeviceName());
						curGroupMap.put("PC_IP", dev.getDeviceIp());
						List<String> devPrinters = dev.getPrinterList();
						// A host with no printers is skipped before addDevice, so no group is
						// added without its matching child list and group/child indexes stay
						// aligned; its name is also not recorded.
						if (devPrinters.size() == 0) {
							continue;
						}
						// The name check above rules out an equal map already in the list, so
						// addDevice does not reject here and this group stays paired with the
						// child list added below.
						addDevice(curGroupMap);
						children = new ArrayList<Map<String, String>>();
						for (String printer : devPrinters) {
							Map<String, String> curChildMap = new HashMap<String, String>();
							// With a nickname set, names get a prefix; e.g. nickname "Office" and
							// printer "LaserA" give "Office-LaserA", which is the name shown and
							// later saved on selection.
							if (!TextUtils.isEmpty(SharePerUtils
									.getNickName(ChoosePrinterActivity.this))) {
								curChildMap
										.put("NAME_PRINT",
												SharePerUtils
														.getNickName(ChoosePrinterActivity.this)
														+ "-" + printer);
							} else {
								curChildMap.put("NAME_PRINT", printer);
							}
							children.add(curChildMap);
						}
						addDeviceChildren(children);

						// Records the host's type under its name; getPcIpType reads it back when a
						// printer of this host is clicked.
						Map<String, Integer> lanType = new HashMap<String, Integer>();
						lanType.put(dev.getDeviceName(), dev.getDeviceType());
						mPrintLans.add(lanType);
					}
				}
				mMainHandler.sendEmptyMessage(REFRESH_DEVICE_LIST);
				Log.i("start", "start====888");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_printer_activity);
		// Registered in onCreate and removed in onDestroy, so list broadcasts are handled for the
		// whole life of the activity, unlike the network receiver, which is tied to
		// onResume/onPause.
		IntentFilter printerRefreshfilter = new IntentFilter();
		printerRefreshfilter
				.addAction("lenovo.printworks.notify_refresh");
		registerReceiver(mPrinterRefresh, printerRefreshfilter);
		new MainTab(findViewById(R.id.tab));
		// The intent action decides where back navigation and selection lead: "print_choose"
		// returns to ChooseModeActivity.
		print_intent = getIntent();
		if (print_intent != null)
			action = print_intent.getAction();
		mLogin = (Button) findViewById(R.id.choose_print_right_btn);
		mLogin.setText(getResources().getString(R.string.login_lenovoid));

		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PsAuthenServiceL.showAccountPage(ChoosePrinterActivity.this,
						"app-realm.example");
			}
		});
		// The lists must exist before initializeByIntent and initDate run, since the list request
		// sent there can lead to a broadcast that writes into them.
		groupDataForLan = new ArrayList<Map<String, String>>();
		childDataForLan = new ArrayList<List<Map<String, String>>>();

		groupDataForLan_hot = new ArrayList<Map<String, String>>();
		childDataForLan_hot = new ArrayList<List<Map<String, String>>>();

		initializeByIntent();
		initDate();
		((RelativeLayout) findViewById(R.id.image_printer_iv))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same navigation as the back key: CLEAR_TOP reuses an existing
						// ImagePrintParamActivity in the task by removing the activities above it.
						if (action != null && action.equals("print_choose")) {
							Intent intent = new Intent(
									ChoosePrinterActivity.this,
									ChooseModeActivity.class);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(
									ChoosePrinterActivity.this,
									ImagePrintParamActivity.class);
							intent.setAction("back_modeprint");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

					}
				});
	}

	/**
	 * Sends the list request after mPrinterRefresh is registered in onCreate, so a reply on the
	 * notify_refresh action is not missed.
	 */
	private void initDate() {
		mWifi = ((WifiManager) getSystemService("wifi"));
		Intent intent = new Intent();
		intent.setAction("lenovo.printworks.action_request");
		sendBroadcast(intent);
	}

	/**
	 * Chooses how the first device search starts from the print service state and the current net
	 * type.
	 */
	private void initializeByIntent() {
		mList = (ExpandableListView) findViewById(R.id.choose_printer_list);
		mVersionModel = new StandardVersionModel(this);

		int netType = Utils.getCurrentNetType(ChoosePrinterActivity.this);
		mVersionModel.OnNetworkChanged(netType);

		// When the service is not running it is started, and the socket close and refresh are
		// deferred 500 ms through the posted runnable.
		if (!Utils
				.isServiceStarted(this,
						"com.lenovo.cloudPrint.service.PrintWorksService")) {

			Intent intent = new Intent(this, PrintWorksService.class);
			this.startService(intent);

			mVersionModel.hideProgressBar();

			Handler mHandler = new Handler();
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, 500);
		} else {
			// Net type 2 refreshes at once; net type 1 with devices cached in PrintWorksService
			// stops the animation without refreshing; other cases refresh, the empty-devInfos case
			// closing the server socket first.
			if (netType == 2) {
				mVersionModel.onRefresh(true);
				Log.i("info", "mobile network");
			} else if (netType == 1
					&& (PrintWorksService.mDevInfos != null && PrintWorksService.mDevInfos
							.size() != 0)) {
				mVersionModel.hideProgressBar();
				mVersionModel.stopRefreshAnimation();
			} else if (netType == 1 && devInfos != null && devInfos.size() == 0) {

				EthernetServer.closeServerSocket();
				mVersionModel.onRefresh(true);
			} else {

				mVersionModel.onRefresh(true);
			}

		}
	}

	/**
	 * Sets whether the print share mode is used.
	 * 
	 * @param isShareModel
	 */
	public void setShareModel(boolean isShareModel) {
		mIsShareModel = isShareModel;
	}

	/**
	 * Sets the path of the document to print and whether it is a website.
	 * 
	 * @param filePath
	 */
	public void setPath(String filePath, boolean iswebsite) {
		// A null or empty path leaves mFilePath unchanged; otherwise percent escapes are decoded,
		// e.g. "my%20doc.pdf" becomes "my doc.pdf". The website flag is set in both cases.
		if (filePath != null && !filePath.equals("")) {
			mFilePath = Uri.decode(filePath);
		}
		this.mIsWebsite = iswebsite;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// register network monitor
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.setPriority(1000);

		registerReceiver(mNetworkReceiver, filter);
		// Rechecked on every resume, because the login state can change on the account page this
		// button opens.
		if (Utils.checkLenovoLogin(this)) {
			mLogin.setText(getResources().getString(R.string.change_lenovoid));
		} else {
			mLogin.setText(getResources().getString(R.string.login_lenovoid));
		}

		AnalyticsTracker.getInstance().trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNetworkReceiver);
		AnalyticsTracker.getInstance().trackPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPrinterRefresh);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On back, the "don't show again" choice is saved only on a first launch, and mHasNotify
		// blocks the notice dialog from showing later.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDontAppear != null && mDontAppear.isChecked()
					&& mIsFirstLaunch) {
				setLaunchFlag();
			}
			mHasNotify = true;
			if (action != null && action.equals("print_choose")) {
				Intent intent = new Intent(this, ChooseModeActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, ImagePrintParamActivity.class);
				intent.setAction("back_modeprint");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startChooseModelActivity() {
		Intent intent = new Intent(ChoosePrinterActivity.this,
				ChooseModeActivity.class);
		startActivity(intent);
		finish();
	}

	public boolean isDeviceEmpty() {
		return this.groupDataForLan.size() == 0;
	}

	public boolean isHotDeviceEmpty() {
		return this.groupDataForLan_hot.size() == 0;
	}

	/**
	 * Linear search over mPrintLans; returns true at the first map holding the name, false for an
	 * empty list.
	 */
	public boolean checkPcNameExist(String pcName) {
		Map<String, Integer> lans;
		boolean ret = false;
		for (int i = 0; i < mPrintLans.size(); i++) {
			lans = mPrintLans.get(i);
			if (lans.containsKey(pcName)) {
				return true;
			}
		}
		return ret;
	}

	/**
	 * Returns 0 for an unknown host name; the click listener logs 0 as an error but still uses it.
	 */
	public int getPcIpType(String pcName) {
		Map<String, Integer> lans;
		for (int i = 0; i < mPrintLans.size(); i++) {
			lans = mPrintLans.get(i);
			if (lans.containsKey(pcName)) {
				return lans.get(pcName);
			}
		}
		return 0;
	}

	public boolean checkHotPcNameExist(String pcName) {
		Map<String, Integer> lans;
		boolean ret = false;
		for (int i = 0; i < mPrintLans_hot.size(); i++) {
			lans = mPrintLans_hot.get(i);
			if (lans.containsKey(pcName)) {
				return true;
			}
		}
		return ret;
	}

	public int getHotPcIpType(String pcName) {
		Map<String, Integer> lans;
		for (int i = 0; i < mPrintLans_hot.size(); i++) {
			lans = mPrintLans_hot.get(i);
			if (lans.containsKey(pcName)) {
				return lans.get(pcName);
			}
		}
		return 0;
	}

	/**
	 * Locks the list while checking and adding; HashMap equality compares all entries, so only a
	 * map with the same NAME and PC_IP is treated as a duplicate. Null is ignored.
	 */
	public void addDevice(Map<String, String> dev) {
		synchronized (groupDataForLan) {
			if (dev == null)
				return;

			/*
			 * Make sure device is unique
			 */

			if (groupDataForLan.contains(dev))
				return;

			groupDataForLan.add(dev);
		}
	}

	public void addHotDevice(Map<String, String> dev) {
		synchronized (groupDataForLan_hot) {
			if (dev == null)
				return;

			/*
			 * Make sure device is unique
			 */

			if (groupDataForLan_hot.contains(dev))
				return;

			groupDataForLan_hot.add(dev);
		}
	}

	/**
	 * Unlike groups, child lists get no duplicate check, so each added group needs exactly one
	 * child list added to keep indexes aligned.
	 */
	public void addDeviceChildren(List<Map<String, String>> devc) {
		synchronized (childDataForLan) {
			if (devc == null)
				return;
			childDataForLan.add(devc);
		}
	}

	public void addHotDeviceChildren(List<Map<String, String>> devc) {
		synchronized (childDataForLan_hot) {
			if (devc == null)
				return;
			childDataForLan_hot.add(devc);
		}
	}

	/**
	 * Adds without a duplicate check; lookups return the first map holding the name.
	 */
	public void addDeviceLanType(Map<String, Integer> devType) {
		if (devType == null)
			return;
		mPrintLans.add(devType);
	}

	public void addHotDeviceLanType(Map<String, Integer> devType) {
		if (devType == null)
			return;
		mPrintLans_hot.add(devType);
	}

	/**
	 * Clears only the regular set and devInfos; the hot collections are cleared separately by
	 * clearHotDeviceList.
	 */
	public void clearDeviceList() {
		if (groupDataForLan != null)
			groupDataForLan.clear();
		if (childDataForLan != null)
			childDataForLan.clear();
		if (mPrintLans != null)
			mPrintLans.clear();
		if (devInfos != null)
			devInfos.clear();
	}

	public void clearHotDeviceList() {
		if (groupDataForLan_hot != null)
			groupDataForLan_hot.clear();
		if (childDataForLan_hot != null)
			childDataForLan_hot.clear();
		if (mPrintLans_hot != null)
			mPrintLans_hot.clear();
	}

	/**
	 * Only posts the refresh message; the hot lists must already be filled by the add methods.
	 */
	public void updateHotDevicesList() {
		mMainHandler.sendEmptyMessage(REFRESH_HOT_DEVICE_LIST);
	}

	/**
	 * Resolves the clicked host and printer by position, stores them in the selection fields and
	 * preferences, marks a default device as found and navigates on.
	 */
	ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			List<Map<String, String>> children;
			Map<String, String> childMap = new HashMap<String, String>();
			if (groupDataForLan == null || groupDataForLan.size() <= 0) {
				return false;
			} else {
				Map<String, String> curGroupMap = (Map) groupDataForLan
						.get(groupPosition);

				children = new ArrayList<Map<String, String>>();

				if (childDataForLan == null || childDataForLan.size() <= 0) {
					return false;
				}

				children = (List) childDataForLan.get(groupPosition);
				childMap = (Map) children.get(childPosition);

				mSelPcIp = (String) curGroupMap.get("PC_IP");
				mSelPrinterName = (String) childMap.get("NAME_PRINT");
				Log.i("info", "msel==" + mSelPrinterName
						+ (String) groupDataForLan.get(groupPosition).get("NAME"));

				SharePerUtils.save_device(mSelPrinterName,
						ChoosePrinterActivity.this);
				// Saved as printer@host; e.g. printer "Office-LaserA" on host "PC1" gives
				// "Office-LaserA@PC1".
				SharePerUtils.saveOldPrinter(mSelPrinterName + "@"
						+ groupDataForLan.get(groupPosition).get("NAME"),
						ChoosePrinterActivity.this);
				Log.i("sz", "curGrop==" + (String) curGroupMap.get("NAME"));
				// Type 1 is logged as a LAN device and every other value, 0 included, as WAN; a 0
				// from an unknown name is logged as an error but still saved.
				mSelPrintLanType = getPcIpType((String) curGroupMap
						.get("NAME"));
				Log.i(TAG, "Selected Printer Type : "
						+ (mSelPrintLanType == 1 ? "Lan device"
								: "Wan device"));
				if (mSelPrintLanType == 0) {
					Log.e(TAG, "printer network type error !!!..");
				}

				Utils.setDefaultPrint(
						ChoosePrinterActivity.this,
						(String) groupDataForLan.get(groupPosition).get("NAME"),
						(String) groupDataForLan.get(groupPosition).get(
								"PC_IP"), mSelPrinterName);

				PrintConfigUtils.setDefaultDevice(ChoosePrinterActivity.this,
						(String) groupDataForLan.get(groupPosition).get("NAME"),
						(String) groupDataForLan.get(groupPosition).get("PC_IP"),
						mSelPrinterName, mSelPrintLanType);

				PrintConfigUtils.setFoundDefaultDevice(
						ChoosePrinterActivity.this, true);

				// Navigation order: "print_choose" goes to the mode screen; the share flag leads
				// to the parameter screen with "chooseprinter_share"; otherwise a missing share
				// path leads to the mode screen, and an existing one to the parameter screen with
				// "chooseprinter".
				if (action != null && action.equals("print_choose")) {
					Intent pprintintent = new Intent(
							ChoosePrinterActivity.this,
							ChooseModeActivity.class);
					startActivity(pprintintent);
					finish();
				} else {
					if (SharePerUtils.getShare(ChoosePrinterActivity.this)) {
						Intent shareprintintent = new Intent(
								ChoosePrinterActivity.this,
								ImagePrintParamActivity.class);
						shareprintintent.setAction("chooseprinter_share");
						shareprintintent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(shareprintintent);
						finish();
					} else {
						if (PrintConfigUtils
								.getPrintSharePath(ChoosePrinterActivity.this) == null) {
							startChooseModelActivity();
						} else {
							Intent intentnor = new Intent(
									ChoosePrinterActivity.this,
									ImagePrintParamActivity.class);
							intentnor.setAction("chooseprinter");
							intentnor.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentnor);
							finish();
						}
					}
				}
				return true;
			}

		}
	};
	/**
	 * Hot-list variant: it saves neither the printer name nor the printer@host entry, ignores the
	 * intent action and share flag, and calls finish() after either branch.
	 */
	ExpandableListView.OnChildClickListener mOnChildHotClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			List<Map<String, String>> children;
			Map<String, String> childMap = new HashMap<String, String>();
			if (groupDataForLan_hot == null || groupDataForLan_hot.size() <= 0) {
				return false;
			} else {
				Map<String, String> curGroupMap = (Map) groupDataForLan_hot
						.get(groupPosition);

				children = new ArrayList<Map<String, String>>();

				if (childDataForLan_hot == null
						|| childDataForLan_hot.size() <= 0) {
					return false;
				}

				children = (List) childDataForLan_hot.get(groupPosition);
				childMap = (Map) children.get(childPosition);
				mSelPcIp = (String) curGroupMap.get("PC_IP");
				mSelPrinterName = (String) childMap.get("NAME_PRINT");
				mSelPrintLanType = getHotPcIpType((String) curGroupMap
						.get("NAME"));
				if (mSelPrintLanType == 0) {
					Log.e(TAG, "printer network type error !!!..");
				}
				PrintConfigUtils.setDefaultDevice(
						ChoosePrinterActivity.this,
						(String) groupDataForLan_hot.get(groupPosition).get(
								"NAME"),
						(String) groupDataForLan_hot.get(groupPosition).get(
								"PC_IP"), mSelPrinterName, mSelPrintLanType);
				Utils.setDefaultPrint(
						ChoosePrinterActivity.this,
						(String) groupDataForLan_hot.get(groupPosition).get(
								"NAME"),
						(String) groupDataForLan_hot.get(groupPosition).get(
								"PC_IP"), mSelPrinterName);
				PrintConfigUtils.setFoundDefaultDevice(
						ChoosePrinterActivity.this, true);

				if (PrintConfigUtils.getPrintSharePath(ChoosePrinterActivity.this) == null) {
					startChooseModelActivity();
				} else {
					Intent intentnor = new Intent(ChoosePrinterActivity.this,
							ImagePrintParamActivity.class);
					intentnor.setAction("chooseprinter");
					intentnor.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentnor);
				}
				finish();
				return true;
			}

		}
	};

	/**
	 * Empty or null data only notifies an existing adapter, leaving the shown list as it was;
	 * otherwise a new adapter is built and every group expanded.
	 */
	public void updatePrintList(List<Map<String, String>> groupData,
			List<List<Map<String, String>>> childData) {
		Log.i("info", "===updatePrintList===");

		/**
		 * The printer list is not rebuilt when there are no devices.
		 */
		if (childData == null || groupData == null || childData.isEmpty()
				|| groupData.isEmpty()) {
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			return;
		}

		try {
			mAdapter = new ExpandPrintInfoAdapter(ChoosePrinterActivity.this,
					groupData, childData);

			

			mList.setAdapter(mAdapter);

			// Right after setAdapter no group is expanded, so this count equals the number of
			// groups; it is read once because expanding groups raises the count.
			int groupCount = mList.getCount();

			for (int i = 0; i < groupCount; i++) {
				mList.expandGroup(i);
			}

			mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning false lets the list carry out its default expand or collapse on
					// group clicks.
					mAdapter.notifyDataSetInvalidated();
					return false;
				}
			});

			mList.setOnChildClickListener(mOnChildClickListener);
			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Any failure while building the adapter is logged and swallowed, so the list keeps
			// its previous content.
			Log.e(TAG, "updatePrintList  e " + e);
		}
	}

	/**
	 * Once true, showNotificaionUpdateDialog does nothing; set by the back key and by a submitted
	 * email address.
	 */
	private boolean mHasNotify = false;
	public boolean mIsFirstLaunch = false;

	public void showNotificaionUpdateDialog(final Context context,
			final String msg) {
		// Builds the dialog only when none is open and no notice has been handled in this activity
		// instance.
		if (firstPageDialog == null && !mHasNotify) {

			this.firstPageDialog = new Dialog(context);
			firstPageDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			View v = LayoutInflater.from(context).inflate(
					R.layout.update_notification_dialog_layout, null);

			TextView text = (TextView) v.findViewById(R.id.title);
			text.setText(msg);

			final EditText ed = (EditText) v.findViewById(R.id.email_ed);

			Button btn_c = (Button) v.findViewById(R.id.close);
			Button bt1 = (Button) v.findViewById(R.id.bt1);
			Button bt2 = (Button) v.findViewById(R.id.bt2);
			mDontAppear = (CheckBox) v.findViewById(R.id.dont_appear);

			bt1.setVisibility(View.GONE);
			bt2.setText(R.string.ok);
			firstPageDialog.setCanceledOnTouchOutside(false);
			if (firstPageDialog != null) {
				firstPageDialog.show();
			}
			firstPageDialog.setContentView(v);

			btn_c.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstPageDialog.dismiss();
					firstPageDialog = null;
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An invalid address shows a toast and leaves the dialog open for another try.
					if (!Utils.isEmailAddress(ed.getText().toString())) {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.fill_correct_email),
								Toast.LENGTH_SHORT).show();
					} else {
						final String emailAddress = ed.getText().toString();
						// The POST runs off the main thread; results reach the UI through
						// showToastOnUI, and on success through handler message 0, which closes
						// the dialog.
						Thread thread = new Thread() {

							public void run() {

								Map<String, String> params = new HashMap<String, String>();
								params.put("email", emailAddress);

								try {

									boolean postBoolean = EmailUtils
											.sendPOSTRequest(
													Utils.path_maile,
													params,
													"utf-8");
									if (postBoolean) {
										showToastOnUI(
												ChoosePrinterActivity.this,
												getResources().getString(
														R.string.send_sucess));
										handler.sendEmptyMessage(0);
									} else {
										showToastOnUI(
												ChoosePrinterActivity.this,
												getResources()
														.getString(
																R.string.send_failer_agin));
									}
								} catch (Exception e) {
									showToastOnUI(
											ChoosePrinterActivity.this,
											getResources()
													.getString(
															R.string.net_abnormal));
								}

							}
						};
						thread.start();

						if (mDontAppear != null && mDontAppear.isChecked()
								&& mIsFirstLaunch) {
							setLaunchFlag();
						}
						// Set as soon as the request thread starts, not when it succeeds, so a
						// failed send does not bring the dialog back.
						mHasNotify = true;
					}
				}
			});
		}
	}

	/**
	 * Reuses one Toast so a new message replaces the text of the current one instead of queueing
	 * another.
	 */
	private void showToastOnUI(final Context context, final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(text);
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();
			}
		});
	}

	private boolean isShowNotificationDialog() {
		SharedPreferences usage = getSharedPreferences(NOTIFY_RECORD,
				Context.MODE_PRIVATE);
		// Defaults to true until dontAppearNotificationDialog writes false into the
		// "notify-record" preferences file.
		return usage.getBoolean(ISAPPEAR, true);
	}

	private void dontAppearNotificationDialog() {
		SharedPreferences uiState = getSharedPreferences(NOTIFY_RECORD,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.putBoolean(ISAPPEAR, false);
		editor.commit();
	}

	private static final String IS_FIRST_LAUNCH = "is-first-launch_new";

	/**
	 * Uses the activity's own preferences; reads true until setLaunchFlag has stored false.
	 */
	private boolean isFirstLaunch() {
		boolean is = getPreferences(Context.MODE_PRIVATE).getBoolean(
				IS_FIRST_LAUNCH, true);
		return is;
	}

	private void setLaunchFlag() {
		// commit() writes synchronously, so the flag is stored before the activity finishes during
		// back navigation.
		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.putBoolean(IS_FIRST_LAUNCH, false);
		editor.commit();
	}

	/**
	 * Message 0 closes the dialog and clears the reference; returning false lets the Handler also
	 * run its own handleMessage.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (firstPageDialog != null) {
					firstPageDialog.dismiss();
					firstPageDialog = null;
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
}
