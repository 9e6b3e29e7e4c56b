/*
 * Keeps one XMPP session open with the Smack library by alternating between a direct socket on
 * port 5222 and a BOSH (HTTP-bound) connection, retrying until login succeeds. doConnect stores
 * the configuration and builds both connection settings. Unless already authenticated, it hands
 * off to the inner ReconnectAlarmReceiver, which runs each attempt on a daemon thread that calls
 * the synchronized tryToConnect. tryToConnect connects, then tryToLogin authenticates; outcomes
 * are reported to the registered SFLoginCallback as status codes, and failures schedule the next
 * attempt through AlarmManager. Screen and connectivity broadcasts and Smack's close callbacks can
 * restart the sequence, and destroy releases the receiver, alarm, wake lock and both cached
 * connections.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.PowerManager;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFLoginCallback;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Registered as the ConnectionListener of whichever connection is current, so Smack's close
 * callbacks arrive here.
 */
public class Smackable implements ConnectionListener {

	private static final String TAG = "Smackable1";

	private final LogUtils mLogWrite = LogUtils.getLogUtils();

	/**
	 * Divisor applied to the attempt index in tryToConnect; with 2, the index's parity picks the
	 * transport.
	 */
	private static final int TryThreshold = 2;

	private Context mContext;
	private ConnectionConfiguration mSocketConfig;
	private BOSHConfiguration mBoshConfig;
	private XmppConfiguration mConfig;
	private ReconnectAlarmReceiver mReconnectReceiver;

	/**
	 * Points at either mXMPPConnection or mBOSHConnection once one connects, and is null after
	 * disconnect; the two typed fields outlive it so each transport object is reused.
	 */
	private Connection mConnection;
	private XMPPConnection mXMPPConnection;
	private BOSHConnection mBOSHConnection;
	private Roster mRoster;
	private RosterListener mRosterListener;

	/**
	 * destroy only tears down when this is true.
	 */
	private boolean receiverIsRegister = false;
	/**
	 * Gates only the connectivity-change reconnect in the receiver; screen-on and alarm retries
	 * ignore it.
	 */
	private boolean activeFlag = false;
	private SFLoginCallback loginCB;

	public Smackable(Context context) {
		mContext = context;

	}

	/**
	 * Must be called before connecting: tryToConnect and tryToLogin call loginCB without a null
	 * check, and on the reconnection thread the resulting NullPointerException is caught and
	 * logged, ending that attempt.
	 */
	public synchronized void registerLoginCB(SFLoginCallback cb) {
		this.loginCB = cb;
	}

	/**
	 * Runs its body once; later calls find the receiver non-null and do nothing. One receiver
	 * instance is registered under four filters, so the single unregisterReceiver in destroy
	 * removes all of them.
	 */
	private synchronized void InitReceiver() {
		if (null == mReconnectReceiver) {
			mReconnectReceiver = new ReconnectAlarmReceiver();
			mContext.registerReceiver(mReconnectReceiver, new IntentFilter(
					ReconnectAlarmReceiver.ACTION_LUMS_RECONNECT_ALARM));
			mContext.registerReceiver(mReconnectReceiver, new IntentFilter(
					ReconnectAlarmReceiver.ACTION_SCREEN_OFF));
			mContext.registerReceiver(mReconnectReceiver, new IntentFilter(
					ReconnectAlarmReceiver.ACTION_SCREEN_ON));
			mContext.registerReceiver(mReconnectReceiver, new IntentFilter(
					ReconnectAlarmReceiver.ACTION_CONNECTIVITY_CHANGE));
			mReconnectReceiver.initialize(mContext, this);
			receiverIsRegister = true;
		}
	}

	/**
	 * Not synchronized; true only when a connection exists, is connected and has logged in.
	 */
	public boolean isAuthenticated() {
		boolean flag = (mConnection != null && mConnection.isConnected() && mConnection
				.isAuthenticated());
		return flag;
	}

