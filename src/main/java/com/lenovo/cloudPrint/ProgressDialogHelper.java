/*
 * Shows a modal print-progress dialog and drives it through a Handler that the helper creates in
 * setProMes. For an instance from getInstance, setProMes must run before showProgressDialog or any
 * reporting method, because all of them post to mHandler. In active mode the Handler polls
 * NetUtils every 100 ms until 100 or a failure value; in passive mode callers push percentages
 * through updateProgress. Completion, error messages, the close button and the back key all end in
 * cancelProgress or a finishing path. cancelProgress resets the shared progress state in NetUtils,
 * CupPrintFile, SharePerUtils and the static LePrintActivity share flags.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.cloudPrint.meplus.CupPrintFile;
import com.lenovo.cloudPrint.util.NetUtils;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.print.PrintLUtils;

public class ProgressDialogHelper {
	private static final String TAG = "ProgressDialogHelper";
	private Context mContext;
	private ProgressBar mProgress;
	private AlertDialog progressDialog;
	private TextView mProgressText;
	public static final int PROGRESS_ACTIVE_GET = 0;
	public static final int PROGRESS_PASSIVE_ACCEPT = 1;
	public static final int PROGRESS_OCCURRED_ERROR = 2;
	public static final int PROGRESS_COMPLEMENT = 3;
	private Handler mHandler;
	private boolean mIsLan;
	ProgressDialogCancelListener mCancelListener;
	ProgressDialogCompleteListener mCompleteListener;
	private String action_hot = null;
	public int progress;
	public WifiManager ap = null;
	private WifiAp wifiManager = null;

	/**
	 * Process-wide instance; getInstance keeps the Context of its first caller, and setProMes
	 * later replaces it.
	 */
	private static ProgressDialogHelper mDialogHelper;

	private ProgressDialogHelper(Context context) {
		mContext = context;
		
	}
	public ProgressDialogHelper(Activity context,Handler handler) {
		mContext = context;
		mHandler=handler;
	}
	/**
	 * Later calls ignore their context argument once the instance exists.
	 */
	public static ProgressDialogHelper getInstance(Context context) {
		if (mDialogHelper == null) {
			mDialogHelper = new ProgressDialogHelper(context);
		}

		return mDialogHelper;
	}
	/**
	 * mContext is cast to Activity throughout, so it must be an Activity. new Handler() binds to
	 * the calling thread's Looper, so this should run on the UI thread.
	 */
	public void setProMes(Activity context){
		mContext = context;
		ap=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager = WifiAp.getInstance(mContext);
		progress = 0;
		mHandler = new Handler() {
			public void handleMessage(Message m) {
				switch (m.what) {
				case PROGRESS_ACTIVE_GET:
					// Only in LAN mode is the value read from NetUtils. Otherwise the field keeps
					// its last value, which this method and the reset paths set to 0, so the loop
					// keeps rescheduling at that value.
					if (mIsLan)
					{
						progress =  NetUtils.getInstance(mContext).getFileProgress();				
					}
					// These two values are treated as failure: dismiss, toast, report the result,
					// reset, and stop polling.
					if(progress==-1||progress==-270)
					{
						sendBroadNotFinish("com.lenovo.cloud.pc.3g.print");
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						PrintLUtils.showToast(mContext, mContext.getString(R.string.print_fail));
						// A caller that started this activity with FromThreeRequest gets result
						// code -1 with printResult -1. Otherwise an intent with the share_print
						// action gets a failure broadcast, and sendBroad also finishes the
						// activity.
						if(((Activity)mContext).getIntent()!=null&&((Activity)mContext).getIntent().getBooleanExtra("FromThreeRequest",false))
						{
							Intent result = new Intent();
							result.putExtra("printResult", -1);
							((Activity)mContext).setResult(-1, result);
							Log.i("info","printresult_error");

						}
						else
						{
							if(((Activity)mContext).getIntent()!=null&&((Activity)mContext).getIntent().getAction()!=null&&((Activity)mContext).getIntent().getAction().equals("com.lenovo.cloudPrint.share_print"))
							{
								sendBroad("com.lenovo.printUtils.failure");
							}
						}
						cancelProgress();
						// What matters here is the return: it skips setProgress and rescheduling
						// for this tick.
						mHandler.removeMessages(0);
						return;
					}
					setProgress(progress);
					// Example: a poll returning 40 shows 40% and queues the next poll 100 ms
					// later. At 100 or above, NetUtils is reset to 0 so the next print starts from
					// zero.
					if (progress < 100) {
						mHandler.sendEmptyMessageDelayed(0, 100);
					} else {
						progress = 0;
						NetUtils.getInstance(mContext).setFileProgress(0);
						Toast.makeText(mContext, mContext.getResources().getString(R.string.print_over), 0).show();
						progressDialog.dismiss();
						// mCompleteListener is called without a null check, so it must have been
						// set first. The break skips the ChooseModeActivity launch below.
						if(LePrintActivity.isAppShare){
							mCompleteListener.onProgressComplete();
							PrintConfigUtils.removePrintFilePath(mContext);
							if(PrintLUtils.isRedPacket(mContext, false)){
								sendBroadNotFinish("com.lenovo.cloud.pc.3g.print");
								PrintLUtils.setShareRed(mContext, true);
								PrintLUtils.getRedPacket(mContext);
							}else{
								((Activity)mContext).finish();
							}
							LePrintActivity.isAppShare = false;
							LePrintActivity.isActiveAppShare = false;
							Log.i("info","isappshare====true");
							break;
						}
						Intent it=new Intent(mContext, ChooseModeActivity.class); 
						mContext.startActivity(it);
						((Activity)mContext).finish();
					}
					break;
				// arg1 carries the percentage passed to updateProgress.
				case PROGRESS_PASSIVE_ACCEPT:
					setProgress(m.arg1);
					break;
				// Complement posts arg1 0 and errors post their code. Work happens only while the
				// dialog is showing; nulling it makes repeated messages no-ops. A nonzero code
				// runs cancelProgress, and 0 follows the success path.
				case PROGRESS_COMPLEMENT:
				case PROGRESS_OCCURRED_ERROR:
					if(progressDialog != null && progressDialog.isShowing()) {
						Log.d(TAG, " progress dialog will dismiss . errorcode : " + m.arg1);
						progressDialog.dismiss();
						progressDialog = null;
						if (m.arg1 != 0) {
							cancelProgress();
						}
						progress = 0;
						Log.i("info", "share==" + LePrintActivity.isAppShare);
						if (LePrintActivity.isAppShare && m.arg1 == 0){
							PrintConfigUtils.removePrintFilePath(mContext);
							if(PrintLUtils.isRedPacket(mContext, false)){
								PrintLUtils.setShareRed(mContext, true);
								PrintLUtils.getRedPacket(mContext);
							}else{
								((Activity)mContext).finish();
							}
							LePrintActivity.isAppShare = false;
						}else if(m.arg1 == 0){
							Log.i("info","msg.arg1 ==== 0");
							Intent it=new Intent(mContext, ChooseModeActivity.class); 
							mContext.startActivity(it);
							((Activity)mContext).finish();
						}
						// This code also shows the select_mode toast after the reset.
						if(m.arg1 == 65537){
							Toast.makeText(mContext, mContext.getResources().getString(R.string.select_mode), 0).show();
						}
					}
					break;
				}
			}
		};

	}

	public void updateProgress(int progress) {
		mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_PASSIVE_ACCEPT,
				progress, 0));
	}

	public void onProgressOccurredError(int errorCode) {
		mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_OCCURRED_ERROR,
				errorCode, 0));
	}
	public void onProgressComplement(){
		mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_COMPLEMENT,
				0, 0));
	}
	/**
	 * Ignored unless the dialog is showing; mProgress and mProgressText are bound in
	 * showProgressDialog.
	 */
	private void setProgress(int progress) {
		if (progressDialog != null && progressDialog.isShowing()) {
			mProgress.setProgress(progress);
			mProgressText.setText(progress + "%");
		}
	}

	public void setLanType(boolean isLan) {
		mIsLan = isLan;
	}

	/**
	 * Each call replaces progressDialog. The layout is set on the window after show(), because
	 * showing an AlertDialog installs its own content.
	 */
	public void showProgressDialog(String action, boolean isActive) {
			Log.i("test", "showDialog========");
			progressDialog = new AlertDialog.Builder(mContext).create();
			progressDialog.setOnKeyListener(onBackListener);
			progressDialog.setCanceledOnTouchOutside(false);
			View layout = LayoutInflater.from(mContext).inflate(
					R.layout.progress_dialog_layout, null);
			TextView text = (TextView) layout.findViewById(R.id.title);
			text.setText(mContext.getString(R.string.printing));
			mProgressText = (TextView) layout.findViewById(R.id.progress_text);

			mProgress = (ProgressBar) layout.findViewById(R.id.progressBar1);
			
			Button bt2 = (Button) layout.findViewById(R.id.close);
			bt2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					progressDialog.dismiss();
					cancelProgress();
					Log.e("Tao", "=====cancelProgress===");    
					progress = 0;
					LePrintActivity.isAppShare = false;
					if(SharePerUtils.getPrintResult(mContext)){
						SharePerUtils.setPrintResult(true, mContext);
					}
				}
			});
		
			if(mContext!=null){
				progressDialog.show();
			}
			progressDialog.getWindow().setContentView(layout);

		// Starts the polling loop; passive callers must feed updateProgress instead.
		if (isActive)
			mHandler.sendEmptyMessage(PROGRESS_ACTIVE_GET);
		
		// action_hot is only stored and logged here.
		action_hot = action;
		Log.i("test", "hot_action="+action_hot);
	}

	public void setProgressCancelListener(ProgressDialogCancelListener listener) {
		mCancelListener = listener;
	}
	public void setProgressCompletelListener(ProgressDialogCompleteListener listener) {
		mCompleteListener = listener;
	}
	public interface ProgressDialogCancelListener {
		public void onProgressCancel();
	}
    public interface ProgressDialogCompleteListener {
    	public void onProgressComplete();
	}
	/**
	 * Common reset path. It stops polling, broadcasts the print action, clears the share flags,
	 * and finishes the activity on share_print intents. It then zeroes progress in NetUtils and
	 * CupPrintFile, records flags in SharePerUtils, resets the bar and notifies the cancel
	 * listener if one is set.
	 */
	private void cancelProgress() {
		mHandler.removeMessages(0);
		sendBroadNotFinish("com.lenovo.cloud.pc.3g.print");
		if(LePrintActivity.isAppShare)
		{
			LePrintActivity.isAppShare = false;
			LePrintActivity.isActiveAppShare = false;
		}
		if(((Activity)mContext).getIntent()!=null&&((Activity)mContext).getIntent().getAction()!=null&&((Activity)mContext).getIntent().getAction().equals("com.lenovo.cloudPrint.share_print"))
		{
			sendBroad("com.lenovo.printUtils.failure");
		}
		
		NetUtils.getInstance(mContext).setFileProgress(0);
		if (mIsLan) {
			Log.i("test", "stopSendFile======");
			SharePerUtils.setBackPro(true, mContext);
		}
		SharePerUtils.setShareStart(true, mContext);
		NetUtils.setInstance(mContext);
		CupPrintFile.getCupInstance(mContext).setFileProgress(0);
		CupPrintFile.getCupInstance(mContext).setOnUpLoad(false);
		PrintLUtils.setCupPrint(mContext, false);
		setProgress(0);
		if (mCancelListener != null)
			mCancelListener.onProgressCancel();
	}
	
	/**
	 * Unlike sendBroadNotFinish, this also finishes the activity.
	 */
	private void sendBroad(String str)
	{
		Intent intent = new Intent();
		intent.setAction(str);
		mContext.sendBroadcast(intent);
		((Activity)mContext).finish();
	}
	private void sendBroadNotFinish(String str)
	{
		Intent intent = new Intent();
		intent.setAction(str);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Back acts on key release only and cancels the print. Returning false leaves the dialog's
	 * default key handling in place, so back still reaches the dialog. The Home branch only logs.
	 */
	private android.content.DialogInterface.OnKeyListener onBackListener = new android.content.DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				cancelProgress();
				progress=0;
				if(SharePerUtils.getPrintResult(mContext)){
					SharePerUtils.setPrintResult(true, mContext);
					Log.i("share", "===dialog_onback===");
				}
			}else if(keyCode==KeyEvent.KEYCODE_HOME)
			{
				Log.i("test", "-------keycode_home-------");
				if(LePrintActivity.isAppShare)
				{
				}
			}
			
			return false;
		}
	};
	
	
}
