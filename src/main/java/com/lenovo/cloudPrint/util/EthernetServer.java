/*
 * Runs a TCP server and announces it to the local network by sending a UDP broadcast whose payload
 * is this device's Wi-Fi address and the bound port, as "ip:port". The server socket sits in a
 * static field shared by all instances. startServer accepts connections on a background thread and
 * passes each socket to the listener. Closing or replacing that static socket ends the loop. Both
 * sendLanBroadcast and startServer create the socket when it is absent, so mPort is set before it
 * is announced.
 */
package com.lenovo.cloudPrint.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class EthernetServer {
	private static final String TAG = "EthernetServer";
	/**
	 * Static, so it is shared across instances; null means no server is bound.
	 */
	public static ServerSocket mServerSocket = null;
	public static DatagramSocket mDatagramSocket = null;
	private int mServerPort;
	/**
	 * Port actually bound, which is 16666 rather than mServerPort when the fallback was used.
	 */
	private int mPort;
	/**
	 * Accept timeout in milliseconds, passed to setSoTimeout.
	 */
	private int mTimeout;
	private int mBacklog;
	private EthernetServerListener mListener;

	public EthernetServer(int serverPort, int timeout, int backlog) {
		mServerPort = serverPort;
		mTimeout = timeout;
		mBacklog = backlog;
	}

	public void setServerListener(EthernetServerListener listener) {
		this.mListener = listener;
	}

	public void sendLanBroadcast(Context context) throws NetException {
		Log.i(TAG, "start send lan broadcast");
		if (mServerSocket == null) {
			initServerSocket();
		}
		byte buffer[] = new byte[Constants.MAX_DATA_PACKET_LENGTH];
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			DatagramPacket dataPacket = new DatagramPacket(buffer,
					Constants.MAX_DATA_PACKET_LENGTH);
			byte[] sendDatas = (getLocalIpAddress(context) + ":" + mPort)
					.getBytes();
			dataPacket.setData(sendDatas);
			dataPacket.setLength(sendDatas.length);
			dataPacket.setPort(Constants.BROADCAST_PORT);
			InetAddress broadcastAddr = getBroadcastAddress(context);
			Log.i("Todd", "broadcastAddr==" + broadcastAddr);
			// With no broadcast address the method returns without sending, and the finally block
			// still closes the socket.
			if (null == broadcastAddr) {
				return;
			}
			dataPacket.setAddress(broadcastAddr);
			socket.send(dataPacket);
			Log.i("info", "send broadcast success");
		} catch (SocketException e) {
			Log.i("info", "init udpSocket  failed.");
			e.printStackTrace();
			throw new NetException(e.getMessage());
		} catch (UnknownHostException e) {
			Log.i("info", "inet address  error...");
			e.printStackTrace();
			throw new NetException(e.getMessage());
		} catch (IOException e) {
			Log.i("info", "send broadcast  error...");
			e.printStackTrace();
			throw new NetException(e.getMessage());
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public void startServer() throws NetException {
		if (mServerSocket == null) {
			initServerSocket();
		}
		if (mListener != null) {
			// onPrepare runs on the caller's thread before the accept thread starts.
			mListener.onPrepare();
		}

		// Capturing the socket lets the thread notice when the static field is closed or replaced
		// by a new server.
		final ServerSocket server = mServerSocket;
		new Thread() {
			public void run() {
				try {
					Socket socket;
					while (mServerSocket != null && mServerSocket == server) {
						Log.i(TAG, "initServerSocket===666====");
						// With a nonzero mTimeout, accept throws SocketTimeoutException when no
						// client connects in time, which ends the loop and this thread.
						socket = server.accept();
						Log.i(TAG, "service accept a socket, " + "socket ip : "
								+ socket.getInetAddress().toString());
						if (mListener != null) {
							mListener.onAccept(socket);
						}
						// The connection is closed as soon as onAccept returns, so the listener
						// must finish all its I/O inside that call.
						socket.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "server accept occur error : " + e.getMessage());
					e.printStackTrace();
				} finally {
					// The static field is cleared only if this thread still owns it; a replaced
					// socket is closed directly so the new server is left running.
					if (mServerSocket == server) {
						closeServerSocket();
					} else if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
	}

	public void stopServer() {
		closeServerSocket();
	}

	private void initServerSocket() throws NetException {
		try {
			if(mServerSocket != null){
				closeServerSocket();
			}
			if (mServerSocket == null) {
				mServerSocket = new ServerSocket(mServerPort, mBacklog);
				mServerSocket.setReuseAddress(true);
				mServerSocket.setSoTimeout(mTimeout);
				mPort = mServerPort;
				Log.i("info", "port---" + mPort);
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
			Log.i("info", "port=111=");
			if (mServerSocket == null) {
				try {
					mServerSocket = new ServerSocket(16666, mBacklog);
					mServerSocket.setReuseAddress(true);
					mServerSocket.setSoTimeout(mTimeout);
					mPort = 16666;
					Log.i("info", "port==" + mPort);
				} catch (SocketException e) {
					e.printStackTrace();
					throw new NetException(e1.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					throw new NetException(e1.getMessage());
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new NetException(e1.getMessage());
		}
	}

	/**
	 * Static, so it stops the accept loop of whichever instance started it, and it leaves the
	 * field null so the next start binds again.
	 */
	public static void closeServerSocket() {
		if (mServerSocket != null) {

			try {
				mServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (mServerSocket != null) {
					try {
						mServerSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			mServerSocket = null;
		}
	}

	private String getLocalIpAddress(Context context) {
		WifiManager wifimanage = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		int ipAddress = wifiinfo.getIpAddress();

		String ip = int2ip(ipAddress);

		return ip;
	}

	private String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * Returns the broadcast address of the first interface that is up and not loopback and has
	 * one, or null if none qualifies.
	 */
	public static InetAddress getBroadcast() throws SocketException {
		System.setProperty("java.net.preferIPv4Stack", "true");
		for (Enumeration<NetworkInterface> niEnum = NetworkInterface
				.getNetworkInterfaces(); niEnum.hasMoreElements();) {
			NetworkInterface ni = niEnum.nextElement();
			if (!ni.isLoopback() && ni.isUp()) {
				for (InterfaceAddress interfaceAddress : ni
						.getInterfaceAddresses()) {
					if (interfaceAddress.getBroadcast() != null) {
						Log.i("Tao",
								" lan broadcast address : "
										+ interfaceAddress.getBroadcast()
												.toString().substring(1));
						return interfaceAddress.getBroadcast();
					}
				}
			}
		}
		return null;
	}

	private InetAddress getBroadcastAddress(Context context) throws IOException {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> k * 8);
		Log.i("du",
				" lan broadcast address : " + InetAddress.getByAddress(quads));
		return InetAddress.getByAddress(quads);
	}

	public interface EthernetServerListener {
		void onPrepare();

		void onAccept(Socket socket);
	}
}
