package com.lenovo.cloudPrint.meplus;

import android.content.Context;
import android.util.Log;

import com.lenovo.meplus.deviceservice.IMeplus;
import com.lenovo.meplus.deviceservice.SendToParam;
import com.lenovo.meplus.deviceservice.TaskInfoSendTo;

import java.io.File;

/**
 * Prints a file on a PC over the internet: the file is sent to the PC through the device link
 * (SendToTasks, which shows the transfer as a notification), and the transfer's progress is
 * reported to the listener; when the PC has all of it the print is complete (devType 2) with
 * the address of the file on the PC.
 */
public class CupPrintFile {
	private static final String TAG = "CupPrintFile";
	private static CupPrintFile mInstance;

	private final SendToTasks mTasks = SendToTasks.getInstance();
	private FilePrintProcessListener mListener;
	private IMeplus mRegistered;
	private boolean mOnUpLoad;
	private int mFileProgress;

	/** Made on the main thread, whose looper the transfer notifications use. */
	public static synchronized CupPrintFile getCupInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CupPrintFile(context.getApplicationContext());
		}
		return mInstance;
	}

	private CupPrintFile(Context context) {
		mTasks.Initialize(context, mTasks.new NotificationHandler());
	}

	public void setPrintProcessListener(FilePrintProcessListener listener) {
		mListener = listener;
	}

	/** Whether a transfer is going on whose progress is to be reported. */
	public void setOnUpLoad(boolean onUpLoad) {
		mOnUpLoad = onUpLoad;
	}

	public void setFileProgress(int progress) {
		mFileProgress = progress;
	}

	public void PrintFile(String deviceId, String path) {
		IMeplus meplus = Application.getInstance().getMeplus();
		if (meplus == null) {
			error("no device link");
			return;
		}
		// SendToTasks' own listener is registered by the link's discovery (WanDeviceDiscovery)
		if (mRegistered != meplus) {
			meplus.registerTaskStatusNotify(mResponseListener);
			mRegistered = meplus;
		}
		File file = new File(path);
		SendToParam param = new SendToParam();
		param.setDstDeviceId(deviceId);
		param.setSrcFilePath(file.getPath());
		param.setSrcFileName(file.getName());
		param.setFileSize(file.length());
		mFileProgress = 0;
		if (!mTasks.Start(param)) {
			error("the PC took no transfer");
		}
	}

	public void CancelPrintFile() {
		mOnUpLoad = false;
		mFileProgress = 0;
	}

	private void error(String message) {
		mOnUpLoad = false;
		Log.e(TAG, message);
		if (mListener != null) {
			mListener.onPrintError(2, message);
		}
	}

	private final IMeplus.IResponseListener mResponseListener = new IMeplus.IResponseListener() {
		@Override
		public void onProgress(TaskInfoSendTo taskInfo, String fileFinished, String fileTotal, String status,
				String fileUrl) {
			if (!mOnUpLoad || mListener == null) {
				return;
			}
			if ("failed".equals(status)) {
				error("transfer failed");
				return;
			}
			long finished;
			long total;
			try {
				finished = Long.parseLong(fileFinished);
				total = Long.parseLong(fileTotal);
			} catch (NumberFormatException e) {
				error("transfer failed: " + status);
				return;
			}
			int percent = total <= 0 ? 100 : (int) (finished * 100 / total);
			if (percent > mFileProgress) {
				mFileProgress = percent;
				mListener.onPrintProgress(percent);
			}
			if (finished >= total) {
				mOnUpLoad = false;
				mListener.onPrintComplement(2, fileUrl);
			}
		}

		@Override
		public void onOperateFinished(TaskInfoSendTo taskInfo, String status) {
		}
	};
}