	/**
	 * A null config yields null, which tryToConnect reports as ERROR_CONFIG. Port 5222 is the
	 * standard XMPP client port; SASL and compression are off.
	 */
	private ConnectionConfiguration getSocketConfig(XmppConfiguration config) {
		ConnectionConfiguration socketConfig = null;
		if (config == null)
			return socketConfig;
		else {
			socketConfig = new ConnectionConfiguration(config.getHost(), 5222,
					config.getDomain());
			socketConfig.setSASLAuthenticationEnabled(false);
			socketConfig.setCompressionEnabled(false);
			socketConfig.setDebuggerEnabled(false);
		}
		return socketConfig;
	}

	/**
	 * Reads the system default proxy on each call: a null host or port -1 means the /http-bind/
	 * endpoint is reached directly, otherwise through an HTTP proxy without credentials. The
	 * leading false selects HTTP rather than HTTPS.
	 */
	private BOSHConfiguration getBOSHConfig(XmppConfiguration config) {
		BOSHConfiguration boshConfig = null;
		if (config == null)
			return boshConfig;
		else {
			String proHost = Proxy.getDefaultHost();
			int proPort = Proxy.getDefaultPort();
			if (proHost == null || proPort == -1) {
				Log.d(TAG, "BOSH use direct connection: ");
				boshConfig = new BOSHConfiguration(false, config.getHost(),
						config.getBoshPort(), "/http-bind/", config.getDomain());
			} else {
				Log.d(TAG, "BOSH use proxy connection: " + proHost + ":" + proPort);
				ProxyInfo proxyInfo = new ProxyInfo(ProxyInfo.ProxyType.HTTP, proHost,
						proPort, null, null);
				boshConfig = new BOSHConfiguration(false, config.getHost(),
						config.getBoshPort(), "/http-bind/", proxyInfo,
						config.getDomain());
			}
			boshConfig.setSASLAuthenticationEnabled(false);
			boshConfig.setCompressionEnabled(true);
			boshConfig.setDebuggerEnabled(false);
		}
		return boshConfig;
	}

	/**
	 * connect to the server
	 */
	public void doConnect(XmppConfiguration config) {
		mLogWrite.printAndSave(TAG,"public void doConnect(XmppConfiguration config)");

		// Smack is initialized with the context before any connection is created.
		SmackAndroid.init(mContext);
		InitReceiver();

		// Both configs are replaced under the lock, so the synchronized tryToConnect never sees
		// one new and one old.
		synchronized (this) {
			mConfig = config;
			mSocketConfig = getSocketConfig(mConfig);
			mBoshConfig = getBOSHConfig(mConfig);
		}

		if (isAuthenticated()) {
			mLogWrite.printAndSave(TAG,"doConnect: isAuthenticated");
		} else {
			synchronized (this) {
				if (mReconnectReceiver != null) {
					// Resets the receiver's attempt count and starts the first attempt on its
					// thread, so this method returns without waiting for the connection.
					mReconnectReceiver.doConnect();
				}
			}
		}
	}

	/**
	 * disconnect from server
	 */
	public void disconnect() {
		try {
			if (mConnection != null) {
				// Removed first so this object gets no close callbacks for a disconnect it started
				// itself.
				mConnection.removeConnectionListener(this);
				mLogWrite.printAndSave(TAG,"XMPP Disconnecting");
				mConnection.disconnect();
				// Only the current pointer is cleared; the cached typed connection stays for the
				// next attempt to reconnect.
				mConnection = null;
				mLogWrite.printAndSave(TAG,"XMPP Disconnected");
			}
		} catch (Exception e) {
			mLogWrite.printAndSave(TAG,"XMPP Disconnect Error");
			e.printStackTrace();
		}
	}

	/**
	 * Status codes passed to loginCB: 30001 (0x7531) for missing config, 0x7532 (30002) for failed
	 * login, 0x7533 (30003) for failed connect, 0 after login and 1 after connect.
	 */
	private final static int ERROR_CONFIG = 30001;
	private final static int ERROR_AUTH = 0x7532;
	private final static int ERROR_CONNECT = 0x7533;
	private final static int AUTHENED = 0;
	private final static int CONNECTED = 1;

