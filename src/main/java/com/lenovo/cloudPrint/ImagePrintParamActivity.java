/*
 * Shows a preview of one shared file (image, text, web page or document) and collects copies,
 * orientation, color and scale before printing it. A broadcast receiver and a main-thread Handler
 * turn print outcomes into button, toast and result updates, while image decoding runs on worker
 * threads that post message 1 or 12 back to the Handler to redraw the preview. startprint picks
 * one of three routes from the default device name: a Wi‑Fi direct job through EGDeviceDiscovery,
 * a USB job through PrtManage, or the inherited printFile/printWebPage path. PrtManage is built in
 * onCreate only when the default device name contains the kkb string, and its warning, dialog and
 * exit callbacks carry the USB job from connection to result. Orientation, color and share state
 * pass between these pieces through SharePerUtils preferences rather than fields.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eg.anprint.PrtManage.DocRequireInterface;
import com.eg.anprint.PrtManage.PrtManage;
import com.lenovo.cloudPrint.thumb.DecodeUtils;
import com.lenovo.cloudPrint.util.PrintBean;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.print.PrintLUtils;
import com.torrero.printer.ui.MallHomeActivity;
import com.torrero.printer.ui.ProductListActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImagePrintParamActivity extends LePrintActivity implements
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	
	/**
	 * Divisor that turns the scale percentage into a Matrix scale factor for the preview: at the
	 * default mScale of 100 the bitmap is drawn at 100/60 ≈ 1.67 times its decoded size, and at 60
	 * it is drawn at exactly 1.0.
	 */
	private static final float IMAGE_RATIO = 60;

	private SeekBar mBitmapScaler;
	private TextView mSeekProgress;
	private EditText mCopiesText;
	private Toast mToast;

	private Button mAddBtn;
	private Button mMinBtn;
	private RelativeLayout mConfrim_rl, mChooseFile, mChoosePrint;
	private TextView mConfrim_tv, mShowSelPrinter, mShowSelFile, mPhoto_print;
	// prep表示打印完成百分比
	private int mRotation, prep;
	private LeDevInfo mDevInfo;
	private ImageView mVertical;// 垂直显示布局
	private ImageView mHorizontal;// 水平显示布局
	private ImageView mColorImage;// 彩色打印
	private ImageView mMoonImage;// 黑白打印

	private ImageView mShowImage;
	private TextView mTextShow;
	/**
	 * Static and assigned in onCreate; the preview thread passes it to the static ImageLoader,
	 * which reads display density through it to pick a decode size.
	 */
	private static WindowManager windowManager;
	private static String sdRoot = null;
	/**
	 * Set true by onUpdateChooseItemUI when the selected path exists locally or is a web URL;
	 * startprint's default route combines it with mDevInfo to choose between the "choose file",
	 * "choose printer" and "choose both" toasts.
	 */
	boolean hasFile = false;
	/**
	 * Scale percentage from the seek bar, starting at 100; it drives both the preview Matrix
	 * (mScale / IMAGE_RATIO) and the page size code picked for Wi‑Fi direct and USB jobs.
	 */
	private int mScale;
	/**
	 * Decoded by the worker thread in InitPreviewDetail; every preview redraw starts from it, and
	 * while it is still null rotateBitmap returns null so the preview shows nothing.
	 */
	private Bitmap mOriginalBitmap;

	/**
	 * Monochrome copy of mOriginalBitmap from PrintLUtils.setBitmapColor, made by the moon_radio
	 * worker thread or lazily by handler case 12, and reused for later monochrome redraws at any
	 * scale or angle.
	 */
	private Bitmap bb;

	/**
	 * Last preview drawn by handler case 12 or the color button; recycled in onDestroy together
	 * with the other two bitmaps.
	 */
	private Bitmap bmp;

	private ProgressBar mProgress;
	private TextView mProgressText;
	/**
	 * Created by exitCallback after a USB job ends below 100%; handler case 13 cancels and clears
	 * it once the print button is restored.
	 */
	private Timer timer;
	private LinearLayout mConfrim_ll;
	/**
	 * ARGB text color used for the "choose file" and "choose printer" prompts when nothing is
	 * selected.
	 */
	private int mColor = 0xFFF54A33;
	boolean isStartVersionUpdateFlag = false;

	private EGDeviceDiscovery deviceDiscovery;
	/**
	 * Printer list delivered by the com.wifi.printerlist broadcast; Wi‑Fi direct printing matches
	 * the default device's IP against each entry and shows a search-again toast while it is null.
	 */
	private List<PrintBean> mBeans;

	/**
	 * Starts as getIntent() and is replaced in onNewIntent, so isAction, onKeyDown and the back
	 * button read the newest intent, whereas the receiver and exitCallback call getIntent()
	 * directly.
	 */
	private Intent intent = null;

	/**
	 * Working copy count shared by btn_minus and btn_add; each click refreshes it from the text
	 * box only when the box is not empty.
	 */
	private int i = 1;

	/**
	 * Callback objects handed to PrtManage; they are created in onCreate only in the branch that
	 * builds PrtManage.
	 */
	private requireCallback requireCB;
	private dlgCallback dlgCB;
	private warningCallback warningCB;
	private exitCallback exitCB;

	/**
	 * Created on the first onLoadingDlgShow call and reused for later progress updates; handler
	 * cases 9 and 11, exitCallback, the close button and the back listener dismiss it.
	 */
	private AlertDialog progressDialog;
	/**
	 * Action of the launching intent, captured once in onCreate; onKeyDown and the choose_printer
	 * click navigate by it, and onNewIntent does not update it.
	 */
	String action = null;

	private WifiInfo wifiInfo = null;
	PrtManage prtManage = null;
	private AlertDialog loadingDlg = null;
	/**
	 * copies, isPortrait and pagesize are the job parameters for the Wi‑Fi direct and USB routes;
	 * isPortrait is 1 when the horizontal orientation is saved (getRadio true), and pagesize holds
	 * the printer library's size code.
	 */
	private int copies = 1;
	private byte isPortrait = 0;
	private byte pagesize = 0;
	private String printType = null;
	private String printDocType = null;
	private boolean isFristShare = true;
	/**
	 * Cleared when a non-image local file other than PrintWorks.txt is previewed with details
	 * shown; startprint's default route then shows a file-type toast and returns without printing.
	 */
	private boolean isCorrect = true;
	/**
	 * Path of a non-image item shown as plain text; onResume compares it with one fixed URL string
	 * and, on a match, sends a dedicated broadcast instead of starting a print.
	 */
	private String jdString;

	/**
	 * Maps print-result broadcasts to the UI: both send outcomes re-enable the print button, and
	 * only the success broadcast reads the redpacket flag. For a third-party request it sets the
	 * activity result (1 or -1); for the share_print action it sends a success or failure
	 * broadcast through sendBroad, which also finishes the activity. The only registered action
	 * with no branch, defdev_state_cg, posts message 2, which the handler has no case for.
	 */
	private BroadcastReceiver onDefDevStateListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("lenovo.cloud.wifi.send.broad")) {
                mConfrim_rl.setClickable(true);
                mConfrim_tv.setText(R.string.imm_print);
                mConfrim_rl.setVisibility(View.VISIBLE);
                // The redpacket extra decides the outcome, defaulting to false: true sets result
                // 1, false shows the print_failed toast.
                boolean report = intent.getBooleanExtra("redpacket", false);
                if (report) {
                    Intent sintent = new Intent();
                    sintent.putExtra("printResult", 1);
                    ImagePrintParamActivity.this.setResult(Activity.RESULT_OK, sintent);
                    if (SharePerUtils.getPrintResult(ImagePrintParamActivity.this)) {
                        SharePerUtils.setPrintResult(true, ImagePrintParamActivity.this);
                        Log.i("share", "onBackListener==");

                    }

                } else {
					PrintLUtils.showToast(ImagePrintParamActivity.this, getResources().getString(R.string.print_failed));
                }

                // Runs after the redpacket block, so for a third-party request the result set here
                // (1 or -1 from the same flag) replaces the one set just above.
                if (getIntent() != null && getIntent().getBooleanExtra("FromThreeRequest", false)) {

                    Intent sintent = new Intent();
                    sintent.putExtra("printResult", report ? 1 : -1);
                    ImagePrintParamActivity.this.setResult(Activity.RESULT_OK,sintent);
                    if (SharePerUtils.getPrintResult(ImagePrintParamActivity.this)) {
                        SharePerUtils.setPrintResult(true, ImagePrintParamActivity.this);
                        Log.i("share", "onBackListener==");

                    }

                } else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.lenovo.cloudPrint.share_print")) {
                    // sendBroad finishes this activity after broadcasting, so a share_print caller
                    // gets exactly one outcome broadcast and the screen closes.
                    sendBroad(report ? "com.lenovo.printUtils.success" : "com.lenovo.printUtils.failure");
                }

            } else if (intent.getAction().equals(
                    "lenovo.cloud.wifi.send.broad.failur")) {
                // The failure path reports first, then resets the button and shows the toast; when
                // sendBroad ran, these UI updates land on an activity that is already finishing.
                if (getIntent() != null && getIntent().getBooleanExtra("FromThreeRequest", false)) {

                    Intent sintent = new Intent();
                    sintent.putExtra("printResult", -1);
                    ImagePrintParamActivity.this.setResult(Activity.RESULT_OK, sintent);
                    if (SharePerUtils.getPrintResult(ImagePrintParamActivity.this)) {
                        SharePerUtils.setPrintResult(true, ImagePrintParamActivity.this);
                        Log.i("share", "onBackListener==");

                    }

                } else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.lenovo.cloudPrint.share_print")) {
                    sendBroad("com.lenovo.printUtils.failure");
                }

                mConfrim_rl.setClickable(true);
                mConfrim_tv.setText(R.string.imm_print);
                mConfrim_rl.setVisibility(View.VISIBLE);
				PrintLUtils.showToast(ImagePrintParamActivity.this, getResources().getString(R.string.print_failed));
            } else if (intent.getAction().equals(
					"com.lenovo.cloudPrint.refresh_dev")) {
				// 刷新设备信息的广播不做处理
			} else if (intent.getAction().equals("com.wifi.printerlist")) {
                Log.i("info", "com.wifi.print====4444=");
                // Replaces the stored list with the broadcast's parcelable list; startprint reads
                // it later, and the loop below only logs each entry.
                mBeans = intent
                        .getParcelableArrayListExtra("wifi_printer");
                for (int i = 0; i < mBeans.size(); i++) {
                    Log.i("info", "mab==="
							+ mBeans.get(i).getPrintEmulator() + "m="
							+ mBeans.get(i).getPrintIp());
                }

            } else if (intent.getAction().equals(
                    "lenovo.cloud.wifi.send.broad_stop")) {

                // The stop broadcast only relabels the button; clickability is left as it was.
                mConfrim_tv.setText(R.string.terminated);

            } else if (intent.getAction().equals(
                    "com.lenovo.cloud.pc.3g.print")) {
                // Posts message 14 rather than touching views here; the handler then restores the
                // print button.
                myhandler.sendEmptyMessage(14);
            } else {

                myhandler.sendEmptyMessage(2);

            }
        }
    };

    /**
     * Created with no Looper argument while the activity is constructed, so it runs on the main
     * thread; worker threads, the timer and the PrtManage callbacks post codes here to change
     * views. Codes without a case, such as 2, are ignored.
     */
    private Handler myhandler = new Handler() {

        // 根据message的识别码执行相关操作
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by warningCallback after every warning except 5, 10 and 12: restores the
                // print button, closes the progress dialog and ends the PrtManage job.
                case 9:
                    mConfrim_rl.setClickable(true);
                    mConfrim_tv.setText(R.string.imm_print);
                    mConfrim_rl.setVisibility(View.VISIBLE);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (prtManage != null)
                        prtManage.ExitPrintJob();
                    break;
                // Sent for warning 10 only; restores the button and asks the user to check the USB
                // connection, but leaves the job and dialog alone.
                case 10:
                    mConfrim_rl.setClickable(true);
                    mConfrim_tv.setText(R.string.imm_print);
                    mConfrim_rl.setVisibility(View.VISIBLE);
                    Toast.makeText(ImagePrintParamActivity.this, getResources().getString(R.string.please_check_usb), Toast.LENGTH_SHORT).show();
                    break;

                // Sent when warning 12 reports a negative emulator, i.e. the connected USB printer
                // cannot be driven; ends the job like case 9 after the toast.
                case 11:
					PrintLUtils.showToast(ImagePrintParamActivity.this, getResources().getString(R.string.nonsupport_printer));
                    mConfrim_rl.setClickable(true);
                    mConfrim_tv.setText(R.string.imm_print);
                    mConfrim_rl.setVisibility(View.VISIBLE);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (prtManage != null)
                        prtManage.ExitPrintJob();
                    break;

                // Posted by the 2.5 s timer after a cancelled USB job, or directly after a
                // finished share print with a red packet; clearing timer lets the next cancelled
                // job create a fresh one.
                case 13:
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    mConfrim_rl.setClickable(true);
                    mConfrim_tv.setText(R.string.imm_print);
                    mConfrim_rl.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    Log.e("info", "mhandler===14");
                    mConfrim_rl.setClickable(true);
                    mConfrim_tv.setText(R.string.imm_print);
                    mConfrim_rl.setVisibility(View.VISIBLE);
                    break;

                // Posted by the preview thread once decoding ends. The color preference picks the
                // original bitmap, rotated 90° when horizontal is saved or 0° otherwise;
                // monochrome defers to case 12 so the grey copy is used. Example: mScale 100 draws
                // at 100/60 ≈ 1.67 times the decoded size.
                case 1:
                    Log.i("info", "msg.what=====1");
                    Bitmap bm;
                    if (SharePerUtils.getRadio(ImagePrintParamActivity.this)) {
                        Log.i("info", "getRadio==true");
                        if (SharePerUtils.getColor(ImagePrintParamActivity.this)) {
                            bm = rotateBitmap(mOriginalBitmap, 90f, mScale
                                    / IMAGE_RATIO);
                            // 0 is View.VISIBLE; the preview is shown only once a bitmap exists.
                            mShowImage.setVisibility(0);
                            mShowImage.setImageBitmap(bm);
                        } else {
                            myhandler.sendEmptyMessage(12);
                        }

                    } else {

                        if (SharePerUtils.getColor(ImagePrintParamActivity.this)) {
                            bm = rotateBitmap(mOriginalBitmap, 0f, mScale
                                    / IMAGE_RATIO);
                            mShowImage.setVisibility(0);
                            mShowImage.setImageBitmap(bm);
                        } else {
                            myhandler.sendEmptyMessage(12);
                        }

                        Log.i("info", "getRadio==false");
                    }
                    Log.i("info", "showimage======");
                    break;
                // Builds the monochrome copy on first use, then rotates it by the saved
                // orientation; when mOriginalBitmap is still null, bb stays null, rotateBitmap
                // returns null and the preview is cleared.
                case 12:
                    if (bb == null && mOriginalBitmap != null) {
                        bb = PrintLUtils.setBitmapColor(mOriginalBitmap, ImagePrintParamActivity.this);
                    }
                    if (SharePerUtils.getRadio(ImagePrintParamActivity.this)) {
                        bmp = rotateBitmap(bb, 90f, mScale / IMAGE_RATIO);
                    } else {
                        bmp = rotateBitmap(bb, 0f, mScale / IMAGE_RATIO);
                    }

                    mShowImage.setImageBitmap(bmp);
                    break;
            }
        }
    };

    /**
     * Posted 500 ms after onResume for the Wi‑Fi direct route; prints only when the share-start
     * flag is still set, then clears that flag so a later resume does not print again.
     */
    Runnable r = new Runnable() {

        @Override
        public void run() {
            if (SharePerUtils.getShareStart(ImagePrintParamActivity.this)) {
                startprint(true);
                SharePerUtils.setShareStart(false, ImagePrintParamActivity.this);
                Log.i("test", "wifionresum===1111===");
            }
        }
    };

    /**
     * Registers the result receiver, binds views, picks the default color from the shared file's
     * type and hides orientation and color controls for 4x6 and ID photos. The USB printing
     * objects are built only when the default device name contains the kkb string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_print_param_layout);

        // Registered before any print can start so results sent while this screen is open reach
        // the receiver; onDestroy unregisters it.
        IntentFilter defDevFilter = new IntentFilter();
        defDevFilter.addAction("lenovo.printworks.defdev_state_cg");
        defDevFilter.addAction("lenovo.cloud.wifi.send.broad");
        defDevFilter.addAction("com.lenovo.cloudPrint.refresh_dev");
        defDevFilter
                .addAction("lenovo.cloud.wifi.send.broad.failur");
        defDevFilter.addAction("com.wifi.printerlist");
        defDevFilter
                .addAction("lenovo.cloud.wifi.send.broad_stop");
        defDevFilter.addAction("com.lenovo.cloud.pc.3g.print");
        registerReceiver(onDefDevStateListener, defDevFilter);

        mShowImage = (ImageView) findViewById(R.id.image_show);
        mTextShow = (TextView) findViewById(R.id.text_show);
        mHorizontal = (ImageView) findViewById(R.id.horizontal_radio);
        mHorizontal.setOnClickListener(this);
        mVertical = (ImageView) findViewById(R.id.vertical_radio);
        mVertical.setOnClickListener(this);
        mVertical.setSelected(true);
        mColorImage = (ImageView) findViewById(R.id.color_radio);
        mColorImage.setOnClickListener(this);
        mMoonImage = (ImageView) findViewById(R.id.moon_radio);
        mMoonImage.setOnClickListener(this);
        // A shared file whose type Utils.getFileType rejects starts in monochrome, any other path
        // or an empty path starts in color; the choice is saved to SharePerUtils because the
        // handler, the color buttons and startUsbPrint all read it from there.
        if (!TextUtils.isEmpty(PrintConfigUtils.getPrintSharePath(this))) {
            if (!Utils.getFileType(Utils.getImagaePath(PrintConfigUtils
                    .getPrintSharePath(this)))) {
                mMoonImage.setSelected(true);
                mColorImage.setSelected(false);
                SharePerUtils.setColor(false, this);
            } else {
                mColorImage.setSelected(true);
                mMoonImage.setSelected(false);
                SharePerUtils.setColor(true, this);
            }
        } else {
            mColorImage.setSelected(true);
            mMoonImage.setSelected(false);
            SharePerUtils.setColor(true, this);
        }

        mBitmapScaler = (SeekBar) findViewById(R.id.scale_bitmap);
        mSeekProgress = (TextView) findViewById(R.id.seek_progress);
        mSeekProgress.setText("100%");
        mCopiesText = (EditText) findViewById(R.id.copies_input);
        // Typing "0" is rewritten to "1", so copies never drop to zero through the keyboard; an
        // empty box is left alone and caught later by the copies_null toast.
        mCopiesText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(mCopiesText.getText().toString())) {
                    if (Integer.parseInt(mCopiesText.getText().toString()) == 0) {
                        mCopiesText.setText("1");
                    }
                }
            }
        });
        mBitmapScaler.setOnSeekBarChangeListener(this);
        mShowSelPrinter = (TextView) findViewById(R.id.show_sel_printer);
        mShowSelFile = (TextView) findViewById(R.id.show_sel_file);
        mChooseFile = (RelativeLayout) findViewById(R.id.choose_print_file);
        mChooseFile.setOnClickListener(this);
        mChoosePrint = (RelativeLayout) findViewById(R.id.choose_printer);
        mChoosePrint.setOnClickListener(this);
        mAddBtn = (Button) findViewById(R.id.btn_add);
        mAddBtn.setOnClickListener(this);
        mMinBtn = (Button) findViewById(R.id.btn_minus);
        mMinBtn.setOnClickListener(this);
        mConfrim_rl = (RelativeLayout) findViewById(R.id.file_confirm_rl);
        mConfrim_rl.setOnClickListener(this);
        mConfrim_tv = (TextView) findViewById(R.id.file_confirm_tv);
        mPhoto_print = (TextView) findViewById(R.id.photo_print);
        mConfrim_ll = (LinearLayout) findViewById(R.id.file_confirm_ll);

        // Matches the "100%" label; until the seek bar moves, the page size chosen for Wi‑Fi
        // direct and USB jobs is code 0.
        mScale = 100;

        intent = getIntent();

        // The launching intent's file path is handled here once; onNewIntent only swaps the intent
        // field and does not repeat this.
        ParseShareIntent psi = new ParseShareIntent(this);
        psi.parseFilePath(intent);

        if (intent != null) {
            action = intent.getAction();
        }

        windowManager = getWindowManager();

        Log.i("DU", " === on back=== " + SharePerUtils.getPrintResult(this));

        Log.i("sz", "---FromThreeRequest---"
                + intent.getBooleanExtra("FromThreeRequest", false));

        mCopiesText.setText("1");

        // Mirrors the back-key branch of onKeyDown without the action checks: third-party requests
        // or a pending print result broadcast the dialog-close action, clear the print-result flag
        // and finish; otherwise it navigates by the saved left-click value, falling back to
        // ChooseModeActivity.
        RelativeLayout printerBack = (RelativeLayout) findViewById(R.id.image_printer_iv);
		printerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("share",
						" === on back=== "
								+ SharePerUtils
										.getPrintResult(ImagePrintParamActivity.this));
				Log.i("DU", " .... on back ... ");
				Log.i("share",
						"---FromThreeRequest---"
								+ intent.getBooleanExtra("FromThreeRequest",
										false));

				// Only launches that are neither third-party nor awaiting a print result navigate
				// to another screen; the else branch simply closes this one.
				if (!intent.getBooleanExtra("FromThreeRequest", false)
						&& SharePerUtils.getPrintResult(ImagePrintParamActivity.this) == false) {

                    if (!TextUtils.isEmpty(SharePerUtils
                            .getLeftClick(ImagePrintParamActivity.this))
                            && SharePerUtils.getLeftClick(ImagePrintParamActivity.this)
                            .equals("appli")) {
                        Intent intent = new Intent(
                                ImagePrintParamActivity.this,
                                ApplicationActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (!TextUtils.isEmpty(SharePerUtils
                            .getLeftClick(ImagePrintParamActivity.this))
                            && SharePerUtils.getLeftClick(ImagePrintParamActivity.this)
                            .equals("mode")) {
                        Intent intent = new Intent(
                                ImagePrintParamActivity.this,
                                ChooseModeActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (!TextUtils.isEmpty(SharePerUtils
                            .getLeftClick(ImagePrintParamActivity.this))
                            && SharePerUtils.getLeftClick(ImagePrintParamActivity.this)
                            .equals("ProductListActivity")) {
                        Intent intent = new Intent(
								ImagePrintParamActivity.this,
								ProductListActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (!TextUtils.isEmpty(SharePerUtils
                            .getLeftClick(ImagePrintParamActivity.this))
                            && SharePerUtils.getLeftClick(ImagePrintParamActivity.this)
                            .equals("MallHomeActivity")) {
                        Intent intent = new Intent(
								ImagePrintParamActivity.this,
								MallHomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (!TextUtils.isEmpty(SharePerUtils
                            .getLeftClick(ImagePrintParamActivity.this))
                            && SharePerUtils.getLeftClick(ImagePrintParamActivity.this)
                            .equals("UserShakeActivity")) {
                        Intent intent = new Intent(
								ImagePrintParamActivity.this,
								UserShakeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {

                        Intent intent = new Intent(
								ImagePrintParamActivity.this,
								ChooseModeActivity.class);
                        startActivity(intent);
                        finish();

                    }


                } else {
                    // Tells any receiver of cloudPrint.close.dailog to close its dialog; the
                    // print-result flag is cleared before finish so the next launch does not treat
                    // itself as returning from a print.
                    Intent infor = new Intent();
                    infor.setAction("cloudPrint.close.dailog");
                    sendBroadcast(infor);
					SharePerUtils.setPrintResult(false, ImagePrintParamActivity.this);
                    finish();

					Log.i("sz", "=========FromThreeRequest=222===");
                }

            }

        });

        // Photo layouts: a path ending in .jpg4x6 or containing _ID.jpg hides orientation and
        // color controls and shows a paper hint; for 4x6 the hint text depends on getegPrint, for
        // ID photos it is always the A4 hint.
        if (PrintConfigUtils.getPrintSharePath(this) != null
                && PrintConfigUtils.getPrintSharePath(this).endsWith(".jpg4x6")) {
            mPhoto_print.setVisibility(View.VISIBLE);
				if(SharePerUtils.getegPrint(this)){
					mPhoto_print.setText(R.string.imageprint_choose_a4);
                } else {
                    mPhoto_print.setText(R.string.imageprint_choose_4x6);
				}
            mHorizontal.setVisibility(View.GONE);
            mVertical.setVisibility(View.GONE);
            mColorImage.setVisibility(View.GONE);
            mMoonImage.setVisibility(View.GONE);

        } else if (PrintConfigUtils.getPrintSharePath(this) != null
                && PrintConfigUtils.getPrintSharePath(this).contains("_ID.jpg")) {
            mPhoto_print.setVisibility(View.VISIBLE);
            mPhoto_print.setText(R.string.imageprint_choose_a4);
            mHorizontal.setVisibility(View.GONE);
            mVertical.setVisibility(View.GONE);
            mColorImage.setVisibility(View.GONE);
            mMoonImage.setVisibility(View.GONE);
        } else {
            mPhoto_print.setVisibility(View.GONE);
            mHorizontal.setVisibility(View.VISIBLE);
            mVertical.setVisibility(View.VISIBLE);
            mColorImage.setVisibility(View.VISIBLE);
            mMoonImage.setVisibility(View.VISIBLE);
        }

        // wifiManager is a field of LePrintActivity.
        wifiManager = WifiAp.getInstance(this);

		// USB route setup, done only when the default device name contains the kkb string;
		// startprint's USB branch calls prtManage and so depends on this having run.
		if (PrintConfigUtils.getDefaultDevice(this) != null
				&& !TextUtils.isEmpty(PrintConfigUtils.getDefaultDevice(this)
						.getDeviceName())
				&& PrintConfigUtils
						.getDefaultDevice(this)
						.getDeviceName()
						.contains(
								getResources().getString(
										R.string.kkb))) {

            // permitAll stops StrictMode from penalising disk or network work on the main thread,
            // where the PrtManage calls in startprint and startUsbPrint run.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            exitCB = new exitCallback();
            requireCB = new requireCallback();
            dlgCB = new dlgCallback();
            warningCB = new warningCallback();

            // sdRoot gets a trailing slash; PrtManage receives the external cache directory plus
            // "/photo" together with the exit, dialog and warning callbacks.
            File sdcardDir = Environment.getExternalStorageDirectory();
            sdRoot = sdcardDir.getPath();
            sdRoot = sdRoot + "/";

            prtManage = new PrtManage(ImagePrintParamActivity.this,
                    this.getExternalCacheDir() + "/photo", exitCB, dlgCB,
                    warningCB);

        }

        // onResume's non-Wi‑Fi-direct share branch requires this flag before it starts a print
        // automatically.
        isActiveAppShare = true;
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

	/**
	 * Each call broadcasts the bare action and then finishes, so every outcome sent through it
	 * also closes this screen.
	 */
	private void sendBroad(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Requests a fresh Wi‑Fi printer list, recomputes the file and printer labels and preview,
     * then disables controls by file suffix. For share launches (isAction true) it either
     * broadcasts, prints after 500 ms, prints at once, or, when no default printer name is saved,
     * opens ChoosePrinterActivity and finishes.
     */
    @Override
    protected void onResume() {
		
		
        super.onResume();
        // Sent on every resume so a later com.wifi.printerlist broadcast can refresh mBeans before
        // the user prints.
        Intent intentScan = new Intent("com.wifi.print.list");
        sendBroadcast(intentScan);

        Log.i("info", "onresum=====");

        // For share launches the saved editor name is removed before onUpdateChooseItemUI
        // recomputes the labels.
        if (isAction() || SharePerUtils.getPrintResult(this)) {
            Utils.removeEditorName(this);
        }
        onUpdateChooseItemUI();

		// Keeps the orientation fixed for non-image paths and for files whose names end in these
		// suffixes.
		if (!Utils.checkImageFile(Utils.getImagaePath(PrintConfigUtils
                .getPrintSharePath(this)))
					|| Utils.getImagaePath(PrintConfigUtils.getPrintSharePath(this))
							.endsWith("_cale_ndar_p.jpg")
                    || Utils.getImagaePath(PrintConfigUtils.getPrintSharePath(this)).endsWith("_fo_ur_p.jpg")
                    || Utils.getImagaePath(PrintConfigUtils.getPrintSharePath(this)).endsWith("_ni_ne_p.jpg")
					|| Utils.getImagaePath(PrintConfigUtils
							.getPrintSharePath(this)).endsWith("ic.jpg")) {
            mHorizontal.setEnabled(false);
        }

        // Disables the scale bar for these suffixes, so such files keep mScale at its current
        // value, 100 unless the bar was moved earlier.
        if (!TextUtils.isEmpty(PrintConfigUtils.getPrintSharePath(this))) {
            if (Utils.getImagaePath(
							PrintConfigUtils.getPrintSharePath(this)).endsWith(
                    "_ID.jpg")
					|| Utils.getImagaePath(
									PrintConfigUtils.getPrintSharePath(this))
                            .endsWith("_one_.jpg")
					|| Utils.getImagaePath(
									PrintConfigUtils.getPrintSharePath(this))
                            .endsWith("_chm.jpg")
					|| Utils.getImagaePath(
									PrintConfigUtils.getPrintSharePath(this))
                            .endsWith("_usa_.jpg")
					|| Utils.getImagaePath(
									PrintConfigUtils.getPrintSharePath(this))
                            .endsWith("ic.jpg")
					|| Utils.getImagaePath(
									PrintConfigUtils.getPrintSharePath(this))
                            .endsWith("_fo_ur_p.jpg")
                    || Utils.getImagaePath(PrintConfigUtils.getPrintSharePath(this))
                            .endsWith("_ni_ne_p.jpg")) {
                mBitmapScaler.setEnabled(false);
            }
        }

        // Color and monochrome are deselected and made unclickable for ic.jpg files, or when the
        // default printer has a name containing neither the kkb nor the Wi‑Fi direct string.
        if ((!TextUtils.isEmpty(PrintConfigUtils.getPrintSharePath(this)) && Utils
								.getImagaePath(
										PrintConfigUtils
												.getPrintSharePath(this))
								.endsWith("ic.jpg"))

				|| (PrintConfigUtils.getDefaultDevice(this) != null
								&& !TextUtils.isEmpty(PrintConfigUtils
										.getDefaultDevice(this).getDeviceName())
								&& !PrintConfigUtils
										.getDefaultDevice(this)
										.getDeviceName()
										.contains(
												getResources().getString(
														R.string.kkb)) && !PrintConfigUtils
								.getDefaultDevice(this)
								.getDeviceName()
								.contains(
										getResources().getString(
												R.string.wifi_drict_print)))) {
            mMoonImage.setSelected(false);
            mMoonImage.setClickable(false);
            mColorImage.setSelected(false);
            mColorImage.setClickable(false);
        }
        // With no shared path at all there is nothing to convert, so the monochrome button is
        // disabled.
        if (TextUtils.isEmpty(PrintConfigUtils.getPrintSharePath(this))) {
            mMoonImage.setEnabled(false);
        }

        // Third-party requests and pending print results keep the caller's file by disabling the
        // file chooser.
        if (intent.getBooleanExtra("FromThreeRequest", false)
				|| SharePerUtils.getPrintResult(this)) {

            mChooseFile.setEnabled(false);

        }

        Log.i("info", "action---" + intent.getAction());

        // A launch from this app's own screens clears the share flag; anything else is treated as
        // a share and may print right away.
        if (!isAction()
				&& SharePerUtils.getPrintResult(this) == false) {
			SharePerUtils.saveShare(false, this);
            

        } else {

            Log.i("sz", "action==" + intent.getAction());
            Log.i("sz",
                    "defaultDevice=="
							+ Utils.getDefaultPrint(this, "NAME_PRINT"));


            // A saved default printer name lets the shared file go straight to printing; otherwise
            // the share flag is saved and the printer chooser opens, marking a print result as
            // owed for third-party requests.
            if (!TextUtils.isEmpty(Utils.getDefaultPrint(this, "NAME_PRINT"))) {
                
                // Setting this before the check below makes the (getShareStart || isAppShare) test
                // always true, so the immediate start depends only on isActiveAppShare.
                isAppShare = true;
                // One fixed URL string gets a dedicated broadcast instead of a print.
                if (!TextUtils.isEmpty(jdString) && jdString.equals("http://item.jd.com/1173859.html")) {
                    Intent intent = new Intent();
                    intent.setAction("jd.share.print");
                    sendBroadcast(intent);
				} else if (PrintConfigUtils.getDefaultDevice(this) != null
						&&
						!TextUtils
								.isEmpty(PrintConfigUtils.getDefaultDevice(
										this).getDeviceName())
						&& PrintConfigUtils
								.getDefaultDevice(this)
								.getDeviceName()
								.contains(
										getResources().getString(
												R.string.wifi_drict_print))) {

                    Log.i("info", "===wifi_print===");
                    // The Wi‑Fi direct route prints through r after 500 ms, and only if the
                    // share-start flag is still set then.
                    myhandler.postDelayed(r, 500);
				} else {

                    Log.i("test", "wifionresum======");

                    if (isActiveAppShare && (SharePerUtils.getShareStart(this) || isAppShare)) {
                        startprint(true);
                        SharePerUtils.setShareStart(false, this);

                        Log.i("test", "wifionresum===1111===");
                    }

                }


            } else {
                SharePerUtils
                        .saveShare(true, this);
                Intent deviceIntent = new Intent(this,
                        ChoosePrinterActivity.class);
                Log.i("du", "action---" + intent.getBooleanExtra("FromThreeRequest", false));

				// A third-party request marks a print result as owed before leaving, so later
				// screens read getPrintResult as true.
				if (intent.getBooleanExtra("FromThreeRequest", false)) {
					SharePerUtils.setPrintResult(true,
                            this);
                }
                startActivity(deviceIntent);

                finish();
            }
        }

		AnalyticsTracker.getInstance().trackResume(this);

    }

    /**
     * Only swaps the intent field; the shared path and the action field keep the values from
     * onCreate, while the onResume that follows reads the new intent through isAction.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("info", "onNewIntent=====" + intent.getAction());
        this.intent = intent;

    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;

		AnalyticsTracker.getInstance().trackPause(this);

    }

    /**
     * Back key: third-party requests or a pending print result broadcast the dialog-close action,
     * clear the flag and finish; otherwise the screen navigates first by the saved action, then by
     * the saved left-click value, defaulting to ChooseModeActivity. isAppShare is cleared on
     * either path, and super.onKeyDown still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

			
			Log.i("share",
					"=========FromThreeRequest=1111==="
							+ SharePerUtils.getPrintResult(this));
			Log.i("DU",
					"---FromThreeRequest---"
							+ intent.getBooleanExtra("FromThreeRequest", false));

			if (intent.getBooleanExtra("FromThreeRequest", false)
					|| SharePerUtils.getPrintResult(this)) {

                Intent infor = new Intent();
                infor.setAction("cloudPrint.close.dailog");
                sendBroadcast(infor);
				SharePerUtils.setPrintResult(false, this);
                finish();

				Log.i("sz", "=========FromThreeRequest====");

			} else {

                if (action != null && action.equals("choosemode")) {
                    Intent intent = new Intent(this, ChooseModeActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if (action != null && action.equals("chooseprinter")) {
                    Intent intent2 = new Intent(this, ChoosePrinterActivity.class);
                    startActivity(intent2);
                    finish();
                }
                else if (action != null && action.equals("back_modeprint")) {
					Intent intent = new Intent(this, ChooseModeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (!TextUtils.isEmpty(SharePerUtils
						.getLeftClick(this))
						&& SharePerUtils.getLeftClick(this).equals("appli")) {
                    Intent intent = new Intent(this, ApplicationActivity.class);
                    startActivity(intent);
                    finish();
                } else if (!TextUtils.isEmpty(SharePerUtils.getLeftClick(this))
						&& SharePerUtils.getLeftClick(this).equals("mode")) {
                    Intent intent = new Intent(this, ChooseModeActivity.class);
                    startActivity(intent);
                    finish();
				} else if (!TextUtils.isEmpty(SharePerUtils.getLeftClick(this))
						&& SharePerUtils.getLeftClick(this).equals("ProductListActivity")) {
                    Intent intent = new Intent(this, ProductListActivity.class);
                    startActivity(intent);
                    finish();
				} else if (!TextUtils.isEmpty(SharePerUtils.getLeftClick(this))
						&& SharePerUtils.getLeftClick(this).equals("MallHomeActivity")) {
                    Intent intent = new Intent(this, MallHomeActivity.class);
                    startActivity(intent);
                    finish();
				} else if (!TextUtils.isEmpty(SharePerUtils.getLeftClick(this))
						&& SharePerUtils.getLeftClick(this).equals("UserShakeActivity")) {
                    Intent intent = new Intent(this, UserShakeActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    Intent intent = new Intent(this, ChooseModeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
			isAppShare = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Labels the selected file and starts its preview: PrintWorks.txt shows an edit, web or share
     * label by the saved editor name, PrintWorks_print.txt an edit label, any other file its bare
     * name. A path missing locally but flagged as a web URL still previews and shows the web
     * label; otherwise the prompt is shown and the preview hidden. It then refreshes the printer
     * label through onUpdateDefaultDevice in every case.
     */
    private void onUpdateChooseItemUI() {
        String selFile = Utils.getImagaePath(PrintConfigUtils
                .getPrintSharePath(this));
        Log.i("info", "selFile=11==" + selFile);
        if (selFile != null) {
            File file = new File(selFile);
            if (file.exists()) {
                // With no '/' pos is -1 and substring(0) yields the whole path; "/sdcard/a.jpg"
                // yields "a.jpg".
                int pos = selFile.lastIndexOf('/');

                if (selFile.substring(pos + 1).equals(
                        "PrintWorks.txt")) {

                    if (Utils.getEditorName(this).equals("true")) {
                        mShowSelFile.setText(R.string.text_eidt);
                    } else if (Utils.getEditorName(this).equals("false")) {
                        mShowSelFile.setText(R.string.web_page);
                    } else {
						mShowSelFile.setText(getResources().getString(R.string.share_file_print));
						mShowSelFile.setTextColor(0xFF838383);
                    }

					// Only share launches store the text-file and share-mode labels here.
					if (isAction() || SharePerUtils.getPrintResult(this)) {
						Utils.savePrintMode(
								getResources().getString(R.string.txt_file),
								this);
						Utils.saveModePrint(
								getResources()
										.getString(R.string.share_file_print),
								this);
                    }
                } else if (selFile.substring(pos + 1).equals(
						"PrintWorks_print.txt")) {

                    mShowSelFile.setText(R.string.text_eidt);
                } else {
                    mShowSelFile.setTextColor(0xFF838383);
                    mShowSelFile.setText(selFile.substring(pos + 1));

                }
                // hasFile is set only after InitPreviewDetail has started the preview, and only on
                // the two branches that found a file or web URL.
                InitPreviewDetail(selFile);
                Log.i("info", "selFile=22==" + selFile);
                hasFile = true;

                Log.i("info", "sel=="
						+ selFile.substring(pos + 1));
			} else if (PrintConfigUtils.getPathIsWebUrl(this)) {
                InitPreviewDetail(selFile);
                hasFile = true;

                mShowSelFile.setText(R.string.web_page);
				if (isAction() || SharePerUtils.getPrintResult(this)) {
					Utils.savePrintMode(
							getResources().getString(R.string.choosemode_web),
							this);
					Utils.saveModePrint(
							getResources()
									.getString(R.string.share_file_print),
							this);
                }
            } else {

				mShowSelFile.setText(R.string.choice_file);

				mShowSelFile.setTextColor(mColor);

				mShowImage.setVisibility(View.INVISIBLE);

				mTextShow.setVisibility(View.INVISIBLE);
            }
        } else {

			mShowSelFile.setText(R.string.choice_file);
            mShowSelFile.setTextColor(mColor);
            mShowImage.setVisibility(View.INVISIBLE);
            mTextShow.setVisibility(View.INVISIBLE);
        }
        onUpdateDefaultDevice();
    }

    /**
     * Unregisters the receiver registered in onCreate, resets the saved orientation to vertical to
     * match the vertical default chosen in onCreate, and recycles all three preview bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onDefDevStateListener);
        SharePerUtils.saveRadio(false, this);

        recycleOriginalbitmap();

    }

    // 更新UI处理
    private void onUpdateDefaultDevice() {

        // With a found default device the label is "nick-printer@device" when a nickname exists
        // and the printer list is not empty, otherwise "printer@device", with Utils.getPrintStr
        // applied to the first printer entry; the label and device name are saved. Without one, a
        // saved label is reused and mDevInfo is left unchanged; with neither, the prompt is shown
        // and mDevInfo cleared.
        Log.i("sz", "===onupdate==="
				+ PrintConfigUtils.getFoundDefaultDevice(this));
        if (PrintConfigUtils.getFoundDefaultDevice(this)) {
            LeDevInfo devInfo = PrintConfigUtils
                    .getDefaultDevice(this);
            if (!TextUtils.isEmpty(SharePerUtils.getNickName(this)) && devInfo.getPrinterList().size() != 0) {
                String de_pc = SharePerUtils.getNickName(this) + "-" + Utils.getPrintStr((String) devInfo.getPrinterList().get(0)) + "@" + devInfo.getDeviceName();
                Log.i("sz", "de_pc=" + de_pc);
                mShowSelPrinter.setText(de_pc);
                mDevInfo = devInfo;
                SharePerUtils.savePrint_Pc(de_pc, this);
                SharePerUtils.save_device(SharePerUtils.getNickName(this) + "-" + Utils.getPrintStr((String) devInfo.getPrinterList().get(0)), this);
            } else if (devInfo.isDeviceValid()) {
                Log.i("sz", "===111=");
                String de_pc = Utils.getPrintStr((String) devInfo.getPrinterList().get(0))
                        + "@" + devInfo.getDeviceName();
                Log.i("sz", "de_pc=" + de_pc);
                mShowSelPrinter.setText(de_pc);
                mDevInfo = devInfo;
                SharePerUtils.savePrint_Pc(de_pc, this);
                SharePerUtils.save_device(Utils.getPrintStr((String) devInfo.getPrinterList().get(0)), this);
            } else if (devInfo != null && devInfo.getPrinterList().size() != 0 && devInfo.getPrinterList().get(0) != null) {
                String de_pc = Utils.getPrintStr((String) devInfo.getPrinterList().get(0))
                        + "@" + devInfo.getDeviceName();
                Log.i("sz", "de_pc=" + de_pc);
                mShowSelPrinter.setText(de_pc);
                mDevInfo = devInfo;
                SharePerUtils.savePrint_Pc(de_pc, this);
                SharePerUtils.save_device(Utils.getPrintStr((String) devInfo.getPrinterList().get(0)), this);
            } else {
                Log.i("sz", "===onupdate===1111");
                mShowSelPrinter.setText(R.string.choice_print_list);
                mShowSelPrinter.setTextColor(mColor);
                mDevInfo = null;
            }
        } else {
            Log.i("sz", "===onupdate===2222");
			if (!TextUtils.isEmpty(SharePerUtils.getPrint_Pc(this))) {
				mShowSelPrinter.setText(SharePerUtils.getPrint_Pc(this));
				Log.i("sz", "===onupdate===3333");
            } else {
                Log.i("sz", "===onupdate===4444");
                mShowSelPrinter.setText(R.string.choice_print_list);
                mShowSelPrinter.setTextColor(mColor);
                mDevInfo = null;
            }
        }

    }

    /**
     * Three cases: a path that passes checkImageFile and starts with "http" is shown as text; any
     * other path that passes checkImageFile is decoded on a worker thread for the preview;
     * everything else is shown as text, or as the content of PrintWorks.txt. A saved printer label
     * containing the wwg string disables scaling first.
     */
    private void InitPreviewDetail(String Path) {
		if (!TextUtils.isEmpty(SharePerUtils.getPrint_Pc(this))
				&& SharePerUtils.getPrint_Pc(this).contains(
						getResources().getString(R.string.wwg))) {
            mBitmapScaler.setEnabled(false);
        }
        // For these paths the file content is read only when the path is not flagged as a web URL
        // and file details are enabled; otherwise the path itself is shown.
        if (Utils.checkImageFile(Path) && Path.startsWith("http")) {
            mBitmapScaler.setEnabled(false);
            mShowImage.setVisibility(View.INVISIBLE);
            mTextShow.setVisibility(View.VISIBLE);
			if (PrintConfigUtils.getPathIsWebUrl(this) == false && PrintConfigUtils.isShowFileDetail(this)) {
                String content = getString(Path);
                mTextShow.setText(content);
            } else {
                mTextShow.setText(Path);
            }

        } else if (Utils.checkImageFile(Path)) {
            // mFilePath is a LePrintActivity field; it holds the image path here until startprint
            // or the USB code reassigns it.
            mFilePath = Path;


			mTextShow.setVisibility(View.INVISIBLE);
            if (mFilePath != null) {
                Log.i("info", "mFilePath=" + mFilePath);


                // Decoding runs off the main thread; the thread writes mOriginalBitmap and then
                // posts message 1, so the handler only reads the bitmap after it is set.
                Thread thread = new Thread() {

                    public void run() {
                        mOriginalBitmap = ImageLoader(mFilePath, windowManager,
                                false);
                        myhandler.sendEmptyMessage(1);

                    }

                };
                thread.start();

            }
			if (isAction() || SharePerUtils.getPrintResult(this)) {
				Utils.savePrintMode(getResources().getString(R.string.image_file),
						this);
				Utils.saveModePrint(
						getResources().getString(R.string.share_file_print),
						this);
            }


        } else {
            mBitmapScaler.setEnabled(false);
            mShowImage.setVisibility(View.INVISIBLE);

            mTextShow.setVisibility(View.VISIBLE);

			// With details shown, PrintWorks.txt is read into Utils.content, which startUsbPrint
			// and exitCallback later use to build the record path; any other non-image local file
			// is marked incorrect and blocks the default print route.
			if (PrintConfigUtils.getPathIsWebUrl(this) == false && PrintConfigUtils.isShowFileDetail(this)) {
				if (Path.endsWith("PrintWorks.txt")) {
                    Utils.content = getString(Path);
                    mTextShow.setText(Utils.content);
                } else {
                    mTextShow.setText(Path);
                    isCorrect = false;
					PrintLUtils.showToast(this, getResources().getString(R.string.please_check_print_type));

                }
                Log.i("info", "path-----" + Path);
            } else {
                mTextShow.setText(Path);
                Log.i("info", "path======" + Path);
                jdString = Path;

				// Extensions are compared in lower case, so "A.PDF" records the pdf label; names
				// such as ".pptx" match none of these branches and leave the print mode unchanged.
				if (isAction() || SharePerUtils.getPrintResult(this)) {

                    if (Path.toLowerCase().endsWith(".ppt")) {
						Utils.savePrintMode(getResources().getString(R.string.ppt_file), this);
                    } else if (Path.toLowerCase().endsWith(".pdf")) {
						Utils.savePrintMode(getResources().getString(R.string.pdf_file), this);
                    } else if (Path.toLowerCase().endsWith(".doc") || Path.toLowerCase().endsWith(".docx")) {
						Utils.savePrintMode(
								getResources().getString(R.string.word_file),
								this);
                    } else if (Path.toLowerCase().endsWith(".xls") || Path.toLowerCase().endsWith(".xlsx")) {
						Utils.savePrintMode(
								getResources().getString(R.string.excel_file),
								this);
                    } else if (Path.toLowerCase().endsWith(".txt")) {
						Utils.savePrintMode(getResources().getString(R.string.txt_file), this);
                    }
					Utils.saveModePrint(
							getResources()
									.getString(R.string.share_file_print),
							this);
                }
            }

        }
    }

    /**
     * Reads the whole file as GBK and appends "\n" after every line, so "a\r\nb" becomes "a\nb\n".
     * Returns null when the file cannot be opened; an IOException during reading returns the text
     * read so far.
     */
    public static String getString(String filePath) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (inputStreamReader == null)
            return null;
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Orientation is handled in onClick; both cases here do nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.horizontal_radio:// 视图布局旋转90度

                break;

            case R.id.vertical_radio:// 视图布局为旋转角度为0度

                break;

        }
    }

    /**
     * Scales and then rotates through one Matrix and copies without filtering. Example: a 600×400
     * bitmap with scale 100/60 and 90° gives about 667×1000. A null input returns null so callers
     * can redraw before decoding has finished.
     */
    private Bitmap rotateBitmap(Bitmap b, float degrees, float scale) {
        if (b == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postRotate(degrees);
        Bitmap rotateBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                b.getHeight(), m, false);
        return rotateBitmap;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Progress 0 becomes 1 so the Matrix never scales to zero. Example: progress 30 draws at 30/60
     * = 0.5, shows "30%" and later gives page size code 2; progress 85 gives code 5.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {// 拖动结束后按新的比例刷新预览
        pros = seekBar.getProgress() == 0 ? 1 : seekBar.getProgress();
        Bitmap bm = null;

        // Orientation is taken from the vertical button's selection here, while the handler reads
        // the saved getRadio preference; both are set together in onClick.
        if (mVertical.isSelected()) {
            if (SharePerUtils.getColor(ImagePrintParamActivity.this)) {
                bm = rotateBitmap(mOriginalBitmap, 0f, pros / IMAGE_RATIO);
                mShowImage.setImageBitmap(bm);
            } else {

                myhandler.sendEmptyMessage(12);

            }

        } else {
            if (SharePerUtils.getColor(ImagePrintParamActivity.this)) {
                bm = rotateBitmap(mOriginalBitmap, 90f, pros / IMAGE_RATIO);

                Log.d("mShowImage", "R.id.horizontal_radio");
                mShowImage.setImageBitmap(bm);
            } else {

                myhandler.sendEmptyMessage(12);
            }
        }

        // In monochrome, bm is still null here; message 12, handled after this method returns,
        // sets the grey preview.
        mShowImage.setImageBitmap(bm);
        mSeekProgress.setText(pros + "%");
        Log.d("mShowImage", pros + "%");
        mScale = pros;

    }

    /**
     * Dispatches clicks for the printer and file choosers, the orientation and color buttons, the
     * copy buttons and the print button.
     */
    @SuppressWarnings("deprecation")
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.choose_printer:

				Log.i("share",
						"===choose_printer==="
								+ SharePerUtils.getPrintResult(this));
                Log.i("share", "===choose_printer=222=="
						+ intent.getBooleanExtra("FromThreeRequest", false));
                // Third-party requests and pending print results keep the print-result flag set
                // before leaving for the printer chooser.
                if (intent != null) {
                    if (intent.getBooleanExtra("FromThreeRequest", false)
							|| SharePerUtils.getPrintResult(this)) {

						SharePerUtils
								.setPrintResult(true, this);

						Log.i("share", "===choose_printer===");
                    }
                }


                // The chooseprinter action and the default both reopen ChoosePrinterActivity with
                // CLEAR_TOP and finish; only choosehotprinter stays on this screen.
                if (action != null && action.equals("chooseprinter")) {
                    Intent intent = new Intent(this, ChoosePrinterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (action != null && action.equals("choosehotprinter")) {
                    // 热点打印机入口时停留在当前页面
                } else {

                    Intent intent = new Intent(this, ChoosePrinterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.choose_print_file:

                // Returning to file selection always finishes this screen, so the next file gets a
                // fresh onCreate.
                Intent intent = new Intent(this, ChooseModeActivity.class);

                startActivity(intent);
                finish();

                break;

            case R.id.vertical_radio:// 视图布局为旋转角度为0度

                mVertical.setSelected(true);
                mHorizontal.setSelected(false);
                // Adds 270 modulo 360: 0 becomes 270, then 180.
                mRotation = (mRotation + 270) % 360;

                if (SharePerUtils.getColor(this)) {
                    Bitmap bm = rotateBitmap(mOriginalBitmap, 0f, mScale / IMAGE_RATIO);

                    if (bm != null) {
                        Log.d("mShowImage",
								"R.id.vertical_radio_width" + bm.getWidth()
										+ "vertical_height=" + bm.getHeight());
                    }
                    mShowImage.setImageBitmap(bm);
                } else {
                    myhandler.sendEmptyMessage(12);
                }

                // Saves vertical, which the handler, startprint and warningCallback read as
                // isPortrait 0.
                SharePerUtils.saveRadio(false, this);

                break;

            case R.id.horizontal_radio:// 视图布局旋转90度

                // Horizontal is refused for paths that fail checkImageFile; for images the saved
                // orientation becomes horizontal and the preview is redrawn at 90°.
                if (!Utils.checkImageFile(PrintConfigUtils
                        .getPrintSharePath(this))) {
                    mHorizontal.setEnabled(false);

                } else {
                    mHorizontal.setEnabled(true);
                    mHorizontal.setSelected(true);
                    mVertical.setSelected(false);

                    if (SharePerUtils.getColor(ImagePrintParamActivity.this)) {
                        Bitmap bm = rotateBitmap(mOriginalBitmap, 90f, mScale
                                / IMAGE_RATIO);

                        if (bm != null) {
                            Log.d("mShowImage",
									"R.id.horizontal_radio_width" + bm.getWidth()
											+ "horizontal_height="
											+ bm.getHeight());
                        }
                        mShowImage.setImageBitmap(bm);
                    } else {
                        myhandler.sendEmptyMessage(12);
                    }


                    SharePerUtils.saveRadio(true, this);

                }
                break;

            case R.id.color_radio:// 彩色OR黑白

                // The color preference is saved before redrawing so later handler messages also
                // draw the original bitmap; the redraw runs only for image paths and draws nothing
                // while mOriginalBitmap is null.
                SharePerUtils.setColor(true, this);
                mColorImage.setSelected(true);
                mMoonImage.setSelected(false);

                if (Utils.checkImageFile(Utils.getImagaePath(PrintConfigUtils
                        .getPrintSharePath(this)))) {
                    if (SharePerUtils.getRadio(this) && mOriginalBitmap != null) {
                        bmp = rotateBitmap(mOriginalBitmap, 90f, mScale
                                / IMAGE_RATIO);
                    } else {
                        bmp = rotateBitmap(mOriginalBitmap, 0f, mScale
                                / IMAGE_RATIO);
                    }

                    mShowImage.setImageBitmap(bmp);

                }

                break;
            case R.id.moon_radio:// 彩色OR黑白
                // Monochrome needs a shared path; the grey conversion runs on a worker thread,
                // which posts message 12 to redraw, and does nothing while the image is still
                // decoding.
                if (!TextUtils.isEmpty(PrintConfigUtils
                        .getPrintSharePath(this))) {
                    SharePerUtils.setColor(false, this);
                    mColorImage.setSelected(false);
                    mMoonImage.setSelected(true);

                    if (Utils.checkImageFile(Utils.getImagaePath(PrintConfigUtils
                            .getPrintSharePath(this)))) {
                        Thread thread = new Thread() {

                            public void run() {
                                if (mOriginalBitmap != null) {
                                    bb = PrintLUtils.setBitmapColor(
											mOriginalBitmap,
											ImagePrintParamActivity.this);
                                    myhandler.sendEmptyMessage(12);
                                }

                            }

                        };
                        thread.start();

                    }
                } else {
                    mMoonImage.setEnabled(false);
                }
                break;
            case R.id.btn_minus:

				// With a saved printer label containing the wwg string the copy buttons do
				// nothing, so the count stays where it is.
				if (!TextUtils.isEmpty(SharePerUtils.getPrint_Pc(this))
						&& SharePerUtils.getPrint_Pc(this).contains(
								getResources().getString(R.string.wwg))) {

                } else {
                    if (!TextUtils.isEmpty(mCopiesText.getText().toString())) {
                        i = Integer.parseInt(mCopiesText.getText().toString());
                    }

                    // A value at or below 1 stays 1; "3" becomes "2". copies is then reread from
                    // the box.
                    if (i <= 1) {
                        mCopiesText.setText("1");
                    } else {
                        mCopiesText.setText("" + --i);
                    }
                    copies = Integer.parseInt(mCopiesText.getText().toString());
                }

                break;
            case R.id.btn_add:
                // At 99 or more nothing changes on screen and i becomes 99. Below that, an empty
                // box keeps the last i, so with i = 4 an empty box shows "5"; a value below 1
                // becomes 1.
                if (!TextUtils.isEmpty(mCopiesText.getText().toString())
						&& Integer.parseInt(mCopiesText.getText().toString()) >= 99) {

                    i = 99;
                } else {

					if (!TextUtils.isEmpty(SharePerUtils.getPrint_Pc(this))
							&& SharePerUtils.getPrint_Pc(this).contains(
									getResources().getString(R.string.wwg))) {

                    } else {
                        if (!TextUtils.isEmpty(mCopiesText.getText().toString())) {
                            i = Integer.parseInt(mCopiesText.getText()
													 .toString());
                        }

                        if (i < 1) {
                            mCopiesText.setText("1");
                        } else {
                            mCopiesText.setText("" + ++i);
                        }
                        copies = Integer.parseInt(mCopiesText.getText()
                                .toString());

                    }

                }

                break;
            case R.id.file_confirm_rl:

				// A manual press passes false, so the default route prints without the share flag.
				startprint(false);
                break;
        }

    }

	/**
	 * Chooses a route from the default device name: Wi‑Fi direct, the kkb USB printer, or the
	 * inherited network path. The parameter hides the inherited isAppShare field and is passed on
	 * only to printFile and printWebPage.
	 */
	private void startprint(boolean isAppShare) {
        if (PrintConfigUtils.getDefaultDevice(this) != null
				&& !TextUtils.isEmpty(PrintConfigUtils.getDefaultDevice(this).getDeviceName())
				&& PrintConfigUtils
						.getDefaultDevice(this)
						.getDeviceName()
						.contains(
								getResources().getString(R.string.wifi_drict_print))) {
			if (!Utils.isNetworkAvailable(ImagePrintParamActivity.this)) {
				Toast.makeText(ImagePrintParamActivity.this,
						getResources().getString(R.string.connect_network),
						Toast.LENGTH_SHORT).show();
            } else {
                // Only getMode values 0, 3 and 4 print on this route; other files swap the print
                // button for mConfrim_ll.
                if (getMode() == 0 || getMode() == 3 || getMode() == 4) {
					if (TextUtils.isEmpty(mCopiesText.getText().toString())) {
						PrintLUtils.showToast(ImagePrintParamActivity.this,
								getResources().getString(R.string.copies_null));
                    } else {
                        copies = Integer.parseInt(mCopiesText.getText()
                                .toString());


						if (SharePerUtils.getRadio(this)) {
                            isPortrait = 1;
                        } else {
                            isPortrait = 0;
                        }

                        // Examples: 100 gives code 0, 80 gives 5, and 70 or 60 give 2, because the
                        // A5 range excludes 70.
                        if (mScale == 100) {
                            pagesize = 0;// a4
						} else if (mScale > 70 && mScale < 100) {
                            pagesize = 5;// a5
                        } else {
                            pagesize = 2;// a6
                        }


						// 4x6 files replace the size with code 8 when getegPrint is false; names
						// containing _one_ force isPortrait 1 in both getegPrint branches, but
						// with getegPrint false only for 4x6 files.
						if (SharePerUtils.getegPrint(this) == false
								&& PrintConfigUtils.getPrintSharePath(this) != null
								&& PrintConfigUtils.getPrintSharePath(this).endsWith(".jpg4x6")) {
							pagesize = 8;
                            if (!TextUtils.isEmpty(PrintConfigUtils.getPrintSharePath(ImagePrintParamActivity.this))
                                    && Utils.getImagaePath(
											PrintConfigUtils.getPrintSharePath(this)).contains("_one_")) {
                                isPortrait = 1;
                            }
						} else if (SharePerUtils.getegPrint(this) == true) {
                            if (!TextUtils.isEmpty(PrintConfigUtils
									.getPrintSharePath(this))
									&& Utils.getImagaePath(
											PrintConfigUtils
													.getPrintSharePath(this)).contains("_one_")) {
                                isPortrait = 1;
                            }
                        }

                        Log.i("info", "mbeans===" + mBeans);
                        // Disables the button, then starts a job for each bean whose IP equals the
                        // default device IP; if none match, the button is re-enabled.
                        if (mBeans != null) {
                            mConfrim_rl.setClickable(false);
                            mConfrim_tv.setText(R.string.printing_later);

                            boolean matched = false;
                            for (int i = 0; i < mBeans.size(); i++) {
                                if (mBeans
										.get(i)
										.getPrintIp()
										.equals(PrintConfigUtils.getDefaultDevice(
												ImagePrintParamActivity.this).getDeviceIp())) {
                                    Log.i("du",
											"mbeans===" + pagesize);
                                    matched = true;
                                    deviceDiscovery = new EGDeviceDiscovery(this);
                                    deviceDiscovery
                                            .job(PrintConfigUtils
                                                            .getDefaultDevice(
                                                                    ImagePrintParamActivity.this)
                                                            .getDeviceIp(),
													mBeans.get(i)

															.getPrintEmulator(),
                                                    getMode(), copies, isPortrait, pagesize, mBeans.get(i).getPrintModel());
                                    deviceDiscovery.print_file(mBeans.get(i)

                                            .getPrintEmulator());

                                }
                            }
                            if (!matched) {
                                mConfrim_rl.setClickable(true);
                                mConfrim_tv.setText(R.string.imm_print);
                            }
                        } else {
                            // With no printer list the button was never disabled, so the user can
                            // retry after a new search.
                            Toast.makeText(ImagePrintParamActivity.this,
									"请重新搜索打印机并连接", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

				} else {
                    mConfrim_ll.setVisibility(View.VISIBLE);
                    mConfrim_rl.setVisibility(View.GONE);

                }

            }
		} else if (PrintConfigUtils.getDefaultDevice(this) != null
				&& !TextUtils.isEmpty(PrintConfigUtils.getDefaultDevice(this).getDeviceName())&& PrintConfigUtils.getDefaultDevice(this).getDeviceName().contains(getResources().getString(R.string.kkb))){
            // The USB job is not built here: connUsbPrinter is called, and warningCallback code 12
            // builds and starts the job once the printer connects.
            mConfrim_rl.setClickable(false);
            mConfrim_tv.setText(R.string.printing_later);

            if (getMode() == 0 || getMode() == 3 || getMode() == 4) {

                mConfrim_rl.setClickable(false);
                mConfrim_tv.setText(R.string.printing_later);
                Log.i("info", "start_usb===");
                prtManage.connUsbPrinter();

            } else {
                mConfrim_ll.setVisibility(View.VISIBLE);
                mConfrim_rl.setVisibility(View.GONE);
            }
		} else {
			if (!Utils.isNetworkAvailable(ImagePrintParamActivity.this)) {
                // 网络不可用，先连接网络！
				PrintLUtils.showToast(ImagePrintParamActivity.this, getResources().getString(R.string.connect_network));
            } else {
                Log.i("info", "hasfile==" + hasFile + "====mdeinfo="
						+ mDevInfo);
                // Checks file and printer selection before anything else; only when both exist
                // does it read the copy count and start a job.
                if (!hasFile && mDevInfo != null) {// 如果文件没有选择，打印机已经选择
                    // 请选择需要打印的文件
					PrintLUtils.showToast(ImagePrintParamActivity.this, getResources().getString(R.string.choice_file));
                } else if (mDevInfo == null && hasFile) {// 如果文件已经选择，打印机没有选择
                    // 请选择需要打印的打印机
					PrintLUtils.showToast(ImagePrintParamActivity.this, getResources().getString(R.string.choice_print_list));
                } else if (!hasFile && mDevInfo == null) {
					PrintLUtils.showToast(ImagePrintParamActivity.this, getResources()
							.getString(R.string.select_file_printer));
				} else {

					SharePerUtils.setBackPro(false, this);
                    // This local String hides the int field copies and is what printFile and
                    // printWebPage receive.
                    String copies = mCopiesText.getText().toString();
                    if (copies != null && copies.length() > 0) {
                        String orient = "vertical";
                        if (mVertical.isSelected()) {
                            orient = "vertical";

                        } else {
                            orient = "horizontal";

                        }
                        // A name containing _one_ forces horizontal whatever button is selected.
                        if (!TextUtils.isEmpty(PrintConfigUtils
								.getPrintSharePath(ImagePrintParamActivity.this))
								&& Utils.getImagaePath(
										PrintConfigUtils.getPrintSharePath(this)).contains("_one_")) {
                            orient = "horizontal";

                        }
                        mFilePath = PrintConfigUtils
								.getPrintSharePath(ImagePrintParamActivity.this);
                        Log.i("info", "mFilePath==" + mFilePath);
                        if (!isCorrect) {
                            PrintLUtils.showToast(this, "请检查文件类型");
                            return;
                        }

                        // Device IP, type and first printer name are copied into inherited fields
                        // before printFile or printWebPage runs.
                        mSelPcIp = mDevInfo.getDeviceIp();
                        mSelPrintLanType = mDevInfo.getDeviceType();
						mSelPrinterName = Utils.getPrintStr((String) mDevInfo
								.getPrinterList().get(0));
                        Log.i("sz", "mSelPrinterName==" + mSelPrinterName);

						if (PrintConfigUtils.getPathIsWebUrl(this)) {

                            mConfrim_rl.setClickable(false);
                            mConfrim_tv.setText(R.string.printing_later);

							if (isAppShare) {

								printWebPage(mFilePath, copies, true);
                            } else {
								printWebPage(mFilePath, copies, false);
                            }

                        } else {
                            // The zero-size check applies only to local names without .jpg or
                            // .png, so an empty image still goes to printFile.
                            if (!TextUtils.isEmpty(mFilePath)
									&& !Utils.getImagaePath(mFilePath).contains(".jpg")
									&& !Utils.getImagaePath(mFilePath).contains(".png")
									&& Utils.getFileSizes(new File(mFilePath)) == 0) {
								PrintLUtils.showToast(this, getResources().getString(R.string.is_zero_size));
                            } else {
                                mConfrim_rl.setClickable(false);
                                mConfrim_tv.setText(R.string.printing_later);

								if (isAppShare) {
									printFile(copies, orient, mScale, null, true);
                                } else {
									printFile(copies, orient, mScale, null, false);
                                }
                            }

                        }
                    } else {
						PrintLUtils.showToast(ImagePrintParamActivity.this, getResources()
								.getString(R.string.copies_null));
                    }
                }
            }
        }

    }

	// 返回文件类型：0 图片，3 文本，4 PDF，-1 其他
	private byte getMode() {
        // Returns 0 for image extensions, 3 for txt, 4 for pdf and -1 otherwise, comparing
        // case-insensitively: "a.JPEG" gives 0 and "a.doc" gives -1. A path without a dot uses the
        // whole path as the extension. When isAppShare is set, the matching file-type and
        // share-mode labels are also saved.
        int mode = -1;
        String path = Utils.getImagaePath(PrintConfigUtils
                .getPrintSharePath(this));
        String ext = null;
        if (!TextUtils.isEmpty(path)) {

            String subExt = path.substring(path.lastIndexOf(".") + 1,
                    path.length());
            if (!TextUtils.isEmpty(subExt))
                ext = subExt;
            if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png")
                    || ext.equalsIgnoreCase("gif")
                    || ext.equalsIgnoreCase("tif")
					|| ext.equalsIgnoreCase("bmp")
					|| ext.equalsIgnoreCase("jpeg")) {
                mode = 0;
                if (isAppShare) {
                    Utils.savePrintMode(getResources().getString(R.string.image_file), this);
                    Utils.saveModePrint(getResources().getString(R.string.share_file_print),this);
                }
            } else if (ext.equalsIgnoreCase("txt")) {
                mode = 3;
                if (isAppShare) {
                    Utils.savePrintMode(
                            getResources().getString(R.string.txt_file), this);
                    Utils.saveModePrint(
                            getResources().getString(R.string.share_file_print),
                            this);
                }
            }
            else if (ext.equalsIgnoreCase("pdf")) {
                mode = 4;
                if (isAppShare) {
                    Utils.savePrintMode(getResources().getString(R.string.pdf_file), this);
                    Utils.saveModePrint(getResources().getString(R.string.share_file_print), this);
                }
            }

        }

		return (byte) mode;
	}

	/**
	 * Decodes a preview-sized bitmap. The target size is 1200 (RGB_565 era) or 1400 when isInfo is
	 * true; otherwise it is 200 up to 160 dpi, 300 up to 240, 400 up to 320 and 800 above, so a
	 * 480 dpi screen asks for 800. The EXIF thumbnail is tried first and used only when
	 * decodeIfBigEnough accepts it; any EXIF error is ignored and the full file is decoded
	 * instead.
	 */
	public static Bitmap ImageLoader(String filePath,
			WindowManager windowManager, boolean isInfo) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        byte[] thumbData = null;

        try {
            ExifInterface exif = new ExifInterface(filePath);

            if (null != exif) {
                thumbData = exif.getThumbnail();
            }
        } catch (Throwable t) {

        }
        int targetSize = 200;

        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        if (isInfo) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                targetSize = 1200;
            } else {
                targetSize = 1400;
            }

        } else if (metric.densityDpi > 160 && metric.densityDpi <= 240) {
            targetSize = 300;
        } else if (metric.densityDpi > 240 && metric.densityDpi <= 320) {

            targetSize = 400;
        } else if (metric.densityDpi > 320) {
            targetSize = 800;
        }

        Bitmap bitmap;
        if (thumbData != null) {
            bitmap = DecodeUtils.decodeIfBigEnough(thumbData, options,
                    targetSize);

            if (bitmap != null)
                return bitmap;
        }

        bitmap = DecodeUtils.decodeThumbnail(filePath, options, targetSize);

        return bitmap;

    }

    /**
     * Each bitmap is nulled after recycle so any later null check treats it as gone.
     */
    private void recycleOriginalbitmap() {
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
        if (bb != null) {
            bb.recycle();
            bb = null;
        }

        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
    }


    /**
     * Posts the toast to the UI thread so callers on worker threads can use it.
     */
    private void showToastOnUI(final Context context, final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Forwards PrtManage's page-count and page-data requests to the activity methods below.
     */
    private final class requireCallback implements DocRequireInterface {

        @Override
        public int RequireDocTotalPageNumberCallback(int[] pageSize,
                                                     int orientation) {
            return RequireTotalPageNumber(pageSize, orientation);
        }

        @Override
        public String RequirePrintDataCallback(int[] pageSize, int orientation,
                                               int pageID, int[] bmpSize, int mode) {
            return RequirePrintData(pageSize, orientation, pageID, bmpSize, mode);
        }
    }

    /**
     * Reports one page whatever the page size and orientation.
     */
    public int RequireTotalPageNumber(int[] pageSize, int orientation) {
        int pageCount = 1;
        return pageCount;
    }

    /**
     * Page 1 returns the selected image path unchanged; higher page ids append a fixed file name
     * to that path.
     */
    private String RequirePrintData(int[] pageSize, int orientation,
                                    int pageID, int[] bmpSize, int mode) {
        String tmpSdPath = Utils.getImagaePath(PrintConfigUtils
				.getPrintSharePath(this));
        File fileDir = new File(tmpSdPath);
        fileDir.exists();
        if (pageID == 1) {
            // 第1页直接使用原路径
        } else if (pageID == 2) {
            tmpSdPath = tmpSdPath + "Penguins_bmp.bmp";
        } else if (pageID == 3) {
            tmpSdPath = tmpSdPath + "Penguins_jpg.jpg";
        } else if (pageID == 4) {
            tmpSdPath = tmpSdPath + "Penguins_png.png";
        } else {
            tmpSdPath = tmpSdPath + "Penguins_gif.gif";
        }

        return tmpSdPath;
    }

    /**
     * Builds the PrtJobInfo from the color preference and the given emulator, model, mode, copies,
     * orientation and size, opens the USB printer and starts the job. Models containing "2208" or
     * "7208" get emulator 15 instead of the reported one. Status 1 (paper empty) and 3
     * (disconnect) send a failure record through sendCrm, but the job is still started.
     */
    private void startUsbPrint(byte emulator, String makeModel, byte Mode,
                               int copies, byte isPortrait, byte pagesize) {


        PrtManage.PrtJobInfo job = prtManage.new PrtJobInfo();
        job.pageArray = null;

        byte color;
		if (SharePerUtils.getColor(ImagePrintParamActivity.this)) {
            color = 1;
        } else {
            color = 0;
        }

        job.colorMode = color;
        job.printEmulator = emulator;
        if (makeModel.contains("2208") || makeModel.contains("7208")) {
            job.printEmulator = 15;
        }
        job.makeModel = makeModel;
        job.quality = 5;

        job.pageSize = pagesize;
        Log.i("info", "pagesize=usb=" + pagesize);
        job.copy = copies;
        job.alignmentMode = 1;
        job.mRequireCallback = new requireCallback();
        // setting NUP
        job.nUp = 1;
        job.nup_border = 1;
        job.nup_order = 0;
        job.nup_orientation = isPortrait;
        job.picAutoFit = 2;

        job.inputSrcMode = Mode;

        prtManage.setUseUsbPrinter(true);
        prtManage.openUsbPrinter();
        byte printerStatus = prtManage.getUsbPrinterStatus();
        Log.d("USB Printer ", "The Current USB Printer Status is ["
                + printerStatus + "]");
		mFilePath = PrintConfigUtils.getPrintSharePath(this);
		// A PrintWorks.txt job is recorded as the text content plus "_ce" instead of the file
		// path.
		if (mFilePath.endsWith("PrintWorks.txt")) {
            mFilePath = Utils.content + "_ce";
        }
		// With a nickname the saved device name is used for records; otherwise Utils.getPrintStr
		// of the default device name.
		if (!TextUtils.isEmpty(SharePerUtils.getNickName(this))) {

			mSelPrinterName = SharePerUtils.get_device(this);
		} else {

			mSelPrinterName = Utils.getPrintStr(PrintConfigUtils
					.getDefaultDevice(this).getDeviceName());
        }
		printType = Utils.getModePrint(this);
		printDocType = Utils.getPrintMode(this);
		if (printerStatus == 0)
        Log.d("UsbPrinter", "USB Printer is Ready");
		else if (printerStatus == 1) {
        Log.d("UsbPrinter", "USB Printer is Paper Empty");
			PrintLUtils.sendCrm(copies + "", printType,
					"usb打印", printDocType,
					SharePerUtils.get_device(this), "false", "usb打印失败，原因：没有纸张");
		} else if (printerStatus == 2) {
        Log.d("UsbPrinter", "USB Printer is Error");
		} else if (printerStatus == 3) {
        Log.d("UsbPrinter", "USB Printer may disconnect");
			PrintLUtils.sendCrm(copies + "", printType,
					"usb打印", printDocType,
					SharePerUtils.get_device(this), "false", "usb打印失败，原因：USB打印机中断");
		}
        prtManage.StartPrintJob(job);
        Log.i("info", "====StartPrintJob===");


    }

    /**
     * && binds tighter than ||, so the chain is true for any non-empty action other than the
     * listed internal navigation actions, and the final || makes a pending print result true on
     * its own. Examples: a SEND action gives true; "choosemode" gives false unless a print result
     * is pending; a null action with a pending result gives true.
     */
    private boolean isAction() {
        return intent.getAction() != null
				&& (!intent.getAction().equals(""))
				&& (!intent.getAction().equals("choosemode"))
				&& (!intent.getAction().equals("chooseprinter"))
                && (!intent.getAction().equals("choosehotprinter"))
				&& (!intent.getAction().equals("choosemode4x6"))
				&& (!intent.getAction().equals("back_modeprint"))
				&& (!intent.getAction().equals("back_modehotprint"))
				|| SharePerUtils.getPrintResult(this);
    }

    /**
     * Codes 5 and 12 skip message 9, code 10 posts only message 10, and every other code, unknown
     * ones included, ends with message 9, which resets the button and exits the job. Code 12 means
     * the USB printer connected: a negative emulator posts 11 and sends a failure record,
     * otherwise orientation and size are recomputed and startUsbPrint runs. The msg text is only
     * logged.
     */
    private final class warningCallback implements PrtManage.prtManageWarningCallBack {
        @Override
        public void onManageWarning(int code) {
            int ret = code;
            String msg = null;

            switch (ret) {
                case 1:
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    msg = "Finish Printing!";
                    break;
                case 6:
                    msg = "Limit Version!";
                    break;
                case 7:
                    break;
                case 8:
                    msg = "Print Range Error!";
                    break;
                case 9:
                    msg = "Write Data Error!";
                    break;
                case 10:
                    myhandler.sendEmptyMessage(10);

                    return;
                case 11:
                    msg = "Connection USB Printer failed!";
                    break;
                case 12:
                    byte emulator = prtManage.getUsbPrinterEmulator();
                    if (emulator < 0) {
                        myhandler.sendEmptyMessage(11);
						PrintLUtils.sendCrm(copies + "", printType,
								"usb打印", printDocType,
								SharePerUtils.get_device(ImagePrintParamActivity.this), "false",
								"不支持此打印机类型");
                        break;
                    } else {
                        String makeModel = prtManage.getUsbPrinterMakeModel();

                        msg = "USB Printer " + makeModel + " connected";

                        if (SharePerUtils.getRadio(ImagePrintParamActivity.this)) {
                            isPortrait = 1;
                        } else {
                            isPortrait = 0;
                        }

                        // Recomputed from the current state at connection time with the same
                        // mapping as startprint: 100 gives 0, 71–99 give 5, anything else 2.
                        if (mScale == 100) {
                            pagesize = 0;// a4
						} else if (mScale > 70 && mScale < 100) {
                            pagesize = 5;// a5
                        } else {
                            pagesize = 2;// a6
                        }


						if (SharePerUtils.getegPrint(ImagePrintParamActivity.this) == false) {
							if (!TextUtils.isEmpty(PrintConfigUtils.getPrintSharePath(ImagePrintParamActivity.this))
									&& PrintConfigUtils.getPrintSharePath(ImagePrintParamActivity.this)
                                    .endsWith(".jpg4x6")) {
								pagesize = 8;
								if (!TextUtils.isEmpty(PrintConfigUtils.getPrintSharePath(ImagePrintParamActivity.this))
                                    && Utils.getImagaePath(
											PrintConfigUtils.getPrintSharePath(ImagePrintParamActivity.this)).contains("_one_")) {
                                    isPortrait = 1;
                                }
                            }
                        } else if (SharePerUtils.getegPrint(ImagePrintParamActivity.this) == true) {
                            if (!TextUtils.isEmpty(PrintConfigUtils
									.getPrintSharePath(ImagePrintParamActivity.this))
									&& Utils.getImagaePath(
											PrintConfigUtils
													.getPrintSharePath(ImagePrintParamActivity.this)).contains("_one_")) {
                                isPortrait = 1;
                            }

                        }

						// An empty copy box aborts here and re-enables the button; nothing else is
						// started, and because ret is 12 no message 9 is posted.
						if (TextUtils.isEmpty(mCopiesText.getText().toString())) {
							PrintLUtils.showToast(ImagePrintParamActivity.this, getResources().getString(R.string.copies_null));
                            mConfrim_rl.setClickable(true);
                            mConfrim_tv.setText(R.string.imm_print);

                        } else {
                            copies = Integer.parseInt(mCopiesText.getText()
									.toString());

                            startUsbPrint(emulator, makeModel, getMode(),
                                    copies, isPortrait, pagesize);
                        }

                        break;
                    }

                case 13:
                    msg = "Socket may disconnect, please check !!";
                    break;

                case 14:
                    msg = "USB Printer may disconnect, please check !!";
                    break;

                default:
                    msg = null;
                    Log.i("info",
                            "warningCallback===unknow warning code  " + ret);
                    break;
            }

			if (msg != null)
				Log.i("info", "usb_msg="+msg);
            // Codes 5 and 12 leave the job running; every other code that reaches this point ends
            // it through message 9.
            if (ret != 5 && ret != 12)
                myhandler.sendEmptyMessage(9);

        }
    }
    boolean isShow = true;

    /**
     * The first onLoadingDlgShow call builds the progress dialog from a custom layout; later calls
     * only update its message, bar and percentage. prep records each percent for exitCallback.
     */
    private final class dlgCallback implements PrtManage.prtManageDlgCallBack {
        @Override
        public void onLoadingDlgShow(int msgCode, int taskID, int percent) {
            String msg = "";

            switch (msgCode) {
                case 1:
                    msg = "Initialized Doc...";
                    break;

                case 2:
                    msg = "Printing Page " + taskID + "(" + percent + "%)";
                    break;

                case 3:
                    msg = "Collating All Pages " + taskID;
                    break;

                default:
                    msg = "";
                    break;
            }

            prep = percent;

            AlertDialog.Builder b;
            View layout = null;
            // The custom layout is set after show(), because an AlertDialog installs its own
            // content when first shown and would replace a layout set earlier.
            if (progressDialog == null) {
                Log.i("info", "progressDialog==null" + percent);
                b = new AlertDialog.Builder(ImagePrintParamActivity.this);
                progressDialog = b.create();

                progressDialog.setOnKeyListener(onBackListener);

                progressDialog.setCanceledOnTouchOutside(false);
                LayoutInflater inflater = LayoutInflater
                        .from(ImagePrintParamActivity.this);
                layout = inflater.inflate(R.layout.progress_dialog_layout, null);

                TextView text = (TextView) layout.findViewById(R.id.title);
				text.setText(ImagePrintParamActivity.this.getString(R.string.printing));
                mProgressText = (TextView) layout.findViewById(R.id.progress_text);
                mProgress = (ProgressBar) layout.findViewById(R.id.progressBar1);
                mProgress.setProgress(percent);
                mProgressText.setText(percent + "%");
                Button bt2 = (Button) layout.findViewById(R.id.close);
                bt2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Cancelling sets the share-start flag, which r and onResume's share
                        // branch read to start a print again; the job is then exited and
                        // isAppShare cleared.
                        SharePerUtils.setShareStart(true, ImagePrintParamActivity.this);
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        prtManage.ExitPrintJob();
                        isAppShare = false;
                        if (SharePerUtils.getPrintResult(ImagePrintParamActivity.this)) {
                            SharePerUtils.setPrintResult(true, ImagePrintParamActivity.this);
                        }
                    }
                });

            } else {
                Log.i("info", "progressDialog!=null");
                progressDialog.setMessage(msg);
                mProgress.setProgress(percent);
                mProgressText.setText(percent + "%");
            }

            progressDialog.show();
            if (layout != null)
                progressDialog.getWindow().setContentView(layout);

        }


        @Override
        public void replacePaperDlgShow(Handler usbPrintHandler,
                                        boolean paperStatus) {
        }

        @Override
        public void onLoadingDlgDismiss() {

            if (progressDialog != null)
                progressDialog.dismiss();
        }

    }
    private int pros = 1;

    /**
     * Code 1 ends a print: it dismisses the dialog, clears the share-start flag and prepends a
     * record so the newest job comes first. If prep is 100 the job counts as done: a share launch
     * reports success, clears the path and either shows the red packet or finishes, while any
     * other launch opens ChooseModeActivity. Below 100 the button reads terminated and is restored
     * after 2500 ms through the timer and message 13. Code 2 is only logged.
     */
    private final class exitCallback implements PrtManage.prtManageExitCallBack {

        @Override
        public void onManageExit(int msgCode, int taskID) {

            if (msgCode == 2) {
                Log.i("info", "===PREVIEW_EXIT_CODE===");
            } else if (msgCode == 1) {
                Log.i("info", "print_exit_code=====");
                progressDialog.dismiss();

                SharePerUtils.setShareStart(false, ImagePrintParamActivity.this);

                // Example: a new record "#my_record<printer>my_record<path>my_record<date>"
                // followed by the saved text, so older records follow the newest.
                String info = "#my_record" + SharePerUtils.getPrint_Pc(ImagePrintParamActivity.this) + "my_record" + mFilePath
						+ "my_record" + Utils.getDate();
				if (!TextUtils.isEmpty(SharePerUtils.getInfo(ImagePrintParamActivity.this))) {
					info = info + SharePerUtils.getInfo(ImagePrintParamActivity.this);
                }

                SharePerUtils.saveInfo(info, ImagePrintParamActivity.this);

                mFilePath = PrintConfigUtils.getPrintSharePath(ImagePrintParamActivity.this);
				if (mFilePath.endsWith("PrintWorks.txt")) {
                    mFilePath = Utils.content + "_ce";
                }
				if (!TextUtils.isEmpty(SharePerUtils.getNickName(ImagePrintParamActivity.this))) {
					mSelPrinterName = SharePerUtils
							.get_device(ImagePrintParamActivity.this);
				} else {
					mSelPrinterName = Utils.getPrintStr(PrintConfigUtils
							.getDefaultDevice(ImagePrintParamActivity.this).getDeviceName());
				}
				printType = Utils.getModePrint(ImagePrintParamActivity.this);
				printDocType = Utils.getPrintMode(ImagePrintParamActivity.this);
				// Only a final percentage of exactly 100 takes the success branch; any lower value
				// sends a cancel record and shows the terminated state.
				if (prep == 100) {

					if (LePrintActivity.isAppShare) {

						if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.lenovo.cloudPrint.share_print")) {
                            sendBroad("com.lenovo.printUtils.success");
                        }

                        PrintConfigUtils.removePrintFilePath(ImagePrintParamActivity.this);
                        Intent sintent = new Intent();
                        sintent.putExtra("printResult", 1);
                        setResult(Activity.RESULT_OK, sintent);

                        // With a red packet the button is reset through message 13 and the screen
                        // stays open for it; without one the screen finishes.
                        if (PrintLUtils.isRedPacket(ImagePrintParamActivity.this, false)) {
                            myhandler.sendEmptyMessage(13);
                            Log.i("Tod", " has red packet ... show ... ");

							PrintLUtils.setShareRed(ImagePrintParamActivity.this, true);

							PrintLUtils.getRedPacket(ImagePrintParamActivity.this);

                        } else {
                            finish();
                        }

                        LePrintActivity.isAppShare = false;
					} else {
						Intent intent2 = new Intent(ImagePrintParamActivity.this, ChooseModeActivity.class);

                        startActivity(intent2);
                        finish();
                    }

					PrintLUtils.showToast(ImagePrintParamActivity.this, getResources().getString(R.string.print_over));

					PrintLUtils.sendCrm(copies + "", printType,
							"usb打印", printDocType,
							SharePerUtils.get_device(ImagePrintParamActivity.this), "true",
							"打印成功");
				} else {
                    mConfrim_rl.setClickable(false);
                    mConfrim_tv.setText(R.string.terminated);
                    // 2.5秒后恢复打印按钮

                    timer = new Timer();
                    TimerTask tt = new TimerTask() {

                        @Override
                        public void run() {
                            myhandler.sendEmptyMessage(13);
                        }
                    };

                    timer.schedule(tt, 2500);
					PrintLUtils.sendCrm(copies + "", printType,
							"usb打印", printDocType,
							SharePerUtils.get_device(ImagePrintParamActivity.this), "false",
							"打印失败_取消打印_usb");
				}

            }

        }

    }


    /**
     * Back on the progress dialog cancels the job the same way as its close button; returning
     * false lets the dialog's default key handling run too.
     */
    private DialogInterface.OnKeyListener onBackListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                SharePerUtils.setShareStart(true, ImagePrintParamActivity.this);
                progressDialog.dismiss();
                prtManage.ExitPrintJob();

				isAppShare = false;
                if (SharePerUtils.getPrintResult(ImagePrintParamActivity.this)) {
					SharePerUtils.setPrintResult(true, ImagePrintParamActivity.this);
                }
            }
            return false;
        }
    };
}
