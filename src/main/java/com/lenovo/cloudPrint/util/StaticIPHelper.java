/*
 * Gives a Wi-Fi network a static address in one of two ways, chosen by the caller. The first
 * builds a StaticIpConfiguration, with the prefix length worked out from the dotted mask, and
 * stores it in the WifiConfiguration. The second writes the same four values into the older system
 * settings keys.
 */
package com.lenovo.cloudPrint.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

/** Gives a Wi-Fi network a static address (the app's hotspot hands out none). */
public class StaticIPHelper {

	/**
	 * Every field is the text form of an address, such as a dotted mask.
	 */
	public static class StaticIpConfig {
		public String mIp;
		public String mDns;
		public String mGateway;
		public String mMask;
	}

	/** The mask's length in bits: "255.255.255.0" gives 24. */
	private static int prefixLength(String mask) throws UnknownHostException {
		int bits = 0;
		for (byte b : InetAddress.getByName(mask).getAddress()) {
			// The mask is masked with 0xff because a byte is signed: 255 reads as -1, and
			// Integer.bitCount(-1) would give 32 instead of 8.
			bits += Integer.bitCount(b & 0xff);
		}
		return bits;
	}

	/** Newer systems keep the static address in the network's own configuration. */
	public static void setIpWithWifiConfig(WifiConfiguration wifiConfig, StaticIpConfig c) {
		try {
			StaticIpConfiguration staticIp = new StaticIpConfiguration.Builder()
					.setIpAddress(new LinkAddress(InetAddress.getByName(c.mIp), prefixLength(c.mMask)))
					.setGateway(InetAddress.getByName(c.mGateway))
					.setDnsServers(Collections.singletonList(InetAddress.getByName(c.mDns)))
					.build();
			// Any address that fails to parse throws before this line, leaving wifiConfig
			// unchanged.
			wifiConfig.setIpConfiguration(new IpConfiguration(IpConfiguration.IpAssignment.STATIC,
					IpConfiguration.ProxySettings.NONE, staticIp, null));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/** Older systems read the static address from the system settings. */
	@SuppressWarnings("deprecation")
	public static void setIpWithContext(Context context, StaticIpConfig c) {
		ContentResolver resolver = context.getContentResolver();
		// The flag turns the static address on; the four values that follow are stored as text.
		Settings.System.putInt(resolver, Settings.System.WIFI_USE_STATIC_IP, 1);
		Settings.System.putString(resolver, Settings.System.WIFI_STATIC_IP, c.mIp);
		Settings.System.putString(resolver, Settings.System.WIFI_STATIC_GATEWAY, c.mGateway);
		Settings.System.putString(resolver, Settings.System.WIFI_STATIC_NETMASK, c.mMask);
		Settings.System.putString(resolver, Settings.System.WIFI_STATIC_DNS1, c.mDns);
	}
}
