/*
 * Drives printer discovery and printing through the PrtManage library for Wi-Fi direct and USB
 * printers. startSearchPrint runs a search on a background thread that records each found printer
 * in the registered PrintDevice and reports it to the DeviceDiscoveryListener, so
 * registerPrintDisc and registerDiscoveryListener must be called first. job or job_share fills the
 * shared PrtJobInfo, and print_file then submits it. The library calls back into the inner
 * callback classes for page data, progress dialogs, warnings and job exit. Progress percentages
 * are kept in pre, and the exit callback treats a job as printed only when pre reached 100.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eg.anprint.PrtManage.DocRequireInterface;
import com.eg.anprint.PrtManage.Printer;
import com.eg.anprint.PrtManage.PrtManage;
import com.lenovo.cloudPrint.util.EthernetServer;
import com.lenovo.cloudPrint.util.PrintBean;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.PrintDevice;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.print.PrintLUtils;

import java.io.File;
import java.net.Socket;

/**
 * Holds one PrtManage instance for its whole lifetime. The exit callback casts the Context to
 * Activity, so it must be an Activity by the time a job finishes.
 */
public class EGDeviceDiscovery implements View.OnClickListener,
		EthernetServer.EthernetServerListener {

	private static final String TAG = "EGDeviceDiscovery";

	private PrtManage prtManage = null;

	private Context mContext;

	private DeviceDiscoveryListener mListener;

	private requireCallback requireCB;

	private dlgCallback dlgCB;

	private exitCallback exitCB;

	private warningCallback warningCB;

	private AlertDialog loadingDlg = null;
	/**
	 * Passes the library's page requests to the outer class: a page count from
	 * RequireTotalPageNumber and a file path for each page from RequirePrintData.
	 */
	private final class requireCallback implements DocRequireInterface {
		public requireCallback() {
		}

		public int RequireDocTotalPageNumberCallback(int[] paperSize,
				int orientation) {
			return EGDeviceDiscovery.this.RequireTotalPageNumber(paperSize,
					orientation);
		}

		public String RequirePrintDataCallback(int[] paperSize,
				int orientation, int pageID, int[] paperMargin, int duplexMethod) {
			return EGDeviceDiscovery.this.RequirePrintData(paperSize,
					orientation, pageID, paperMargin, duplexMethod);
		}
	}
	private boolean firstUSBConnect = true;

	/**
	 * Turns library warning codes into log messages; only codes 7 and 12 do more than log.
	 */
	private final class warningCallback implements PrtManage.prtManageWarningCallBack {
		public warningCallback() {
		}

		public void onManageWarning(int code) {
			Log.i("start", "===warningCallback start===");
			String str = null;
			switch (code) {
			case 11:
				str = "Connection USB Printer failed!";
				break;
			case 4:
				str = "Documnet Initial Error!";
				break;
			case 13:
				str = "Socket may disconnect, please check !!";
				break;
			case 1:
				str = "Render Page Error!";
				break;
			case 2:
				str = "Render Illegal Page!";
				break;
			case 3:
				str = "Render Output File not Exists!";
				break;
			
			case 5:
				str = "Finish Printing!";
				break;
			case 6:
				str = "Limit Version!";
				break;
			// Code 7 sends the same failure broadcast that print_file sends when StartPrintJob
			// returns false. It returns before the log step because str is still null.
			case 7: {
				Intent intent = new Intent();
				intent.setAction("lenovo.cloud.wifi.send.broad.failur");
				EGDeviceDiscovery.this.mContext.sendBroadcast(intent);
				return;
			}
			case 8:
				str = "Print Range Error!";
				break;
			case 9:
				str = "Write Data Error!";
				break;
			case 10:
				str = "Can't find USB Printer!";
				break;
			case 14:
				str = "USB Printer may disconnect, please check !!";
				break;
			// A connected USB printer is saved in shared preferences and reported to the listener
			// as a LeDevInfo of type 4. Its ip is whatever the last SearchAllPrinter iteration
			// left, or null if no search has run.
			case 12:
				Log.i("start", "===warningCallback usb_printer_connected===");
				Log.i("start", "usb printer connected");
				byte emulator = EGDeviceDiscovery.this.prtManage
						.getUsbPrinterEmulator();
				String makeModel = EGDeviceDiscovery.this.prtManage
						.getUsbPrinterMakeModel();
				SharePerUtils.saveEmulater(emulator, EGDeviceDiscovery.this.mContext);
				SharePerUtils.saveMakeModle(makeModel,
						EGDeviceDiscovery.this.mContext);
				

				LeDevInfo localLeDevInfo = new LeDevInfo(
						EGDeviceDiscovery.this.mContext.getResources()
								.getString(R.string.kkb),
						EGDeviceDiscovery.this.ip, 4);
				localLeDevInfo.addPrinter(makeModel);
				EGDeviceDiscovery.this.mListener
						.onDeviceDiscovery(localLeDevInfo);
				 Log.i("start",
						"start====555" + makeModel);
				str = "USB Printer " + makeModel + " connected";
				
				break;
			default:
				Log.i("info", "warningCallback===unknow warning code  " + code);
				break;
			}
			if (str != null) {
				Log.i("info", "warningCallback======" + str);
			}
		}
	}

	private int pagesize = 1;

	private byte Mode;

	private ProgressBar mProgress;

	private TextView mProgressText;

	private AlertDialog progressDialog;

	private String description;
	private String fenshu;

	/**
	 * Builds and updates the progress dialog as the library reports loading and printing progress.
	 * It shares progressDialog, mProgress and mProgressText with mHandler and mReceiver.
	 */
	private final class dlgCallback implements PrtManage.prtManageDlgCallBack {
		public dlgCallback() {
		}

		public void onLoadingDlgDismiss() {
			Log.i("start", "aaaaaaaaaaaaaaaaaaaa");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		/**
		 * Types 1 to 3 choose the message, and any other type leaves it empty. Example: type 2,
		 * page 3, progress 40 gives "Printing Page 3(40%)".
		 */
		public void onLoadingDlgShow(int type, int pageNum, int progress) {
			String msg = "";
			switch (type) {
			case 1:
				msg = "Initialized Doc...";
				break;

			case 2:
				msg = "Printing Page " + pageNum + "(" + progress + "%)";
				break;

			case 3:
				msg = "Collating All Pages " + pageNum;

				break;
			}

			// Only an existing dialog gets the message, the bar value and pre. The call that
			// builds the dialog shows neither its message nor its progress, so pre starts tracking
			// from the second call.
			if (progressDialog != null) {

				Log.i("info", "progress!=null====" + progress);
				progressDialog.setMessage(msg);
				mProgress.setProgress(progress);
				mProgressText.setText(progress + "%");
				// exitCallback compares pre with 100 to choose between the success path and the
				// failure path.
				pre = progress;
			} else {
				Log.i("info", "progress=====null====");
				progressDialog = new AlertDialog.Builder(mContext).create();

				// onBackListener lets the back key stop the job the same way the close button
				// does.
				progressDialog.setOnKeyListener(onBackListener);
				progressDialog.setCanceledOnTouchOutside(false);

				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				View layout = layoutInflater.inflate(
						com.lenovo.cloudPrint.R.layout.progress_dialog_layout,
						null);

				TextView text = (TextView) layout
						.findViewById(com.lenovo.cloudPrint.R.id.title);
				text.setText(mContext.getString(R.string.printing));
				mProgressText = (TextView) layout
						.findViewById(com.lenovo.cloudPrint.R.id.progress_text);
				mProgress = (ProgressBar) layout
						.findViewById(com.lenovo.cloudPrint.R.id.progressBar1);
				Button bt2 = (Button) layout
						.findViewById(com.lenovo.cloudPrint.R.id.close);

				// Stops the job, clears the dialog and broadcasts the stop action.
				// setShareStart(true) matches what the back key and a refused start do.
				bt2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						SharePerUtils.setShareStart(true, mContext);
						Log.i("test", "wifionclick======");
						
						prtManage.ExitPrintJob();
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						Intent intent = new Intent();
						intent.setAction("lenovo.cloud.wifi.send.broad_stop");
						mContext.sendBroadcast(intent);
						Log.i("info", "mHandler====onclick==");
						// unregisterReceiver throws if mReceiver is not registered, so the
						// exception is swallowed to keep the close button from crashing.
						try {
							mContext.unregisterReceiver(mReceiver);
						} catch (Exception e) {

						}

					}
				});
				// The custom layout is set after show() so that it replaces the content the
				// AlertDialog puts in its window when shown.
				progressDialog.show();
				if (layout != null) {
					progressDialog.getWindow().setContentView(layout);
				}

			}
		}

		/**
		 * Paper replacement is only logged; the Handler and the side flag are not used.
		 */
		@Override
		public void replacePaperDlgShow(Handler handler, boolean isPrintFront) {
			Log.i("info", "replacePaperDlgShow===");
		}

	}

	/**
	 * The last emulator passed to print_file; zero sends print_file down its failure path.
	 */
	private int printlanguage;

	/**
	 * The job shared by job, job_share and print_file. One of the first two must run before
	 * print_file reads job.makeModel.
	 */
	private PrtManage.PrtJobInfo job;

	/**
	 * Returning false lets the dialog still handle the back key itself after the job has been
	 * stopped here.
	 */
	private DialogInterface.OnKeyListener onBackListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				Log.i("test", "wifionback======");
				Log.i("share",
						"KEYCODE_BACK=="
								+ SharePerUtils
										.getPrintResult(EGDeviceDiscovery.this.mContext));
				SharePerUtils.setShareStart(true, mContext);

				prtManage.ExitPrintJob();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Intent intent = new Intent();
				intent.setAction("lenovo.cloud.wifi.send.broad_stop");
				mContext.sendBroadcast(intent);

			}

			return false;
		}
	};

	/**
	 * A zero-length array used only as a monitor, so overlapping SearchAllPrinter threads run one
	 * at a time.
	 */
	private byte[] lock = new byte[0];

	/**
	 * Relaxes the StrictMode policy of the constructing thread so that none of its disk or network
	 * access is flagged.
	 */
	public EGDeviceDiscovery(Context context) {
		mContext = context;
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The callbacks are created first because the PrtManage constructor takes exitCB, dlgCB
		// and warningCB.
		exitCB = new exitCallback();
		requireCB = new requireCallback();
		dlgCB = new dlgCallback();
		warningCB = new warningCallback();

		File sdDir = Environment.getExternalStorageDirectory();
		sdRoot = sdDir.getPath();
		sdRoot += "/";

		// The library's working folder is named photo and sits inside the app's external cache
		// directory.
		prtManage = new PrtManage(context, context.getExternalCacheDir()
				+ "/photo", exitCB, dlgCB, warningCB);
	}

	public void registerDiscoveryListener(DeviceDiscoveryListener l) {
		this.mListener = l;
	}

	private static String sdRoot = null;

	private PrintDevice mDevice;

	/**
	 * Last progress percentage. print_file resets it to 0, and the dialog callback or mHandler
	 * message 1 sets it.
	 */
	private int pre;

	/**
	 * IP of the printer most recently handled by SearchAllPrinter; the USB-connected warning also
	 * reads it.
	 */
	private String ip;

	public void registerPrintDisc(PrintDevice mPrintDevice) {

		mDevice = mPrintDevice;
	}

	public void setPageSize(int size) {
		pagesize = size;
	}

	/**
	 * Returns at once. Results arrive on the search thread through mListener, not on the caller's
	 * thread.
	 */
	public void startSearchPrint() {
		Log.i("start",
				"------@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@4");
		new Thread() {
			@Override
			public void run() {
				SearchAllPrinter();
			}
		}.start();

	}

	/**
	 * For each printer found, the model comes from makeModel, else from the description, else from
	 * the system name.
	 */
	private void SearchAllPrinter() {
		synchronized (lock) {
			Log.i("start", "----$$$$$$$$$$$$$$$$$$$$$4");
			Printer printer = prtManage.SearchAllPrinter();
			// makeModel is declared outside the loop, so an item with none of the three keeps the
			// previous item's value, or null for the first item.
			String makeModel = null;
			if (printer != null) {
				Log.i("test", "SearchAllPrinter Printer Total Count = "
						+ printer.totalCount);
				for (int i = 0; i < printer.totalCount; i++) {

					if (i >= printer.totalCount)
						break;
					if (printer == null)
						break;

					String sysName = printer.item[i].sysName;
					ip = printer.item[i].ip;
					int emulator = printer.item[i].emulator;

					// description and ip are fields, so after the loop they hold the last
					// printer's values.
					description = printer.item[i].sysDescrition;
					if (printer.item[i].makeModel != null) {
						makeModel = printer.item[i].makeModel;
					} else if (description != null) {
						makeModel = description;
					} else if (sysName != null) {
						makeModel = sysName;
					}

					// mPrint and LPS100W devices are not listed here
					if (!TextUtils.isEmpty(description)
							&& (description.contains("mPrint") || description
									.contains("Lenovo LPS100W"))) {
						continue;
					}

					PrintBean bean = new PrintBean();
					bean.setPrintEmulator(emulator);
					bean.setPrintIp(ip);
					bean.setPrintModel(makeModel);

					// checkIsAdd keeps one bean per IP, but the listener below is still told about
					// every printer, repeats included.
					if (!mDevice.checkIsAdd(ip)) {
						mDevice.addDevice(bean);
					}

					// The entry is labelled with the wifi_drict_print string plus the IP in
					// brackets and has type 3. Its printer entry is the description, not
					// makeModel.
					LeDevInfo localLeDevInfo = new LeDevInfo(mContext
							.getResources().getString(R.string.wifi_drict_print)
							+ "[" + ip + "]", ip, 3);

					localLeDevInfo.addPrinter(description);
					
					mListener.onDeviceDiscovery(localLeDevInfo);
				}
			}
		}

	}

	/**
	 * Handles the end of a job. Code 2 is only logged; code 1 records history and then takes the
	 * success or failure path chosen by pre.
	 */
	private final class exitCallback implements PrtManage.prtManageExitCallBack {
		public exitCallback() {
		}

		public void onManageExit(int exitCode, int pageTotal) {
			Log.i("start", "&&&&&&&&&&&&&&&&&&&&&&&&&&&");
			if (exitCode == 2) {
				Log.i("info", "exitcode===0000===");

			} else if (exitCode == 1) {
				Log.i("info", "exitcode======");
				Log.i("test", "wifiexitcall======");
				SharePerUtils.setShareStart(false, mContext);
				if (mContext != null) {

					mFilePath = PrintConfigUtils.getPrintSharePath(mContext);
					// A share path ending in PrintWorks.txt is recorded as Utils.content plus
					// "_ce" instead of the file path.
					if ((!TextUtils.isEmpty(mFilePath))
							&& mFilePath.endsWith("PrintWorks.txt")) {
						mFilePath = Utils.content + "_ce";
					}

					// The record goes in front of the stored history. Example: PC value P, path
					// /a.pdf and date D give "#my_recordPmy_record/a.pdfmy_recordD", followed by
					// the older records.
					String result = "#my_record"
							+ SharePerUtils.getPrint_Pc(mContext)
							+ "my_record" + mFilePath + "my_record"
							+ Utils.getDate();
					if (!TextUtils.isEmpty(SharePerUtils.getInfo(mContext))) {
						result = result + SharePerUtils.getInfo(mContext);
					}
					SharePerUtils.saveInfo(result, mContext);
					mSelPrinterName = PrintConfigUtils.getDefaultDevice(
							mContext).getDeviceName();
					printType = Utils.getModePrint(mContext);

					printDocType = Utils.getPrintMode(mContext);
					// Only a job whose last reported progress was exactly 100 counts as printed; a
					// cancel or error before that takes the failure branch.
					if (pre==100) {
						// Shared-in jobs hand a result back to the caller. A success broadcast
						// goes out if the activity was launched by the share_print action, then
						// RESULT_OK with printResult 1 and a broadcast flagged redpacket. After
						// that comes either the red packet flow or finishing the activity.
						if (LePrintActivity.isAppShare) {
							if (((Activity) mContext).getIntent() != null) {
								if (((Activity) mContext).getIntent()
										.getAction() != null) {
									if (((Activity) mContext).getIntent()
											.getAction()
											.equals("com.lenovo.cloudPrint.share_print")) {
										Intent intent1 = new Intent();
										intent1.setAction("com.lenovo.printUtils.success");
										((Activity) mContext)
												.sendBroadcast(intent1);
									}
								}
							}
							Intent intent = new Intent();
							intent.putExtra("printResult", 1);
							((Activity)(mContext)).setResult(Activity.RESULT_OK,
									intent);

							Intent intentf = new Intent();
							intentf.setAction("lenovo.cloud.wifi.send.broad");
							intentf.putExtra("redpacket", true);
							mContext.sendBroadcast(intentf);
							if (PrintLUtils.isRedPacket(mContext, false)) {
								PrintLUtils.setShareRed(mContext, true);

								PrintLUtils.getRedPacket(mContext);
							} else {
								((Activity) mContext).finish();
							}

							PrintConfigUtils.removePrintFilePath(mContext);
							Log.i("info", "isAppShare===true");
						} else {
							// A job requested with FromThreeRequest returns here, so no activity
							// change, CRM report or toast follows.
							if (((Activity)mContext).getIntent()!=null && ((Activity)mContext).getIntent()
									.getBooleanExtra("FromThreeRequest",
											false)) {
								return;
							}
							// Otherwise the user is sent back to ChooseModeActivity and this
							// activity closes.
							Intent localIntent = new Intent(mContext,
									ChooseModeActivity.class);
							mContext.startActivity(localIntent);
							((Activity) mContext).finish();
							Log.i("info", "isAppShare===false");
						}

						PrintLUtils.sendCrm(fenshu, printType, "wifi直连打印",
								printDocType, SharePerUtils.get_device(mContext),
								"true", "打印成功");
						LePrintActivity.isAppShare = false;
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.print_over),
								Toast.LENGTH_SHORT)
								.show();

					}
					else {
						// Failure sends the same action as success but without the redpacket
						// extra, and reports the failure with the copy count from fenshu.
						Intent intent = new Intent();
						intent.setAction("lenovo.cloud.wifi.send.broad");
						mContext.sendBroadcast(intent);
						PrintLUtils.sendCrm(fenshu, printType, "wifi直连打印",
								printDocType, SharePerUtils.get_device(mContext),
								"false", "打印失败_取消打印_wifi直连");
						LePrintActivity.isAppShare = false;

					}
				}
			}
		}
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onAccept(Socket client) {
	}

	/**
	 * Reports a fixed count of one page whatever the paper size or orientation.
	 */
	public int RequireTotalPageNumber(int[] paperSize, int orientation) {
		return 1;
	}

	/**
	 * Resolves the file for a page from the current share path, and an empty result returns null.
	 * Page 1 uses the path as is, and pages 2 to 4 append a bmp, jpg or png name. Any other ID
	 * appends the gif name, so page 7 gets Penguins_gif.gif.
	 */
	private String RequirePrintData(int[] paperSize, int orientation,
			int pageID, int[] paperMargin, int duplexMethod) {
		String pathSrc = null;
		String sharePath = PrintConfigUtils.getPrintSharePath(mContext);
		pathSrc = Utils.getImagaePath(sharePath);
		if (TextUtils.isEmpty(pathSrc)) {
			pathSrc = null;
		} else {
			File file = new File(pathSrc);
			file.exists();
			if (pageID == 1) {
				// page 1 uses the image path as is
			} else if (pageID == 2) {
				pathSrc += "Penguins_bmp.bmp";
			} else if (pageID == 3) {
				pathSrc += "Penguins_jpg.jpg";
			} else if (pageID == 4) {
				pathSrc += "Penguins_png.png";
			} else {
				pathSrc += "Penguins_gif.gif";
			}
		}
		return pathSrc;
	}

	@Override
	public void onClick(View v) {

	}

	public void usbPrint() {

		connToUsbPrinter();
	}

	/**
	 * Logs the library version, then asks the library to open the USB printer. warningCallback
	 * code 12 is where a connected printer's emulator and model are read.
	 */
	private void connToUsbPrinter() {
		Log.i("start", "start connToUsbPrinter");
		int jarVserion = prtManage.getCurrentJARVersion();
		Log.d("test", "Current JAR Version is [" + jarVserion + "]");
		prtManage.connUsbPrinter();
		Log.i("start", "===prtManage connToUsbPrinter===");
	}

	/**
	 * Cancels any search, exits any job and closes the USB printer, in that order.
	 */
	public void stopSearcher() {
		if (prtManage != null) {
			prtManage.SearchCancel();
			prtManage.ExitPrintJob();
			prtManage.closeUSBPrinter();

			Log.i("info", "close usb");

		}
	}

	/**
	 * Fills a new PrtJobInfo for the chosen printer without starting it; print_file starts it.
	 * makeModle must be non-null, since the model numbers are searched for in it.
	 */
	public void job(String ip, int emulator, byte Mode, int copies,
			byte isPortrait, byte pagesize, String makeModle) {

		if (prtManage != null) {
			job = prtManage.new PrtJobInfo();
			fenshu = String.valueOf(copies);
			// Pages 1 through 10 are listed, so pageArray is {1, 2, ..., 10} whatever the document
			// length.
			int[] pageList = new int[10];
			for (int i = 0; i < 10; i++) {
				pageList[i] = i + 1;
			}
			job.pageArray = pageList;

			byte isColor = SharePerUtils.getColor(mContext) ? (byte) 1
					: (byte) 0;

			job.colorMode = isColor;
			Log.e("Tod", "emulator==" + emulator);
			// map the discovered emulator code to the print library's emulator value
			switch (emulator) {
			// Codes not listed, such as 0 or 4, leave printEmulator as the new PrtJobInfo set it.
			case 1:
				job.printEmulator = 2;
				break;
			case 2:
				job.printEmulator = 0;
				break;
			case 3:
				job.printEmulator = 6;
				break;
			case 5:
				job.printEmulator = 1;
				break;
			case 6:
				job.printEmulator = 7;
				break;
			case 7:
				job.printEmulator = 8;
				break;
			case 8:
				job.printEmulator = 10;
				break;
			case 9:
				job.printEmulator = 11;
				break;
			case 10:
				job.printEmulator = 12;
				break;
			case 11:
				job.printEmulator = 13;
				break;
			case 12:
				job.printEmulator = 14;
				break;
			case 13:
				job.printEmulator = 15;
				break;
			case 14:
				job.printEmulator = 16;
				break;
			}
			// Models containing 2208 or 7208 use emulator 15 whatever the search reported. For
			// example, emulator 1 maps to 2 but becomes 15 for such a model.
			if (makeModle.contains("2208") || makeModle.contains("7208")) {
				job.printEmulator = 15;
			}
			
			Log.i("Tod", "make modle " + makeModle + "PrintEmulator : "
					+ job.printEmulator);

			job.quality = 5;
			Log.i("info", "pagesize=wifi=" + pagesize);
			// pagesize here is the byte parameter, which shadows the field set by setPageSize; the
			// same holds for Mode.
			job.pageSize = pagesize;
			job.copy = copies;
			// IP address
			job.ip = ip;
			// callback to std app
			job.mRequireCallback = requireCB;
			job.makeModel = makeModle;
			job.nUp = 1;
			job.nup_border = 1;
			job.nup_order = 0;

			job.duplexMode = 0;
			job.nup_orientation = isPortrait;

			// picture auto-fit
			job.picAutoFit = 2;

			job.alignmentMode = 1;

			job.inputSrcMode = Mode;
		}
	}

	private String mFilePath;
	private String mSelPrinterName;
	private String printType=null;
	private String printDocType=null;
	/**
	 * Submits the job built by job or job_share. The emulator argument only gates the call: zero
	 * sends the failure broadcast and CRM report instead.
	 */
	public void print_file(int emulator) {
		
		printlanguage = emulator;
	
			Log.i("Tod", "Print emulator : " + emulator);
			if (printlanguage != 0) {
				Log.i("info", "print_file====11111");
				if (prtManage != null) {
					String makeModle = job.makeModel;

					// Applies the 2208/7208 override again to the stored job before it starts.
					if (makeModle != null && (makeModle.contains("2208") || makeModle.contains("7208"))) {
						job.printEmulator = 15;
					}
					Log.i("Tod", "make modle2 " + makeModle + " PrintEmulator : "
							+ job.printEmulator);

					// pre is reset so that a 100 left over from an earlier job cannot make
					// exitCallback report success.
					pre = 0;
					boolean ret = prtManage.StartPrintJob(job);
					Log.i("info", "StartPrintJob");
					if (ret) {
						Log.i("sz", "ret=" + ret);
					} else {
						// A refused start is reported by the same failure broadcast as warning
						// code 7.
						SharePerUtils.setShareStart(true, mContext);
						Log.i("sz", "ret===" + ret);

						Intent intent1 = new Intent();
						intent1.setAction("lenovo.cloud.wifi.send.broad.failur");
						mContext.sendBroadcast(intent1);
					}

				}
			} else {

				SharePerUtils.setShareStart(true, mContext);
				Intent intent1 = new Intent();
				intent1.setAction("lenovo.cloud.wifi.send.broad.failur");
				mContext.sendBroadcast(intent1);
				mFilePath = PrintConfigUtils.getPrintSharePath(mContext);
				// The share path must be non-null here, since endsWith is called on it directly.
				if (mFilePath.endsWith("PrintWorks.txt")) {
					mFilePath = Utils.content + "_ce";
				}
				mSelPrinterName = PrintConfigUtils.getDefaultDevice(mContext)
						.getDeviceName();
				printType = Utils.getModePrint(mContext);
				printDocType = Utils.getPrintMode(
						mContext);
				PrintLUtils.sendCrm(fenshu, printType, "wifi直连打印", printDocType,
						SharePerUtils.get_device(mContext), "false",
						"打印失败printlanguage=0");

			}
			
	}
	
	/**
	 * Unlike job(), the emulator here is the raw search value, not mapped through the table. Toner
	 * save is on, and nup_border and nup_order are left at their defaults. If no printer answers
	 * at ip, makeModel is null and the model check is skipped.
	 */
	public void job_share(String ip, byte Mode, int copies, byte isPortrait,
			byte pagesize){
		
		job = prtManage.new PrtJobInfo();
		fenshu = String.valueOf(copies);
		String makeModel = getMakeMode(ip);
		int[] pageList = new int[10];
		for (int i = 0; i < 10; i++) {
			pageList[i] = i + 1;
		}
		job.pageArray = pageList;
		byte isColor = SharePerUtils.getColor(mContext) ? (byte) 1
				: (byte) 0;

		job.colorMode = isColor;
		
		job.printEmulator = (byte)SearchSpecificPrinter(ip);
		
		
		job.quality = 5;
		job.pageSize = pagesize;
		job.copy = copies;
		// IP address
		job.ip = ip;
		// callback to std app
		job.mRequireCallback = requireCB;
		if (makeModel != null && (makeModel.contains("2208") || makeModel.contains("7208"))) {
			job.printEmulator = 15;
		}
		
		job.makeModel = makeModel;
		job.nUp = 1;
		job.duplexMode = 0;
		job.nup_orientation = isPortrait;
		job.picAutoFit = 2;
		job.alignmentMode = 1;

		job.inputSrcMode = Mode;
		job.tonerSave = 1;
		
		}
		

	/**
	 * Returns the first item's emulator, or 0 when the search returns null or no items. The loop
	 * body returns on its first pass.
	 */
	private int SearchSpecificPrinter(String PrintIp) {
		Printer printer = prtManage.SearchSpecificPrinter(PrintIp);
		if (printer != null) {
			for (int i = 0; i < printer.totalCount; i++) {
				return printer.item[i].emulator;
			}
		}
		return 0;

	}
	/**
	 * Picks the model the same way SearchAllPrinter does, from the first item only. Returns null
	 * when nothing is found or all three values are null.
	 */
	private String getMakeMode(String PrintIp) {
		String makeModel = null;
        Printer printer = prtManage.SearchSpecificPrinter(PrintIp);
        if (printer != null) {
                // only the first printer found is used
                int i = 0;
                if (i < printer.totalCount) {
                        if (printer.item[i].makeModel != null) {
                                makeModel = printer.item[i].makeModel;
                        } else if (printer.item[i].sysDescrition != null) {
                                makeModel = printer.item[i].sysDescrition;
                        } else if (printer.item[i].sysName != null) {
                                makeModel = printer.item[i].sysName;
                        }
                }
        }
		return makeModel;

	}
	
