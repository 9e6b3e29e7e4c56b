package com.eg.anprint.PrtManage;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP connection to a network printer's raw port (9100 unless set). Calls answer 0 when
 * they succeed and -1 when they fail.
 */
public class AppSocket {
	private static final String TAG = "AppSocket";
	private int mPort = 9100;
	private Socket mSocket;
	private OutputStream mOut;

	/** The handler is the print manager's; a connection reports through return values. */
	public AppSocket(Handler handler) {
	}

	public void setport(int port) {
		mPort = port;
	}

	public synchronized int Connect(String ip, int timeoutMs) {
		Close();
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, mPort), timeoutMs);
			mSocket = socket;
			mOut = socket.getOutputStream();
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "connect " + ip + ":" + mPort + " failed: " + e.getMessage());
			return -1;
		}
	}

	public synchronized int WriteData(byte[] data, int offset, int length) {
		if (mOut == null) {
			return -1;
		}
		try {
			mOut.write(data, offset, length);
			mOut.flush();
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "write failed: " + e.getMessage());
			return -1;
		}
	}

	public synchronized void Close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed: " + e.getMessage());
			}
		}
		mSocket = null;
		mOut = null;
	}

	/** Whether the printer's port answers a connection within two seconds. */
	public boolean isCanConnection(String ip) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, mPort), 2000);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed: " + e.getMessage());
			}
		}
	}
}
