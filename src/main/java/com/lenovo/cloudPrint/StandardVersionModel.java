/*
 * Reacts to connectivity changes for the printer chooser. It refreshes the static wifiInfo
 * snapshot, records the network type, and updates labels and inherited flags for wifi, mobile or
 * none. isOnline derives its answer from the recorded type, and losing the network also triggers
 * onLostNetwork and a broadcast.
 */
package com.lenovo.cloudPrint;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.lenovo.cloudPrint.util.EthernetServer;

public class StandardVersionModel extends AbstractVersionModel {

	private static final String TAG = "StandardVersionModel";

	private int mNetType = -1;
	/**
	 * Static, so it is shared across instances; each OnNetworkChanged call overwrites it when
	 * wifiManager is available.
	 */
	public static WifiInfo wifiInfo;
	/**
	 * Closes the Ethernet server socket and then forces a refresh.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			EthernetServer.closeServerSocket();
			onRefresh(true);
		}
	};

	WifiManager wifiManager;

	public StandardVersionModel(ChoosePrinterActivity activity) {
		super(activity);
		wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void OnNetworkChanged(int type) {
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
		}

		// 1: wifi, 2: mobile, anything else: no network
		if (type == 1) {
			mNetType = 1;
			mWifiSearch.setText(R.string.net_type_wifi);
			isSwitch = false;
			mHotSearch.setBackgroundResource(R.drawable.zero_n);
			new Handler();

			isHot = false;
			Log.i("info","onnetchange======wifi");

		} else if (type == 2) {

			mNetType = 2;
			isHot = false;
			mHotSearch.setBackgroundResource(R.drawable.zero_n);
			mWifiSearch.setText(R.string.net_type_mobile);

			IsRefresh = true;
			Log.i("info","onnetchange======3g");

		} else {

			Log.i("info","onnetchange======null");
			mHotSearch.setBackgroundResource(R.drawable.zero_n);

			mNetType = -1;
			mWifiSearch.setText(R.string.net_type_none);
			// Only the no-network branch calls onLostNetwork and broadcasts the swich action.
			onLostNetwork();
			isHot = false;
			Intent intent=new Intent();
			intent.setAction("com.lenovo.cloudPrint.swich");
			mActivity.sendBroadcast(intent);
			IsRefresh = true;
			
		}
	}

	@Override
	public boolean isOnline() {
		// True after a wifi (1) or mobile (2) change, and false initially or after losing the
		// network.
		return (mNetType != -1);
	}
}
