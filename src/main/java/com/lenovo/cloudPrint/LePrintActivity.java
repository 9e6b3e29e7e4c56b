/*
 * Base activity that sends a file or web page to the selected printer and reports the outcome.
 * onCreate connects a PrintHelper to this activity as its progress listener. Subclasses fill
 * mFilePath, mSelPcIp, mSelPrinterName and mSelPrintLanType, then call printFile or printWebPage.
 * File prints report through onPrintProgress, onPrintError and onPrintComplement, which drive the
 * dialog, record history and send a CRM event; web-page prints report through postHandler instead.
 * A caller that set the FromThreeRequest extra gets printResult 1 or -1, and the share_print
 * action gets a success or failure broadcast.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.cloudPrint.ProgressDialogHelper.ProgressDialogCancelListener;
import com.lenovo.cloudPrint.ProgressDialogHelper.ProgressDialogCompleteListener;
import com.lenovo.cloudPrint.meplus.Application;
import com.lenovo.cloudPrint.meplus.FilePrintProcessListener;
import com.lenovo.cloudPrint.util.NetException;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.PrintHelper;
import com.lenovo.cloudPrint.util.PrintHelper.PrintHelperListener;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.print.PrintLUtils;

import java.io.File;

public class LePrintActivity extends Activity implements FilePrintProcessListener {

	private static final String TAG = "LePrintActivity";
	public static final String PRINT_PAPER_WIDTH = "paper-width";
	public static final String PRINT_PAPER_HEIGHT = "papaer-height";
	public static final String NAME_PRINT = "NAME_PRINT";
	public static final String PC_IP = "PC_IP";
	public static final String NAME = "NAME";
	public static final String DEFAULT_WAY = "default_way";
	public String mFilePath = null;
	/**
	 * Transport choice: 1 puts the progress dialog in LAN mode, and only 1 and 2 allow web-page
	 * printing; it is passed on to the print and cancel calls.
	 */
	protected int mSelPrintLanType = 1;
	File fileName;
	Intent intent;
	protected ProgressDialogHelper mProgressHelper;
	protected WifiAp wifiManager = null;
	/**
	 * Set only when printFile gets the "choosehotprinter" action and never reset here, so it stays
	 * for later prints by this instance; handed to showProgressDialog.
	 */
	private String action_hot = null;
	/**
	 * Copies string from the last printFile call, reported in the CRM event on completion.
	 */
	private String fenshu = null;
	private String printType = null;
	private String printerModel;
	private String printDocType = null;

	protected String mSelPrinterName;
	protected String mSelPcIp;
	protected String mOrient;
	protected int mScale;
	protected PrintHelper mPrintHelper;

	/**
	 * Installed only by printFile. onPrintStart sets the cancel and complete listeners before
	 * showing the dialog, so the dialog's cancel and completion reach this activity, then resets
	 * progress to 0.
	 */
	private PrintHelperListener mPrintFileListener = new PrintHelperListener() {

		@Override
		public void onPrintStart() {
			Log.i(TAG, " start print file ----- show progress dialog ----- ");
			if (mSelPrintLanType == 1) {
				mProgressHelper.setLanType(true);
			} else {
				mProgressHelper.setLanType(false);
			}
			mProgressHelper
					.setProgressCancelListener(mProgressCancelListener);
			mProgressHelper
					.setProgressCompletelListener(mCompleteListener);
			PrintLUtils.setCupPrint(LePrintActivity.this, true);
			mProgressHelper.showProgressDialog(action_hot, mSelPrintLanType == 1 ? true : false);
			mProgressHelper.updateProgress(0);
		}

		@Override
		public void onPrintError(NetException e) {

		}

	};
	/**
	 * Static, so the flag outlives the instance that set it; printFile and printWebPage set it,
	 * and a postHandler success reads and clears it.
	 */
	public static boolean isAppShare = false;
	public static boolean isActiveAppShare = false;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
		}

	};

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		mPrintHelper = new PrintHelper(this);
		// Registers this activity for progress, error and completion callbacks from file prints.
		mPrintHelper.setFilePrintProcessListener(this);
		SharePerUtils.setBackPro(false, this);
		mProgressHelper = ProgressDialogHelper.getInstance(this);
		mProgressHelper.setProMes(this);
		intent = getIntent();
		wifiManager = WifiAp.getInstance(LePrintActivity.this);
		Log.i("test", "oncreate=====");
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Orient, scale and copies are kept in fields because onPrintComplement reuses them in the
	 * success message to the PC. mFilePath must already be set, since it is passed through
	 * Utils.getImagaePath before sending.
	 */
	protected void printFile(String copies, String orient, int scale,
			String action, boolean isShare) {
		if (action != null && action.equals("choosehotprinter")) {
			action_hot = action;
		}
		mOrient = orient;
		mScale = scale;
		fenshu = copies;
		mPrintHelper.setPrintHelperListener(mPrintFileListener);
		isAppShare = isShare;

		mPrintHelper.printFile(Utils.getImagaePath(mFilePath), mSelPcIp, mSelPrinterName, mOrient,
				mScale, copies, mSelPrintLanType);

	}

	/**
	 * Web pages skip the progress dialog: the listener is cleared and the result arrives as a
	 * postHandler message. The boolean is true only for type 1; any type other than 1 or 2 shows a
	 * toast and sends nothing.
	 */
	protected void printWebPage(String url) {
		if (mSelPrintLanType == 1
				|| mSelPrintLanType == 2) {
			mPrintHelper.setPrintHelperListener(null);
			mPrintHelper.StartPrintWebPage(url, mSelPrinterName, mSelPcIp,
					mSelPrintLanType == 1 ? true
							: false, postHandler);
		} else {
			Toast.makeText(
					LePrintActivity.this,
					getResources().getString(
							R.string.print_method_and_file_format_does_not_match),
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, " this printer unsupported print webset... ");
		}
	}

	protected void printWebPage(String url, String copies, boolean isShare) {
		if (mSelPrintLanType == 1
				|| mSelPrintLanType == 2) {
			mPrintHelper.setPrintHelperListener(null);
			mPrintHelper.printWebpage(url, mSelPrinterName, mSelPcIp, copies,
					mSelPrintLanType == 1 ? true
							: false, postHandler);
			// Set only on the supported path, so a rejected request leaves the previous share flag
			// in place.
			isAppShare = isShare;
		} else {
			Toast.makeText(
					LePrintActivity.this,
					getResources().getString(
							R.string.print_method_and_file_format_does_not_match),
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, " this printer unsupported print webset... ");
		}
	}

	// Hook for subclasses, called once a send has finished
	protected void onSendFileComplement() {

	}

	public Handler postHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 1 means success; every other value is treated as failure, which shows a toast
			// and leaves the activity open.
			switch (msg.what) {
			case 1:
				Toast.makeText(LePrintActivity.this,
						R.string.send_web_page_success, Toast.LENGTH_SHORT)
						.show();
				onSendFileComplement();
				Log.i("info", "isapp="+LePrintActivity.isAppShare);
				// Share flow: clear the flag and the saved file path, then either start the
				// red-packet flow or finish; otherwise return to ChooseModeActivity.
				if(isAppShare ==true)
				{
					Log.d("share", "-postHandler-isAppShare--"+LePrintActivity.isAppShare);
					isAppShare = false;
						PrintConfigUtils.removePrintFilePath(LePrintActivity.this);
					if(PrintLUtils.isRedPacket(LePrintActivity.this, false)){
						PrintLUtils.setShareRed(LePrintActivity.this, true);
						PrintLUtils.getRedPacket(LePrintActivity.this);
					}else{
						finish();
					}
				}else{
				Intent i = new Intent(LePrintActivity.this,
						ChooseModeActivity.class);
				LePrintActivity.this.startActivity(i);
				finish();
				}
				break;

			default:
				Toast.makeText(LePrintActivity.this,
						R.string.send_web_page_failed, Toast.LENGTH_SHORT)
						.show();
				onSendFileComplement();
				break;
			}
		};
	};

	private ProgressDialogCancelListener mProgressCancelListener = new ProgressDialogCancelListener() {

		@Override
		public void onProgressCancel() {
			// Cancelling passes the same transport type the print was started with.
			if (mPrintHelper != null) {
				mPrintHelper.cancelPrintFile(mSelPrintLanType);
			}
		}

	};

	private ProgressDialogCompleteListener mCompleteListener = new ProgressDialogCompleteListener() {

		@Override
		public void onProgressComplete() {
			// With FromThreeRequest, the caller gets printResult 1 and this activity closes; with
			// the share_print action, a success broadcast goes out instead. Other launches do
			// nothing here.
			if (getIntent() != null) {
				if (getIntent().getBooleanExtra("FromThreeRequest", false)) {
					Intent intent = new Intent();
					intent.putExtra("printResult", 1);
					LePrintActivity.this.setResult(Activity.RESULT_OK, intent);
					finish();
					Log.i("sz", "300===========");
				}else if(getIntent().getAction() != null &&getIntent().getAction().equals("com.lenovo.cloudPrint.share_print")){
					sendBroad("com.lenovo.printUtils.success");
				}
			}

		}

	};

	@Override
	public void onPrintProgress(int progress) {
		if (mProgressHelper != null) {
			mProgressHelper.updateProgress(progress);
		}
	}

	@Override
	public void onPrintError(int errorType, String message) {
		if (mProgressHelper != null) {
			// The error code goes to the dialog first; a FromThreeRequest caller then gets -1, and
			// share_print gets a failure broadcast.
			mProgressHelper.onProgressOccurredError(errorType);

		}
		if (getIntent() != null) {
			if (getIntent().getBooleanExtra("FromThreeRequest", false)) {
				Intent intent = new Intent();
				intent.putExtra("printResult", -1);
				LePrintActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
				Log.i("info", "request_error");
			}else if(getIntent().getAction() != null &&getIntent().getAction().equals("com.lenovo.cloudPrint.share_print")){
				sendBroad("com.lenovo.printUtils.failure");
			}
		}
		Log.e(TAG, "on Print Error : " + message);
	}

	@Override
	public void onPrintComplement(int devType, Object object) {
		Log.i("info", "onPrintComplement===========");
		Log.i(TAG, " on print complement . devType : " + devType + "   obj : "
				+ object.toString());
		if (mProgressHelper != null) {
			mProgressHelper.onProgressComplement();
		}
		// devType 2 is the WAN case. After reporting success, it messages the PC at mSelPcIp only
		// when object is a String. That string heads the message, followed by the file name from
		// mFilePath, copies, orientation and scale.
		if (devType == 2) {
			if (getIntent() != null) {
				if (getIntent().getBooleanExtra("FromThreeRequest", false)) {
					Intent intent = new Intent();
					intent.putExtra("printResult", 1);
					LePrintActivity.this.setResult(Activity.RESULT_OK, intent);
					finish();
					Log.i("sz", "300===========");
				}else if(getIntent().getAction() != null &&getIntent().getAction().equals("com.lenovo.cloudPrint.share_print")){
					sendBroad("com.lenovo.printUtils.success");
				}
			}
			String filePaht = Utils.getFileName(mFilePath);
			filePaht = Utils.getImagaePath(filePaht);
			Log.d(TAG, " remote device type is wan device .and will checkdevice id .");
			if (object != null && object instanceof String) {
				Log.d(TAG, " will note remote device download file .");
				Application
						.getInstance()
						.sendMessage(
								mSelPcIp,
								Utils.sendFileSuccessMessege(
										(String) object,
										filePaht,
										mSelPrinterName,
										mPrintHelper.getCopies(),
										mOrient, mScale));
			}

		}
		Log.i("sz", "oncompelte=====");
		// | success
		if (devType == 2) {
			int currentNetType = Utils.getCurrentNetType(LePrintActivity.this);
			if (currentNetType == 1) {
				printerModel = "pc中转打印";
			} else {
				printerModel = "3G打印";
			}
		} else if (devType == 1) {
			int currentNetType = Utils.getCurrentNetType(LePrintActivity.this);
			if (currentNetType == 2) {
				printerModel = "3G打印";
			} else {
				printerModel = "pc中转打印";
			}
		}
		// Records for PrintWorks.txt store Utils.content with an "_ce" suffix instead of the path;
		// this also overwrites mFilePath itself.
		if(mFilePath.endsWith("PrintWorks.txt")){
			mFilePath = Utils.content+"_ce";
		}
		// The new record goes in front of the stored history, so the newest comes first: with
		// stored "#my_recordA..." and new "#my_recordB...", the saved string becomes
		// "#my_recordB...#my_recordA...".
		String m = "#my_record" + SharePerUtils.getPrint_Pc(this) + "my_record"
				+ mFilePath + "my_record" + Utils.getDate();		
		Log.i("sz", "m==="+m);
		Log.i("review",
				" new record : " + m);
		if(!TextUtils.isEmpty(SharePerUtils.getInfo(LePrintActivity.this))){
			m += SharePerUtils.getInfo(LePrintActivity.this);
			Log.i("sz", "mm==="+m);
		}
		Log.i("sz", "mmm==="+m);
		Log.i("review",
				" restore  records : " + m);
		SharePerUtils.saveInfo(m,LePrintActivity.this );
		printType = Utils.getModePrint(LePrintActivity.this);
		printDocType = Utils.getPrintMode(LePrintActivity.this);
		// A stored device name, when present, replaces mSelPrinterName for the report and for
		// later prints by this instance.
		if(!(TextUtils.isEmpty(SharePerUtils.get_device(LePrintActivity.this)))){
			mSelPrinterName = SharePerUtils.get_device(LePrintActivity.this);
		}
		Log.i("sz", "printerModel=="+printerModel);
		PrintLUtils.sendCrm(fenshu, printType, printerModel, printDocType, mSelPrinterName, "true", "打印成功");
		onSendFileComplement();
	}
	/**
	 * Broadcasts the given action with no extras, then finishes and, if a red packet is pending,
	 * starts the red-packet flow.
	 */
	private void sendBroad(String code) {
		Intent intent = new Intent();
		intent.setAction(code);
		sendBroadcast(intent);
		finish();
		if(PrintLUtils.isRedPacket(LePrintActivity.this, false)){
			PrintLUtils.setShareRed(LePrintActivity.this, true);
			PrintLUtils.getRedPacket(LePrintActivity.this);
		}else{
			finish();
		}
	}
}