	/**
	 * connect and login
	 */
	private synchronized void tryToConnect(int attempts, int fastModeCount) {
		// A negative index is clamped to 0, which selects the direct socket.
		if (attempts < 0) {
			mLogWrite.printAndSave(TAG,"connect Must be interrupt, set to 0");
			attempts = 0;
		}

		if (isAuthenticated()) {
			mLogWrite.printAndSave(TAG,"No need to call tryToConnect: isAuthenticated");
		} else if (mSocketConfig == null || mBoshConfig == null) {
			mLogWrite.printAndSave(TAG,"tryToConnect: mSocketConfig is null");
			loginCB.xmppLoginStatusCB(ERROR_CONFIG);
		} else {
			// Drops a connected but unauthenticated connection before retrying.
			disconnect();

			mLogWrite.printAndSave(TAG,"tryToConnect: attempts=" + attempts);
			// odd attempts use BOSH, even attempts use the direct socket
			if (attempts % TryThreshold != 0) {
				try {
					mLogWrite.printAndSave(TAG,
							"try to use BOSH connection: "
									+ mBoshConfig.getHost() + ":"
									+ mBoshConfig.getPort());
					// Built once and reused; later BOSH attempts call connect on the same object.
					if (mBOSHConnection == null) {
						mBOSHConnection = new BOSHConnection(mBoshConfig);
					}
					mBOSHConnection.connect();
					mConnection = mBOSHConnection;
					mLogWrite.printAndSave(TAG,
							"**************BOSH Connected***************");
					loginCB.xmppLoginStatusCB(CONNECTED);
				} catch (Exception e) {
					mLogWrite.printAndSave(TAG,
							"**************BOSH Connected failed!********"
									+ e.getMessage());
					loginCB.xmppLoginStatusCB(ERROR_CONNECT);
				}
			} else {
				try {
					mLogWrite.printAndSave(TAG,
							"try to use direct connection: "
									+ mSocketConfig.getHost() + ":"
									+ mSocketConfig.getPort());
					mLogWrite.printAndSave(TAG, "XMPPConnect  host="
							+ mSocketConfig.getHost() + "   domain="
							+ mSocketConfig.getServiceName() + "   port="
							+ mSocketConfig.getPort());
					if (mXMPPConnection == null) {
						mXMPPConnection = new XMPPConnection(mSocketConfig);
					}
					mXMPPConnection.connect();
					mConnection = mXMPPConnection;
					mLogWrite.printAndSave(TAG,
							"**************XMPP Connected**************");
					loginCB.xmppLoginStatusCB(CONNECTED);
				} catch (Exception e) {
					mLogWrite.printAndSave(TAG,
							"**************XMPP Connected failed!!!!!*********"
									+ e.getMessage());
					loginCB.xmppLoginStatusCB(ERROR_CONNECT);
				}
			}

			// Removing before adding keeps exactly one registration of this listener when a cached
			// connection is reused.
			if (mConnection != null && mConnection.isConnected()) {
				mConnection.removeConnectionListener(this);
				mConnection.addConnectionListener(this);
				tryToLogin();
			} else {
				// The receiver passes its raw attempt count here, so attempts 1 to 3 retry after
				// 100 ms; from attempt 4 a delay of 0 lets startAlarmService use
				// getAttemptInterval, e.g. attempt 4 waits 3 seconds and attempt 6 waits 60.
				if (fastModeCount < 4) {
					mLogWrite.printAndSave(TAG,
							"**************FAST MODE: " + fastModeCount);
					mReconnectReceiver
							.startAlarmService(100L);
				} else {
					mReconnectReceiver.startAlarmService(0);
				}
			}
		}
	}

