/*
 * Connects the phone to a printer's Wi-Fi hotspot. From a scan result it keeps the SSIDs that
 * contain a fixed marker and configures the first one as a hidden WPA2-PSK network with a random
 * static address in 192.168.173.x. It then adds and enables that network through WifiManager. The
 * outcome is published in the static flags isConnected and isWifi, and wifiManager and info are
 * refreshed from the context passed to each getInstance call.
 */
package com.lenovo.cloudPrint;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.lenovo.cloudPrint.util.StaticIPHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiAp {
	private List<ScanResult> wifiList;// wifi列表
	public static boolean isConnected = false;
	public static boolean isWifi = false;

	private static WifiManager wifiManager;
	private static WifiAp wifi = null;
	private String password;// 密码
	public int wcgID;
	static WifiInfo info;
	public static List<String> passableHotsPot;// 可连接的热点
	private WifiAp() {
	}

	public static WifiAp getInstance(Context cxt) {
		// The manager and the connection info are replaced on every call, not only when the single
		// instance is first created.
		wifiManager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		info = wifiManager.getConnectionInfo();
		if(wifi==null){
			wifi = new WifiAp();
		}
		return wifi;
	}

	public void startScan(Context context) {
	}

	/**
	 * Rebuilds passableHotsPot from this scan and then always attempts a connection; when no SSID
	 * matched, connectToHotpot only sets isWifi to false.
	 */
	public void onReceiveNewNetworks(List<ScanResult> wifiList, Context context) {
		passableHotsPot = new ArrayList<String>();
		for (ScanResult result : wifiList) {
			Log.i("info", "result.SSID==" + result.SSID);
			if (result.SSID.contains("PrintWorks")) {// 判断为我的热点
				passableHotsPot.add(result.SSID);
		
			}

			password = "HOTSPOT_PASSWORD";// 热点密码
		}
		synchronized (this) {
			connectToHotpot(password, context);// 连接热点
			
		}
	}

	/**
	 * 连接网络
	 * 
	 * @param WifiName 热点密码
	 * @param context
	 */
	public void connectToHotpot(String WifiName, Context context) {

		// The first argument is used as the network's pre-shared key, and only the first matching
		// SSID is tried.
		if (passableHotsPot != null && passableHotsPot.size() != 0) {
			Log.i("info", "passableHotsPot.get(0)========"
					+ passableHotsPot.get(0));
			WifiConfiguration wifiConfig = setWifiParams(passableHotsPot.get(0),
					WifiName);
			StaticIPHelper.StaticIpConfig c = new StaticIPHelper.StaticIpConfig();
			// Math.random() * 253 lies in [0, 253), so after adding 2 and truncating, the last
			// octet is between 2 and 254.
			c.mIp = "192.168.173."
					+ (int) (2.0 + Math.random() * 253.0);
			InetAddress intetAddress = null;
			try {
				intetAddress = InetAddress.getByName(c.mIp);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			int intIp = inetAddressToInt(intetAddress);
			String dns = ((intIp & 0xff)) + "." + ((intIp >> 8) & 0xff) + "."
					+ ((intIp >> 16) & 0xff) + "." + "1";
			c.mDns = dns;
			c.mGateway = dns;
			c.mMask = "255.255.255.0";
			// On API levels above 11 the static address goes into the WifiConfiguration itself; on
			// older levels StaticIPHelper applies it through the context.
			if (android.os.Build.VERSION.SDK_INT > 11) {
				StaticIPHelper.setIpWithWifiConfig(wifiConfig, c);
			} else {
				StaticIPHelper.setIpWithContext(context, c);
			}
			wcgID = wifiManager.addNetwork(wifiConfig);
			Log.i("info", "startScan=wcgID===" + wcgID);
			// The true argument asks the system to disable other networks while enabling this one;
			// isWifi becomes true only when enabling succeeds.
			isConnected = wifiManager.enableNetwork(wcgID, true);
			Log.i("info", "startScan====" + isConnected);
			if (isConnected) {
				isWifi = true;
			}
		} else {
			Log.i("info", "connectToHotpot====");

			isWifi = false;
		}

	}

	/**
	 * 将InetAdress转换为int
	 * 
	 * @param inetAddr
	 * @return
	 * @throws IllegalArgumentException
	 */

	public static int inetAddressToInt(InetAddress inetAddr)
			throws IllegalArgumentException {

		byte[] addr = inetAddr.getAddress();

		if (addr.length != 4) {

			throw new IllegalArgumentException("Not an IPv4 address");

		}

		return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16)
				| ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);

	}


	/**
	 * 对网络进行设置
	 * 
	 * @param SSID
	 * @param Password
	 * @return
	 */
	public static WifiConfiguration setWifiParams(String SSID, String Password) {
		// Builds a WPA-PSK configuration that allows TKIP and CCMP with the RSN protocol. SSID and
		// key are wrapped in double quotes, as WifiConfiguration expects for text values.
		WifiConfiguration apConfig = new WifiConfiguration();
		apConfig.allowedAuthAlgorithms.clear();
		apConfig.allowedGroupCiphers.clear();
		apConfig.allowedKeyManagement.clear();
		apConfig.allowedPairwiseCiphers.clear();
		apConfig.allowedProtocols.clear();

		apConfig.SSID = "\"" + SSID + "\"";
		// A saved network with the same SSID is removed first, so addNetwork creates a fresh entry
		// rather than a duplicate.
		WifiConfiguration tempConfig = IsExsits(SSID);// 创建配置信息之前判断配置是否已经存在，没有则创建，有则删除之前的，重建
		if (tempConfig != null) {
			wifiManager.removeNetwork(tempConfig.networkId);
		}
		apConfig.preSharedKey = "\"" + Password + "\"";// WPA-PSK密码
		apConfig.hiddenSSID = true;
		apConfig.status = WifiConfiguration.Status.ENABLED;
		apConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		apConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		apConfig.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		apConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		apConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		apConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		Log.i("info", "startScan33333333333===" + apConfig);
		return apConfig;

	}
	private static WifiConfiguration IsExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();// 获取当前配置过的网络
		for (WifiConfiguration existingConfig : existingConfigs) {
			// Saved SSIDs are stored in their quoted form, so the search term is quoted the same
			// way before comparing.
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}


	/**
	 * 打开WIFI
	 */
	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 关闭WIFI
	 */
	public void closeWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * 断开指定ID的网络
	 * 
	 * @param netId
	 */
	public void disconnectWifi(int netId) {
		// Disables the given network before disconnecting, so the system does not reconnect to it
		// on its own.
		wifiManager.disableNetwork(netId);
		wifiManager.disconnect();
	}
}
