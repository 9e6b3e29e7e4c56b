/*
 * Runs one print or preview job at a time on the thread that built the object. StartPrintJob
 * checks and scales the job, then a Handler reacts to numbered messages: the page count, each
 * rendered page image, the end of each output step and the final close. Source pages are chained
 * into a PageSequence list grouped into PageInfo sheets and requested one at a time. Full sheets
 * go to an output thread, the USB printer or the preview renderer. curPrtJob, isDestory and
 * outputDataThread are shared by all these steps. The class also searches printers, handles USB
 * permission and resends stored print files.
 */
package com.eg.anprint.PrtManage;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.eg.android.NetSearch.SNMP;
import com.eg.android.prtdrv.PrtDrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The class will make and verify print data, and input user interface
 * according to the caller requirement.
 */
public class PrtManage {
	/**
	 * The constructor replaces this default. The value always ends with "/" because file names
	 * such as "header.prt" are appended to it directly.
	 */
	private String TEMP_DIR = "/mnt/sdcard/";
	/**
	 * Name of the file in TEMP_DIR that OutputPrintHeader opens as the collate stream and
	 * OutputCollatePage reads again for each extra copy. Its ".prt" suffix lets ClearTempDirectory
	 * remove it.
	 */
	private String prtContent = "prtcollate.prt";

	/**
	 * Distance in sheets used by GetPreParsingPageNum. Preview sheets farther than this from the
	 * current sheet lose their image files, and the forward and backward searches for unrendered
	 * sheets are bounded by it.
	 */
	private final int CACHE_COUNT = 0xffff;

	/**
	 * Passed as the first argument of onManageExit. StartPrintJob picks PREVIEW_EXIT_CODE for
	 * emulator 4 and PRINT_EXIT_CODE otherwise.
	 */
	public static final int PRINT_EXIT_CODE = 1;
	public static final int PREVIEW_EXIT_CODE = 2;

	/**
	 * Status codes for onLoadingDlgShow. The two WARNING values are not dialog states; they are
	 * sent through ToastFunc.
	 */
	public static final int INITIAL_DOC = 1;
	public static final int PRINTING_DOC = 2;
	public static final int COLLATE_PAGES = 3;
	public static final int WARNING_FINISH_PRINTING = 5;
	public static final int WARNING_LIMIT_VERSION = 6;

	/**
	 * Codes delivered to onManageWarning through ToastFunc. Codes 1 to 3 come from page rendering
	 * in message 2. The USB codes come from connUsbPrinter and the receiver. The PRINTDATA codes
	 * come from the stored-file transfer.
	 */
	public static final int ERROR_RENDER_PAGE = 1;
	public static final int ERROR_ILLEGAL_PAGE = 2;
	public static final int ERROR_FILE_NOT_EXSIT = 3;
	public static final int ERROR_INITIAL = 4;
	public static final int ERROR_IP_CONNECT = 7;
	public static final int ERROR_PRINT_RANGE = 8;
	public static final int ERROR_WRITE_DATA = 9;
	public static final int USB_PRINTER_NOT_FOUND = 10;
	public static final int USB_PRINTER_CONN_FAILED = 11;
	public static final int USB_PRINTER_CONNECTED = 12;
	public static final int WARNING_NETWORKPRINTER_CONN_FAILED = 13;
	public static final int WARNING_USBPRINTER_MAY_DISCONNECT = 14;
	public static final int ERROR_PRINTDATA_CANNOT_MAKE = 15;
	public static final int PRINTDATA_DOESNOT_EXIST = 16;
	public static final int PRINTDATA_TRANSFERRING_START = 17;
	public static final int PRINTDATA_TRANSFERRING_COMPLETED = 18;
	public static final int PRINTDATA_TRANSFERRING_CANCELLED = 19;

	/**
	 * In the limited version the page list is capped at nUp * LIMITNUM entries. For example, nUp 4
	 * allows 40 source pages, which is 10 sheets.
	 */
	public static final int LIMITNUM = 10;

	/**
	 * 20480 bytes. OutputCollatePage reads the collate file in blocks of this size, and
	 * transferPrintDataToTarget uses it when the caller passes no buffer size.
	 */
	public static final int SOCKET_WRITE_BLOCK_SIZE = (1024 * 20);

	/**
	 * The same action string builds the PendingIntent and the IntentFilter, so the permission
	 * result is delivered to mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.eg.android.USB_PERMISSION";
	/**
	 * Real page numbers are 1-based, so negative ids cannot clash with them. RequestDestPage
	 * dispatches on these ids, and -1 in a sequence marks a flush of a partial n-up sheet.
	 */
	private final int BLANK_PAGE_ID = -2;
	private final int MANUAL_DUPLEX_ID =  -3;
	/**
	 * RegistePagePath starts output at once for BLANK_PAGE_ID (-2). This id fills its slot like an
	 * ordinary page and waits for the sheet to fill.
	 */
	private final int BLANK_PAGE_JUST_REGISTE_ID = -4;  // placeholder slot of a booklet sheet, rendered as a blank page

	private Context mContext = null;
	private prtManageExitCallBack mPrtExitCallback;
	private prtManageDlgCallBack mPrtManageDlgCallBack;
	private prtManageWarningCallBack mPrtManageWarningCallBack;
	private AppSocket socket;
	/**
	 * Created in the constructor without an explicit Looper, so it runs on the constructing
	 * thread. Every PostMsg call targets it, which keeps all job state changes on that one thread.
	 */
	private Handler mainHandler = null;

	private PrtDrv printDriver = new PrtDrv();
	private OutputDataThread outputDataThread = null;
	/**
	 * Guard that makes SetLoadingStatus and ClearLoadingStatus toggle the dialog only once per
	 * job.
	 */
	private boolean isLoading = false;
	private PrtJobInfo curPrtJob = null;
	/**
	 * Sheet number last shown in the loading dialog. Message 12 progress updates that carry only a
	 * percentage reuse it.
	 */
	private int lastDisplayPageNum = 0;

	/**
	 * Set by ExitPrintJob and by write failures. The handler, the collate thread and the transfer
	 * loops all stop on it. StartPrintJob and transferPrintDataToTarget reset it to false.
	 */
	private boolean isDestory = false;
	/**
	 * When true, each preview sheet image is kept in previewPagePath and further sheets are
	 * rendered ahead. When false, each preview image is deleted right after it is produced.
	 */
	boolean isPreParsingOpened = true;
	/**
	 * When true, StartPrintJob trims or creates pageArray so that at most nUp * LIMITNUM pages
	 * print.
	 */
	boolean isLimitVersion = false;
	int exitCode;
	int totalPages;
    /**
     * Set by message 10 with arg1 1 and by collate or transfer write errors. Message 3 then shows
     * ERROR_WRITE_DATA instead of the finish warning and clears the flag.
     */
    private boolean isWriteDataFail = false;

	//For USBPrinter class 
	private boolean isUSBPrinterAttached = false;
	/**
	 * Together with isUSBPrinterAttached, this decides whether connUsbPrinter asks for USB
	 * permission again or reuses mUsbPrinter.
	 */
	private boolean isFirstConnectUSBPrinter = true;
	private UsbManager mUsbManager = null;
	private UsbPrinter mUsbPrinter = null;