	/**
	 * Runs under the lock of tryToConnect. With no usable connection it only schedules another
	 * attempt; an already authenticated connection skips login.
	 */
	private void tryToLogin() {
		mLogWrite.printAndSave(TAG,"tryToLogin");
		if (mConnection == null) {
			mReconnectReceiver.startAlarmService(0);
		} else if (!mConnection.isConnected()) {
			mReconnectReceiver.startAlarmService(0);
		} else if (!mConnection.isAuthenticated()) {
			try {
				mLogWrite.printAndSave(TAG,
						"tryToLogin User:" + mConfig.getUser()
								+ " Resource:"
								+ mConfig.getResource());
				mConnection.login(mConfig.getUser(), mConfig.getPwd(),
						StringUtils.escapeForXML(mConfig.getResource()));
				mLogWrite.printAndSave(TAG,
						"**************Authen Success!**************");

				loginCB.xmppLoginStatusCB(AUTHENED);
			} catch (Exception e) {
				mLogWrite.printAndSave(TAG,
						"**************Authen Failed!!!!!!!**********"
								+ e.getMessage());
				loginCB.xmppLoginStatusCB(ERROR_AUTH);
				String error = e.toString();
				// Only an exception whose text contains not-authorized calls sendNotAuthIntent;
				// every login failure still schedules a retry.
				if (error != null && error.contains("not-authorized")) {
					mLogWrite.printAndSave(TAG,
							"**************Authen not-authorized!**************");
					sendNotAuthIntent();
				}
				mReconnectReceiver.startAlarmService(0);
			}
		}
		if (isAuthenticated()) {
			reconnectionSuccessful();
		}
	}

	public void sendNotAuthIntent() {
	}

	public String getUser() {
		return (mConnection != null ? mConnection.getUser() : null);
	}

	public Connection getConnection() {
		return mConnection;
	}

	public boolean isConnected() {
		return (mConnection != null && mConnection.isConnected());
	}

	public void activeReconnection() {
		activeFlag = true;
	}

	public void inactiveReconnection() {
		activeFlag = false;
	}

	public synchronized void connectionClosed() {
	}

	/**
	 * Smack calls this when the connection drops with an error; doConnect resets the attempt
	 * count, so recovery starts again with 100 ms retries.
	 */
	public synchronized void connectionClosedOnError(Exception e) {
		mLogWrite
				.printAndSave(TAG, "connectionClosedOnError" + e.getMessage());
		if (mReconnectReceiver != null) {
			// Connection was dropped, attempt to reconnect
			mLogWrite.printAndSave(TAG,
					"Smack connectionClosedOnError, [reconnecting...]");
			mReconnectReceiver.doConnect();
		}
	}

	public synchronized void reconnectingIn(int seconds) {

	}

	public synchronized void reconnectionSuccessful() {
		if (!isAuthenticated()) {
		}
	}

	public synchronized void reconnectionFailed(Exception e) {
	}

	public void notifyConnectionStatus(String packageName) {
	}

	/**
	 * Teardown depends on the registration flag, so a second call only repeats disconnect.
	 */
	public synchronized void destroy() {
		disconnect();
		mLogWrite.printAndSave(TAG,"handleDestroyReceiver");
		if (receiverIsRegister) {
			receiverIsRegister = false;
			if (null != mReconnectReceiver) {
				mContext.unregisterReceiver(mReconnectReceiver);
				mReconnectReceiver.destroy();
				mReconnectReceiver = null;
			}
			if (mRoster != null) {
				mRoster.removeRosterListener(mRosterListener);
			}
			// The cached transports are disconnected and dropped, so the next doConnect builds
			// fresh ones.
			if (mXMPPConnection != null) {
				mXMPPConnection.disconnect();
				mXMPPConnection = null;
			}
			if (mBOSHConnection != null) {
				mBOSHConnection.disconnect();
				mBOSHConnection = null;
			}
		}
	}

	/**
	 * Each attempt runs on a single daemon thread; failures schedule an RTC_WAKEUP alarm that
	 * broadcasts back to this receiver.
	 */
	public class ReconnectAlarmReceiver extends BroadcastReceiver {

		private static final String TAG = "Smackable";

