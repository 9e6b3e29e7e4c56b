/*
 * Wi-Fi-only network model for the printer chooser: the constructor sets its own list title and
 * search hint, and it reports online only while the latest network type is Wi-Fi.
 */
package com.lenovo.cloudPrint;

import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

public class  LiteVersionModel extends AbstractVersionModel {
	
	private static final String TAG = "LiteVersionModel";
	private boolean mIsOnline;
	private WifiInfo wifiInfo;
	private WifiManager wifiManager;

	public LiteVersionModel(ChoosePrinterActivity activity) {
		super(activity);
		mPrintListTitle.setText(R.string.printer_list_for_launch);
		((TextView)mActivity.findViewById(R.id.search_notify)).setText(R.string.search_notify_text_no3g);
	}

	@Override
	public void OnNetworkChanged(int networkType) {
		// Any other type, mobile included, counts as offline and triggers onLostNetwork.
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			mIsOnline = true;
		} else {
			mIsOnline = false;
			onLostNetwork();
		}
	}

	@Override
	public boolean isOnline() {
		return mIsOnline;
	}
}