	//Receives the result of the USB permission request
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// Handles a single permission broadcast. When permission is granted it builds the
		// UsbPrinter and sets the connection flags. It always unregisters itself at the end, so
		// connUsbPrinter must register it again before each request.
		public void onReceive(Context context, Intent intent) {

			UsbDevice mUsbDevice = null;
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					mUsbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						mUsbPrinter = new UsbPrinter(mContext, mainHandler, mUsbManager, mUsbDevice);

						// isUSBPrinterFound decides whether later connUsbPrinter calls reuse this
						// printer (flags cleared) or ask for permission again.
						if ((mUsbPrinter != null) && (mUsbPrinter.isUSBPrinterFound())) {
							isFirstConnectUSBPrinter = false;
							isUSBPrinterAttached = true;
						} else {
							isFirstConnectUSBPrinter = true;
							isUSBPrinterAttached = false;
						}

					} else {
						Log.d("PrtMange-USB connect", "Doesn't get EXTRA_PERMISSION_GRANTED for the USB operation !!");
						ToastFunc(USB_PRINTER_CONN_FAILED);
					}
				}
			} else {
				Log.d("PrtMange-USB connect", "Doesn't get Right permission for the USB operation !!");
				ToastFunc(USB_PRINTER_CONN_FAILED);
			}

			// Runs for every broadcast, granted or not, so the registration made in connUsbPrinter
			// never outlives one answer.
			mContext.unregisterReceiver(mUsbReceiver);
		}
	};

	/**
	 * constructor method
	 * @param ctx the context of the caller
	 * @param saveDir the directory to save the temporary print data files
	 * @param prtExitCallback the callback function when printJob ended.
	 * @param prtDlgCallback the callback function when need popup dialog
	 * @param prtWarningCallback the callback function when popup warning massage.
	 */
	public PrtManage(Context ctx, String saveDir, prtManageExitCallBack prtExitCallback, prtManageDlgCallBack prtDlgCallback, prtManageWarningCallBack prtWarningCallback) {

		mContext = ctx;
		mPrtExitCallback = prtExitCallback;
		mPrtManageDlgCallBack = prtDlgCallback;
		mPrtManageWarningCallBack = prtWarningCallback;

		// Default: the app's private files directory with a trailing slash. A usable saveDir below
		// replaces it.
		String temp = "/";
		TEMP_DIR = ctx.getFilesDir().getAbsolutePath() + temp;

		// saveDir is used only when it is not blank and, after mkdirs, exists as a directory. For
		// example, "x/prt" becomes "x/prt/"; otherwise the default stays.
		if (saveDir != null) {
			if (!saveDir.trim().equals("")) {
				File filePath = new File(saveDir);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				if ((filePath.exists() == true) && (filePath.isDirectory() == true)) {
					TEMP_DIR = filePath.getAbsolutePath();
					TEMP_DIR += temp;
				}
			}
		}

		// Delete temporary files created in the program
		ClearTempDirectory();

		// Message codes: 1 and 4 carry the page count, 2 a rendered page, 3 the close, 7, 8 and 9
		// the end of an output step. Codes 10, 11 and 23 stop the job, 12 reports progress, 13
		// resumes after manual duplex, and 20 to 22 raise warnings.
		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// arg1 is the document's total page count. The handler builds the sheet sequence,
				// writes the header and requests the first page; GetNextRenderPage(0) starts at
				// the head of the list.
				case 1:
				case 4:
					PRT_LOG("MAIN MSG", "PRT_DOC_MSG_INIT!"); //$NON-NLS-1$
					UpdateLoadingDlgMsg(INITIAL_DOC);
					if (!isDestory) {
						curPrtJob.totalPageCount = msg.arg1;
						SortRenderPageSequence(curPrtJob.totalPageCount);
						totalPages = curPrtJob.printPageCount;
						// A count of 0 means no sheet was built, for example when every pageArray
						// entry is 0 or larger than the document's page count. The job then closes
						// with a range error and no finish warning.
						if (curPrtJob.printPageCount == 0) {
							ToastFunc(ERROR_PRINT_RANGE);
							curPrtJob.rangeEror = true;
							DocExit();
						} else {
							OutputPrintHeader();
							GetNextRenderPage(0);
						}
					}
					break;

				// arg1 is the page number that was rendered, or -22 / -23 for render errors. obj
				// is the path of the image, and the page counts as failed if that file is missing.
				case 2:
					PRT_LOG("MAIN MSG", "PRT_DOC_MSG_PAGE_RENDED!");//$NON-NLS-1$
					if (!isDestory && (curPrtJob != null)) {
						boolean isError = false;

						if (msg.arg1 == -22) {
							isError = true;
							ToastFunc(ERROR_RENDER_PAGE);
						} else if (msg.arg1 == -23) {
							isError = true;
							ToastFunc(ERROR_ILLEGAL_PAGE);
						}

						File file = null;
						if (msg.obj != null) {
							file = new File((String) msg.obj);
						}
						if ((file == null) || (!file.exists())) {
							isError = true;
							ToastFunc(ERROR_FILE_NOT_EXSIT);
						}

						if (!isError) {
							// emulator 4 is the preview mode
							if (curPrtJob.printEmulator != 4) {
								RegistePagePath(msg.arg1, (String) msg.obj);
							} else {
								curPrtJob.isBusy = false;
								if (CheckWaitingPtr()) {
									RegistePagePath(msg.arg1, (String) msg.obj);
								} else {
									file.delete();
								}
							}
						} else {
							DocExit();
						}
					}

					break;

				// Final message of a job. arg1 -21 comes from StartPrintJob when the page count is
				// not positive. A Looper in obj is quit. Socket and USB are closed before the
				// callbacks.
				case 3:
					PRT_LOG("MAIN MSG", "PRT_DOC_MSG_CLOSED!"); //$NON-NLS-1$
					ClearLoadingStatus();
					if (msg.obj != null) {
						((Looper) msg.obj).quit();
					}

					if (socket != null) {
						socket.Close();
					}

					if (isUseUsbPrinter() == true) {
						mUsbPrinter.close(false);
					}

					if (curPrtJob != null) {
						curPrtJob.isBusy = false;
					}

					// Read before curPrtJob is set to null below, because the flag lives on the
					// job.
					boolean isRangeError = false;
					if ((curPrtJob != null) && (curPrtJob.rangeEror == true)) {
						isRangeError = true;
					}

					// A cancelled job gets no finish warning. A normal end warns with
					// WARNING_FINISH_PRINTING unless a range error or a write failure already
					// explains the end.
					if (!isDestory) {
						curPrtJob = null;
						if (msg.arg1 == -21) {
							ToastFunc(ERROR_INITIAL);
						} else {
							if ((isRangeError == false) && (isWriteDataFail == false))
								ToastFunc(WARNING_FINISH_PRINTING);
						}
					} else if (curPrtJob != null) {
						curPrtJob = null;
					}

					if (isWriteDataFail == true) {
						ToastFunc(ERROR_WRITE_DATA);
						isWriteDataFail = false;
					}

					if (mPrtExitCallback != null) {
						mPrtExitCallback.onManageExit(exitCode, totalPages);
					}
					// Removes the job's ".prt" files only after onManageExit has run.
					ClearTempDirectory();
					break;

				// A full sheet has been written. The n-up slots are emptied so RegistePagePath
				// fills from slot 0 again, and rendering resumes after the page in arg1.
				case 9:
					outputDataThread = null;
					for (int i = 0; i < curPrtJob.nUp; i++) {
						if (curPrtJob.nUpPagePath[i] != null) {
							curPrtJob.nUpPagePath[i] = null;
						}
					}
					GetNextRenderPage(msg.arg1);
					break;

				// The last partial sheet was flushed at the end of the list. The tail follows,
				// then either the collate copies or the close.
				case 7:
					outputDataThread = null;
					for (int i = 0; i < curPrtJob.nUp; i++) {
						if (curPrtJob.nUpPagePath[i] != null) {
							curPrtJob.nUpPagePath[i] = null;
						}
					}
					OutputPrintTail();
					if (curPrtJob.pcl3GuiCollateStream != null) {
						OutputCollatePage();
					} else {
						DocExit();
					}
					break;

				// GetNextRenderPage steps past the current node, so this must arrive while the
				// MANUAL_DUPLEX_ID node is current. RequestDestPage gave this handler to
				// replacePaperDlgShow for that purpose.
				case 13:
					GetNextRenderPage(MANUAL_DUPLEX_ID);
					break;

				// A partial sheet before a -1 marker was flushed. The current node is still that
				// marker, so advancing once reaches the next page to request. If none is left, the
				// remaining slots are flushed and the job finishes.
				case 8:
					outputDataThread = null;
					for (int i = 0; i < curPrtJob.nUp; i++) {
						if (curPrtJob.nUpPagePath[i] != null) {
							curPrtJob.nUpPagePath[i] = null;
						}
					}
					curPrtJob.sequence = curPrtJob.sequence.next;
					if (curPrtJob.sequence != null) {
						if (curPrtJob.sequence.parent != null) {
							UpdateLoadingDlgMsg(PRINTING_DOC, curPrtJob.sequence.parent.printPageNum);
							lastDisplayPageNum = curPrtJob.sequence.parent.printPageNum;
						}
						RequestDestPage(curPrtJob.sequence.pageNum);
					} else {
						if (OutPutRemainPagePath(7)) {
							OutputPrintTail();
							if (curPrtJob.pcl3GuiCollateStream != null) {
								OutputCollatePage();
							} else {
								DocExit();
							}
						}
					}
					break;

				// The output thread stopped. arg1 1 marks a write failure, which message 3 later
				// reports. Without a job, only the dialog, socket and exit callback are handled.
				case 10:
					PRT_LOG("prtManager -- handleMessage", "Cancel thread processing");
					if (msg.arg1 == 1) {
						isWriteDataFail = true;
					}
					outputDataThread = null;
					if (curPrtJob != null) {
						DocExit();
					} else {
						if (mPrtManageDlgCallBack != null) {
							mPrtManageDlgCallBack.onLoadingDlgDismiss();
						}
						if (socket != null) {
							socket.Close();
						}
						if (mPrtExitCallback != null) {
							mPrtExitCallback.onManageExit(exitCode, totalPages);
						}
					}
					break;

				case 11:
					outputDataThread = null;
					ToastFunc(WARNING_LIMIT_VERSION);
					ExitPrintJob();
					break;

				// With obj set, obj is the status code (COLLATE_PAGES from OutputCollatePage) and
				// arg1 the copy number. Otherwise arg1 is a percentage for the last displayed
				// sheet.
				case 12:
					if (msg.obj != null) {
						UpdateLoadingDlgMsg((Integer) msg.obj, msg.arg1);
						break;
					}

					UpdateLoadingDlgMsg(PRINTING_DOC, lastDisplayPageNum, msg.arg1);
					break;

				case 20:
					ToastFunc(WARNING_NETWORKPRINTER_CONN_FAILED);
					break;

				// Forwards arg1 unchanged as a warning code, so the sender chooses which constant
				// is shown.
				case 21:
					ToastFunc(msg.arg1);
					break;

				case 22:
					ToastFunc(WARNING_USBPRINTER_MAY_DISCONNECT);
					break;

				// Printing data could not be stored. This clears outputDataThread before
				// ExitPrintJob, so ExitPrintJob takes its direct close path.
				case 23:
					Log.d("PrtMange", "Printing data can not be stored, exit the printing job !!");
					outputDataThread = null;
					ToastFunc(ERROR_PRINTDATA_CANNOT_MAKE);
					ExitPrintJob();
					break;

				default:
					break;
				}
				;
			}
		};
		// The socket gets the same handler, so its events reach the cases above.
		socket = new AppSocket(mainHandler);
	}

	/**
	 * call it to get first setting of print, then can attach the setting to startPrintJob
	 * @param ip the printer IP 
	 * @param emulator the printer emulator
	 * @param isColorMode print color mode or monochrome mode
	 * @return the class of PrtJobInfo to pass to startPringJob.
	 */
	public PrtJobInfo getFastSetting(String ip, byte emulator, boolean isColorMode, DocRequireInterface requrieCallBack) {
		// Only ip, emulator, color mode and callback are set. Every other option keeps the
		// PrtJobInfo field defaults, such as 1 copy, 1-up, port 9100 and no duplex.
		PrtJobInfo job = new PrtJobInfo();
		job.ip = ip;
		job.printEmulator = emulator;
		job.colorMode = isColorMode ? ((byte) 1) : ((byte) 0);
		job.mRequireCallback = requrieCallBack;
		return job;
	}

	/**
	 * call it to start a printJob in printing-mode or storing mode
	 * @param job detail setting of the Job
	 * @return true: the job will start, false: the job will not start
	 */
	public boolean StartPrintJob(PrtJobInfo job) {
		// Reset first, so a cancel from an earlier job does not stop this one. curPrtJob is
		// replaced even when the job is rejected below.
		isDestory = false;
		curPrtJob = job;
		if (curPrtJob == null) {
			return false;
		}
		Assert(outputDataThread != null);

		Log.d("PrtManage", "printEmulator = " + (int)curPrtJob.printEmulator);
		// Emulator codes other than those listed return false before any connection or layout
		// setup.
		if ((curPrtJob.printEmulator != 0) &&
			(curPrtJob.printEmulator != 1) &&
			(curPrtJob.printEmulator != 2) &&
			(curPrtJob.printEmulator != 4) && 
			(curPrtJob.printEmulator != 5) &&
			(curPrtJob.printEmulator != 6) &&
			(curPrtJob.printEmulator != 7) &&	
			(curPrtJob.printEmulator != 8) &&
			(curPrtJob.printEmulator != 10) &&
			(curPrtJob.printEmulator != 11) &&
			(curPrtJob.printEmulator != 12) &&
			(curPrtJob.printEmulator != 13) &&
			(curPrtJob.printEmulator != 14) &&
			(curPrtJob.printEmulator != 15) &&
			(curPrtJob.printEmulator != 16) &&
			(curPrtJob.printEmulator != 17)) {
			return false;
		}
		
		// execution mode 1 stores the print data instead of sending it
		if (curPrtJob.executionMode == 1) {
			// For example, storedPageNumber 0 or 1 gives parsedPageNum 1 and currentFileNumber 0.
			// A value of 5 gives parsedPageNum 0 and currentFileNumber 1.
			if (curPrtJob.storedPageNumber <= 1) {
				// a stored page number of 0 or 1 is treated as 1
				curPrtJob.storedPageNumber = 1;
				curPrtJob.parsedPageNum = 1;
				curPrtJob.currentFileNumber = 0;
			} else {
				curPrtJob.parsedPageNum = 0;
				curPrtJob.currentFileNumber = 1;
			}
		}
		
		// Cleared so that the sequence built later by SortRenderPageSequence starts from an empty
		// list.
		curPrtJob.sequence = null;
		totalPages = 0;

		// Preview is forced to one uncollated copy and starts at sheet 1.
		if (curPrtJob.printEmulator == 4) {
			exitCode = PREVIEW_EXIT_CODE;
			curPrtJob.copy = 1;
			curPrtJob.isCollate = false;
			curPrtJob.previewCurrentPage = 1;
		} else {
			exitCode = PRINT_EXIT_CODE;
			if (isLimitVersion) {
				// For example, with nUp 2 the limit is 20. A null pageArray becomes 1..20, a
				// longer array is cut to its first 20 entries, and a shorter one is kept.
				int limitNum = curPrtJob.nUp * LIMITNUM;
				if (curPrtJob.pageArray == null) {
					curPrtJob.pageArray = new int[limitNum];
					for (int i = 0; i < limitNum; i++) {
						curPrtJob.pageArray[i] = i + 1;
					}
				} else {
					if (curPrtJob.pageArray.length > limitNum) {
						int[] pa_temp = new int[limitNum];
						System.arraycopy(curPrtJob.pageArray, 0, pa_temp, 0, limitNum);
						curPrtJob.pageArray = pa_temp;
					}
				}
			}

			// A network connection is opened only when the USB printer is not in use and the data
			// is sent rather than stored. A null ip or a failed Connect clears curPrtJob and
			// returns false.
			if (isUseUsbPrinter() == false) {
    				Log.d("PrtManage", "curPrtJob.port [" + curPrtJob.port + "]");
				if (curPrtJob.executionMode != 1) {
					socket.setport(curPrtJob.port);
					if ((curPrtJob.ip == null)
							|| (socket.Connect(curPrtJob.ip, 6000) != 0)) {
						ToastFunc(ERROR_IP_CONNECT);
						curPrtJob = null;
						return false;
					}
				}
			}
		}

		// nup_orientation 1 swaps the driver's default width and height for the chosen pageSize in
		// both the pixel and the physical sizes.
		if (curPrtJob.nup_orientation != 1) {
			curPrtJob.pixelWH[0] = printDriver.DefaultPagePixelSize[curPrtJob.pageSize].width;
			curPrtJob.pixelWH[1] = printDriver.DefaultPagePixelSize[curPrtJob.pageSize].height;
			curPrtJob.physicalWH[0] = printDriver.DefaultPhysicalSize[curPrtJob.pageSize].width;
			curPrtJob.physicalWH[1] = printDriver.DefaultPhysicalSize[curPrtJob.pageSize].height;
		} else {
			curPrtJob.pixelWH[0] = printDriver.DefaultPagePixelSize[curPrtJob.pageSize].height;
			curPrtJob.pixelWH[1] = printDriver.DefaultPagePixelSize[curPrtJob.pageSize].width;
			curPrtJob.physicalWH[0] = printDriver.DefaultPhysicalSize[curPrtJob.pageSize].height;
			curPrtJob.physicalWH[1] = printDriver.DefaultPhysicalSize[curPrtJob.pageSize].width;
		}
		// zoomRate scales the default pixel size by quality. Emulator 6 has its own table and
		// rewrites quality to 6, 7 or 8. Any quality outside a table keeps 1.0.
		double zoomRate = 1.0;
		if (curPrtJob.printEmulator != 6) {
			switch (curPrtJob.quality) {
			case 1:
				zoomRate = 1.5;
				break;
			case 2:
				zoomRate = 2.0;
				break;
			case 3:
				zoomRate = 3.0;
				break;
			case 4:
				zoomRate = 4.0;
				break;
			case 5:
				zoomRate = 6.00;
				break;
			default:
				break;
			}
		} else {
			switch (curPrtJob.quality) {
			case 0:
				zoomRate = 1.2;
				curPrtJob.quality = 6;
				break;
			case 2:
				zoomRate = 2.4;
				curPrtJob.quality = 7;
				break;
			case 3:
				zoomRate = 3.6;
				curPrtJob.quality = 8;
				break;
			default:
				break;
			}
		}

		// For n-up, each rendered cell gets a share of the sheet. For example, with nUp 2 in
		// portrait, W 1000, H 1400 and zoom 2: zoomRateW is 1.4 and zoomRateH is about 1.43,
		// giving a 1400 x 2000 cell, the half sheet turned sideways.
		if (curPrtJob.nUp != 1) {
			double zoomRateW = zoomRate;
			double zoomRateH = zoomRate;
			switch (curPrtJob.nUp) {
			case 2:
				if (curPrtJob.nup_orientation != 1) {
					zoomRateW = zoomRate * curPrtJob.pixelWH[1] / 2.0 / curPrtJob.pixelWH[0];
					zoomRateH = zoomRate * curPrtJob.pixelWH[0] / curPrtJob.pixelWH[1];
				} else {
					zoomRateH = zoomRate / 2.0;
				}
				break;
			case 4:
				zoomRateW = zoomRate / 2.0;
				zoomRateH = zoomRate / 2.0;
				break;
			case 8:
				if (curPrtJob.nup_orientation != 1) {
					zoomRateW = zoomRate * curPrtJob.pixelWH[1] / 4.0 / curPrtJob.pixelWH[0];
					zoomRateH = zoomRate * curPrtJob.pixelWH[0] / curPrtJob.pixelWH[1] / 2.0;
				} else {
					zoomRateW = zoomRate / 2.0;
					zoomRateH = zoomRate / 4.0;
				}
				break;
			case 16:
				zoomRateW = zoomRate / 4.0;
				zoomRateH = zoomRate / 4.0;
				break;
			default:
				break;
			}
			curPrtJob.pixelWH[0] = (int) (curPrtJob.pixelWH[0] * zoomRateW);
			curPrtJob.pixelWH[1] = (int) (curPrtJob.pixelWH[1] * zoomRateH);
		} else {
			curPrtJob.pixelWH[0] = (int) (curPrtJob.pixelWH[0] * zoomRate);
			curPrtJob.pixelWH[1] = (int) (curPrtJob.pixelWH[1] * zoomRate);
		}

		// Checked after the scaling above, so nUp 0 only skips the switch. Both values are at
		// least 1 before nUpPagePath is sized.
		if (curPrtJob.nUp <= 0) {
			curPrtJob.nUp = 1;
		}
		if (curPrtJob.copy <= 0) {
			curPrtJob.copy = 1;
		}
		curPrtJob.nUpPagePath = new String[curPrtJob.nUp];

		PRT_LOG("StartPrintJob", ",physicalWH[0] = " + curPrtJob.physicalWH[0] + ",physicalWH[1] = " + curPrtJob.physicalWH[1]
				+ ",pixelWH[0] = " + curPrtJob.pixelWH[0] + ",pixelWH[1] = " + curPrtJob.pixelWH[1]);

		// With collate on, the copies move into collateCount and copy becomes 1. For example, copy
		// 3 gives collateCount 3, and OutputCollatePage later sends the extra copies.
		if (curPrtJob.isCollate) {
			curPrtJob.collateCount = curPrtJob.copy;
			curPrtJob.copy = 1;
		} else {
			curPrtJob.collateCount = 1;
		}
		// Derived driver value: 2 when duplexMode is 0, 0 when duplexOrder is 0, otherwise 1. For
		// example, duplexOrder 3 gives 1.
		if (curPrtJob.duplexMode == 0) {
			curPrtJob.duplex = 2;
		} else if (curPrtJob.duplexOrder == 1) {
			curPrtJob.duplex = 1;
		} else if (curPrtJob.duplexOrder == 0) {
			curPrtJob.duplex = 0;
		} else {
			curPrtJob.duplex = 1;
		}
		// Any duplex mode forces one uncollated copy. The duplexOrder values 2 and 3, which lay
		// out the booklet sheets built by SortRenderPageSequence, also reset nup_order to 0.
		if (curPrtJob.duplexMode != 0) {
			curPrtJob.copy = 1;
			curPrtJob.collateCount = 1;
			if ((curPrtJob.duplexOrder == 2)
					|| (curPrtJob.duplexOrder == 3)) {
				curPrtJob.nup_order = 0;
			}
		}

		curPrtJob.rangeEror = false;
		curPrtJob.isPrintFirstPage = false;
		curPrtJob.isBusy = true;
		SetLoadingStatus(INITIAL_DOC);

		// With a require callback the page count is fetched now and posted as message 1. A count
		// of 0 or less posts the close message with -21 after 500 ms.
		if (curPrtJob.printDoc != null) {
			Assert(true);
		} else {
			Assert(curPrtJob.mRequireCallback == null);
			int pagecount = curPrtJob.mRequireCallback.RequireDocTotalPageNumberCallback(curPrtJob.physicalWH, curPrtJob.nup_orientation);
			if (pagecount > 0) {
				PostMsg(mainHandler, 1, pagecount, null, 0);
			} else {
				//fatal error
				PostMsg(mainHandler, 3, -21, null, 500);
			}
		}
		return true;
	}

	/**
	 * call it to exit the running PrintJob and close the connection with the printer.
	 */
	public void ExitPrintJob() {
		// Also set on the USB printer so that its own transfer can stop.
		isDestory = true;

		if (isUseUsbPrinter() == true) {
			mUsbPrinter.setDestoryFlag(true);
		}

		// With no output thread running, the job is ended directly through DocExit. Without a job,
		// only the dialog, socket and exit callback are handled.
		if (outputDataThread == null) {
			PRT_LOG("ExitPrintJob", "outputDataThread is NULL");
			if (curPrtJob != null) {

				PRT_LOG("ExitPrintJob", "curPrtJob is not NULL");
				DocExit();
			} else {

				PRT_LOG("ExitPrintJob", "curPrtJob is NULL");

				if (mPrtManageDlgCallBack != null) {
					mPrtManageDlgCallBack.onLoadingDlgDismiss();
				}
				if (socket != null) {
					socket.Close();
				}

				if (mPrtExitCallback != null) {
					mPrtExitCallback.onManageExit(exitCode, totalPages);
				}
			}
		} else {
			PRT_LOG("ExitPrintJob", "outputDataTHread is not NULL");
			// While a thread is writing, only the socket is closed and the thread is flagged. The
			// handler's thread-related cases then clear outputDataThread and finish.
			if (socket != null) {
				socket.Close();
			}

			if (outputDataThread != null) {
				outputDataThread.SetDestoryFlag(true);
			}
		}
	}

	//Observe whether there is a waiting page to render, and call renderPage to display a page;
	private boolean CheckWaitingPtr() {
		// Preview only. waitingPageNum is a sheet requested while another was rendering, and 0
		// means none. If the current sheet is the waiting one, the flag is cleared and true is
		// returned. Otherwise the first unfinished slot of the sheet at previewCurrentPage is
		// requested and false is returned, so the caller drops the file just rendered.
		boolean result = true;
		if (curPrtJob.waitingPageNum != 0) {
			curPrtJob.isPreParsing = false;
			if (curPrtJob.sequence.parent.printPageNum == curPrtJob.waitingPageNum) {
				curPrtJob.waitingPageNum = 0;
			} else {
				curPrtJob.waitingPageNum = 0;
				curPrtJob.sequence = CheckPreviewPage(curPrtJob.previewPageInfo[curPrtJob.previewCurrentPage - 1].array[0]);
				UpdateLoadingDlgMsg(PRINTING_DOC, curPrtJob.sequence.parent.printPageNum);
				lastDisplayPageNum = curPrtJob.sequence.parent.printPageNum;
				curPrtJob.isBusy = true;
				RequestDestPage(curPrtJob.sequence.pageNum);
				result = false;
			}
		}
		return result;
	}

	// Starts rendering the next preview page that is not prepared yet, or exits when none is left
	private void StartPreParsing(boolean isMust) {

		// isMust forces a new choice even while pre-parsing. A result of 0 from
		// GetPreParsingPageNum means no sheet needs rendering, and the preview job ends.
		if (isPreParsingOpened && (isMust || curPrtJob.isPreParsing == false)) {
			int preParsingPage = GetPreParsingPageNum(curPrtJob.previewCurrentPage, curPrtJob.isPreParsing);
			if (preParsingPage != 0) {
				curPrtJob.isPreParsing = true;
				curPrtJob.sequence = CheckPreviewPage(curPrtJob.previewPageInfo[preParsingPage - 1].array[0]);
				UpdateLoadingDlgMsg(PRINTING_DOC, curPrtJob.sequence.parent.printPageNum);
				lastDisplayPageNum = curPrtJob.sequence.parent.printPageNum;
				curPrtJob.isBusy = true;
				RequestDestPage(curPrtJob.sequence.pageNum);
			} else {
				curPrtJob.isPreParsing = false;
				ExitPrintJob();
			}
		}
	}

	/**
	 * Sort pages for Print order of the manual duplex
	 * (-1 in the sequence flushes the pending pages of a partial n-up sheet)
	 */
	private void ResortForManualDuplex(int blankPage, int mod) {
		// The sheet nodes already exist in previewPageInfo. Only their next links are rebuilt
		// here, and each InsertSequence prepends. So the last insert prints first, and slots are
		// inserted last-to-first so each sheet comes out in slot order.
		curPrtJob.sequence = null;
		if (curPrtJob.isOrder) {
			if (curPrtJob.isPrintFront) {
				if (blankPage == 0) {
					// Example with 4 sheets: sheets 3 and 1 are inserted, then the
					// MANUAL_DUPLEX_ID pause, then sheet 2, then sheet 4. Traversal prints 4, 2,
					// pauses for the paper, then prints 1, 3.
					int n = curPrtJob.previewPageInfo.length;
					for (int i = n - 1; i > 0; i -= 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					AddSequence(MANUAL_DUPLEX_ID, null, 0);

					for (int i = 2; i < n; i += 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}
					// The -1 marker is added before the partial sheet's mod slots. After
					// prepending, the marker follows those slots, and GetNextRenderPage flushes
					// them as an incomplete sheet.
					if (mod != 0) {
						AddSequence(-1, null, 0);
						for (int i = 0; i < mod; i++) {
							InsertSequence(curPrtJob.previewPageInfo[n - 1].array[mod - i - 1]);
						}
					} else {
						for (int i = 0; i < curPrtJob.nUp; i++) {
							InsertSequence(curPrtJob.previewPageInfo[n - 1].array[curPrtJob.nUp - i - 1]);
						}
					}
				} else {
					// With a blank sheet, index n - 1 is the one-slot blank sheet and index n - 2
					// is the last real sheet. The blank node is placed so both passes get the same
					// number of sheets.
					int n = curPrtJob.previewPageInfo.length;
					if (mod != 0) {
						AddSequence(-1, null, 0);
						for (int i = 0; i < mod; i++) {
							InsertSequence(curPrtJob.previewPageInfo[curPrtJob.previewPageInfo.length - 2].array[mod - i - 1]);
						}
					} else {
						for (int i = 0; i < curPrtJob.nUp; i++) {
							InsertSequence(curPrtJob.previewPageInfo[curPrtJob.previewPageInfo.length - 2].array[curPrtJob.nUp - i - 1]);
						}
					}

					for (int i = n - 3; i > 0; i -= 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					AddSequence(MANUAL_DUPLEX_ID, null, 0);

					for (int i = 2; i < n - 1; i += 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[n - 1], 1); //Add blank page

				}
			} else {
				if (blankPage == 0) {
					int n = curPrtJob.previewPageInfo.length;
					for (int i = n - 1; i > 0; i -= 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					AddSequence(MANUAL_DUPLEX_ID, null, 0);

					if (mod != 0) {
						AddSequence(-1, null, 0);
						for (int i = 0; i < mod; i++) {
							InsertSequence(curPrtJob.previewPageInfo[curPrtJob.previewPageInfo.length - 1].array[mod - i - 1]);
						}
					} else {
						for (int i = 0; i < curPrtJob.nUp; i++) {
							InsertSequence(curPrtJob.previewPageInfo[curPrtJob.previewPageInfo.length - 1].array[curPrtJob.nUp - i - 1]);
						}
					}

					for (int i = n - 2; i > 0; i -= 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

				} else {
					int n = curPrtJob.previewPageInfo.length;
					if (mod != 0) {
						AddSequence(-1, null, 0);
						for (int i = 0; i < mod; i++) {
							InsertSequence(curPrtJob.previewPageInfo[curPrtJob.previewPageInfo.length - 2].array[mod - i - 1]);
						}
					} else {
						for (int i = 0; i < curPrtJob.nUp; i++) {
							InsertSequence(curPrtJob.previewPageInfo[curPrtJob.previewPageInfo.length - 2].array[curPrtJob.nUp - i - 1]);
						}
					}

					for (int i = n - 3; i > 0; i -= 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					AddSequence(MANUAL_DUPLEX_ID, null, 0);
					AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[n - 1], 1); //Add blank page

					for (int i = n - 2; i > 0; i -= 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

				}
			}
		} else {
			if (curPrtJob.isPrintFront) {
				if (blankPage == 0) {
					// Example with 4 sheets: sheets 1 and 3 are inserted, the pause is added, then
					// sheet 2, then sheet 4. Traversal prints 4, 2, pauses, then prints 3, 1.
					int n = curPrtJob.previewPageInfo.length;
					for (int i = 1; i < n; i += 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					AddSequence(MANUAL_DUPLEX_ID, null, 0);

					for (int i = 2; i < n; i += 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					if (mod != 0) {
						AddSequence(-1, null, 0);
						for (int i = 0; i < mod; i++) {
							InsertSequence(curPrtJob.previewPageInfo[n - 1].array[mod - i - 1]);
						}
					} else {
						for (int i = 0; i < curPrtJob.nUp; i++) {
							InsertSequence(curPrtJob.previewPageInfo[n - 1].array[curPrtJob.nUp - i - 1]);
						}
					}
				} else {
					int n = curPrtJob.previewPageInfo.length;
					for (int i = 1; i < n - 1; i += 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					if (mod != 0) {
						AddSequence(-1, null, 0);
						for (int i = 0; i < mod; i++) {
							InsertSequence(curPrtJob.previewPageInfo[n - 2].array[mod - i - 1]);
						}
					} else {
						for (int i = 0; i < curPrtJob.nUp; i++) {
							InsertSequence(curPrtJob.previewPageInfo[n - 2].array[curPrtJob.nUp - i - 1]);
						}
					}

					AddSequence(MANUAL_DUPLEX_ID, null, 0);

					for (int i = 2; i < n; i += 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[n - 1], 1); //Add blank page
				}
			} else {
				//curPrtJob.isPrintFront == false
				if (blankPage == 0) {
					int n = curPrtJob.previewPageInfo.length;
					for (int i = 1; i < n; i += 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					AddSequence(MANUAL_DUPLEX_ID, null, 0);

					if (mod != 0) {
						AddSequence(-1, null, 0);
						for (int i = 0; i < mod; i++) {
							InsertSequence(curPrtJob.previewPageInfo[curPrtJob.previewPageInfo.length - 1].array[mod - i - 1]);
						}
					} else {
						for (int i = 0; i < curPrtJob.nUp; i++) {
							InsertSequence(curPrtJob.previewPageInfo[curPrtJob.previewPageInfo.length - 1].array[curPrtJob.nUp - i - 1]);
						}
					}

					for (int i = n - 2; i > 0; i -= 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}
				} else {
					int n = curPrtJob.previewPageInfo.length;
					for (int i = 1; i < n - 1; i += 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}

					if (mod != 0) {
						AddSequence(-1, null, 0);
						for (int i = 0; i < mod; i++) {
							InsertSequence(curPrtJob.previewPageInfo[n - 2].array[mod - i - 1]);
						}
					} else {
						for (int i = 0; i < curPrtJob.nUp; i++) {
							InsertSequence(curPrtJob.previewPageInfo[n - 2].array[curPrtJob.nUp - i - 1]);
						}
					}

					AddSequence(MANUAL_DUPLEX_ID, null, 0);
					AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[n - 1], 1); //Add blank page

					for (int i = n - 2; i > 0; i -= 2) {
						for (int j = 0; j < curPrtJob.nUp; j++) {
							InsertSequence(curPrtJob.previewPageInfo[i - 1].array[curPrtJob.nUp - j - 1]);
						}
					}
				}

			}
		}

	}

	/**
	 * add a new sequence node at the head of curPrtJob.sequence
	 * @param num source page num
	 * @param parent a PageInfo to associate with sequence
	 * @param offset 1-based slot of the node in parent.array
	 */
	private void AddSequence(int num, PageInfo parent, int offset) {
		// Marker nodes (-1, MANUAL_DUPLEX_ID) pass a null parent and belong to no sheet. For a
		// real page, the node is also stored in parent.array[offset - 1]; for example, offset 2
		// fills slot 1.
		PageSequence temp = new PageSequence();
		temp.pageNum = num;
		if (parent != null) {
			temp.parent = parent;
			parent.array[offset - 1] = temp;
		}
		// Prepends, so callers add pages in reverse to get them out in ascending order.
		temp.next = curPrtJob.sequence;
		curPrtJob.sequence = temp;
	}

	/**
	 * insert the sequence pos at the head of curPrtJob.sequence
	 * @param pos the node to insert
	 */
	private void InsertSequence(PageSequence pos) {
		// Relinks an existing node without touching its parent or path. Only next is overwritten.
		pos.next = curPrtJob.sequence;
		curPrtJob.sequence = pos;
	}

	/**
	 * Rearrangement sequence pages for printing order
	 * @param totalPage
	 */
	private void SortRenderPageSequence(int totalPage) {
		// Booklet layout (duplexOrder 2 or 3). Each sheet side holds two pages: side i gets page i
		// + 1 and page pageCount*2 - i. For example, with 5 pages: 2 sheets, 4 sides, and sides 0
		// to 3 get pairs 8/1, 7/2, 6/3, 5/4, where 8, 7 and 6 become blank slots.
		if (((curPrtJob.duplexMode == 2) || (curPrtJob.duplexMode == 1))
			&& ((curPrtJob.duplexOrder == 2) || (curPrtJob.duplexOrder == 3))) {
			Assert(curPrtJob.nUp != 2);
			int s_blankPage = 0;

			if (curPrtJob.pageArray == null) {
				int pages = (totalPage + 3) / 4;
				int pageCount = pages * 2;
				if (curPrtJob.duplexMode == 1) {
					if (pageCount % 2 != 0) {
						s_blankPage++;
					}
				}
				if (s_blankPage == 0) {
					curPrtJob.previewPageInfo = new PageInfo[pageCount];
				} else {
					curPrtJob.previewPageInfo = new PageInfo[pageCount + 1];
					curPrtJob.previewPageInfo[pageCount] = new PageInfo();
					curPrtJob.previewPageInfo[pageCount].array = new PageSequence[1];
					curPrtJob.previewPageInfo[pageCount].printPageNum = pageCount + 1;
					AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[pageCount], 1); //Add blank page
				}
				for (int i = 0; i < pageCount; i++) {
					curPrtJob.previewPageInfo[i] = new PageInfo();
					curPrtJob.previewPageInfo[i].printPageNum = i + 1;
					curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
					curPrtJob.previewPageInfo[i].array[0] = new PageSequence();
					curPrtJob.previewPageInfo[i].array[0].parent = curPrtJob.previewPageInfo[i];
					curPrtJob.previewPageInfo[i].array[1] = new PageSequence();
					curPrtJob.previewPageInfo[i].array[1].parent = curPrtJob.previewPageInfo[i];
					int pos;
					// pos chooses which slot holds the high page. With duplexOrder 2 the even
					// sides put it in slot 0, and with duplexOrder 3 in slot 1.
					if (curPrtJob.duplexOrder == 2) {
						pos = (i % 2 == 0) ? 0 : 1;
					} else {
						pos = (i % 2 == 0) ? 1 : 0;
					}
					if (pageCount * 2 - i <= totalPage) {
						curPrtJob.previewPageInfo[i].array[pos].pageNum = pageCount * 2 - i;
					} else {
						curPrtJob.previewPageInfo[i].array[pos].pageNum = BLANK_PAGE_JUST_REGISTE_ID;
					}
					if (i < totalPage) {
						curPrtJob.previewPageInfo[i].array[(pos == 0) ? 1 : 0].pageNum = i + 1;
					} else {
						curPrtJob.previewPageInfo[i].array[(pos == 0) ? 1 : 0].pageNum = BLANK_PAGE_JUST_REGISTE_ID;
					}
				}
			} else {

				// Only entries from 1 to totalPageCount are kept. If all are valid the array is
				// used as is; if none are valid, arraycount stays null, no sheet is built and the
				// job later stops with ERROR_PRINT_RANGE. For example, {2, 0, 9} with 5 pages
				// gives {2}.
				int[] arraycount = null;
				int j = 0;
				for (int i = 0; i < curPrtJob.pageArray.length; i++) {
					if ((curPrtJob.pageArray[i] > 0) && (curPrtJob.pageArray[i] <= curPrtJob.totalPageCount)) {
						j++;
					}
				}

				if (j == curPrtJob.pageArray.length) {
					arraycount = curPrtJob.pageArray;
				} else if (j != 0) {
					arraycount = new int[j];
					j = 0;
					for (int i = 0; i < curPrtJob.pageArray.length; i++) {
						if ((curPrtJob.pageArray[i] > 0) && (curPrtJob.pageArray[i] <= curPrtJob.totalPageCount)) {
							arraycount[j] = curPrtJob.pageArray[i];
							j++;
						}
					}
				}

				if (arraycount != null) {
					int pages = (arraycount.length + 3) / 4;
					int pageCount = pages * 2;
					if (curPrtJob.duplexMode == 1) {
						if (pageCount % 2 != 0) {
							s_blankPage++;
						}
					}
					if (s_blankPage == 0) {
						curPrtJob.previewPageInfo = new PageInfo[pageCount];
					} else {
						curPrtJob.previewPageInfo = new PageInfo[pageCount + 1];
						curPrtJob.previewPageInfo[pageCount] = new PageInfo();
						curPrtJob.previewPageInfo[pageCount].array = new PageSequence[1];
						curPrtJob.previewPageInfo[pageCount].printPageNum = pageCount + 1;
						AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[pageCount], 1); //Add blank page
					}
					for (int i = 0; i < pageCount; i++) {
						curPrtJob.previewPageInfo[i] = new PageInfo();
						curPrtJob.previewPageInfo[i].printPageNum = i + 1;
						curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						curPrtJob.previewPageInfo[i].array[0] = new PageSequence();
						curPrtJob.previewPageInfo[i].array[0].parent = curPrtJob.previewPageInfo[i];
						curPrtJob.previewPageInfo[i].array[1] = new PageSequence();
						curPrtJob.previewPageInfo[i].array[1].parent = curPrtJob.previewPageInfo[i];
						int pos;
						if (curPrtJob.duplexOrder == 2) {
							pos = (i % 2 == 0) ? 0 : 1;
						} else {
							pos = (i % 2 == 0) ? 1 : 0;
						}

						if (pageCount * 2 - i <= arraycount.length) {
							// Indexes the filtered list instead of page numbers. Slot value
							// pageCount*2 - i maps to arraycount entry pageCount*2 - i - 1.
							curPrtJob.previewPageInfo[i].array[pos].pageNum = arraycount[pageCount * 2 - i - 1];
						} else {
							curPrtJob.previewPageInfo[i].array[pos].pageNum = BLANK_PAGE_JUST_REGISTE_ID;
						}
						if (i < arraycount.length) {
							curPrtJob.previewPageInfo[i].array[(pos == 0) ? 1 : 0].pageNum = arraycount[i];
						} else {
							curPrtJob.previewPageInfo[i].array[(pos == 0) ? 1 : 0].pageNum = BLANK_PAGE_JUST_REGISTE_ID;
						}
					}
				}
			}

			if (curPrtJob.previewPageInfo != null) {
				curPrtJob.sequence = null;
				// With automatic duplex or preview, isOrder emits the sides in order, slot 0 then
				// slot 1. Otherwise, pairs of sides are taken with the back first; for example, 4
				// sides print as 2, 1, 4, 3.
				if (curPrtJob.duplexMode == 2 
						|| curPrtJob.printEmulator == 4) {
					if (curPrtJob.isOrder) {
						for (int i = curPrtJob.previewPageInfo.length - 1; i >= 0; i--) {
							for (int j = 0; j < 2; j++) {
								InsertSequence(curPrtJob.previewPageInfo[i].array[1 - j]);
							}
						}
					} else {
						for (int i = curPrtJob.previewPageInfo.length - 1; i >= 0; i -= 2) {
							for (int j = 0; j < 2; j++) {
								InsertSequence(curPrtJob.previewPageInfo[i - 1].array[1 - j]);
							}
							for (int j = 0; j < 2; j++) {
								InsertSequence(curPrtJob.previewPageInfo[i].array[1 - j]);
							}
						}
					}
				} else {
					// In manual duplex, an odd number of sides gets one blank so that both passes
					// hold the same count.
					if (curPrtJob.previewPageInfo.length % 2 != 0) {
						s_blankPage++;
					}
					ResortForManualDuplex(s_blankPage, 0);
				}
			}
		} else if (curPrtJob.printEmulator != 4 && curPrtJob.duplexMode == 1
				&& ((curPrtJob.duplexOrder == 0) || (curPrtJob.duplexOrder == 1))) {
			int s_blankPage = 0;
			if (curPrtJob.pageArray == null) {
				int s_mod = totalPage % curPrtJob.nUp;
				int s_pageCount = totalPage / curPrtJob.nUp;

				if (s_mod != 0) {
					if ((s_pageCount + 1) % 2 != 0) {
						s_blankPage++;
					}
					if (s_blankPage == 0) {
						curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
						curPrtJob.previewPageInfo[s_pageCount] = new PageInfo();
						curPrtJob.previewPageInfo[s_pageCount].array = new PageSequence[s_mod];
						curPrtJob.previewPageInfo[s_pageCount].printPageNum = s_pageCount + 1;
						for (int i = 0; i < s_pageCount; i++) {
							curPrtJob.previewPageInfo[i] = new PageInfo();
							curPrtJob.previewPageInfo[i].printPageNum = i + 1;
							curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						}

						for (int i = 0; i < s_mod; i++) {
							AddSequence(totalPage - i, curPrtJob.previewPageInfo[s_pageCount], s_mod - i);
						}
					} else {
						curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 2];
						curPrtJob.previewPageInfo[s_pageCount + 1] = new PageInfo();
						curPrtJob.previewPageInfo[s_pageCount + 1].array = new PageSequence[1];
						curPrtJob.previewPageInfo[s_pageCount + 1].printPageNum = s_pageCount + 2;
						AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[s_pageCount + 1], 1); //Add blank page

						curPrtJob.previewPageInfo[s_pageCount] = new PageInfo();
						curPrtJob.previewPageInfo[s_pageCount].array = new PageSequence[s_mod];
						curPrtJob.previewPageInfo[s_pageCount].printPageNum = s_pageCount + 1;
						for (int i = 0; i < s_pageCount; i++) {
							curPrtJob.previewPageInfo[i] = new PageInfo();
							curPrtJob.previewPageInfo[i].printPageNum = i + 1;
							curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						}

						for (int i = 0; i < s_mod; i++) {
							AddSequence(totalPage - i, curPrtJob.previewPageInfo[s_pageCount], s_mod - i);
						}
					}
				} else {
					if (s_pageCount % 2 != 0) {
						s_blankPage++;
					}
					if (s_blankPage == 0) {
						curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 0];
						for (int i = 0; i < s_pageCount; i++) {
							curPrtJob.previewPageInfo[i] = new PageInfo();
							curPrtJob.previewPageInfo[i].printPageNum = i + 1;
							curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						}
					} else {
						curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
						curPrtJob.previewPageInfo[s_pageCount] = new PageInfo();
						curPrtJob.previewPageInfo[s_pageCount].array = new PageSequence[1];
						curPrtJob.previewPageInfo[s_pageCount].printPageNum = s_pageCount + 1;
						AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[s_pageCount], 1); //Add blank page

						for (int i = 0; i < s_pageCount; i++) {
							curPrtJob.previewPageInfo[i] = new PageInfo();
							curPrtJob.previewPageInfo[i].printPageNum = i + 1;
							curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						}
					}
				}

				// Creates the nodes of the full sheets: sheet i - 1 gets pages (i-1)*nUp + 1
				// through i*nUp. The ascending order built here is replaced by
				// ResortForManualDuplex below.
				for (int i = s_pageCount; i > 0; i--) {
					for (int j = 0; j < curPrtJob.nUp; j++) {
						AddSequence(i * curPrtJob.nUp - j, curPrtJob.previewPageInfo[i - 1], curPrtJob.nUp - j);
					}
				}

				ResortForManualDuplex(s_blankPage, s_mod);
			} else {
				int[] arraycount = null;
				int j = 0;
				for (int i = 0; i < curPrtJob.pageArray.length; i++) {
					if ((curPrtJob.pageArray[i] > 0) && (curPrtJob.pageArray[i] <= curPrtJob.totalPageCount)) {
						j++;
					}
				}

				if (j == curPrtJob.pageArray.length) {
					arraycount = curPrtJob.pageArray;
				} else if (j != 0) {
					arraycount = new int[j];
					j = 0;
					for (int i = 0; i < curPrtJob.pageArray.length; i++) {
						if ((curPrtJob.pageArray[i] > 0) && (curPrtJob.pageArray[i] <= curPrtJob.totalPageCount)) {
							arraycount[j] = curPrtJob.pageArray[i];
							j++;
						}
					}
				}

				if (arraycount != null) {
					// Same sheet layout as above, taken from the filtered page list instead of
					// 1..totalPage.
					int s_mod = arraycount.length % curPrtJob.nUp;
					int s_pageCount = arraycount.length / curPrtJob.nUp;

					if (s_mod != 0) {
						if ((s_pageCount + 1) % 2 != 0) {
							s_blankPage++;
						}
						if (s_blankPage == 0) {
							curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
							curPrtJob.previewPageInfo[s_pageCount] = new PageInfo();
							curPrtJob.previewPageInfo[s_pageCount].array = new PageSequence[s_mod];
							curPrtJob.previewPageInfo[s_pageCount].printPageNum = s_pageCount + 1;
							for (int i = 0; i < s_pageCount; i++) {
								curPrtJob.previewPageInfo[i] = new PageInfo();
								curPrtJob.previewPageInfo[i].printPageNum = i + 1;
								curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
							}

							for (int i = 0; i < s_mod; i++) {
								AddSequence(arraycount[arraycount.length - i - 1], curPrtJob.previewPageInfo[s_pageCount], s_mod - i);
							}
						} else {
							curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 2];
							curPrtJob.previewPageInfo[s_pageCount + 1] = new PageInfo();
							curPrtJob.previewPageInfo[s_pageCount + 1].array = new PageSequence[1];
							curPrtJob.previewPageInfo[s_pageCount + 1].printPageNum = s_pageCount + 2;

							curPrtJob.previewPageInfo[s_pageCount] = new PageInfo();
							curPrtJob.previewPageInfo[s_pageCount].array = new PageSequence[s_mod];
							curPrtJob.previewPageInfo[s_pageCount].printPageNum = s_pageCount + 1;
							for (int i = 0; i < s_pageCount; i++) {
								curPrtJob.previewPageInfo[i] = new PageInfo();
								curPrtJob.previewPageInfo[i].printPageNum = i + 1;
								curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
							}

							for (int i = 0; i < s_mod; i++) {
								AddSequence(arraycount[arraycount.length - i - 1], curPrtJob.previewPageInfo[s_pageCount], s_mod - i);
							}
						}
					} else {
						if (s_pageCount % 2 != 0) {
							s_blankPage++;
						}
						if (s_blankPage == 0) {
							curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 0];
							for (int i = 0; i < s_pageCount; i++) {
								curPrtJob.previewPageInfo[i] = new PageInfo();
								curPrtJob.previewPageInfo[i].printPageNum = i + 1;
								curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
							}
						} else {
							curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
							curPrtJob.previewPageInfo[s_pageCount] = new PageInfo();
							curPrtJob.previewPageInfo[s_pageCount].array = new PageSequence[1];
							curPrtJob.previewPageInfo[s_pageCount].printPageNum = s_pageCount + 1;

							for (int i = 0; i < s_pageCount; i++) {
								curPrtJob.previewPageInfo[i] = new PageInfo();
								curPrtJob.previewPageInfo[i].printPageNum = i + 1;
								curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
							}
						}
					}

					for (int i = s_pageCount; i > 0; i--) {
						for (int j2 = 0; j2 < curPrtJob.nUp; j2++) {
							AddSequence(arraycount[i * curPrtJob.nUp - j2 - 1], curPrtJob.previewPageInfo[i - 1], curPrtJob.nUp - j2);
						}
					}
					ResortForManualDuplex(s_blankPage, s_mod);
				}
			}
		} else if (!curPrtJob.isOrder) {
			int s_blankPage = 0;
			if (curPrtJob.pageArray == null) {
				int s_mod = totalPage % curPrtJob.nUp;
				int s_pageCount = totalPage / curPrtJob.nUp;
				int s_first_pica = 0;
				if (s_mod != 0) {
					s_first_pica = 1;
					// Only automatic duplex (duplexMode 2) with order 0 or 1 gets the blank. It
					// sits at sheet index 0 and prints first, so the real sheets pair up front and
					// back.
					if (curPrtJob.printEmulator != 4 &&
						(curPrtJob.duplexMode == 2 && 
						(curPrtJob.duplexOrder == 0
							|| curPrtJob.duplexOrder == 1))) {
						if ((s_pageCount + 1) % 2 != 0) {
							s_blankPage++;
						}
					}
					if (s_blankPage == 0) {
						curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
						curPrtJob.previewPageInfo[0] = new PageInfo();
						curPrtJob.previewPageInfo[0].array = new PageSequence[s_mod];
						curPrtJob.previewPageInfo[0].printPageNum = 1;
						for (int i = 1; i <= s_pageCount; i++) {
							curPrtJob.previewPageInfo[i] = new PageInfo();
							curPrtJob.previewPageInfo[i].printPageNum = i + 1;
							curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						}
					} else {
						curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 2];
						curPrtJob.previewPageInfo[0] = new PageInfo();
						curPrtJob.previewPageInfo[0].array = new PageSequence[1];
						curPrtJob.previewPageInfo[0].printPageNum = 1;

						curPrtJob.previewPageInfo[1] = new PageInfo();
						curPrtJob.previewPageInfo[1].array = new PageSequence[s_mod];
						curPrtJob.previewPageInfo[1].printPageNum = 2;
						for (int i = 2; i <= s_pageCount + 1; i++) {
							curPrtJob.previewPageInfo[i] = new PageInfo();
							curPrtJob.previewPageInfo[i].printPageNum = i + 1;
							curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						}
					}
				} else {
					if (curPrtJob.printEmulator != 4 && 
						(curPrtJob.duplexMode == 2 &&
							(curPrtJob.duplexOrder == 0
								|| curPrtJob.duplexOrder == 1))) {
						if (s_pageCount % 2 != 0) {
							s_blankPage++;
						}
					}
					if (s_blankPage == 0) {
						curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 0];
						for (int i = 0; i < s_pageCount; i++) {
							curPrtJob.previewPageInfo[i] = new PageInfo();
							curPrtJob.previewPageInfo[i].printPageNum = i + 1;
							curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						}
					} else {
						curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
						curPrtJob.previewPageInfo[0] = new PageInfo();
						curPrtJob.previewPageInfo[0].array = new PageSequence[1];
						curPrtJob.previewPageInfo[0].printPageNum = 1;

						for (int i = 1; i < s_pageCount + 1; i++) {
							curPrtJob.previewPageInfo[i] = new PageInfo();
							curPrtJob.previewPageInfo[i].printPageNum = i + 1;
							curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
						}
					}
				}

				
				for (int i = 1; i <= s_pageCount; i++) {
					for (int j = 0; j < curPrtJob.nUp; j++) {
						// Page block i, pages (i-1)*nUp + 1 through i*nUp, goes to the sheet
						// counted back from the end. The offsets skip the partial sheet and the
						// blank sheet, which occupy the lowest indexes.
						AddSequence(i * curPrtJob.nUp - j, curPrtJob.previewPageInfo[s_pageCount + s_first_pica + s_blankPage - i], curPrtJob.nUp - j);
					}
				}

				if (s_mod != 0) {
					if (curPrtJob.printEmulator != 4) {
						// Preview gets no flush marker because CheckPreviewPage outputs a sheet as
						// soon as all its slots have images.
						AddSequence(-1, null, 0);
					}
					for (int j = 0; j < s_mod; j++) {
						AddSequence(totalPage - j, curPrtJob.previewPageInfo[s_blankPage], s_mod - j);
					}
				}

				if (s_blankPage != 0) {
					AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[0], 1); //Add blank page
				}
			} else {
				int[] arraycount = null;
				int j = 0;
				for (int i = 0; i < curPrtJob.pageArray.length; i++) {
					if ((curPrtJob.pageArray[i] > 0) && (curPrtJob.pageArray[i] <= curPrtJob.totalPageCount)) {
						j++;
					}
				}

				if (j == curPrtJob.pageArray.length) {
					arraycount = curPrtJob.pageArray;
				} else if (j != 0) {
					arraycount = new int[j];
					j = 0;
					for (int i = 0; i < curPrtJob.pageArray.length; i++) {
						if ((curPrtJob.pageArray[i] > 0) && (curPrtJob.pageArray[i] <= curPrtJob.totalPageCount)) {
							arraycount[j] = curPrtJob.pageArray[i];
							j++;
						}
					}
				}

				if (arraycount != null) {
					int s_mod = arraycount.length % curPrtJob.nUp;
					int s_pageCount = arraycount.length / curPrtJob.nUp;
					int s_first_pica = 0;
					if (s_mod != 0) {
						s_first_pica = 1;
						if (curPrtJob.printEmulator != 4 &&
							(curPrtJob.duplexMode == 2 &&
								(curPrtJob.duplexOrder == 0 ||
									curPrtJob.duplexOrder == 1))) {
							if ((s_pageCount + 1) % 2 != 0) {
								s_blankPage++;
							}
						}
						if (s_blankPage == 0) {
							curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
							curPrtJob.previewPageInfo[0] = new PageInfo();
							curPrtJob.previewPageInfo[0].array = new PageSequence[s_mod];
							curPrtJob.previewPageInfo[0].printPageNum = 1;
							for (int i = 1; i <= s_pageCount; i++) {
								curPrtJob.previewPageInfo[i] = new PageInfo();
								curPrtJob.previewPageInfo[i].printPageNum = i + 1;
								curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
							}
						} else {
							curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 2];
							curPrtJob.previewPageInfo[0] = new PageInfo();
							curPrtJob.previewPageInfo[0].array = new PageSequence[1];
							curPrtJob.previewPageInfo[0].printPageNum = 1;

							curPrtJob.previewPageInfo[1] = new PageInfo();
							curPrtJob.previewPageInfo[1].array = new PageSequence[s_mod];
							curPrtJob.previewPageInfo[1].printPageNum = 2;

							for (int i = 2; i <= s_pageCount + 1; i++) {
								curPrtJob.previewPageInfo[i] = new PageInfo();
								curPrtJob.previewPageInfo[i].printPageNum = i + 1;
								curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
							}
						}
					} else {
						if (curPrtJob.printEmulator != 4 && 
							(curPrtJob.duplexMode == 2 
								&& (curPrtJob.duplexOrder == 0 
									|| curPrtJob.duplexOrder == 1))) {
							if (s_pageCount % 2 != 0) {
								s_blankPage++;
							}
						}
						if (s_blankPage == 0) {
							curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 0];
							for (int i = 0; i < s_pageCount; i++) {
								curPrtJob.previewPageInfo[i] = new PageInfo();
								curPrtJob.previewPageInfo[i].printPageNum = i + 1;
								curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
							}
						} else {
							curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
							curPrtJob.previewPageInfo[0] = new PageInfo();
							curPrtJob.previewPageInfo[0].array = new PageSequence[1];
							curPrtJob.previewPageInfo[0].printPageNum = 1;

							for (int i = 1; i < s_pageCount + 1; i++) {
								curPrtJob.previewPageInfo[i] = new PageInfo();
								curPrtJob.previewPageInfo[i].printPageNum = i + 1;
								curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
							}
						}
					}
					
					for (int i = 1; i <= s_pageCount; i++) {
						for (int j2 = 0; j2 < curPrtJob.nUp; j2++) {
							AddSequence(arraycount[i * curPrtJob.nUp - j2 - 1], curPrtJob.previewPageInfo[s_pageCount + s_first_pica + s_blankPage - i], curPrtJob.nUp - j2);
						}
					}

					if (s_mod != 0) {
						if (curPrtJob.printEmulator != 4) {
							AddSequence(-1, null, 0);
						}
						for (int j2 = 0; j2 < s_mod; j2++) {
							AddSequence(arraycount[arraycount.length - j2 - 1], curPrtJob.previewPageInfo[s_blankPage], s_mod - j2);
						}
					}
					if (s_blankPage != 0) {
						AddSequence(BLANK_PAGE_ID, curPrtJob.previewPageInfo[0], 1); //Add blank page
					}
				}
			}
		} else if (curPrtJob.pageArray != null) {
			int[] arraycount = null;
			int j = 0;
			for (int i = 0; i < curPrtJob.pageArray.length; i++) {
				if ((curPrtJob.pageArray[i] > 0) && (curPrtJob.pageArray[i] <= curPrtJob.totalPageCount)) {
					j++;
				}
			}

			if (j == curPrtJob.pageArray.length) {
				arraycount = curPrtJob.pageArray;
			} else if (j != 0) {
				arraycount = new int[j];
				j = 0;
				for (int i = 0; i < curPrtJob.pageArray.length; i++) {
					if ((curPrtJob.pageArray[i] > 0) && (curPrtJob.pageArray[i] <= curPrtJob.totalPageCount)) {
						arraycount[j] = curPrtJob.pageArray[i];
						j++;
					}
				}
			}

			if (arraycount != null) {
				int s_mod = arraycount.length % curPrtJob.nUp;
				int s_pageCount = arraycount.length / curPrtJob.nUp;
				if (s_mod != 0) {
					curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
					curPrtJob.previewPageInfo[s_pageCount] = new PageInfo();
					curPrtJob.previewPageInfo[s_pageCount].array = new PageSequence[s_mod];
					curPrtJob.previewPageInfo[s_pageCount].printPageNum = s_pageCount + 1;
					for (int i = 0; i < s_pageCount; i++) {
						curPrtJob.previewPageInfo[i] = new PageInfo();
						curPrtJob.previewPageInfo[i].printPageNum = i + 1;
						curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
					}

					for (int i = 0; i < s_mod; i++) {
						AddSequence(arraycount[arraycount.length - i - 1], curPrtJob.previewPageInfo[s_pageCount], s_mod - i);
					}
				} else {
					curPrtJob.previewPageInfo = new PageInfo[s_pageCount];
					for (int i = 0; i < s_pageCount; i++) {
						curPrtJob.previewPageInfo[i] = new PageInfo();
						curPrtJob.previewPageInfo[i].printPageNum = i + 1;
						curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
					}
				}

				for (int i = s_pageCount; i > 0; i--) {
					for (int j2 = 0; j2 < curPrtJob.nUp; j2++) {
						AddSequence(arraycount[i * curPrtJob.nUp - j2 - 1], curPrtJob.previewPageInfo[i - 1], curPrtJob.nUp - j2);
					}
				}
			}
		} else {
			// Plain in-order printing. For example, with 5 pages and nUp 2 there are 3 sheets, the
			// last holding page 5 alone, and the list reads 1, 2, 3, 4, 5.
			int s_mod = totalPage % curPrtJob.nUp;
			int s_pageCount = totalPage / curPrtJob.nUp;
			if (s_mod != 0) {
				curPrtJob.previewPageInfo = new PageInfo[s_pageCount + 1];
				curPrtJob.previewPageInfo[s_pageCount] = new PageInfo();
				curPrtJob.previewPageInfo[s_pageCount].array = new PageSequence[s_mod];
				curPrtJob.previewPageInfo[s_pageCount].printPageNum = s_pageCount + 1;
				for (int i = 0; i < s_pageCount; i++) {
					curPrtJob.previewPageInfo[i] = new PageInfo();
					curPrtJob.previewPageInfo[i].printPageNum = i + 1;
					curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
				}

				for (int i = 0; i < s_mod; i++) {
					AddSequence(totalPage - i, curPrtJob.previewPageInfo[s_pageCount], s_mod - i);
				}
			} else {
				curPrtJob.previewPageInfo = new PageInfo[s_pageCount];
				for (int i = 0; i < s_pageCount; i++) {
					curPrtJob.previewPageInfo[i] = new PageInfo();
					curPrtJob.previewPageInfo[i].printPageNum = i + 1;
					curPrtJob.previewPageInfo[i].array = new PageSequence[curPrtJob.nUp];
				}
			}

			for (int i = s_pageCount; i > 0; i--) {
				for (int j = 0; j < curPrtJob.nUp; j++) {
					AddSequence(i * curPrtJob.nUp - j, curPrtJob.previewPageInfo[i - 1], curPrtJob.nUp - j);
				}
			}
		}

		if (curPrtJob.previewPageInfo != null) {
			// Counts sheets, blank ones included. This value becomes totalPages for onManageExit
			// and the page count given to the driver.
			curPrtJob.printPageCount = curPrtJob.previewPageInfo.length;
		} else {
			curPrtJob.printPageCount = 0;
		}
	}

	/**
	 * get the page to render
	 * @param curPageNum
	 */
	private void GetNextRenderPage(int curPageNum) {
		// curPageNum 0 starts at the head of the list. Any other value steps past the current
		// node. At a -1 marker, pending slots are flushed first; if output started, this returns
		// and message 8 resumes the walk.
		PageSequence curPage;
		if (curPageNum != 0) {
			Assert(!(curPageNum == curPrtJob.sequence.pageNum));
			curPrtJob.sequence = curPrtJob.sequence.next;
			curPage = null;
			if (curPrtJob.sequence != null) {
				if (curPrtJob.sequence.pageNum != -1) {
					curPage = curPrtJob.sequence;
				} else {
					// -1: output the pending pages of a partial n-up sheet first
					if (!OutPutRemainPagePath(8)) {
						return;
					} else {
						curPrtJob.sequence = curPrtJob.sequence.next;
						if (curPrtJob.sequence != null) {
							curPage = curPrtJob.sequence;
						}
					}
				}
			}
		} else {
			curPage = curPrtJob.sequence;
			if (curPage == null) {
				return;
			}
		}
		if (curPage != null) {
			if (curPage.parent != null) {
				UpdateLoadingDlgMsg(PRINTING_DOC, curPage.parent.printPageNum);
				lastDisplayPageNum = curPage.parent.printPageNum;
			}
			RequestDestPage(curPage.pageNum);
		} else {
			// End of the list: the remaining slots are flushed with code 7. Only when none are
			// pending does the tail follow at once, then the collate copies or the close.
			if (OutPutRemainPagePath(7)) {
				OutputPrintTail();
				if (curPrtJob.pcl3GuiCollateStream != null) {
					OutputCollatePage();
				} else {
					DocExit();
				}
			}
		}
	}

	/**
	 *  make the blank Page file
	 * @param id the blank page id
	 */
	private void PrintBlankPage(int id) {
		final String pngName = "egblankpage";
		final String pngSub = ".png";
		Bitmap bitmap;
		int width;
		int height;
		// A tiny white PNG in the page's orientation: 10 x 20 for portrait pixel sizes, otherwise
		// 20 x 10.
		if (curPrtJob.pixelWH[0] <= curPrtJob.pixelWH[1]) {
			width = 10;
			height = 20;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} else {
			width = 20;
			height = 10;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		boolean result = false;

		// A fixed name, so each blank page overwrites the previous one in TEMP_DIR.
		String file_name = TEMP_DIR + pngName + pngSub;
		File file = new File(file_name);
		String local_filename = file.getPath();
		try {
			if (file.exists()) {
				PRT_LOG("BlankPage", local_filename + " file exsit!!!!!!!!!!!!!!!!!!");
				file.delete();
			}
			if (!file.createNewFile()) {
				PRT_LOG("BlankPage", "fail to create file!!!!!!!!!!!" + local_filename);
				result = false;
			} else {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				result = !bitmap.compress(Bitmap.CompressFormat.PNG, 0, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		} catch (Exception e) {
			Log.e("MyLog", e.toString());
		}

		if (result == false) {
			Assert(true);
		}
		// Reuses PRINTING_DOC (2) as the message code, so the blank image goes through message 2
		// and RegistePagePath like a rendered page, with the blank id in arg1.
		PostMsg(mainHandler, PRINTING_DOC, id, file_name, 0);
	}

	/**
	 * when render a page to file, should call the method to registe the page
	 * @param curPageNum the registed page
	 * @param path the target file_name
	 */
	private void RegistePagePath(int curPageNum, String path) {
		// Print mode: the path fills the first empty slot. For example, with nUp 4, pages 1 to 3
		// fill slots 0 to 2 and rendering continues; the fourth page fills slot 3 and output
		// starts. A -2 blank page starts output at once.
		if (curPrtJob.printEmulator != 4) {
			int i = 0;
			for (i = 0; i < curPrtJob.nUp; i++) {
				if (curPrtJob.nUpPagePath[i] == null) {
					curPrtJob.nUpPagePath[i] = path;
					if (curPageNum == 1) {
						curPrtJob.isPrintFirstPage = true;
					}
					if ((i == curPrtJob.nUp - 1) || (curPageNum == -2)) // -2 is the blank page flag
					{
						if (isUseUsbPrinter() == true) {
							// Code 9 handed over here is the message code handled by case 9, which
							// empties the slots and resumes rendering after curPageNum.
							mUsbPrinter.setParams(curPrtJob.nUpPagePath, curPrtJob, TEMP_DIR, printDriver,
								9, curPageNum, mainHandler);
							mUsbPrinter.startPrintingThread();
						} else {
							Assert(outputDataThread != null);
							outputDataThread = new OutputDataThread(curPrtJob.nUpPagePath, curPrtJob, TEMP_DIR, printDriver, socket,
								9, curPageNum, mainHandler);
							outputDataThread.start();
						}
						return;
					}
					break;
				}
			}
			GetNextRenderPage(curPageNum);
		} else {
			// Preview: the image is stored in the node. CheckPreviewPage then either names the
			// next unfinished slot of the same sheet or outputs the finished sheet and returns
			// null, after which StartPreParsing chooses the next sheet.
			Assert(!(curPageNum == curPrtJob.sequence.pageNum));
			curPrtJob.sequence.filePath = path;
			curPrtJob.sequence = CheckPreviewPage(curPrtJob.sequence);
			if (curPrtJob.sequence == null) {
				StartPreParsing(true);
			} else {
				UpdateLoadingDlgMsg(PRINTING_DOC, curPrtJob.sequence.parent.printPageNum);
				lastDisplayPageNum = curPrtJob.sequence.parent.printPageNum;
				curPrtJob.isBusy = true;
				RequestDestPage(curPrtJob.sequence.pageNum);
			}
		}
	}

	/**
	 * guarantee all pages registed may go to output 
	 * @param pageSeq a input PageSequence 
	 * @return null when every page of the sheet is done and the preview page was output, else the first PageSequence not done yet
	 */
	private PageSequence CheckPreviewPage(PageSequence pageSeq) {
		// Returns the first slot of the sheet that has no image yet. When all slots have images,
		// the sheet is rendered through OutputPreviewPage and null is returned.
		int i;
		boolean allFinished = true;
		PageSequence ret = null;
		PageInfo pageInfo = pageSeq.parent;
		Assert((!(pageInfo.previewPagePath == null) || (pageInfo.array.length == 0)));
		for (i = 0; i < pageInfo.array.length; i++) {
			if (pageInfo.array[i].filePath == null) {
				allFinished = false;
				break;
			}
		}
		if (allFinished) {
			// Sized nUp even for a partial sheet, so the entries after its last slot stay null.
			String[] pageArray = new String[curPrtJob.nUp];
			for (i = 0; i < pageInfo.array.length; i++) {
				pageArray[i] = pageInfo.array[i].filePath;
			}
			boolean isFirst = false;
			// The first-page flag goes to sheet 1 in order, or to the sheet numbered
			// printPageCount when isOrder is false.
			if (curPrtJob.isOrder) {
				if (pageInfo.printPageNum == 1) {
					isFirst = true;
				}
			} else if (pageInfo.printPageNum == curPrtJob.printPageCount) {
				isFirst = true;
			}
			OutputPreviewPage(pageInfo, pageArray, isFirst);
			PRT_LOG("CheckPreviewPage", "pageInfo.printPageNum = " + pageInfo.printPageNum + " Finished!!");
		} else {
			ret = pageInfo.array[i];
		}
		return ret;
	}

	/**
	 * If any slot holds a path, all slots are handed to output with message code pro (7 or 8) and
	 * false is returned; the caller must wait for that message. True means nothing was pending.
	 */
	private boolean OutPutRemainPagePath(int pro) {
		Assert((curPrtJob.printEmulator == 4));
		int i;
		for (i = 0; i < curPrtJob.nUp; i++) {
			if (curPrtJob.nUpPagePath[i] != null) {
				if (isUseUsbPrinter() == true) {
					mUsbPrinter.setParams(curPrtJob.nUpPagePath, curPrtJob, TEMP_DIR, printDriver, pro, 0, mainHandler);
					mUsbPrinter.startPrintingThread();
				} else {
					Assert(outputDataThread != null);
					outputDataThread = new OutputDataThread(curPrtJob.nUpPagePath, curPrtJob, TEMP_DIR, printDriver, socket, pro, 0,
						mainHandler);
					outputDataThread.start();
				}
				return false;
			}
		}

		return true;
	}

    /**
     * output header data.
     */
	private void OutputPrintHeader() {
		// The driver writes the job header to header.prt. Its duplex byte is 2 unless duplexMode
		// is 2, where it is 3 + duplexOrder; for example, order 1 gives 4. A driver failure exits
		// the job.
		String outPutfile = TEMP_DIR + "header.prt";
		byte dupomode = 2;
		if (curPrtJob.duplexMode == 2){
			dupomode = (byte) (3 + curPrtJob.duplexOrder);
		}
		
		
		PRT_LOG("OutputPrintHeader", 
				"colorMode = " + curPrtJob.colorMode +
				",printEmulator = " + curPrtJob.printEmulator +
				",quality = " + curPrtJob.quality  +
				",mirror = " + curPrtJob.mirror  +
				",collateCount = " + curPrtJob.collateCount +
				",job-duplexMode = " + curPrtJob.duplexMode +
				",drv-duplexMode = " + dupomode +
				",nUp = " + curPrtJob.nUp +
				",nup_order = " + curPrtJob.nup_order +
				",nup_border = " + curPrtJob.nup_border +
				",nup_orientation = " +  curPrtJob.nup_orientation
				);

        boolean retFlag = printDriver.DrvOpenPrintDevice(
                        curPrtJob.colorMode,
                        curPrtJob.printEmulator,
                        curPrtJob.quality,
                        curPrtJob.mirror,
                        curPrtJob.collateCount,
                        dupomode,
                        outPutfile,
                        curPrtJob.watermarkPNGFile,
                        curPrtJob.watermarkFactor,
                        curPrtJob.backgroundPNGFile,
                        curPrtJob.isFitto,
                        curPrtJob.backGroundAlphaFactor,
                        TEMP_DIR,
                	    curPrtJob.printPageCount,
                	    curPrtJob.picAutoFit,
                	    curPrtJob.makeModel,
							curPrtJob.nup_orientation,
							curPrtJob.alignmentMode,
							curPrtJob.inputSrcMode,
							curPrtJob.tonerSave
        );
        if ( !retFlag )
        {
            ExitPrintJob();
            return;
        }
	    else
	    {
	        if ( curPrtJob.nUp == 1 )
	        {
	            printDriver.DrvSetNupParameters( 
	                curPrtJob.nUp, 
	                curPrtJob.nup_order, 
	                curPrtJob.nup_border,
	                curPrtJob.nup_orientation
	            );
	        }
	    }

		// Print mode reads the header back. For emulator 0 with more than one collated copy, it
		// also starts the collate file with that header.
		if (curPrtJob.printEmulator != 4) {
			byte[] header = getBytesFromFile(outPutfile);
			if (header == null) {
				Assert(true);
			}
			// Static, so it is shared by every PrtManage instance and is set once any header has
			// been read here.
			isHeader = true;
			if (curPrtJob.printEmulator == 0 && curPrtJob.collateCount > 1) {
				try {
					File file = new File(TEMP_DIR + prtContent);
					if (file != null && file.exists()) {
						file.delete();
					}

					curPrtJob.pcl3GuiCollateStream = openStream(TEMP_DIR + prtContent);
					saveStream(curPrtJob.pcl3GuiCollateStream, header, 0, header.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * output the data to preview file, will call the OutputData method in JNI Layer
     * @param pageInfo 
     * @param pageArray
     * @param isFirstpage
     */
	private void OutputPreviewPage(PageInfo pageInfo, String[] pageArray, boolean isFirstpage) {
		int ret;
		// One image per sheet, for example "preview_3.png" for sheet 3. The name is stored in
		// previewPagePath when pre-parsing is on.
		String file_name = TEMP_DIR + "preview_" + ((pageInfo.printPageNum)) + ".png";
		PRT_LOG("OutputPageData", ",curPrtJob.pageSize = " + curPrtJob.pageSize);

		// orientation: 0 portrait, 1 landscape
		if (pageArray.length != 1){
			// Only the bounds of the first slot image are decoded. Its shape sets the n-up
			// orientation for this sheet: width <= height gives 0, otherwise 1.
			BitmapFactory.Options onlyGetBitmapSize = new BitmapFactory.Options();
			onlyGetBitmapSize.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pageArray[0], onlyGetBitmapSize);

			byte orientation;
			if (onlyGetBitmapSize.outWidth <= onlyGetBitmapSize.outHeight)
				orientation = 0;
			else
				orientation = 1;

			printDriver.DrvSetNupParameters(
					curPrtJob.nUp,
					curPrtJob.nup_order,
					curPrtJob.nup_border,
					orientation
			);
		}
		
		// With job.isFirstPage set, only the sheet flagged by CheckPreviewPage gets first-page
		// byte 1; otherwise every sheet gets 1.
		if (curPrtJob.isFirstPage) {
			if (isFirstpage) {
				ret = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy, file_name, curPrtJob.pageSize, (byte) 1,
					(byte) 0);
			} else {
				ret = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy, file_name, curPrtJob.pageSize, (byte) 0,
					(byte) 0);
			}
		} else {
			ret = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy, file_name, curPrtJob.pageSize, (byte) 1,
				(byte) 0);
		}
		
		if (ret != 0) {
			// Driver result 13 raises the limit-version warning and ends the job before any
			// preview path is stored.
			if (ret == 13) {
				ToastFunc(WARNING_LIMIT_VERSION);
				ExitPrintJob();
				return;
			} else {
				Assert(true);
			}
		}

		if (isPreParsingOpened) {
			pageInfo.previewPagePath = file_name;
		} else {
			File file = new File(file_name);
			if (file != null && file.exists()) {
				file.delete();
			}
		}

		// The slot paths are cleared after output. GetPreParsingPageNum therefore tracks finished
		// sheets by previewPagePath, not by slot images.
		for (int i = 0; i < pageInfo.array.length; i++) {

			pageInfo.array[i].filePath = null;
		}
	}

    /**
     * output tail data
     */
	private void OutputPrintTail() {
		// The driver closes the device and writes the tail to tail.prt. In print mode that tail is
		// stored, or sent by USB (marked as the last data) or by socket, and is also appended to
		// the collate file.
		String outPutfile = TEMP_DIR + "tail.prt";
		printDriver.DrvClosePrintDevice(outPutfile);

		if (curPrtJob.printEmulator != 4) {
			byte[] tail = getBytesFromFile(outPutfile);
			if (tail == null) {
				Assert(true);
			}

			if (curPrtJob.executionMode == 1) {
				// Stays true unless the tail was written and the stored stream closed. On failure,
				// the stored files from 1 to currentFileNumber are deleted and
				// ERROR_PRINTDATA_CANNOT_MAKE is shown.
				boolean retBoolean = true; //failure until the tail data is stored

				if (curPrtJob.printDataStoredStream != null) {
					try {
						Log.d("OutputPrintTail", "OutputPrintTail and write the tail printing data into stored file and close !!");
						curPrtJob.printDataStoredStream.write(tail, 0, tail.length);
						curPrtJob.printDataStoredStream.close();
						retBoolean = false;
						// Progress 100 travels through message 12 with no status object, so it
						// shows as PRINTING_DOC for the last displayed sheet.
						PostMsg(mainHandler, 12, 100, null, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (retBoolean == true) {
					//error
					Log.d("OutputPrintTail", "OutputPrintTail and can not write the printing data into stored file !!");
					DeletePrintFiles(curPrtJob.printFileName, curPrtJob.currentFileNumber);
					ToastFunc(ERROR_PRINTDATA_CANNOT_MAKE);
				}
			} else {
				if (isUseUsbPrinter() == true) {
					mUsbPrinter.writeData(tail, tail.length, true);
				} else {
					socket.WriteData(tail, 0, tail.length);
				}
			}

			if (curPrtJob.pcl3GuiCollateStream != null) {
				try {
					saveStream(curPrtJob.pcl3GuiCollateStream, tail, 0, tail.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * output CollatePage
     */
	private void OutputCollatePage() {
		// The collate file must be closed before the thread reads it back.
		closeStream(curPrtJob.pcl3GuiCollateStream);
		// Captured as final so the thread can check at the end that curPrtJob is still this job
		// and not close a newer one.
		final PrtJobInfo job = curPrtJob;
		new Thread(new Runnable() {
			public void run() {
				try {
					if (job != null) {
						String ip = job.ip;
					}

					File file = new File(TEMP_DIR + prtContent);
					if (file != null && file.exists()) {
						long l_len = file.length();
						if (l_len > 2147483647L) {
							Log.d("OutputCollatePage", "file is too large, file.length==" + l_len);
						}
						int collateCount = job.collateCount;
						int writen = 0;
						// Starts at copy 1, so the file is sent collateCount - 1 times. For
						// example, with collateCount 3 it goes out twice, and progress reports
						// copies 2 and 3.
						for (int i = 1; i < collateCount && !isDestory; i++) {

							InputStream fis = new FileInputStream(file);
							long copySent = 0;
							PostMsg(mainHandler, 12, i + 1, COLLATE_PAGES, 0);
							byte bytes[] = new byte[SOCKET_WRITE_BLOCK_SIZE];
							int c;
							while (((c = fis.read(bytes)) > 0) && (!isDestory)) {

								int retValue;
								if (isUseUsbPrinter()) {
									copySent += c;
									// For USB, only the final chunk of the final copy is flagged
									// as last: the copy's sent count must reach the file length
									// when i is collateCount - 1.
									retValue = mUsbPrinter.writeData(bytes, c, (i == collateCount - 1) && (copySent == l_len)) ? 0 : 1;
								} else {
									retValue = socket.WriteData(bytes, 0, c);
								}
								// A failed write stops every remaining copy through isDestory and
								// makes message 3 report ERROR_WRITE_DATA.
								if (retValue != 0) {
									isDestory = true;
									isWriteDataFail = true;
									break;
								}

								writen += c;
								// After each 2 MiB written, the thread pauses 200 ms before
								// sending more.
								if (writen >= 1024 * 1024 * 2) {
									SystemClock.sleep(200);
									writen = 0;
								}
							}
							fis.close();
						}
					}
					// DocExit runs on the handler's thread, and only if the job is unchanged and
					// either not cancelled or stopped by a write failure.
					mainHandler.post(new Runnable() {
						public void run() {
							if ((curPrtJob == job) && (!isDestory || isWriteDataFail)) {
								DocExit();
							}
						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// printer found by the last search
	Printer eg_printer = null;

	/**
	 * The search object is kept in eg_printer so that SearchCancel can stop the latest search.
	 */
	public Printer SearchAllPrinter() {
		eg_printer = new Printer();
		eg_printer.SearchAllPrinter();
		return eg_printer;
	}

	public Printer SearchSpecificPrinter(String ip) {
		// Returns null without searching when the socket reports that the address cannot be
		// connected.
		if (socket.isCanConnection(ip)) {
			eg_printer = new Printer();
			eg_printer.SearchSpecificPrinter(ip);
			return eg_printer;
		}

		return null;
	}

	public Printer GetSpecificPrinterInfo(String ip) {
		eg_printer = new Printer();
		eg_printer.SearchSpecificPrinter(ip);
		return eg_printer;
	}

	public void SearchCancel() {
		if (eg_printer != null) {
			eg_printer.SearchCancel();
		}
	}

	public class PrinterStatus {
		public int printerStatus;
		public int printerErrorState;
	}

	/**
	 * Queries the printer's status over SNMP. It returns null for a null or empty ip, or when no
	 * status comes back.
	 */
	public PrinterStatus getPrinterStatus(String ip){
		if ((ip == null) || ("".equals(ip))) return null;
		PrinterStatus ps = new PrinterStatus();
		SNMP sn =new SNMP();
		SNMP.EGPRINTERSTS st= sn.GetPrinterStatus(ip);
		if (st == null)
			return null;
		ps.printerStatus = st.prnStatus;
		ps.printerErrorState = st.prnDetectedErrorState;
		return ps;
	}

	/**
	 * usb-printer detect when connected
	 */
	public void usbDeviceAttached(){
		// Leaves isFirstConnectUSBPrinter true, so the next connUsbPrinter asks for permission
		// instead of reusing an old printer object.
		isUSBPrinterAttached = true;
		isFirstConnectUSBPrinter = true;
	}

	public void usbDeviceDeattached(){
		closeUSBPrinter();
	}

	/**
	 * close(true) here differs from the close(false) used when a job ends. The object is dropped,
	 * so isUseUsbPrinter becomes false.
	 */
	public void closeUSBPrinter(){
		if (mUsbPrinter != null){
			mUsbPrinter.close(true);
			mUsbPrinter = null;
		}
		isUSBPrinterAttached = false;
		isFirstConnectUSBPrinter = true;
	}

	public void connUsbPrinter(){
		// Permission is requested unless a printer was attached, connected before and is still
		// found. The result arrives later in mUsbReceiver, so this method returns before the
		// printer is ready.
		if ((isUSBPrinterAttached == false) || (isFirstConnectUSBPrinter == true) || (mUsbPrinter == null) || (mUsbPrinter.isUSBPrinterFound() == false)) {
			Log.d("PrtManage","First time to connect with USB Printer, get accessing permission !");

			mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

			if (mUsbManager == null)
			{
				Log.d("PrtManager", "mUSBManager is NULL");
				ToastFunc(USB_PRINTER_NOT_FOUND);
				return;
			}

			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			if (deviceList != null)
			{
				UsbDevice mUsbDevice = null;

				// Takes the first device that has an interface with class 0x07 and subclass 0x01.
				// Other devices are only logged.
				Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
				while (deviceIterator.hasNext()) {
					UsbDevice device = deviceIterator.next();
					int interfaceCount = device.getInterfaceCount();
					boolean interfaceFound = false;
					for (int i = 0; i < interfaceCount; i++) {
						UsbInterface intf = device.getInterface(i);
						int intfClass = intf.getInterfaceClass();
						int intfSubClass = intf.getInterfaceSubclass();
						// printer class, printer subclass
						if ((intfClass == 0x07) && (intfSubClass == 0x01))	{
							mUsbDevice = device;
							interfaceFound = true;
							break;
						}
					}
					if (interfaceFound == true)
						break;
					else
						Log.d("UsbDevice", device.toString());
				}

				if (mUsbDevice == null)
				{
					Log.d("PrtManager", "mUSBDevice is NULL");
					ToastFunc(USB_PRINTER_NOT_FOUND);
					return;
				}

				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
				// Registered just before the request because mUsbReceiver unregisters itself after
				// its one broadcast.
				mContext.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
				mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);

			} else	{
				Log.d("PrtManager", "map is NULL");
				ToastFunc(USB_PRINTER_NOT_FOUND);
			}
		} else {
			if ((mUsbPrinter != null) && (mUsbPrinter.isUSBPrinterFound() == true)){
				Log.d("PrtManage","USB Printer already found and opened, using directly !");
				ToastFunc(USB_PRINTER_CONNECTED);
			} else {
				Log.d("PrtManage","USBPrinter class not ready or USB Printer doesn't found !");
				isFirstConnectUSBPrinter = true;
				isUSBPrinterAttached = false;
				ToastFunc(USB_PRINTER_NOT_FOUND);
			}
		}
	}

	public String getUsbPrinterMakeModel(){
		String mMakeModel = null;
		if (mUsbPrinter == null) {
			Log.d("PrtManage","Try to get USB Printer model name, but mUSBPrinter is NULL !");
		} else {
			mMakeModel = mUsbPrinter.getMakeModel(printDriver);
		}
		return mMakeModel;
	}

	public byte getUsbPrinterEmulator(){
		// -1 means no printer object. Otherwise the USB printer reports its emulator through the
		// driver.
		byte mEmulator = -1;
		if (mUsbPrinter == null) {
			Log.d("PrtManage","Try to get USB Printer emulator, but mUSBPrinter is NULL !");
		} else {
			mEmulator = mUsbPrinter.getPrinterEmulator(printDriver);
		}
		return mEmulator;
	}
	
	public boolean isUsbPrinterPDFDirect() {
		if (mUsbPrinter == null) {
			return false;
		} else {
			return mUsbPrinter.isPDFDirect(printDriver);
		}
	}

	/**
	 * This decides, in every output step, whether data goes to the USB printer or to the socket.
	 * It needs both a printer object and its used flag.
	 */
	public boolean isUseUsbPrinter(){
		if (mUsbPrinter == null)
			return false;

		return mUsbPrinter.isUsed();
	}

	public void setUseUsbPrinter(boolean isUse){
		if (mUsbPrinter != null) {
			mUsbPrinter.setUsed(isUse);
		}
	}

	public boolean openUsbPrinter() {
		if (mUsbPrinter == null)
			Log.d("PrtManager", "mUSBPrinter is NULL, can not open usb printer.");
		else
			return mUsbPrinter.open(false);

		return false;
	}

	public byte getUsbPrinterStatus(){
		if (mUsbPrinter == null){
			return (byte) 3;
		}
		return mUsbPrinter.getUSBPrinterStatus();
	}

	public void softresetUsbPrinter(){
		if (mUsbPrinter != null){
			mUsbPrinter.softresetUSBPrinter();
		}
	}

	/**
	 * delete the temp file
	 */
	private void ClearTempDirectory() {
		// Deletes every file whose name contains ".prt" anywhere. Stored ".prn" files and preview
		// PNGs are kept.
		File tempFolder = new File(TEMP_DIR);
		if (tempFolder.exists()) {
			File[] files = new File(TEMP_DIR).listFiles();
			for (File f : files) {
				if (f.getName().indexOf(".prt") >= 0) //$NON-NLS-1$
				{
					f.delete();
				}
			}

		}
	}

	/**
	 * the method pops the warning message by calling the onManageWarning interface
	 * @param code
	 */
	private void ToastFunc(int code) {
		if (mPrtManageWarningCallBack != null)
			mPrtManageWarningCallBack.onManageWarning(code);
	}

	/**
	 * UpdateLoading Dialog invoke UpdateLoadingDlg(statusCode, 0)
	 * @param statusCode
	 */
	private void UpdateLoadingDlgMsg(int statusCode) {
		UpdateLoadingDlgMsg(statusCode, 0);
	}

	/**
	 * invokes UpdateLoadingDlgMsg(statusCode, num, 0)
	 * @param statusCode
	 * @param num 
	 */
	private void UpdateLoadingDlgMsg(int statusCode, int num) {
		UpdateLoadingDlgMsg(statusCode, num, 0);
	}

	/**
	 * Silent in preview mode and when no job is set. transferPrintDataToTarget sets a placeholder
	 * job with emulator 2 so its progress is shown.
	 */
	private void UpdateLoadingDlgMsg(int statusCode, int num, int percent) {
		if (curPrtJob != null && curPrtJob.printEmulator != 4) {
			if (mPrtManageDlgCallBack != null)
				mPrtManageDlgCallBack.onLoadingDlgShow(statusCode, num, percent);
			else
				Log.d("PrtManager", "The user defined callback procedure is NULL ..");
		}
	}

	private void CreateCancelingDialog(String msg) {
		if (curPrtJob != null) {
		}
	}

	/**
	 * Preview jobs never show the loading dialog, and ClearLoadingStatus applies the same emulator
	 * check.
	 */
	private void SetLoadingStatus(int statusCode) {
		if (curPrtJob.printEmulator != 4) {
			if (isLoading != true) {
				isLoading = true;
				SetAllFuncEnable(false);
			}

			if (mPrtManageDlgCallBack != null)
				mPrtManageDlgCallBack.onLoadingDlgShow(statusCode, 0, 0);
		}
	}

	private void ClearLoadingStatus() {
		if (curPrtJob != null && curPrtJob.printEmulator != 4 && isLoading) {
			isLoading = false;
			SetAllFuncEnable(true);
			if (mPrtManageDlgCallBack != null)
				mPrtManageDlgCallBack.onLoadingDlgDismiss();
		}
	}

	private void SetAllFuncEnable(boolean enable) {

	}
	
	/**
	 * curPage is 1-based. The next sheet wins if unrendered. Else, if curPage is 1 or the previous
	 * sheet is rendered, it scans forward from curPage + 2, then from the start. Else it takes the
	 * previous sheet. For example, with 5 sheets, curPage 2 and sheet 3 unrendered, it returns 3.
	 * 0 means all are rendered.
	 */
	private int GetPreParsingPageNum(int curPage, boolean isPreParsing) {
		int pageCount = curPrtJob.previewPageInfo.length;
		int preParsingPage = 0;
		int i;

		if (curPage != pageCount && curPrtJob.previewPageInfo[curPage].previewPagePath == null) {
			preParsingPage = curPage + 1;
		} else if (curPage == 1 || curPrtJob.previewPageInfo[curPage - 2].previewPagePath != null) {
			int limit = CACHE_COUNT + curPage;
			if (limit > pageCount) {
				limit = pageCount;
			}

			for (i = curPage + 1; i < limit; i++) {
				if (curPrtJob.previewPageInfo[i].previewPagePath == null) {
					preParsingPage = i + 1;
					break;
				}
			}

			if (preParsingPage == 0) {
				limit = curPage - 1 - CACHE_COUNT;
				if (limit < 0) {
					limit = 0;
				}
				for (i = limit; i < curPage; i++) {
					if (curPrtJob.previewPageInfo[i].previewPagePath == null) {
						preParsingPage = i + 1;
						break;
					}
				}
			}

		} else {
			preParsingPage = curPage - 1;
		}

		// While pre-parsing, the slot images and preview image of any sheet more than CACHE_COUNT
		// from curPage are deleted and their paths cleared, so those sheets count as unrendered
		// again.
		if (isPreParsing) {
			PageInfo[] previewPage = curPrtJob.previewPageInfo;
			for (i = 0; i < previewPage.length; i++) {
				if ((Math.abs((previewPage[i].printPageNum) - curPage)) > CACHE_COUNT) {
					PageSequence[] seq = previewPage[i].array;
					for (int j = 0; j < seq.length; j++) {
						if (seq[j].filePath != null) {
							File f = new File(seq[j].filePath);
							if (f != null && f.exists()) {
								f.delete();
								System.out.println(" ***Delete Print PageSequence " + (seq[j].parent.printPageNum));
							} else {
								System.out.println(" if (f.exists())\t  PageSequence == false " + seq[j].filePath);
							}
							seq[j].filePath = null;
						}
					}
					if (previewPage[i].previewPagePath != null) {
						File f = new File(previewPage[i].previewPagePath);
						if (f != null && f.exists()) {
							f.delete();
							System.out.println(" ***Delete Page " + (previewPage[i].printPageNum));
						} else {
							System.out.println(" if (f.exists())\tPage   == false " + previewPage[i].previewPagePath);
						}
						previewPage[i].previewPagePath = null;
					}
				}
			}

		}

		return preParsingPage;
	}

    /**
     * ends the document: through the document interface, or by posting the close message
     */
    private void DocExit()
    {
        // With a document object, closing is left to it. Otherwise message 3 is posted at once.
        if (curPrtJob.printDoc != null)
        {
            curPrtJob.printDoc.PrtDocExit();
        }
        else
        {
            PostMsg(mainHandler, 3, 0, null, 0);
        }
    }

    /**
     * when render data to file, call the method.
     * @param pageNum
     */
    private void RequestDestPage(int pageNum)
    {
        // The pause node flushes buffered USB data and shows the paper dialog with mainHandler.
        // Rendering stops until message 13 arrives.
        if (pageNum == MANUAL_DUPLEX_ID)
        {
            if (mPrtManageDlgCallBack != null)
            {
            	if (isUseUsbPrinter() == true) {
            		mUsbPrinter.flushTransferBufferDataToUSB();
            	}
                mPrtManageDlgCallBack.replacePaperDlgShow(mainHandler, curPrtJob.isPrintFront);
            }
        }
        else if ((pageNum == BLANK_PAGE_ID) || (pageNum == BLANK_PAGE_JUST_REGISTE_ID))
        {
            PrintBlankPage(pageNum);
        }
        else
        {
            if (curPrtJob.printDoc != null)
            {
                curPrtJob.printDoc.PrtDocRequestPagePngFile(pageNum);
            }
            else
            {
                // The require callback runs synchronously on this thread, and its result is posted
                // as message 2. A null path is posted as -22, which message 2 reports as
                // ERROR_RENDER_PAGE.
                String output = curPrtJob.mRequireCallback.RequirePrintDataCallback(
                                    curPrtJob.physicalWH, curPrtJob.nup_orientation,
                                    pageNum, curPrtJob.pixelWH,curPrtJob.colorMode
                                );

                if (output != null)
                {
                    PostMsg(mainHandler, PRINTING_DOC, pageNum, output, 0);
                }
                else
                {
                    PostMsg(mainHandler, PRINTING_DOC, -22, output, 0);
                }
            }
        }
    }
    
	/**
	 * Does nothing for a null handler. delayMillis 0 sends the message immediately.
	 */
	private void PostMsg(Handler handle, int msgId, int arg1, Object obj, int delayMillis) {
		if (handle != null) {
			Message m = new Message();
			m.what = msgId;
			m.arg1 = arg1;
			m.obj = obj;
			handle.sendMessageDelayed(m, delayMillis);
		}
	}

	/**
	 * Returns null when the file cannot be opened. saveStream and closeStream accept null, so a
	 * failed open only loses the collate data.
	 */
	private FileOutputStream openStream(String name) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(name);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
	}

	private void closeStream(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveStream(FileOutputStream fos, byte[] buf, int index, int length) {
		if (fos != null) {
			try {
				fos.write(buf, index, length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// A write error other than FileNotFoundException closes the stream and deletes the
				// collate file in TEMP_DIR.
				closeStream(fos);
				new File(TEMP_DIR + prtContent).delete();
			}
		}
	}

	/**
	 * Reads the whole file into one array sized by its length. Returns null for a null name or a
	 * missing file.
	 */
	public static byte[] getBytesFromFile(String fileName) {
		byte[] bytes = null; //$NON-NLS-1$
		if (fileName != null) {
			try {
				File file = new File(fileName);
				if (file == null || !file.exists()) {
					return bytes;
				}

				InputStream is = new FileInputStream(file);
				long length = file.length();
				bytes = new byte[(int) length];

				int offset = 0;
				int numRead = 0;
				while ((offset < bytes.length) && ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)) {
					offset += numRead;
				}
				if (offset < bytes.length) {
					throw new IOException("Could not completely read file " + file.getName());
				}
				is.close();
			} catch (IOException e) {
			}
		}
		return bytes;
	}

	public static boolean isHeader = false;

	/**
	 * The body is empty, so Assert calls have no run-time effect; only their arguments are
	 * evaluated.
	 */
	private void Assert(boolean b) {
	}

	private void PRT_LOG(String str, String str2) {
		Log.d(str, str2); //$NON-NLS-1$
	}

	public int getCurrentJARVersion() {
		return 20140916;
	}

	/**
	 * delete the stored print data files printFileName-1.prn .. printFileName-fileNumber.prn
	 */
	public void DeletePrintFiles(String printFileName, int fileNumber) {
		Log.d("DeletePrintFiles", "The made print data files will be deleted ..");
		// Names follow printFileName + "-" + n + ".prn". For example, "job" with 2 deletes
		// job-1.prn and job-2.prn, and fileNumber 0 deletes nothing.
		for (int iCount = 1; iCount <= fileNumber; iCount++) {
			try {
				String printDataFileName = printFileName + "-" + iCount + ".prn";
				Log.d("DeletePrintFiles", "Delete the stored PRN file name is [" + printDataFileName + "]");
				if (printDataFileName != null) {
					File file = new File(printDataFileName);
					if (file != null && file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * send the stored print data files to the network printer (printerIP) or to the USB printer (printerIP == null)
	 */
	public void transferPrintDataToTarget(String printFileName, int fileNumber, String printerIP, int ioBufferSize) {
		// Runs entirely on the calling thread. The first pass checks that every file exists and is
		// non-empty and sums their sizes. The second pass sends them to the network printer on
		// port 9100 or, with a null ip, to the USB printer. The stored files are deleted on every
		// exit, including success.
		Log.d("transferPrintDataToTarget", "Start TransferPrintDataToTarget processing...");
		if (printFileName != null && fileNumber >= 1) {
			int totalDataLen = 0;
			int transferedDataLen = 0;

			// check all files and sum up their sizes
			isDestory = false;
			int iCount = 1;
			while (iCount <= fileNumber) {
				if (isDestory) {
					Log.d("transferPrintDataToTarget", "The TransferPrintDataToTarget be cancelled ..");
					DeletePrintFiles(printFileName, fileNumber);
					return;
				}
				try {
					String currentPrintDataFileName = printFileName + "-" + iCount + ".prn";
					Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file name is [" + currentPrintDataFileName + "]");
					if (currentPrintDataFileName != null) {
						File file = new File(currentPrintDataFileName);
						if (file == null || !file.exists()) {
							Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file name is ["
									+ currentPrintDataFileName + "] and doesn't exist !!");
							ToastFunc(PRINTDATA_DOESNOT_EXIST);
							DeletePrintFiles(printFileName, fileNumber);
							return;
						}
						long fileLen = file.length();
						Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file name is ["
								+ currentPrintDataFileName + "] and the size is [" + fileLen + "]");
						if (fileLen <= 0L) {
							Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file name is ["
									+ currentPrintDataFileName + "] and it is empty PRN file !!");
							ToastFunc(PRINTDATA_DOESNOT_EXIST);
							DeletePrintFiles(printFileName, fileNumber);
							return;
						}
						totalDataLen = (int) (totalDataLen + fileLen);
					}
					iCount++;
				} catch (Exception e) {
					Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file accessed error !!");
					e.printStackTrace();
					ToastFunc(PRINTDATA_DOESNOT_EXIST);
					DeletePrintFiles(printFileName, fileNumber);
					return;
				}
			}

			Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN data length is [" + totalDataLen + "]");
			if (totalDataLen <= 0) {
				Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN data lendth is Zero !!");
				ToastFunc(PRINTDATA_DOESNOT_EXIST);
				DeletePrintFiles(printFileName, fileNumber);
				return;
			}

			if (printerIP != null) {
				socket.setport(9100);
				if (socket.Connect(printerIP, 6000) != 0) {
					ToastFunc(ERROR_IP_CONNECT);
					DeletePrintFiles(printFileName, fileNumber);
					return;
				}
			} else {
				setUseUsbPrinter(true);
				if (!openUsbPrinter()) {
					Log.d("transferPrintDataToTarget", "USB printer not ready now and the TransferPrintDataToTarget be cancelled ..");
					ToastFunc(USB_PRINTER_CONN_FAILED);
					DeletePrintFiles(printFileName, fileNumber);
					return;
				}
			}

			PrtJobInfo curJob = new PrtJobInfo();
			if (curJob == null) {
				Log.d("transferPrintDataToTarget", "Can not make transfer Job, the TransferPrintDataToTarget be cancelled ..");
				DeletePrintFiles(printFileName, fileNumber);
				ToastFunc(PRINTDATA_TRANSFERRING_CANCELLED);
				return;
			}
			curJob.printEmulator = 2;
			// Placeholder job with emulator 2, so UpdateLoadingDlgMsg shows progress. Message 12
			// with arg1 0 starts the dialog at sheet 1.
			curPrtJob = curJob;
			lastDisplayPageNum = 1;
			ToastFunc(PRINTDATA_TRANSFERRING_START);
			PostMsg(mainHandler, 12, 0, null, 0);

			if (ioBufferSize <= 0) {
				ioBufferSize = SOCKET_WRITE_BLOCK_SIZE;
			}
			int transferredDataCount = 0;
			SystemClock.sleep(100);

			// send the files
			iCount = 1;
			while (iCount <= fileNumber) {
				if (isDestory) {
					Log.d("transferPrintDataToTarget", "The TransferPrintDataToTarget be cancelled ..");
					DeletePrintFiles(printFileName, fileNumber);
					ToastFunc(PRINTDATA_TRANSFERRING_CANCELLED);
					return;
				}
				try {
					String currentPrintDataFileName = printFileName + "-" + iCount + ".prn";
					if (currentPrintDataFileName != null) {
						File file = new File(currentPrintDataFileName);
						if (file == null || !file.exists()) {
							Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file name is ["
									+ currentPrintDataFileName + "] and doesn't exist -- should not happen, before checked !!");
							if (printerIP != null) {
								socket.Close();
							} else {
								setUseUsbPrinter(false);
							}
							ToastFunc(PRINTDATA_DOESNOT_EXIST);
							DeletePrintFiles(printFileName, fileNumber);
							return;
						}
						if (file.length() == 0L) {
							Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file name is ["
									+ currentPrintDataFileName + "] and it is empty PRN file -- should not happen, before checked !!");
							if (printerIP != null) {
								socket.Close();
							} else {
								setUseUsbPrinter(false);
							}
							DeletePrintFiles(printFileName, fileNumber);
							ToastFunc(PRINTDATA_DOESNOT_EXIST);
							return;
						}

						InputStream printDataStream = new FileInputStream(file);
						byte[] readBuf = new byte[ioBufferSize];
						while (true) {
							int readLen = printDataStream.read(readBuf);
							if (readLen <= 0) {
								printDataStream.close();
								break;
							}
							if (isDestory) {
								Log.d("transferPrintDataToTarget", "The TransferPrintDataToTarget-1 be cancelled ..");
								printDataStream.close();
								if (printerIP != null) {
									socket.Close();
								} else {
									setUseUsbPrinter(false);
								}
								DeletePrintFiles(printFileName, fileNumber);
								ToastFunc(PRINTDATA_TRANSFERRING_CANCELLED);
								return;
							}

							transferedDataLen += readLen;
							int writeResult = 0;
							if (isUseUsbPrinter()) {
								boolean lastDataFlag = false;
								// The cumulative byte count equals the first pass's total only on
								// the final chunk of the final file, which is the only chunk sent
								// to USB as last data.
								if (transferedDataLen == totalDataLen) {
									Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file name is ["
											+ currentPrintDataFileName + "] and it is LAST PRN Data !!");
									lastDataFlag = true;
								}
								if (!mUsbPrinter.writeData(readBuf, readLen, lastDataFlag)) {
									writeResult = 1;
								}
							} else {
								writeResult = socket.WriteData(readBuf, 0, readLen);
							}

							// A write failure while cancelled reports a cancel. Otherwise
							// isDestory and isWriteDataFail are set and ERROR_WRITE_DATA is shown.
							if (writeResult != 0) {
								printDataStream.close();
								if (printerIP != null) {
									socket.Close();
								} else {
									setUseUsbPrinter(false);
								}
								DeletePrintFiles(printFileName, fileNumber);
								if (isDestory) {
									Log.d("transferPrintDataToTarget", "The TransferPrintDataToTarget-2 be cancelled ..");
									ToastFunc(PRINTDATA_TRANSFERRING_CANCELLED);
									return;
								}
								Log.d("transferPrintDataToTarget", "The Data writing error and TransferPrintDataToTarget be cancelled ..");
								isDestory = true;
								isWriteDataFail = true;
								ToastFunc(ERROR_WRITE_DATA);
								return;
							}

							// For example, 30000 of 120000 bytes gives 25. Values below 1 are
							// raised to 1, so the first update never reads 0.
							int percent = (int) ((float) transferedDataLen / totalDataLen * 100.0F);
							if (percent < 1) {
								percent = 1;
							}
							PostMsg(mainHandler, 12, percent, null, 0);

							transferredDataCount += readLen;
							// As in OutputCollatePage, the transfer pauses 200 ms after each 2 MiB
							// sent.
							if (transferredDataCount > 1024 * 1024 * 2) {
								Log.d("transferPrintDataToTarget", "Sleep 200ms ..");
								SystemClock.sleep(200);
								transferredDataCount = 0;
							}
						}
					}
					iCount++;
				} catch (Exception e) {
					Log.d("transferPrintDataToTarget", "TransferPrintDataToTarget and the stored PRN file accessed is error -- should not happen, before checked !!");
					e.printStackTrace();
					if (printerIP != null) {
						socket.Close();
					} else {
						setUseUsbPrinter(false);
					}
					DeletePrintFiles(printFileName, fileNumber);
					ToastFunc(PRINTDATA_DOESNOT_EXIST);
					return;
				}
			}

			DeletePrintFiles(printFileName, fileNumber);
			if (printerIP != null) {
				socket.Close();
			} else {
				setUseUsbPrinter(false);
			}
			ToastFunc(PRINTDATA_TRANSFERRING_COMPLETED);
			return;
		}
		Log.d("transferPrintDataToTarget", "The print file name is NULL or print file number is zero");
		ToastFunc(PRINTDATA_DOESNOT_EXIST);
	}


	/**
	 * Use to notify throwing message
	 */
	public interface prtManageExitCallBack {
		/**
		 * totalPages is the job's sheet count, blank sheets included. The call comes from message
		 * 3, from message 10 without a job, or from ExitPrintJob without a job.
		 */
		void onManageExit(int exitCode, int totalPages);
	}

	public interface prtManageDlgCallBack {
		/**
		 * 
		 * @param statusCode 1. preparing,  2. printing, 3. collating
		 * @param num page number
		 * @param percent progress value between 0 and 100
		 */
		void onLoadingDlgShow(int statusCode, int num, int percent);

		/**
		 * 
		 * @param handle handler used to post messages back
		 * @param isPrintFront different message depend on this param
		 */
		void replacePaperDlgShow(Handler handle, boolean isPrintFront);

		/**
		 * Called when a job ends or is cancelled; ClearLoadingStatus does so only for non-preview
		 * jobs that showed the dialog.
		 */
		void onLoadingDlgDismiss();
	};

	public interface prtManageWarningCallBack {
		/**
		 * 
		 * @param code error or warningcode, PrtMange define
		 */
		void onManageWarning(int code);
	}

	//A node of the render sequence, one per source page
	class PageSequence {
		String filePath; //Page image file storage location
		int pageNum; //Designated source page number
		PageSequence next; //Next node of the sequence
		PageInfo parent; //The output page that contains this page
	}

	//An output page (sheet side) in print or preview mode
	class PageInfo {
		int printPageNum; //Page number (print or preview mode)
		String previewPagePath; //Preview image file of the page (in the Preview mode)
		PageSequence[] array; //Source pages placed on this page
	}

	//Structure info class
	public class PrtJobInfo {
		public int[] pageArray;
		public byte[] documentName;
		public byte[] clientName;
		public byte[] userID;
		public DocRequireInterface mRequireCallback;
		public PrtDocInterface printDoc;

		/**
		 * Current node of the render walk. It points at the page being rendered or output, or at a
		 * -1 / MANUAL_DUPLEX_ID marker while waiting.
		 */
		PrtManage.PageSequence sequence;
		int pageArrayPos;
		int totalPageCount;
		int printPageCount;
		/**
		 * 1-based sheet shown in preview. CheckWaitingPtr and GetPreParsingPageNum both index
		 * previewPageInfo with it.
		 */
		int previewCurrentPage;
		/**
		 * 0 means no sheet is waiting. Any other value makes CheckWaitingPtr switch to the sheet
		 * at previewCurrentPage.
		 */
		int waitingPageNum;
		int collateCount;

		/**
		 * One slot per n-up cell, filled in order by RegistePagePath and emptied by messages 7, 8
		 * and 9.
		 */
		String[] nUpPagePath;
		PageInfo[] previewPageInfo;
		boolean isPrintFirstPage;
		/**
		 * Opened only for emulator 0 with collateCount above 1. When not null, the end of the job
		 * runs OutputCollatePage before DocExit.
		 */
		FileOutputStream pcl3GuiCollateStream;

		/**
		 * Render size in pixels after the quality zoom and n-up scaling in StartPrintJob. It is
		 * passed to the require callback.
		 */
		private int[] pixelWH = new int[2];
		private int[] physicalWH = new int[2];
		/**
		 * Set when no sheet falls in the range, so message 3 skips the finish warning.
		 */
		boolean rangeEror;
		boolean isCancel;
		/**
		 * Preview render in progress. Message 2 clears it before deciding what to do with the
		 * rendered image.
		 */
		boolean isBusy;
		boolean isPreParsing;

		public String ip;

		public byte colorMode = 1; //Color mode 1, 0- monochrome
		public byte printEmulator = 2; //Printer emulator type
		public byte quality = 2; //Print quality options
		public byte pageSize = 0; //Paper size
		public int copy = 1; //Number of copies printed
		public int port = 9100; //Port selection field
		public String makeModel = ""; //Printer drivers model name
		public String watermarkPNGFile; //Watermark PNG file
		public int watermarkFactor = 50;
		public byte mirror = 0;
		public boolean isCollate = false; //Whether to sort
		/**
		 * Overwritten in StartPrintJob from duplexMode and duplexOrder, so a value set by the
		 * caller is ignored.
		 */
		public byte duplex = 2; //Double-sided printing settings
		public boolean isOrder = true; //Positive order (from the front to print) true false order (from the rear to print)
		public byte alignmentMode = 0;
		public byte inputSrcMode = 0;
		public byte nUp = 1; //N Up page setting items
		public byte nup_order = 0;
		public byte nup_border = 0;
		public byte nup_orientation = 0;
		public byte isFitto = 1; //FitTo setup options
		public boolean isFirstPage = false; //First page flag
		public byte duplexMode = 0; //Duplex mode
		public byte duplexOrder = 0; //Duplex order
		public boolean isPrintFront = false;
		public int backGroundAlphaFactor = 50;
		public String backgroundPNGFile;
		public byte picAutoFit = 1;
		public byte tonerSave = 0;
		/**
		 * 1 stores the print data in printDataStoredStream instead of sending it, and
		 * StartPrintJob then skips the network connection.
		 */
		public byte executionMode = 0;
		public String printFileName = null;
		public int parsedPageNum = 1;
		public int currentFileNumber = 0;
		public int currentPrintPageCount = 0;
		public int storedPageNumber = 1;
		
		/**
		 * Written and closed by OutputPrintTail. It must be open by then, or the stored files are
		 * deleted.
		 */
		public FileOutputStream printDataStoredStream = null;
	}
	
}