/**
 * Handles progress messages on the Looper of the thread that created it. Message 2 builds the
 * dialog at progress arg1, message 1 updates the text and progress and needs that dialog to exist,
 * message 0 dismisses it, and message 10 shows a toast.
 */
private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 10:
				Toast.makeText(mContext, "start====", 3000).show();
				break;
			case 0:
				Log.i("info", "mHandler====000==");
				if (progressDialog!=null) {
					
					progressDialog.dismiss();
				}
				break;
			case 1:
				// Message 1 also records arg1 in pre, so progress from this path counts toward the
				// 100 check in exitCallback.
				pre = msg.arg1;
				Log.i("info", "mHandler====111==");
				progressDialog.setMessage((String) msg.obj);

				mProgress.setProgress(msg.arg1);

				mProgressText.setText(msg.arg1 + "%");
				break;
			case 2:

				Log.i("info", "mHandler====222==");
				progressDialog = new AlertDialog.Builder(mContext).create();
				progressDialog.setOnKeyListener(onBackListener);
				progressDialog.setCanceledOnTouchOutside(false);

				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				View layout = layoutInflater.inflate(
						com.lenovo.cloudPrint.R.layout.progress_dialog_layout,
						null);

				TextView text = (TextView) layout
						.findViewById(com.lenovo.cloudPrint.R.id.title);
				text.setText(mContext.getString(R.string.printing));
				mProgressText = (TextView) layout
						.findViewById(com.lenovo.cloudPrint.R.id.progress_text);
				mProgress = (ProgressBar) layout
						.findViewById(com.lenovo.cloudPrint.R.id.progressBar1);
				mProgress.setProgress(msg.arg1);
				mProgressText.setText(msg.arg1 + "%");
				Button bt2 = (Button) layout
						.findViewById(com.lenovo.cloudPrint.R.id.close);
				bt2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						prtManage.ExitPrintJob();
						if (progressDialog != null) {
							progressDialog.dismiss();

						}
						Intent intent = new Intent();
						intent.setAction("lenovo.cloud.wifi.send.broad_stop");
						mContext.sendBroadcast(intent);
						mHandler.sendEmptyMessage(0);
						Log.i("info", "mHandler====onclick==");
						try {
							mContext.unregisterReceiver(mReceiver);
						} catch (Exception e) {

						}
					}
				});
				progressDialog.show();
				if (layout != null) {
					progressDialog.getWindow().setContentView(layout);
				}

			// Case 2 has no break and falls into default, which only breaks.
			default:
				break;
			}
		};
	};
	/**
	 * On the close-dialog action it dismisses an open progress dialog and exits the job. When no
	 * dialog is showing it does nothing, so no job is stopped.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("start", "----!!!!!!!@@@@@4");
			if (intent.getAction().equals("cloudPrint.close.dailog")) {
				if (progressDialog != null) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					prtManage.ExitPrintJob();
				}
			}
		}
	};
}
