package com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp;

/** Where and as whom Smackable signs in: the server, its domain and BOSH port, the account and this device's resource. */
public class XmppConfiguration {
	private final String mHost;
	private final String mDomain;
	private final int mBoshPort;
	private final String mUser;
	private final String mPwd;
	private final String mResource;

	public XmppConfiguration(String host, String domain, int boshPort, String user, String pwd, String resource) {
		mHost = host;
		mDomain = domain;
		mBoshPort = boshPort;
		mUser = user;
		mPwd = pwd;
		mResource = resource;
	}

	public String getHost() {
		return mHost;
	}

	public String getDomain() {
		return mDomain;
	}

	public int getBoshPort() {
		return mBoshPort;
	}

	public String getUser() {
		return mUser;
	}

	public String getPwd() {
		return mPwd;
	}

	public String getResource() {
		return mResource;
	}
}