		private final static String ACTION_LUMS_RECONNECT_ALARM = "com.lenovo.lums.print.action.LUMS_RECONNECT_ALARM";
		private final static String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
		private final static String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
		private final static String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

		private Smackable smackable;
		private int mAttempts = 0;
		private Context mContext;
		private AlarmManager mAlarmManager;
		private PendingIntent mPendingIntent;
		private Thread reconnectionThread;
		private PowerManager mPowerManager;
		private PowerManager.WakeLock mWakeLock;

		/**
		 * mScreenOff decides whether an attempt holds a wake lock; networkIsError blocks
		 * alarm-driven retries until a connectivity broadcast reports a connected network; isWifi
		 * is only recorded.
		 */
		private boolean mScreenOff = false;
		private boolean networkIsError = false;
		private boolean isWifi = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				mLogWrite.printAndSave(TAG,"onReceive action=" + action);
				if (ACTION_SCREEN_OFF.equals(action)) {
					mScreenOff = true;
				} else if (ACTION_SCREEN_ON.equals(action)) {
					mScreenOff = false;
					// Reconnects whenever not authenticated. If the interrupted thread is still
					// alive, doConnect resets mAttempts to 0 but starts no new thread.
					if (isReconnectionAllowed()) {
						// Connection was dropped, attempt to reconnect
						mLogWrite.printAndSave(TAG,
								"ACTION_SCREEN_ON and the connection broke, [reconnecting...]");
							cancelAlarmService();
							interruptThread();
							doConnect();
					}
				} else if (ACTION_CONNECTIVITY_CHANGE.equals(action)) {
					// A missing networkInfo extra is treated as a lost network.
					NetworkInfo localNetworkInfo = (NetworkInfo) intent
							.getParcelableExtra("networkInfo");
					if (localNetworkInfo != null) {
						String typeName = localNetworkInfo.getTypeName();
						if (typeName != null && typeName.contains("WIFI")) {
							isWifi = true;
						} else {
							isWifi = false;
						}
					}
					if (localNetworkInfo != null
							&& localNetworkInfo.isConnected()) {
						mLogWrite.printAndSave(TAG,
								"ACTION_CONNECTIVITY_CHANGE network is connected...");
						networkIsError = false;
						if (isReconnectionAllowed()
								&& activeFlag) {
							cancelAlarmService();
							interruptThread();
							doConnect();
							mLogWrite
									.printAndSave(TAG,
											"ACTION_CONNECTIVITY_CHANGE and the connection broke, [reconnecting...]");
						}
					} else {
						networkIsError = true;
						mLogWrite
								.printAndSave(TAG,
										"ACTION_CONNECTIVITY_CHANGE and network is error...");
					}
				} else if (ACTION_LUMS_RECONNECT_ALARM.equals(action)) { // RECONNECT
					// With the network marked lost, the alarm schedules nothing further, so
					// retries pause until connectivity returns.
					if (!networkIsError) {
						mLogWrite
								.printAndSave(TAG,
										"ACTION_LUMS_RECONNECT_ALARM [reconnecting...]");
						tryToConnect();
					}
				}
			}
		}

		public ReconnectAlarmReceiver() {
		}

		/**
		 * A null context leaves the fields null, and the alarm and wake-lock helpers then skip
		 * their work.
		 */
		public void initialize(Context context, Smackable smack) {
			if (null != context) {
				mContext = context;
				smackable = smack;
				networkIsError = false;
				mAttempts = 0;

				mPowerManager = (PowerManager) mContext
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = mPowerManager.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, TAG);
				// Not reference counted, so one release undoes any number of acquires.
				mWakeLock.setReferenceCounted(false);

				mAlarmManager = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(ACTION_LUMS_RECONNECT_ALARM);
				// The fixed action and request code 0 give one shared PendingIntent, so cancel
				// removes any pending reconnect alarm and each new alarm replaces the old one.
				mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}

		public void destroy() {
			mLogWrite.printAndSave(TAG, "destroy...");
			// reset
			cancelAlarmService();
			releaseWakeLock();
			networkIsError = false;
			mAttempts = 0;
			mPowerManager = null;
			mWakeLock = null;
			mAlarmManager = null;
			mPendingIntent = null;
		}

		// Seconds until the next attempt: 3 normally, longer on every sixth attempt
		private int getAttemptInterval() {
			int interval = 3;
			if (mAttempts <= 0) {
				mAttempts = 0;
			} else {
				// Only multiples of 6 lengthen the wait: mAttempts 6, 12 or 18 gives 60 seconds,
				// 24 or more gives 300; 5 or 7 gives 3.
				int rounds = mAttempts / 6;
				int remainder = mAttempts % 6;
				if (remainder == 0) {
					interval = rounds > 3 ? 300 : 60;
				}
			}
			return interval;
		}

		/**
		 * True only when the outer object is set and not authenticated; every retry path checks it
		 * first.
		 */
		private boolean isReconnectionAllowed() {
			boolean result = false;
			if (smackable == null) {
				mLogWrite
						.printAndSave(TAG,
								"^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^smackable is null");
			} else if (!smackable.isAuthenticated()) {
				result = true;
			}
			return result;
		}

		/**
		 * Cancelling first keeps at most one alarm pending. The wake lock is released after
		 * scheduling; the RTC_WAKEUP alarm wakes the device for the next attempt.
		 */
		public void startAlarmService(long delay) {
			if (delay == 0) {
				delay = getAttemptInterval() * 1000;
			}
			mLogWrite.printAndSave(TAG, "startAlarmService delay=" + delay);
			cancelAlarmService();
			if (mAlarmManager != null) {
				mLogWrite.printAndSave(TAG, "mAlarmManager.set delay=" + delay);
				mAlarmManager.set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + delay, mPendingIntent);
			}
			releaseWakeLock();
		}

		public void cancelAlarmService() {
			if (mAlarmManager != null) {
				mAlarmManager.cancel(mPendingIntent);
			}
		}

		/**
		 * Acquired only while the screen is off, keeping the CPU awake for the attempt.
		 */
		private void acquireWakeLock() {
			if (mWakeLock != null && mScreenOff) {
				mWakeLock.acquire();
			}
		}

		private void releaseWakeLock() {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}

		public void interruptThread() {
			if (reconnectionThread != null && reconnectionThread.isAlive()) {
				mLogWrite.printAndSave(TAG, "interruptThread...");
				reconnectionThread.interrupt();
			}
		}

		// for outside call
		public void doConnect() {
			// With the count at 0, the next attempt becomes number 1: index 0, direct socket, 100
			// ms retry.
			mAttempts = 0;
			tryToConnect();
		}

		private void tryToConnect() {
			mLogWrite.printAndSave(TAG, "tryToConnect...");
			// Once authenticated, any pending alarm is cancelled and no thread starts. A
			// still-running attempt also blocks a new one, and mAttempts is then not incremented.
			if (!isReconnectionAllowed()) {
				cancelAlarmService();
			} else if (reconnectionThread == null
					|| !reconnectionThread.isAlive()) {
				mAttempts++;
				reconnectionThread = new Thread() {
					@Override
					public void run() {
						acquireWakeLock();
						try {
							if (isReconnectionAllowed()) {
								mLogWrite.printAndSave(TAG, "tryToConnect mAttempts="+ mAttempts);
								// Index (mAttempts - 1) % 6 cycles 0 to 5, alternating socket and
								// BOSH: mAttempts 1 gives 0 (socket), 2 gives 1 (BOSH), 7 gives 0
								// again. mAttempts itself is passed as the fast-mode count.
								smackable.tryToConnect((mAttempts - 1) % 6,
										mAttempts);
							}
						} catch (Exception e) {
							mLogWrite.printAndSave(TAG, "tryToConnect Failed..." + e.getMessage());
						} finally {
							releaseWakeLock();
						}
					}
				};
				reconnectionThread.setName("Lums Reconnection Manager");
				reconnectionThread.setDaemon(true);
				reconnectionThread.start();
			}
		}
	}
}
