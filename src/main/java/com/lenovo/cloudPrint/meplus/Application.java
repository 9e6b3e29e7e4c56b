package com.lenovo.cloudPrint.meplus;

import android.util.Log;

import com.lenovo.meplus.deviceservice.IMeplus;

/**
 * The app's one registration with the device link: WanDeviceDiscovery sets it when the user is
 * signed in, and the print paths send their messages to the PCs through it.
 */
public class Application {
	private static final String TAG = "meplus.Application";
	private static final Application INSTANCE = new Application();

	private IMeplus mMeplus;

	public static Application getInstance() {
		return INSTANCE;
	}

	public IMeplus getMeplus() {
		return mMeplus;
	}

	public void setMeplus(IMeplus meplus) {
		mMeplus = meplus;
	}

	/** Sends a JSON message to a device; false when the link is not there or refuses it. */
	public boolean sendMessage(String deviceId, String message) {
		if (mMeplus == null) {
			Log.e(TAG, "no device link, message to " + deviceId + " dropped");
			return false;
		}
		return mMeplus.sendMessageToDevice(deviceId, message);
	}
}
