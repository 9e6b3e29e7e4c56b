package com.lenovo.cloudPrint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.cloudPrint.baidupan.NetWorkFileActivity;
import com.lenovo.cloudPrint.calendar.CalendarTextEditHelper;
import com.lenovo.cloudPrint.calendar.CalendarUtil;
import com.lenovo.cloudPrint.filemaneger.FileManegerActivity;
import com.lenovo.cloudPrint.mcamera.CameraActivity;
import com.lenovo.cloudPrint.thumb.LocalMediaSet;
import com.lenovo.cloudPrint.ui.CalendarDatePickListener;
import com.lenovo.cloudPrint.ui.CopyDocChooseDialogHelper;
import com.lenovo.cloudPrint.ui.JPushLayoutHelper;
import com.lenovo.cloudPrint.ui.RedminLayoutHelper;
import com.lenovo.cloudPrint.ui.WebTextEditHelper;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.PrintHelper;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.sus.SUSSIM;
import com.lenovo.print.PrintLUtils;
import com.lenovo.print.RedPacketImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/**
 * Activity in which the user chooses a printing mode.
 * Holds print type choices and drives multi-step camera capture through mHandler. Each step either
 * relaunches itself, crops the photo, or stores it into a numbered slot and launches the next
 * step. Chains end by storing the print config for the composed file.
 */
public class ChooseModeActivity extends Activity implements View.OnClickListener{


    /**
     * Runs each capture step on the thread that built the activity; the receiver forwards camera
     * step codes here, and the onResume worker posts code 123 here so the red-packet dialog is not
     * shown from the worker thread.
     */
    private Handler mHandler;
	
    private static final String TAG = "LePrint";
    
    /**
     * Tile tags for the photo and copy tiles. onClick, intentActivity, setMode, getTopDrawableId
     * and getPagerItemStringId all switch on the literal numbers rather than these names, so a
     * changed value has to be matched in each of those switches.
     */
    public static final int TWO = 14;
    public static final int CALENDAR = 15;
    public static final int FOUR = 16;
    public static final int NINE = 17;
    public static final int ID_PHOTO = 18;
    public static final int PDF_NEW = 19;
    public static final int COPY_DOC = 20;
    public static final int AUTOGRAPHED_PHOTO = 21;
    public static final int ID_CARD = 12;

    /**
     * Tags for the document-type tiles; 5 and 7 sit in mDocTypeItem, the others in mAppTypeItem. 5
     * and 7 have their own picker branches in intentActivity, while 1-4 and 6 end in the
     * common-file or SD-card browser dialog.
     */
    public static final int WORD = 1;
    public static final int EXCEL = 2;
    public static final int PPT = 3;
    public static final int PDF = 4;
    public static final int IMAGE = 5;
    public static final int TXT = 6;
    public static final int SCREEN_SHOT = 7;

    /**
     * Tags 8 to 11 lead, in that order, to the text editor, the contact picker, the web address
     * dialog and the network file screen in intentActivity.
     */
    public static final int TEXT_EDIT = 8;
    public static final int CONTACT = 9;
    public static final int WEB_PAGE = 10;
    public static final int WEB_FILE = 11;
    
    /**
     * Tag of the all-formats tile; intentActivity gives it the same common-file or SD-card choice
     * as the plain document types.
     */
    public static final int ALLMODE = 0;
    

    public static String PC_IP = "pc-ip";
    public static String Sel_PRINTER = "sel-printer";
    public static String PRINTER_NETWORK_TYPE = "network-type";
    
    /** 1: LAN, 2: WAN **/
    public static int NETWORK_LAN_TYPE = 1; // 本地局域网络打印
    public static int NETWORK_WAN_TYPE = 2;

	// 纸张宽度,高度
	public static final String PRINT_PAPER_WIDTH = "paper-width";
	public static final String PRINT_PAPER_HEIGHT = "papaer-height";
    /** 应用资料打印类型 */
    private List<View> mApptypeViews = new ArrayList<View>();
	private ViewPager mAppTypePager;

    /** 文档资料打印类型 */
    private List<View> mDocTypeViews = new ArrayList<View>();
	private ViewPager mDocTypePager;
	private LayoutInflater mInflater;

    /*** 调用相册*/
    public final int PICK_PICTURE = 16;
    /*** 联系人*/
    public final int PICK_CONTACT = 17;
    /*** 屏幕拍照*/
    public final int PICK_SCREEN_SHOT = 18;
    /*** 打印参数*/
    public final int PICK_PRINT_PARAM = 19;

    /**
     * The request codes in this group are not used by name: onActivityResult and the pickers use
     * the bare numbers 16, 17 and 18 instead.
     */
    public final int PICK_ID_FRONT= 20;

    public final int PICK_ID_BACK= 21;

    public final int CUT_FRONT= 22;

    public final int CUT_BACK= 23;
    /**
     * Tile tag of the latest intentActivity call. The file-browser dialog callbacks read it only
     * when the user answers, so the value at answer time is the one passed to startFileManager.
     */
    private int mSelModel;
    /** 应用资料上一次打印类型 */
    private int mAppOldIndex = 0;

    /** 文档资料上一次打印类型 */
    private int mDocOldIndex = 0;
    private ListView mListView;
    
    /**
     * Dialog helpers are created once in onCreate. mChooseDialogHelper is shared by every
     * two-choice dialog: each flow calls setChooseDialogListener before showChooseDialog, and
     * nested flows replace the listener from inside the previous callback, so only the listener
     * registered last receives the next answer.
     */
    private TextEditHelper mEditHelper;
    private CalendarTextEditHelper mCalendarTextEditHelper;
    private WebTextEditHelper mwebEditHelper;
    private JPushLayoutHelper mJPushLayoutHelper;
    private RedminLayoutHelper mRedminLayoutHelper;
    private RedPacketImage mRedPacketHelper ;
    private CopyDocChooseDialogHelper mCopyDocDialog;
    private SdCardChooseDialogHelper mCardChooseDialogHelper;
    private ChooseDialogHelper mChooseDialogHelper;
    private IDChooseDialogHelper mIDDialog;
    private CalendarDatePickListener mCalendarDatePickListener;
    /**
     * Backing store for addBitmapToMemoryCache and getBitmapFromMemCache; both dereference it
     * directly, so it has to be assigned before either is called.
     */
    private LruCache<String, Bitmap> mCache;

    
    /**
     * Path of the file to print. Each flow fills it from a different source (gallery query, picker
     * extra, editor output, typed web address, or a composed image path read back from
     * SharePerUtils or Utils), and storeFilePrintConfig takes it as its only input.
     */
    private String mFilePath;

    /**
     * Uri of photo/temp.png under the external cache directory, set in onCreate.
     */
    private Uri imageUri = null;

    /**
     * The photo cache directory that onCreate creates and that every composing method writes into.
     */
    File file = null;
    
	private RelativeLayout inviteLayout;

    boolean isStartVersionUpdateFlag = false;
	
	/**
	 * Clickable printer label; onResume refreshes it through Utils.setDevice and a tap opens
	 * printer selection.
	 */
	private TextView show_print;
	/**
	 * Screen dots per inch, computed as density times 160, so a density of 2.0 gives 320.
	 */
	float prePxi;

    /**
     * Registered in onCreate for four actions and unregistered in onDestroy. It keeps no state of
     * its own: it forwards camera results to mHandler, records the battery level and opens the
     * red-packet dialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Completion of a camera step: the code extra is the step saved by getIntent or
            // getAItent before the camera started, and mHandler runs that step. A missing extra
            // gives -1, which reaches the handler's default branch and only clears the stored
            // photo path.
            if(intent.getAction().equals("com.lenovo.success")){
                mHandler.sendEmptyMessage(intent.getIntExtra("code", -1));
            }else if(intent.getAction().equals("com.lenovo.finish.all")){

            }else if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                // current level at once. battery_le starts at 0, and every camera option refuses
                // to start while it is below 10; a level of 9 shows the low-battery toast instead
                // of opening the camera.
                int level = intent.getIntExtra("level", 0);
                battery_le = level;
            }else if(intent.getAction().equals("com.lenovo.cloudPrint.redmin.redpackage")){ // 红包消息广播
                // Opens the red-packet dialog; onReceive runs on the main thread, so the dialog
                // can be shown directly.
                mRedminLayoutHelper.showChooseDialog();
            }
        }
    };
    private ImageView mBtnBack;
    /**
     * Display size in pixels from onCreate; the calendar flow passes screenWidth to
     * CalendarUtil.getBitmap for the background.
     */
    private int screenWidth;
    private int screenHeigh;
    /**
     * Pixel size of the last file measured by convertToBitmap; saveAuto reads width_b right after
     * that call to choose how to decode the picture.
     */
    private int width_b;

    private int height_b;
    
    /**
     * Identity-photo steps for two layouts: the *_PHOTO codes are gallery requests, the *_CAMERA_P
     * codes are mHandler camera steps, and the *_PHOTO_NEW codes are the crop results that both
     * sources lead to (67 and 68 lead to 75; 64 and 70 lead to 76).
     */
    private final static int ERO_PHOTO = 67;
    private final static int ERO_PHOTO_NEW = 75;
    private final static int ERO_CAMERA_P = 68;
    private final static int USA_PHOTO = 64;
    private final static int USA_PHOTO_NEW = 76;
    private final static int USA_CAMERA_P = 70;

    /**
     * Four-photo steps: 38 to 41 are the camera chain in mHandler, 54, 51, 52 and 53 are the
     * gallery picks for slots one to four, and 77 to 80 are the crop results that open the next
     * pick, with 80 composing the page.
     */
    private final static int FOUR_ONE = 38;
    private final static int FOUR_TWO = 39;
    private final static int FOUR_THREE = 40;
    private final static int FOUR_FOUR = 41;
    private final static int FOUR_ONE_P = 54;
    private final static int FOUR_TWO_P = 51;
    private final static int FOUR_THREE_P = 52;
    private final static int FOUR_FOUR_P = 53;
    
    private final static int FOUR_ONE_P_NEW = 77;
    private final static int FOUR_TWO_P_NEW = 78;
    private final static int FOUR_THREE_P_NEW = 79;
    private final static int FOUR_FOUR_P_NEW = 80;
    
    /**
     * Nine-photo steps: 42 to 50 are the camera chain and 55 to 63 the gallery picks for slots one
     * to nine. The crop results follow the chain, not numeric order: 81 opens pick 56, 83 opens
     * 57, 82 opens 58, then 84 to 88 open 59 to 63, and 89 composes the page.
     */
    private final static int NINE_ONE = 42;
    private final static int NINE_TWO = 43;
    private final static int NINE_THREE = 44;
    private final static int NINE_FOUR = 45;
    private final static int NINE_FIVE = 46;
    private final static int NINE_SIX = 47;
    private final static int NINE_SEVEN = 48;
    private final static int NINE_EIGHT = 49;
    private final static int NINE_NINE = 50;  
    private final static int NINE_ONE_P = 55;
    private final static int NINE_TWO_P = 56;
    private final static int NINE_THREE_P = 57;
    private final static int NINE_FOUR_P = 58;
    private final static int NINE_FIVE_P = 59;
    private final static int NINE_SIX_P = 60;
    private final static int NINE_SEVEN_P = 61;
    private final static int NINE_EIGHT_P = 62;
    private final static int NINE_NINE_P = 63;
    
    /**
     * Slots one to four of the nine-photo gallery chain crop into the same four_*_p files as the
     * four-photo chain; slots five to nine use five_p to nine_p.
     */
    private final static int NINE_ONE_P_NEW = 81;
    private final static int NINE_TWO_P_NEW = 83;
    private final static int NINE_THREE_P_NEW = 82;
    private final static int NINE_FOUR_P_NEW = 84;
    private final static int NINE_FIVE_P_NEW = 85;
    private final static int NINE_SIX_P_NEW = 86;
    private final static int NINE_SEVEN_P_NEW = 87;
    private final static int NINE_EIGHT_P_NEW = 88;
    private final static int NINE_NINE_P_NEW = 89;
    //身份证图片的选择
    private final static int PHOTO_SELECT_ID_P = 34;//身份证图片选择正面
    private final static int PHOTO_SELECT_ID_B = 35;//身份证图片选择反面
    /**
     * ID card from the gallery: 34 and 35 pick the front and the back, and their crops return as
     * 71 and 72.
     */
    private final static int PHOTO_SELECT_ID_P_NEW = 71;
    private final static int PHOTO_SELECT_ID_B_NEW = 72;

    
    /**
     * 29 and 31 are gallery picks and 28 and 32 camera steps for the layouts composed by crop
     * results 73 and 74; 36 and 90 are the calendar pick and its crop result.
     */
    private final static int PHOTO_SELECT_PHOTO = 29; 
    private final static int PHOTO_SELECT_PHOTO_NEW = 73;
    private final static int PHOTO_SELECT_TWO_PHOTO = 31;
    private final static int PHOTO_SELECT_TWO_PHOTO_NEW = 74;
    private final static int PHOTO_SELECT_TWO_CAMERA = 32;
    private final static int CALENDAR_SELECT_PHOTO = 36;//选择相册日历照片
    private final static int CALENDAR_SELECT_PHOTO_NEW = 90;
    
    /**
     * ID card from the camera: 24 and 25 are mHandler steps for the front and the back, cropped
     * into id_card_one and id_card_two and returned as 26 and 27.
     */
    private final static int CAMERA_SELECT_ID_P = 24;
    private final static int CAMERA_SELECT_ID_B = 25;
    private final static int SAVE_CAMERA_ID_P = 26;
    private final static int SAVE_CAMERA_ID_B = 27;
    
    private final static int PHOTO_REQUEST_TAKEPHOTO = 28;
    
    private int code;
    /**
     * Request code for the network file screen; its result extra WebFileKey carries the path.
     */
    private final static int WEB_FILE_REQUEST_CODE = 37;
    /**
     * Latest battery percentage written by the receiver; 0 until the first battery broadcast
     * arrives.
     */
    private int battery_le;
    
    /**
     * Certificate copies: camera steps 91 to 99 in mHandler and gallery picks 110 to 119 (no 115)
     * crop into id_card_one and return as 100 to 109 (no 105), where saveIDCopy or saveIDCopy_H
     * centres the crop in grey on a page. Camera step 91 and gallery pick 110 both return as 100.
     */
    private final static int STUDENT_ID = 97;//学生证
    private final static int BANK_CARD_SOCIAL = 99;//证件照的选择社保卡，银行卡
    private final static int BRITH_CERTIFICATE = 98;
    
    private final static int DRIVING_LICENSE = 95;//驾驶证、房产证选择
    private final static int HOUSE_CERTIFICATE = 94;
    private final static int PASSPORT = 93;//护照
    private final static int MARRIAGE_CERTIFICATE = 92;//结婚证
    private final static int HOUSEHOLD_REGISTER = 91;//户口本
    private final static int BANK_CARD_SOCIAL_ON = 109;
    private final static int BRITH_CERTIFICATE_ON = 108;
    
    private final static int DRIVING_LICENSE_ON = 104;//驾驶证、房产证选择
    private final static int HOUSE_CERTIFICATE_ON = 103;
    private final static int PASSPORT_ON = 102;
    private final static int MARRIAGE_CERTIFICATE_ON = 101;
    private final static int HOUSEHOLD_REGISTER_ON = 100;
    private final static int STUDENT_ID_ON = 107;
    private final static int DIPLOMA_ON = 106;
    
    
    private final static int DIPLOMA = 96;//毕业证
    private final static int DIPLOMA_PHOTO = 116;
    
    private final static int STUDENT_ID_PHOTO = 117;
    private final static int BANK_CARD_SOCIAL_PHOTO = 119;
    private final static int BRITH_CERTIFICATE_PHOTO = 118;
    private final static int HOUSE_CERTIFICATE_PHOTO = 113;
    private final static int DRIVING_LICENSE_PHOTO = 114;
    private final static int PASSPORT_PHOTO = 112;
    private final static int MARRIAGE_PHOTO = 111;
    private final static int HOUSE_PHOTO = 110;
    
    /**
     * Autograph photo: 120 is the gallery pick, resolved by getData, and 122 the camera step; both
     * end in autoGraph.
     */
    private final static int SELECT_PHOTO_AUTO = 120;
    private final static int SELECT_PHOTO_AUTO_ON = 121;
    private final static int CAMERA_AUTO = 122;
    
    

    /**
     * Posted by the onResume worker when the red-packet check succeeds.
     */
    private final static int RED_PACKET = 123;
    private int mNetworkModel = NETWORK_LAN_TYPE;

    /**
     * Fixed crop targets for the four- and nine-photo gallery chains, assigned in onCreate. Each
     * crop overwrites its file, and saveFour(true) or saveNine(true) decode them once every slot
     * has been cropped.
     */
    private Uri four_one_p = null;
    private Uri four_two_p = null;
    private Uri four_three_p = null;
    private Uri four_four_p = null;

    private Uri five_p = null;

    private Uri six_p = null;

    private Uri seven_p = null;

    private Uri eight_p = null;

    private Uri nine_p = null;

    /**
     * Crop targets for the ID card front and back and for every certificate copy; saveBitmap3 and
     * saveIDCopy decode them after the crop result returns.
     */
    private Uri id_card_one = null;
    private Uri id_card_two = null;
    /**
     * Timestamped file named once in onCreate and shared as crop target by the identity-photo,
     * ID-card gallery and calendar flows, so every crop in one activity instance overwrites the
     * same file.
     */
    private Uri imageUri_new = null;
	
	private WifiManager ap;
	
	/**
	 * Preferences file PrintWorks, opened in onCreate.
	 */
	private SharedPreferences sp;
	
	/**
	 * Launch intent kept from onCreate; storeFilePrintConfig checks whether its action was
	 * choosemodehotprint to choose the action of the next screen.
	 */
	Intent intent_hot;
	private  WifiAp  wifiManager;

    /**
     * Tags shown on the app pager in display order; nine tags fill the eight slots of page one and
     * leave only tag 0 on page two.
     */
    int[] mAppTypeItem = {1, 2, 3, 4, 6, 11, 10, 8, 0};

    /**
     * Tags shown on the document pager in display order; all eight fit on one page.
     */
    int[] mDocTypeItem = {5, 20, 18, 19, 7, 21, 15, 17};

	/**
	 * Assigned in saveAuto and passed to ImagePrintParamActivity.ImageLoader for wide pictures.
	 */
	private  WindowManager windowManager;
	/**
	 * Photo cache directory with a trailing slash, saved as the camera target directory before
	 * each camera step.
	 */
	private String tmpPath;
	private File tempFile;
	private File tempFile_new;
	/**
	 * Paper choice of the identity-photo flow, true for A4. It is set by the paper dialog and read
	 * later when the crop size is requested and when the page is composed, so both readings use
	 * the value held by this instance.
	 */
	private boolean isA4 = false;
	/**
	 * Single toast reused by sendToat, so consecutive prompts replace each other instead of
	 * queueing.
	 */
	private Toast mToast;

    /**
     * True between onResume and onPause; the back key shows the exit dialog only while it is true.
     */
    boolean isShow = true;

    /**
     * The handler is created in the constructor, so it exists before onCreate registers the
     * receiver that posts to it.
     */
    @SuppressLint("HandlerLeak")
    public ChooseModeActivity(){
        // Each message code is a capture step; a missing photo repeats the step, otherwise the photo is cropped or composed
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Each camera step reads the path stored through SharePerUtils.getPhotoPath. A
                // null path means no photo was taken: the step reopens the camera with the same
                // code and returns. Otherwise it crops or stores the photo, and the path is
                // cleared after the switch so the next step cannot pick up this picture.
                switch (msg.what) {

                    // Certificate camera steps 91 to 99 share one pattern: crop the capture into
                    // id_card_one with a fixed aspect and output size and name the crop result 100
                    // to 109. Here the aspect is 2:3 and the output 700x1040, so result 100 calls
                    // saveIDCopy(700, 1040), which draws at ((1000-700)/2, (1400-1040)/2) = (150,
                    // 180) on the 1000x1400 page.
                    case 91:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            // Saves the cut flag as false before reopening the camera; framing is
                            // left to the crop step that follows a successful capture.
                            getAItent(tmpPath, 91, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 2, 3, 700, 1040, 100);

                        break;

                    case 92:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 92, false);
                            return;
                        }
                        // Output 640x928 returns as 101 and is drawn at (180, 236) on the page.
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 128, 187, 640, 928, 101);

                        break;

                    case 93:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 93, false);
                            return;
                        }
                        // Output 622x872 returns as 102 and is drawn at (189, 264).
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 125, 176, 622, 872, 102);


                        break;

                    case 94:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 94, false);
                            return;
                        }
                        // Output 828x1185 returns as 103; integer division gives (1000-828)/2 = 86
                        // and (1400-1185)/2 = 107.
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 166, 239, 828, 1185, 103);

                        break;

                    case 95:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 95, false);
                            return;
                        }

                        // Output 369x1019 returns as 104; integer division gives (315, 190),
                        // dropping the half pixel of 631/2 and 381/2.
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 74, 206, 369, 1019, 104);

                        break;

                    case 96:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 96, false);
                            return;
                        }
                        // Result 106 goes to saveIDCopy_H(818, 1164), which draws greyscale at
                        // (91, 118).
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 25, 35, 818, 1164, 106);

                        break;
                    case 97:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 97, false);
                            return;
                        }
                        // Output 364x521 returns as 107 and is drawn at (318, 439).
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 73, 105, 364, 521, 107);

                        break;
                    case 98:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 98, false);
                            return;
                        }
                        // Output 646x936 returns as 108 and is drawn at (177, 232).
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 130, 189, 646, 936, 108);

                        break;
                    case 99:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 99, false);
                            return;
                        }
                        // Output 269x421 returns as 109 and is drawn at (365, 489).
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 54, 85, 269, 421, 109);

                        break;
                    // Runs when a camera step was saved with code 100. The capture is decoded with
                    // decodeUriFNBitmap_new, which turns portrait pictures to landscape, saved as
                    // ID slot one, and then the camera is started for step 101 with cutting on and
                    // a 276x438 ID size.
                    case 100:

                        final Bitmap idFront = decodeUriFNBitmap_new(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(idFront, 1 , ChooseModeActivity.this);

                        // getIntent_new stores the size and the cut flag before starting the
                        // camera; the back side comes back through the success broadcast as 101.
                        getIntent_new(101, tmpPath, "idb.png", true, 276, 438);

                        break;

                    // Back side of the cut camera flow: saved as ID slot two, then saveBitmap4_new
                    // puts slot one at (293, 224) and slot two at (293, 948) on a 1024x1448 page
                    // and records it as the ID card image.
                    case 101:

                        final Bitmap idBack = decodeUriFNBitmap_new(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(idBack, 2, ChooseModeActivity.this);

                        saveBitmap4_new();

                        mFilePath = Utils.getIDCardImage(ChooseModeActivity.this);

                        // Continues only when Utils.getIDCardImage returns a non-empty path;
                        // saveBitmap4_new records a path only after both slots decode.
                        if (!TextUtils.isEmpty(mFilePath)) {
                            storeFilePrintConfig(false, true);
                        }

                        break;
                    // Autograph camera step: the captured file goes straight to autoGraph, which
                    // asks for the caption and then composes the picture.
                    case 122:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 122, false);
                            return;
                        }

                        autoGraph(SharePerUtils.getPhotoPath(ChooseModeActivity.this));

                        break;

                    // Sent from the onResume worker; handled here so the dialog is shown on the
                    // main thread.
                    case 123:

                        mRedPacketHelper.showChooseDialog();

                        break;

                    // Identity photo from the camera: aspect 7:9 at 175x225 for A4 or 286x368 for
                    // 4x6, returning as 75. There saveBitmap2 tiles four copies; on A4 they start
                    // at x 216 and 2*216+175 = 607, y 316 and 2*316+225 = 857.
                    case 68:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 68, false);
                            return;
                        }
                        if(isA4){
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 7, 9, 175, 225, 75);
                        }else{
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 7, 9, 286, 368, 75);
                        }
                        break;

                    // Square identity photo, 250 or 408 pixels a side, returning as 76, where
                    // saveBitmapUsa stacks two copies; on 4x6 they land at (180, 117) and (180,
                    // 408+2*117) = (180, 642).
                    case 70:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 70, false);
                            return;
                        }
                        if(isA4){
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 5, 5, 250, 250, 76);
                        }else{
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 5, 5, 408, 408, 76);
                        }

                        break;

                    // Aspect 27:38 at 135x190 for A4 or 220x310 for 4x6, returning as 73, where
                    // saveOneImage lays eight copies in two rows of four.
                    case 28:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 28, false);
                            return;
                        }
                        if(isA4){
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 27, 38, 135, 190, 73);
                        }else{
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 27, 38, 220, 310, 73);
                        }

                        break;

                    // Aspect 33:48 at 165x239 for A4 or 270x392 for 4x6, returning as 74, where
                    // saveBitmap2 tiles four copies.
                    case 32:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 32, false);
                            return;
                        }
                        if(isA4){
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 33, 48, 165, 239, 74);
                        }else{
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 33, 48, 270, 392, 74);
                        }

                        break;

                    // Four-photo camera chain: each step scales its capture to 282x419, stores it
                    // as its slot, opens the camera for the next slot and prompts for it. A
                    // missing photo reopens the camera for the same slot with the same prompt.
                    case 38:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            // getIntent saves a file name along with the code, so each slot is
                            // captured under its own name.
                            getIntent(38, tmpPath, "four_one.png");
                            sendToat(getResources().getString(R.string.take_photo_one));
                            return;
                        }


                        // decodeUriFNBitmap turns landscape captures to portrait before getBitmap
                        // stretches them to the slot size.
                        final Bitmap bm = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        // isFour true with index 1 makes getBitmap record the path as four-photo
                        // slot one; getBitmap also recycles the decoded source.
                        getBitmap(bm, 282, 419, true, 1, ChooseModeActivity.this);

                        getIntent(39, tmpPath, "four_two.png");

                        sendToat(getResources().getString(R.string.take_photo_two));


                        break;

                    case 39:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(39, tmpPath, "four_two.png");
                            sendToat(getResources().getString(R.string.take_photo_two));
                            return;
                        }


                        final Bitmap bm1 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm1, 282, 419, true, 2, ChooseModeActivity.this);

                        getIntent(40, tmpPath, "four_three.png");

                        sendToat(getResources().getString(R.string.take_photo_three));




                        break;

                    case 40:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(40, tmpPath, "four_three.png");
                            sendToat(getResources().getString(R.string.take_photo_three));
                            return;
                        }


                        final Bitmap bm2 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm2, 282, 419, true, 3, ChooseModeActivity.this);

                        getIntent(41, tmpPath, "four_four.png");

                        sendToat(getResources().getString(R.string.take_photo_four));



                        break;

                    case 41:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(41, tmpPath, "four_four.png");
                            sendToat(getResources().getString(R.string.take_photo_four));
                            return;
                        }


                        // Last slot: after slot four is stored, saveFour(false) reads the four
                        // stored slot paths, composes the page and records its path, which
                        // getFour_s then returns.
                        final Bitmap bm3 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm3, 282, 419, true, 4, ChooseModeActivity.this);

                        saveFour(false);

                        mFilePath = SharePerUtils.getFour_s(ChooseModeActivity.this);

                        if (!TextUtils.isEmpty(mFilePath)) {
                            storeFilePrintConfig(false, true);
                        }

                        break;

                    // Nine-photo camera chain: the same pattern as the four-photo one, with
                    // captures scaled to 200x280 and isFour false so getBitmap records them as
                    // nine-photo slots one to nine.
                    case 42:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(42, tmpPath, "nine_one.png");
                            sendToat(getResources().getString(R.string.take_photo_one));
                            return;
                        }


                        final Bitmap bm4 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm4, 200, 280, false, 1, ChooseModeActivity.this);

                        getIntent(43, tmpPath, "nine_two.png");

                        sendToat(getResources().getString(R.string.take_photo_two));



                        break;

                    case 43:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(43, tmpPath, "nine_two.png");
                            sendToat(getResources().getString(R.string.take_photo_two));
                            return;
                        }

                        final Bitmap bm5 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm5, 200, 280, false, 2, ChooseModeActivity.this);

                        getIntent(44, tmpPath, "nine_three.png");

                        sendToat(getResources().getString(R.string.take_photo_three));


                        break;

                    case 44:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(44, tmpPath, "nine_three.png");
                            sendToat(getResources().getString(R.string.take_photo_three));
                            return;
                        }

                        final Bitmap bm6 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm6, 200, 280, false, 3, ChooseModeActivity.this);

                        getIntent(45, tmpPath, "nine_four.png");

                        sendToat(getResources().getString(R.string.take_photo_four));



                        break;

                    case 45:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(45, tmpPath, "nine_four.png");
                            sendToat(getResources().getString(R.string.take_photo_four));
                            return;
                        }

                        final Bitmap bm7 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm7, 200, 280, false, 4, ChooseModeActivity.this);

                        getIntent(46, tmpPath, "nine_five.png");

                        sendToat(getResources().getString(R.string.take_photo_five));

                        break;

                    case 46:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(46, tmpPath, "nine_five.png");
                            sendToat(getResources().getString(R.string.take_photo_five));
                            return;
                        }


                        final Bitmap bm8 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm8, 200, 280, false, 5, ChooseModeActivity.this);

                        getIntent(47, tmpPath, "nine_six.png");

                        sendToat(getResources().getString(R.string.take_photo_six));

                        break;

                    case 47:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(47, tmpPath, "nine_six.png");
                            sendToat(getResources().getString(R.string.take_photo_six));
                            return;
                        }

                        final Bitmap bm9 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm9, 200, 280, false, 6, ChooseModeActivity.this);

                        getIntent(48, tmpPath, "nine_seven.png");

                        sendToat(getResources().getString(R.string.take_photo_seven));




                        break;

                    case 48:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(48, tmpPath, "nine_seven.png");
                            sendToat(getResources().getString(R.string.take_photo_seven));
                            return;
                        }


                        final Bitmap bm10 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm10, 200, 280, false, 7, ChooseModeActivity.this);

                        getIntent(49, tmpPath, "nine_eight.png");

                        sendToat(getResources().getString(R.string.take_photo_eight));



                        break;

                    case 49:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(49, tmpPath, "nine_eight.png");
                            sendToat(getResources().getString(R.string.take_photo_eight));
                            return;
                        }


                        final Bitmap bm11 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm11, 200, 280, false, 8, ChooseModeActivity.this);

                        getIntent(50, tmpPath, "nine_nine.png");

                        sendToat(getResources().getString(R.string.take_photo_nine));

                        break;

                    // Ninth slot: saveNine(false) composes the 3x3 page from the nine stored slot
                    // paths and records it for getNine_s.
                    case 50:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(50, tmpPath, "nine_nine.png");
                            sendToat(getResources().getString(R.string.take_photo_nine));
                            return;
                        }


                        final Bitmap bm12 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm12, 200, 280, false, 9, ChooseModeActivity.this);

                        saveNine(false);

                        mFilePath = SharePerUtils.getNine_s(ChooseModeActivity.this);

                        if (!TextUtils.isEmpty(mFilePath)) {
                            storeFilePrintConfig(false, true);
                        }

                        break;

                    // ID card front by camera: the front prompt is repeated when no photo exists.
                    // The crop uses aspect 135:214 and 276x438 output into id_card_one; its result
                    // 26 stores the front and starts back step 25.
                    case 24:


                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            Toast.makeText(ChooseModeActivity.this, getResources().getString(R.string.orientation_photo_front), Toast.LENGTH_LONG).show();
                            getAItent(tmpPath, 24, false);
                            return;
                        }

                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 135, 214, 276, 438, 26); //规格  宽：高  画面 宽 高

                        break;

                    // ID card back by camera: cropped into id_card_two with the same shape and
                    // returned as 27, which composes both sides.
                    case 25:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            Toast.makeText(ChooseModeActivity.this, getResources().getString(R.string.orientation_photo_back), Toast.LENGTH_LONG).show();
                            getAItent(tmpPath, 25, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_two, 135, 214, 276, 438, 27); //规格  宽：高  画面 宽 高
                        break;

                    default:
                        break;
                }
                // The step has used the picture; the next capture must bring its own.
                SharePerUtils.clearPhotoPath(ChooseModeActivity.this);
            }
        };
    }
	/**
	 * Only the first bitmap stored under a key is kept; a second put for the same key is skipped
	 * while the first is still cached.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mCache.get(key);
	}
    
    
    

	/**
	 * Builds the screen, the helpers and the receiver, then fixes the cache file Uris and handles
	 * a push alert carried by the launch intent. The photo directory and Uris are ready before any
	 * flow can run, since every crop and composing step writes into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_mode);
		

		MainTab mainTab = new MainTab(findViewById(R.id.content_tab));
		mainTab.setTabSelected(1);

		// Creates the photo cache directory; every FileOutputStream below opens a file in it, and
		// without it each save would end in a caught FileNotFoundException with no path recorded.
		PrintHelper.makeRootDirectory(getExternalCacheDir() + "/photo");
		intent_hot = this.getIntent();
		mDocTypePager = (ViewPager) findViewById(R.id.doc_type_pager);
		mAppTypePager = (ViewPager) findViewById(R.id.app_type_pager);

		mChooseDialogHelper = new ChooseDialogHelper(this);
		mEditHelper = new TextEditHelper(this);
		mwebEditHelper = new WebTextEditHelper(this);
		mCalendarTextEditHelper = new CalendarTextEditHelper(this);
		mIDDialog = new IDChooseDialogHelper(this);
		mCopyDocDialog = new CopyDocChooseDialogHelper(this);
		mCardChooseDialogHelper = new SdCardChooseDialogHelper(this);
		mCalendarDatePickListener=new CalendarDatePickListener(this);
		mRedPacketHelper = new RedPacketImage(this);
		mJPushLayoutHelper = new JPushLayoutHelper(this);
		mRedminLayoutHelper = new RedminLayoutHelper(this);
		// The same four actions are matched in onReceive; an action added here needs a branch
		// there.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.success");
		filter.addAction("com.lenovo.finish.all");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("com.lenovo.cloudPrint.redmin.redpackage");
		this.registerReceiver(receiver, filter);
		initViewPager();
		show_print = (TextView) findViewById(R.id.show_print);
		// The printer label opens ChoosePrinterActivity with action print_choose and closes this
		// screen.
		show_print.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChooseModeActivity.this,
						ChoosePrinterActivity.class);
				intent.setAction("print_choose");
				startActivity(intent);
				finish();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		prePxi = dm.density * 160;
		Log.i("info", "screenWidth=" + screenWidth + ":::screenHeigh="
				+ screenHeigh + ":prePxi=" + prePxi
				);

		sp = this.getSharedPreferences("PrintWorks", 0);
		
		
		// Settings opens ImagePrintParamActivity, records mode as the click source and closes this
		// screen.
		RelativeLayout title_setting = (RelativeLayout) this.findViewById(R.id.title_setting);
		title_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ChooseModeActivity.this,
						ImagePrintParamActivity.class);
				ChooseModeActivity.this.startActivity(intent);  
				SharePerUtils.saveLeftClick("mode", ChooseModeActivity.this);
				ChooseModeActivity.this.finish();
			}
		});
		
		// The person entry opens MemberActivity, records the click and closes this screen.
		RelativeLayout title_person = (RelativeLayout) this.findViewById(R.id.title_person);
		title_person.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseModeActivity.this,
						MemberActivity.class);
				startActivity(intent);
				SharePerUtils.saveClick("mode", ChooseModeActivity.this);
				ChooseModeActivity.this.finish();
			
			}
		});
		
		
		
		
		Log.d("du", "isimagea=="+LoginActivity.isImageActivity); 
		// The static flag is reset as soon as it is seen, so the update check below runs at most
		// once each time the flag is set to true.
		if (LoginActivity.isImageActivity) {
			LoginActivity.isImageActivity = false;
			Log.d("du", "notif=="+Utils.getNotif(ChooseModeActivity.this)+ "currentnotif=="+(System.currentTimeMillis()
					/ (1000 * 60 * 60 * 24) - -Utils.getNotif(this)
					/ (1000 * 60 * 60 * 24)) );
			// start the version update check when no notice was stored or the last one is more than a day old
			if (Utils.getNotif(ChooseModeActivity.this) == 0
					|| System.currentTimeMillis()
							/ (1000 * 60 * 60 * 24) - Utils.getNotif(this)
							/ (1000 * 60 * 60 * 24) > 1) {
				Log.d("du", "isimagea==1111111");  
				// The update is started only when none is running yet. The day test compares whole
				// day numbers: a notice stored on day 100 is skipped on day 101 (difference 1) and
				// triggers the check on day 102.
				if (!SUSSIM.isVersionUpdateStarted()) {
					Log.d("du", "isimagea==22222");  
		            		SUSSIM.AsyncStartVersionUpdate(this);
				}
			}
		} 
		// Fixes the cache paths used by all flows: the photo directory, temp.png, the directory
		// string handed to the camera, and a crop target named by the current time.
		file = new File(getExternalCacheDir() + "/photo"); 
		tempFile = new File(getExternalCacheDir() + "/photo/temp.png"); 
		 tmpPath=getExternalCacheDir()+ "/photo/";
		tempFile_new =  new File(getExternalCacheDir() + "/photo/" + System.currentTimeMillis() + ".png");			
		imageUri = Uri.fromFile(tempFile);
		imageUri_new = Uri.fromFile(tempFile_new);
		// Slot files for the multi-photo gallery chains; their names are fixed, so each new chain
		// overwrites the crops of the previous one.
		four_one_p = getPhotoUri("/photo/one.png");
		four_two_p = Uri.fromFile(new File(getExternalCacheDir()+ "/photo/" + "two.png"));
		getPhotoUri("/photo/one.png");
		four_three_p = getPhotoUri("/photo/three.png");
		four_four_p = getPhotoUri("/photo/four.png");
		five_p = getPhotoUri("/photo/five.png");
		six_p = getPhotoUri("/photo/six.png");
		seven_p = getPhotoUri("/photo/seven.png");
		eight_p = getPhotoUri("/photo/eight.png");
		nine_p = getPhotoUri("/photo/nine.png");
		id_card_one = getPhotoUri("/photo/id_card_one.png");
		id_card_two = getPhotoUri("/photo/id_card_two.png");
		// Shows a push alert if the launch intent carries one.
		Intent intent = getIntent();
		getBrower(intent);
		
		
			// Heap limit in kilobytes and one eighth of it; a 256 MB limit gives 262144 and 32768.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			int cacheSize = maxMemory / 8;
	}

	/**
	 * Prefixes the external cache directory, so the argument has to start with a slash, as in
	 * /photo/one.png.
	 */
	private Uri getPhotoUri(String uri) {
		File f = new File(getExternalCacheDir() + uri);
		return Uri.fromFile(f);
	}

	/**
	 * Reads the alert from getIntent() extras rather than from the argument; onNewIntent calls
	 * setIntent first, so both refer to the same intent. Text containing [ and ] goes to
	 * startBrower, other non-empty text to the push dialog, and an extras bundle without alert
	 * text shows the default attention message. An intent without extras shows nothing.
	 */
	private void getBrower(Intent intent) {
		if (intent!=null) {

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
        String string = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.i("sz", "string="+string);
        if (!TextUtils.isEmpty(string)&&string.contains("[")&&string.contains("]")) {
			startBrower(string);
		}
        else if (!TextUtils.isEmpty(string)) {
        	mJPushLayoutHelper.showChooseDialog(string);
		}
        else {

			mJPushLayoutHelper.showChooseDialog(getResources().getString(R.string.please_attention_printworks));
		}

        }
			
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent has to come first: getBrower reads getIntent(), which would otherwise still
		// return the earlier intent.
		this.setIntent(intent);   
		getBrower(intent);
		super.onNewIntent(intent);
	}
	/**
	 * Takes the text between the first [ and the first ] and trims it; a[ x ]b yields x. Only an
	 * http or https address is opened, through a browsable VIEW intent; anything else, such as x
	 * with no scheme, returns without action.
	 */
	private void startBrower(String string)
	{
		if (string.contains("[")&&string.contains("]")) {
				   	String substring =string.substring(string.indexOf("[")+1,string.indexOf("]"));
				   	if (!TextUtils.isEmpty(substring)) {
						Uri content_url = Uri.parse(substring.trim());
						String scheme = content_url.getScheme();
						if (scheme == null
								|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
							return;
						}
						Intent intent =new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(content_url);
						startActivity(intent);
					} 
				}

	}

	/**
	 * Builds both pagers from the tag arrays. Each page inflates eight TextView slots; slot j of
	 * page i shows tag index j + 8*i, and slots past the end of the array are hidden. Tags are
	 * boxed as Integer so onClick recognises them.
	 */
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// (8-1)/4 gives 1 page for the eight document tags.
		int doc_pager_num = (mDocTypeItem.length-1)/4;
		int[] pos = new int[]{
				R.id.pos_1,
				R.id.pos_2,
				R.id.pos_3,
				R.id.pos_4,
				R.id.pos_5,
				R.id.pos_6,
				R.id.pos_7,
				R.id.pos_8				
		};
		for (int i = 0; i < doc_pager_num; i++) {
			View layout = inflater.inflate(R.layout.print_type_pager, null);
			if (layout!=null) {
				for (int j = 0; j < pos.length; j++) {
					TextView tv = (TextView) layout.findViewById(pos[j]);
					int index=j+i*8;
					if (index<mDocTypeItem.length) {
						tv.setVisibility(View.VISIBLE);
					
						tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(getTopDrawableId(mDocTypeItem[index])), null, null);
						
						tv.setTag(mDocTypeItem[index]);
						tv.setOnClickListener(this);
							tv.setText(this.getPagerItemStringId(mDocTypeItem[index]));
						tv.setTextColor(0xff4c4b4b);
					}else {
						tv.setVisibility(View.INVISIBLE);
					}	
				}
				mDocTypeViews.add(layout);
			}
		}
		
		// Two page dots for each pager; onPageSelected dims the dot at the previous index and
		// highlights the new one.
		final ImageView doc_1 = (ImageView) findViewById(R.id.page_1);
		final ImageView doc_2 = (ImageView) findViewById(R.id.page_2);
		
		final ArrayList<ImageView> DocIndicators = new ArrayList<ImageView>();
		DocIndicators.add(doc_1);
		DocIndicators.add(doc_2);
		
		// (9+2)/4 gives 2 pages for the nine app tags; index 8, tag 0, is the only visible slot on
		// page two.
		int app_pager_num = (mAppTypeItem.length+2)/4;
		for (int i = 0; i < app_pager_num; i++) {
			View layout = inflater.inflate(R.layout.print_type_pager, null);
			if (layout!=null) {
				for (int j = 0; j < pos.length; j++) {
					TextView tv = (TextView) layout.findViewById(pos[j]);
					int index=j+i*8;
					if (index<mAppTypeItem.length) {
						tv.setVisibility(View.VISIBLE);
					
						tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(getTopDrawableId(mAppTypeItem[index])), null, null);
						
						tv.setTag(mAppTypeItem[index]);
						tv.setOnClickListener(this);
								tv.setText(this.getPagerItemStringId(mAppTypeItem[index]));
						tv.setTextColor(0xff4c4b4b);
					}else {
						tv.setVisibility(View.INVISIBLE);
					}	
				}
				mApptypeViews.add(layout);
			}
		}
		final ImageView app_page_1 = (ImageView) findViewById(R.id.app_page_1);
		final ImageView app_page_2 = (ImageView) findViewById(R.id.app_page_2);
		final ArrayList<ImageView> appPageIndicators = new ArrayList<ImageView>();
		appPageIndicators.add(app_page_1);
		appPageIndicators.add(app_page_2);
	
		
		
		
		
		
		
		mDocTypePager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1,
							int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						((ImageView) DocIndicators.get(mDocOldIndex)).setImageResource(R.drawable.dot_pass_new);
						((ImageView) DocIndicators.get(arg0)).setImageResource(R.drawable.dot_select_new);
						// Remembered so the next page change can dim this dot.
						mDocOldIndex = arg0;
					}

				});
		
		// The pages are the views built above: instantiateItem attaches the stored view and
		// returns it as its own key, so isViewFromObject is an identity check, and destroyItem
		// only detaches the view so it can be attached again.
		mDocTypePager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mDocTypeViews.size();
			}

			@Override
			public void destroyItem(final ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(mDocTypeViews.get(position));

			}

			@Override
			public Object instantiateItem(final ViewGroup container, int position) {

				((ViewPager) container).addView(mDocTypeViews.get(position));

				return mDocTypeViews.get(position);
			}

		});

		 
		
		mAppTypePager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1,
							int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						((ImageView) appPageIndicators.get(mAppOldIndex)).setImageResource(R.drawable.dot_pass_new);
						((ImageView) appPageIndicators.get(arg0)).setImageResource(R.drawable.dot_select_new);
						mAppOldIndex = arg0;
					}

				});
		
		mAppTypePager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return mApptypeViews.size();
			}
			
			@Override
			public void destroyItem(final ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(mApptypeViews.get(position));

			}

			@Override
			public Object instantiateItem(final ViewGroup container, int position) {

				((ViewPager) container).addView(mApptypeViews.get(position));

				return mApptypeViews.get(position);
			}			
		});
		inviteLayout = (RelativeLayout)findViewById(R.id.invite_friend);

		inviteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ChooseModeActivity.this,InviteActivity.class);
		    
				ChooseModeActivity.this.startActivity(intent);

			}
		});

	}
	

	/**
	 * Camera step without a file name: saves the target directory, the step code and the cut flag
	 * in preferences, then starts CameraActivity without asking for a result. The code comes back
	 * in the success broadcast and runs in mHandler, which then reads the stored photo path.
	 */
	private void getAItent(String path,int code,boolean isCutPhoto) {
		SharePerUtils.saveCameraPath(path,this);
		SharePerUtils.saveCode(code,this);
		SharePerUtils.saveCutCamera(isCutPhoto, this);
		Intent idcampreIntent =new Intent(this,CameraActivity.class);
		startActivity(idcampreIntent);
	}
	/**
	 * Same as the method above, also storing an ID width and height for the camera screen.
	 */
	private void getAItent(String path,int code,boolean isCutPhoto,int idwidth,int idhight) {
		SharePerUtils.saveCameraPath(path,this);
		SharePerUtils.saveCode(code,this);
		SharePerUtils.saveCutCamera(isCutPhoto, this);
		SharePerUtils.setIDWidth(idwidth,this);
		SharePerUtils.setIDHight(idhight,this);
		Intent idcampreIntent =new Intent(this,CameraActivity.class);
		startActivity(idcampreIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow=false;
		AnalyticsTracker.getInstance().trackPause(this);
	}

	/**
	 * While resumed, back opens Utils.returnDialog and the key is consumed; otherwise the default
	 * handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&isShow)
		{
			Utils.returnDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		// The red-packet check runs on a worker thread; only a positive result posts 123, so the
		// dialog itself is shown on the main thread.
		new Thread(){
			@Override
			public void run() {
		        Log.i("review", "Enter Choose Model Page and request red package thread . .. ");
				boolean isFirst = PrintLUtils.getFirst(ChooseModeActivity.this);
				if(isFirst && PrintLUtils.isRedPacket(ChooseModeActivity.this,false)){
					mHandler.sendEmptyMessage(123);
				}else{
			        Log.i("review", "Enter Choose Model Page not red package to show . ... ");
				}
			}
		}.start();
		
		// Refreshes the printer label each time the screen returns.
		Utils.setDevice(this,show_print);
		AnalyticsTracker.getInstance().trackResume(this);
	}

	/**
	 * Dispatches a tile by its Integer tag; views without an Integer tag or with a tag outside
	 * 0-21 do nothing. Tags that call saveMode store the mode that setMode later turns into print
	 * labels; 0-4, 6, 8 and 19 store none.
	 */
	@Override
	public void onClick(View item) {
		Object obj = item.getTag();
		
		if (obj instanceof Integer) {
			int tag = ((Integer) obj);
			switch (tag) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				intentActivity(tag);
				break;
			case 5:
				intentActivity(tag);
				SharePerUtils.saveMode(5, this);
				break;
			case 6:
				intentActivity(tag);
				break;
			case 7:
				// Screenshot printing is refused when the selected PC printer name contains the
				// wwg string; the mode is saved only when the flow actually starts.
				if (!TextUtils.isEmpty(SharePerUtils.getPrint_Pc(this)) && (SharePerUtils.getPrint_Pc(this).contains(getResources().getString(R.string.wwg)))) {
					PrintLUtils.showToast(this, getResources().getString(R.string.no_report));
				} else {
					intentActivity(7);
					SharePerUtils.saveMode(7, this);
				}
		
				break;
			case 8:
				intentActivity(tag);
				break;
			case 9:
				intentActivity(tag);
				SharePerUtils.saveMode(9, this);
				// The contact tile writes its labels here, since setMode has no branch for mode 9.
				Utils.savePrintMode(getResources().getString(R.string.choosemode_contact), this);
				Utils.saveModePrint(getResources().getString(R.string.file_print), this);
				break;
			case 10:
				intentActivity(tag);
				Utils.saveEditorName("false", this);
				SharePerUtils.saveMode(10, this);
				break;
			case 11:
			case 12:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				intentActivity(tag);
				SharePerUtils.saveMode(tag, this);
				break;
			case 19:
				intentActivity(tag);
				break;
			case 20:
			case 21:
				intentActivity(tag);
				SharePerUtils.saveMode(tag, this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unregisters the receiver from onCreate and broadcasts close_camera, so a camera screen still
	 * open for a step is told to close.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		
		Intent intent = new Intent();
		intent.setAction("com.lenovo.cloudPrint.close_camera");
		sendBroadcast(intent);
	}

	/**
	 * Opens the file browser with the tile tag as mode and choose true for the common-file answer
	 * or false for the SD-card answer, then closes this screen.
	 */
	private void startFileManager(int mode, boolean choose, boolean isOutSide) {
		Intent intent = new Intent(this, FileManegerActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("choose", choose);
		intent.putExtra("out", isOutSide);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Final step of every flow: stores mFilePath as the print file with its settings, clears the
	 * ID slots, writes the mode labels and opens ImagePrintParamActivity, with action
	 * choosehotprinter when this screen was launched with choosemodehotprint and choosemode
	 * otherwise. This screen finishes here.
	 */
	private void storeFilePrintConfig(boolean isWebSet, boolean showDetail) {
		PrintConfigUtils.setPrintFileConfig(this, mFilePath, isWebSet,
				showDetail);
		PrintConfigUtils.setPrintFilePath(this, mFilePath);
		SharePerUtils.clearID(this);
		setMode();

		Intent intent = new Intent(ChooseModeActivity.this, ImagePrintParamActivity.class);
		if(intent_hot.getAction()!=null&&intent_hot.getAction().equals("choosemodehotprint")){
			intent.setAction("choosehotprinter");
		}else{
			intent.setAction("choosemode");
		}
		startActivity(intent);
		finish();
	}

	// 打印模式保存，区分照片打印还是文档打印
	private void setMode() {
		// Turns the stored mode into a print-mode label and a file-kind label; modes without a
		// branch, such as 9 or 0-4, leave the previous labels in place. 16 and 17 share the nine
		// label, and 12, 14 and 20 share the copy label.
		int mode = SharePerUtils.getMode(this);
		if (mode == 5) {
			Utils.savePrintMode(getResources().getString(R.string.image_file),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		} else if (mode == 7) {
			Utils.savePrintMode(getResources().getString(R.string.choosemode_shoot_screnn),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		} else if (mode == 10) {
			Utils.savePrintMode(getResources().getString(R.string.choosemode_web),this);
			Utils.saveModePrint(getResources().getString(R.string.file_print),this);
		}
		else if (mode == 12) {
			Utils.savePrintMode(getResources().getString(R.string.id_copy_doc),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else if (mode==14) {
			Utils.savePrintMode(getResources().getString(R.string.id_copy_doc),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else if (mode==15) {
			Utils.savePrintMode(getResources().getString(R.string.choosemode_calendar),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 11){
			Utils.savePrintMode(getResources().getString(R.string.baidu_cloud_print),this);
			Utils.saveModePrint(getResources().getString(R.string.file_print),this);
		}
		else  if(mode == 16){
			Utils.savePrintMode(getResources().getString(R.string.nine),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 17){
			Utils.savePrintMode(getResources().getString(R.string.nine),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 20){
			Utils.savePrintMode(getResources().getString(R.string.id_copy_doc),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 21){
			Utils.savePrintMode(getResources().getString(R.string.autograp_photo),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 18){
			Utils.savePrintMode(getResources().getString(R.string.id_photo),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
	}
	
	/**
	 * Variant that stores the same config but opens ImagePrintParamActivity with action
	 * choosemode4x6, without clearing ID slots or writing mode labels.
	 */
	private void storeFilePrintConfig4x6(boolean isWebSet, boolean showDetail) {
		PrintConfigUtils.setPrintFileConfig(this, mFilePath, isWebSet,
				showDetail);
		PrintConfigUtils.setPrintFilePath(this, mFilePath);
		Intent intent = new Intent(ChooseModeActivity.this,
				ImagePrintParamActivity.class);
		intent.setAction("choosemode4x6");
		startActivity(intent);
		finish();
	}

	/**
	 * Starts the flow for one tile tag. Most branches only show a dialog or a picker and return;
	 * the chosen file arrives later through a dialog callback, onActivityResult or mHandler.
	 */
	public void intentActivity(int selModel) {

		mSelModel = selModel;
		// All formats: answer 1 opens the common-file browser, answer 2 the SD-card browser.
		if (selModel == 0) {
			mChooseDialogHelper
					.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {

						@Override
						public void onDialogChoose(int which) {
							if (1 == which) {// Local File
								startFileManager(mSelModel, true, false);

							} else if (2 == which) { // SDCard file
								startFileManager(mSelModel, false, false);
							}
						}
					});

			mChooseDialogHelper.showChooseDialog(R.string.common_file, R.string.sdcard_file, getResources().getString(R.string.choose_files));

		} else if (selModel == 7) {
			// Screenshots folder: when it holds no media items the gallery picker opens with
			// request 16; otherwise AlbumShowPage lists them and returns the choice in the
			// select-image extra under request 18.
			String albumPath = Environment.getExternalStorageDirectory()
					+ "/Pictures/Screenshots";
			if (LocalMediaSet.getMediaItemCount(ChooseModeActivity.this,
					albumPath) == 0) {
				pickPictureForResult();// pick image
			} else {
				Intent intent = new Intent();
				intent.setClass(ChooseModeActivity.this,
						AlbumShowPage.class);
				intent.putExtra("album-path", albumPath);
				startActivityForResult(intent, 18);
			}
		} else if (selModel == 8) {
			// Text editor: the listener fires once the text is saved to a file. The labels written
			// after storeFilePrintConfig replace whatever setMode wrote for the previously stored
			// mode, since tag 8 stores no mode.
			mEditHelper.setListener(new TextEditHelper.StoreFileListener() {

				@Override
				public void onStoreFileComplete(String path, String copies) {
					if (null != path) {
						mFilePath = path;
						storeFilePrintConfig(false, true);
						Utils.saveEditorName("true", ChooseModeActivity.this);
						Utils.savePrintMode(getResources().getString(R.string.text_editor), ChooseModeActivity.this);
						Utils.saveModePrint(getResources().getString(R.string.file_print), ChooseModeActivity.this);

					}
				}

				@Override
				public void onInputStringComplete(String input, String copies) {
				}

			});
			mEditHelper.setStoreFileModel(true);
			mEditHelper.showEidtDialog();// showdialog
			Utils.saveModeFile("edit", ChooseModeActivity.this);

		} else if (selModel == 5) {
			pickPictureForResult();
		} else if (selModel == 9) {
			// Contact picker; result 17 turns the chosen contact into editable text.
			Intent i = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i, 17);
		} else if (selModel == 10) {
			// Web page: the typed address becomes mFilePath and is stored as a web setting. isCN
			// rejects any input holding a multi-byte UTF-8 character, for example an address
			// containing a Chinese character.
			mwebEditHelper.setListener(new WebTextEditHelper.StoreFileListener() {

				@Override
				public void onStoreFileComplete(String path, String copies) {
					// do nothing;
				}

				@Override
				public void onInputStringComplete(String input, String copies) {
					mFilePath = input;
					if (isCN(mFilePath)) {
						Toast.makeText(ChooseModeActivity.this,
								getResources().getString(R.string.input_correct_web), Toast.LENGTH_SHORT).show();
					} else {
						storeFilePrintConfig(true, true);
					}
				}
			});
			mwebEditHelper.setStoreFileModel(false);
			mwebEditHelper.showEidtDialog(null, R.string.webpage_print_dialog_title);

		} else if (selModel == 12 || selModel == 14) {
			// nothing to do for these modes
		} else if (selModel == 15) {
			// Calendar: a worker thread draws the calendar picture from a background sized by
			// screenWidth while the gallery picker opens with request 36; crop result 90 then
			// composes the page. saveCalendar decodes Utils.getCalendarImage and writes nothing
			// when that decode fails.
			if (imageUri_new != null) {
				CalendarUtil cUtil = new CalendarUtil();
				final Bitmap bCalenderBg = cUtil.getBitmap(
						ChooseModeActivity.this, screenWidth, 1, 1);
				Thread thread = new Thread() {
					@Override
					public void run() {
						super.run();
						int color = getResources().getColor(
								R.color.calendar_all_bg);

						final Bitmap bitmap = CalendarUtil.drawCupBitmap(
								color, bCalenderBg);
						CalendarUtil.saveBitmap(ChooseModeActivity.this,
								bitmap);
					}
				};
				thread.start();

				getImage(36);
				sendToat(getResources().getString(R.string.select_calendar_bg));
			}
		} else if (selModel == 11) {
			// Network files: result 37 returns the path in WebFileKey.
			startActivityForResult(new Intent(ChooseModeActivity.this,
					NetWorkFileActivity.class), 37);
		} else if (selModel == 16) {
			// nothing to do for this mode
		} else if (selModel == 17) {
			// Multi-photo: the first answer picks four (1) or nine (2) photos and the second picks
			// gallery (1) or camera (2); each answer replaces the listener on the shared helper
			// before showing the next dialog.
			mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
				@Override
				public void onDialogChoose(int which) {
					if (which == 1) {
						mChooseDialogHelper
								.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {

									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {// Local File
											if (four_one_p != null) {
												// Starts the four-photo gallery chain at pick 54,
												// which crops into slot one.
												getImage(54);
												sendToat(getResources().getString(R.string.select_photo_one));
											}
										} else if (2 == which) {

											// The camera is refused below 10 percent battery.
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this, getResources().getString(R.string.battery_lower), Toast.LENGTH_LONG).show();
											} else {
												getIntent(38,
														tmpPath, "four_one.png");
												sendToat(getResources().getString(R.string.take_photo_one));
											}
										}
									}
								});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.choose_four));

					} else if (which == 2) {
						mChooseDialogHelper
								.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {

									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {// Local File
											if (four_one_p != null) {
												getImage(55);
												sendToat(getResources().getString(R.string.select_photo_one));
											}
										} else if (2 == which) {

											if (battery_le < 10) {
												Toast.makeText(
														ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();

											} else {
												getIntent(42, tmpPath, "nine_one.png");
												sendToat(getResources().getString(R.string.take_photo_one));
											}
										}
									}
								});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select, R.string.camera_select, getResources().getString(R.string.choose_nine));

					}
				}
			});
			mChooseDialogHelper.showChooseDialog(R.string.four,
					R.string.nine_p, getResources().getString(R.string.choose_many));
		} else if (selModel == 20) {
			// Certificate copy: answers 1 to 9 choose the certificate kind, each offering a
			// gallery pick 110-119 or a camera step 91-99; answer 10 is the ID card, with gallery
			// pick 34 or camera step 24.
			mCopyDocDialog.setChooseDialogListener(new CopyDocChooseDialogHelper.CopyDocListener() {
				@Override
				public void onDialogChoose(int which) {
					if (which == 1) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(110);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										// Camera steps for kinds 1 to 4 prompt for an upright
										// photo; kinds 5 to 9 use the orientation prompt instead.
										SetToastLong(getResources().getString(R.string.vertical_photo));
										getIntent(91, tmpPath, "household.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.house_hold_s));
					} else if (which == 2) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(111);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.vertical_photo));
										getIntent(92, tmpPath, "marriage.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.marriage_certification_s));
					} else if (which == 3) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(112);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.vertical_photo));
										getIntent(93, tmpPath, "passport.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.passport_s));
					} else if (which == 4) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(113);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.vertical_photo));
										getIntent(94, tmpPath, "house.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.house_certification_s));
					} else if (which == 5) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(114);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(95, tmpPath, "driving.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.driving_license_s));
					} else if (which == 6) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(116);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(96, tmpPath, "diploma.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.diploma_s));
					} else if (which == 7) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(117);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(97, tmpPath, "student.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.student_id_s));
					} else if (which == 8) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(118);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(98, tmpPath, "brith.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.brith_certification_s));
					} else if (which == 9) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									getImage(119);
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										SetToastLong(getResources().getString(R.string.orientation_photo));
										getIntent(99, tmpPath, "bank.png");
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.bank_card_social_s));
					} else if (which == 10) {
						// ID card: the gallery source crops front and back in turn (pick 34, then
						// pick 35 once result 71 arrives); the camera source starts step 24
						// directly.
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									if (imageUri_new != null) {
										getImage(34);
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.select_idcard_front),
												Toast.LENGTH_LONG).show();
									}
								} else if (2 == which) {
									if (battery_le < 10) {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.battery_lower),
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(ChooseModeActivity.this,
												getResources().getString(R.string.orientation_photo_front),
												Toast.LENGTH_LONG).show();
										getAItent(tmpPath, 24, false);
									}
								}
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.photo_select,
								R.string.camera_select, getResources().getString(R.string.select_id_card));
					}
				}
			});
			mCopyDocDialog.showChooseDialog(getResources().getString(R.string.house_hold),
					getResources().getString(R.string.marriage_certification),
					getResources().getString(R.string.passport),
					getResources().getString(R.string.house_certification),
					getResources().getString(R.string.driving_license),
					getResources().getString(R.string.diploma),
					getResources().getString(R.string.student_id),
					getResources().getString(R.string.brith_certification),
					getResources().getString(R.string.bank_card_social),
					getResources().getString(R.string.card_print),
					getResources().getString(R.string.id_copy));
		} else if (selModel == 21) {
			// Autograph photo: gallery pick 120 goes to getData with isAdd true, camera step 122
			// to mHandler; both end in autoGraph.
			mChooseDialogHelper
					.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
						@Override
						public void onDialogChoose(int which) {
							if (1 == which) {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								try {
									startActivityForResult(intent, 120);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(
											ChooseModeActivity.this,
											R.string.no_find_gallery,
											Toast.LENGTH_SHORT)
											.show();
								}
							} else if (2 == which) {
								if (battery_le < 10) {
									Toast.makeText(ChooseModeActivity.this,
											getResources().getString(R.string.battery_lower),
											Toast.LENGTH_LONG).show();
								} else {
									getIntent(122, tmpPath, "nine_one.png");
								}
							}
						}
					});
			mChooseDialogHelper.showChooseDialog(R.string.photo_select,
					R.string.camera_select, getResources().getString(R.string.select_id_autograph_photo));
		} else if (selModel == 18) {
			Log.e("test", "333333333");
			// Identity photo: the first answer picks the layout (1 eight copies, 2 four copies at
			// 33:48, 3 four copies at 7:9, 4 two square copies), the next the paper, the last the
			// source.
			mIDDialog.setChooseDialogListener(new IDChooseDialogHelper.IDChooseDialogListener() {
				@Override
				public void onDialogChoose(int which) {
					if (1 == which) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								// 1: A4 paper, otherwise 4x6
								if (1 == which) {
									// Kept both in isA4 for the crop and composition steps and in
									// preferences through setegPrint.
									isA4 = true;
									SharePerUtils.setegPrint(true, ChooseModeActivity.this);
								} else {
									isA4 = false;
									SharePerUtils.setegPrint(false, ChooseModeActivity.this);
								}
								mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {
											// Both branches request the same code; the paper
											// choice takes effect when result 29 arrives and the
											// crop size is read from isA4.
											if (imageUri_new != null) {
												if (isA4) {
													getImage(29);
												} else {
													getImage(29);
												}
											}
										} else if (2 == which) {
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();
											} else {
												getAItent(tmpPath, 28, false);
											}
										}
									}
								});
								mChooseDialogHelper.showChooseDialog(R.string.photo_select,
										R.string.camera_select, getResources().getString(R.string.choose_one));
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.choose_a4,
								R.string.choose_4x6, getResources().getString(R.string.select_pager_type));
					} else if (2 == which) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									isA4 = true;
									SharePerUtils.setegPrint(true, ChooseModeActivity.this);
								} else {
									isA4 = false;
									SharePerUtils.setegPrint(false, ChooseModeActivity.this);
								}
								mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {
											if (imageUri_new != null) {
												if (isA4) {
													getImage(31);
												} else {
													getImage(31);
												}
											}
										} else if (2 == which) {
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();
											} else {
												getAItent(tmpPath, 32, false);
											}
										}
									}
								});
								mChooseDialogHelper.showChooseDialog(R.string.photo_select,
										R.string.camera_select, getResources().getString(R.string.choose_hong));
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.choose_a4,
								R.string.choose_4x6, getResources().getString(R.string.select_pager_type));
					} else if (3 == which) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									isA4 = true;
									SharePerUtils.setegPrint(true, ChooseModeActivity.this);
								} else {
									isA4 = false;
									SharePerUtils.setegPrint(false, ChooseModeActivity.this);
								}
								mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {
											if (imageUri_new != null) {
												if (isA4) {
													getImage(67);
												} else {
													getImage(67);
												}
											}
										} else if (2 == which) {
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();
											} else {
												getAItent(tmpPath, 68, false);
											}
										}
									}
								});
								mChooseDialogHelper.showChooseDialog(R.string.photo_select,
										R.string.camera_select, getResources().getString(R.string.choose_ouper));
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.choose_a4,
								R.string.choose_4x6, getResources().getString(R.string.select_pager_type));
					} else if (4 == which) {
						mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
							@Override
							public void onDialogChoose(int which) {
								if (1 == which) {
									isA4 = true;
									SharePerUtils.setegPrint(true, ChooseModeActivity.this);
								} else {
									isA4 = false;
									SharePerUtils.setegPrint(false, ChooseModeActivity.this);
								}
								mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
									@Override
									public void onDialogChoose(int which) {
										if (1 == which) {
											if (imageUri_new != null) {
												if (isA4) {
													getImage(64);
												} else {
													getImage(64);
												}
											}
										} else if (2 == which) {
											if (battery_le < 10) {
												Toast.makeText(ChooseModeActivity.this,
														getResources().getString(R.string.battery_lower),
														Toast.LENGTH_LONG).show();
											} else {
												getAItent(tmpPath, 70, false);
											}
										}
									}
								});
								mChooseDialogHelper.showChooseDialog(R.string.photo_select,
										R.string.camera_select, getResources().getString(R.string.choose_amr));
							}
						});
						mChooseDialogHelper.showChooseDialog(R.string.choose_a4,
								R.string.choose_4x6, getResources().getString(R.string.select_pager_type));
					}
				}
			});
			mIDDialog.showChooseDialog(getResources().getString(R.string.one_card),
					getResources().getString(R.string.choose_hong_card),
					getResources().getString(R.string.choose_ouper_card),
					getResources().getString(R.string.choose_amr_card),
					getResources().getString(R.string.choose_photo));
		} else {
			// Remaining tags (1-4, 6 and 19) open the common-file or SD-card browser with the tag
			// as mode.
			mChooseDialogHelper
					.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {

						@Override
						public void onDialogChoose(int which) {
							Log.i("info", "msel" + mSelModel);
							if (1 == which) {// Local File
								startFileManager(mSelModel, true, false);

							} else if (2 == which) { // SDCard file
								startFileManager(mSelModel, false, false);
							}
						}
					});

			mChooseDialogHelper.showChooseDialog(R.string.common_file, R.string.sdcard_file, getResources().getString(R.string.choose_files));
		}

	}
	
	/**
	 * Gallery pick for request 16; when no gallery can handle the intent, startActivityForResult
	 * throws and a toast is shown instead.
	 */
	private void pickPictureForResult() {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(intent, 16);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.no_find_gallery, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Resolves a picked image to a file path in mFilePath: content Uris through the MediaStore
	 * DATA column, file Uris directly, other schemes rejected with a toast. A .webp file or an
	 * empty path only produces a toast; with isAdd true a usable path continues into autoGraph.
	 */
	private void getData(Intent data, boolean isAdd) {
		Uri uri = data.getData();
		if (uri != null) {
			String scheme = uri.getScheme().toString();
			if (scheme.compareTo("content") == 0) {
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(uri, filePathColumns,
						null, null, null);
				// mFilePath is set only when the query returns a row; case 16 clears it
				// beforehand, so a query without rows leaves it empty there.
				if (c != null && c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String imagePath = c.getString(columnIndex);
					mFilePath = imagePath;
				}
				if(c!=null)
					c.close();
			} else if (scheme.compareTo("file") == 0) {
				mFilePath = uri.getPath();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.nonspport_type),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!TextUtils.isEmpty(mFilePath) &&mFilePath.endsWith(".webp")) {
				Toast.makeText(
						this,
						getResources().getString(R.string.nonspport_type),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mFilePath)) {
				Toast.makeText(this,
						getResources().getString(R.string.printer_reselect),
						Toast.LENGTH_SHORT).show();
			} else if (isAdd) {
				autoGraph(mFilePath);
			}
		}
	}
	/**
	 * Only RESULT_OK continues a flow; a cancelled pick or crop stops its chain at that step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("info", "resulstcode=" + resultCode + "requestCode="
				+ requestCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 16:
				if (data != null) {
					// Cleared before getData so a lookup that finds nothing cannot reuse an
					// earlier path.
					mFilePath = null;
					getData(data,false);
					if (!TextUtils.isEmpty(mFilePath) && !mFilePath.endsWith(".webp")) {
						PrintConfigUtils.setPrintFilePath(this, mFilePath);
						storeFilePrintConfig(false, true);
					}
				}
				break;
			// Contact text from ContactQueryHelper is shown in the editor; saving it to a file
			// sends that file to print.
			case 17:
				if (data != null) {
					Uri contactdata = data.getData();
					final String msg = ContactQueryHelper.queryContactString(
							this, contactdata);
					if (msg == null) {
						Toast.makeText(this,
								getResources().getString(R.string.gain_error),
								Toast.LENGTH_LONG).show();
					} else {
						mEditHelper
								.setListener(new TextEditHelper.StoreFileListener() {

									@Override
									public void onStoreFileComplete(String path,
											String file) {
										if (path != null) {
											mFilePath = path;
											storeFilePrintConfig(false, true);
											Utils.saveContactName("true",ChooseModeActivity.this);
										}
									}

									@Override
									public void onInputStringComplete(
											String text, String copy) {
									}
								});
						mEditHelper.setStoreFileModel(true);
						mEditHelper.showEidtDialog(msg);
						Utils.saveModeFile("contact",this);

					}
				}
				break;
			// Album result: the chosen path arrives in the select-image extra.
			case 18:
				if (data != null) {
					String path = data.getStringExtra("select-image");
					if (path == null) {
						Toast.makeText(this,
								getResources().getString(R.string.select_error),
								Toast.LENGTH_SHORT).show();
					} else {
						mFilePath = path;
						storeFilePrintConfig(false, true);
					}
				}
				break;
			// Front crop done: saveBitmap3 copies id_card_one to a new file recorded as ID slot
			// four, then the camera starts back step 25.
			case 26:
				saveBitmap3(true, true, 1, 4);
				Toast.makeText(this,
						getResources().getString(R.string.orientation_photo_back), 1)
						.show();
				getAItent(tmpPath, 25, false);
				break;
			// Back crop done: id_card_two is recorded as slot two, and saveBitmap4(false) turns
			// slots two and four a quarter turn, making each 276x438 crop 438x276, and draws the
			// front above the back.
			case 27:
				saveBitmap3(false, true, 2, 2);
				saveBitmap4(false);
				mFilePath = Utils.getIDCardImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Identity photo from the gallery, cropped with the same sizes as camera step 28.
			case 29:
				if (data != null) {
					if (isA4) {
						cropImageUriCamera(data.getData(), imageUri_new, 27, 38, 135, 190,
								73);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 27, 38, 220, 310,
								73);
					}
				}
				break;
			case 31:
				if (data != null) {
					if (isA4) {
						cropImageUriCamera(data.getData(), imageUri_new, 33, 48, 165, 239,
								74);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 33, 48, 270, 392,
								74);
					}
				}
				break;
			// ID front from the gallery: aspect 214:135 at 438x276, already landscape, cropped
			// into imageUri_new.
			case 34:
				cropImageUriCamera(data.getData(), imageUri_new, 214, 135, 438, 276,
						71);
				break;
			case 35:
				cropImageUriCamera(data.getData(), imageUri_new, 214, 135, 438, 276,
						72);
				break;
			// Calendar photo crop at 82:52, sized 1000x634 when isSystemVersionGINGERBREADMR1 is
			// true and 1150x729 otherwise.
			case 36:
				if (data.getData() != null) {
					if (Utils.isSystemVersionGINGERBREADMR1()) {
						cropImageUriCamera(data.getData(), imageUri_new, 82, 52,
								1000, 634, 90);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 82, 52,
								1150, 729, 90);
					}
				}
				break;
			// Network file path; showDetail false is passed to the config.
			case 37:
				if (data != null) {
					mFilePath = data
							.getExtras()
							.getString("WebFileKey");
					if (!TextUtils.isEmpty(mFilePath)) {
						storeFilePrintConfig(false, false);
					}
				}
				break;
            // Four-photo gallery chain: each pick crops into its slot file at 282x419 with aspect
            // 35:52 and names the crop result that opens the next pick.
            case 51:
            	if(data.getData()!=null){
            	cropImageUriCamera(data.getData(), four_two_p, 35, 52, 282, 419,
            			78);
            	}
            	break;
            case 52:
            	if(data.getData()!=null){
            	cropImageUriCamera(data.getData(), four_three_p, 35, 52, 282, 419,
            			79);
            	}
            	break;
            case 53:
            	if(data.getData()!=null){
            	cropImageUriCamera(data.getData(), four_four_p, 35, 52, 282, 419,
            			80);
            	}
            	break;
            case 54:
            	if(data.getData()!=null){
            	cropImageUriCamera(data.getData(), four_one_p, 35, 52, 282, 419,
            			77);
            	}
            	break;
            // Nine-photo gallery chain: each pick crops at 200x280 with aspect 5:7; slots one to
            // four reuse the four-photo slot files.
            case 55:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), four_one_p, 5, 7, 200, 280,
            				81);
            	}
            	break;
            case 56:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), four_two_p, 5, 7, 200, 280,
            				83);
            	}
            	break;
            case 57:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), four_three_p, 5, 7, 200, 280,
            				82);
            	}
            	break;
            case 58:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), four_four_p, 5, 7, 200, 280,
            				84);
            	}
            	break;
            case 59:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), five_p, 5, 7, 200, 280,
            				85);
            	}
            	break;
            case 60:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), six_p, 5, 7, 200, 280,
            				86);
            	}
            	break;
            case 61:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), seven_p, 5, 7, 200, 280,
            				87);
            	}
            	break;
            case 62:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), eight_p, 5, 7, 200, 280,
            				88);
            	}
            	break;
            case 63:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), nine_p, 5, 7, 200, 280,
            				89);
            	}
            	break;
			case 64:
				if (data.getData() != null) {
					if (isA4) {
						cropImageUriCamera(data.getData(), imageUri_new, 5, 5,
								250, 250, 76);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 5, 5,
								408, 408, 76);
					}
				}
				break;
			case 67:
				if (data.getData() != null) {
					if (isA4) {
						cropImageUriCamera(data.getData(), imageUri_new, 7, 9,
								175, 225, 75);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 7, 9,
								286, 368, 75);
					}
				}
				break;
			// The ID front is copied to its own file as slot one before pick 35 opens, because the
			// back crop writes to the same imageUri_new file.
			case 71:
				saveBitmap3(true, false, 0, 1);
				Toast.makeText(
						this,
						getResources().getString(
								R.string.select_idcard_back), 1).show();
				getImage(35);
				break;
			// ID back is copied as slot three; saveBitmap4(true) draws slot one at (293, 224) and
			// slot three at (293, 948) without rotation.
			case 72:
				saveBitmap3(false, false, 0, 3);
				saveBitmap4(true);
				mFilePath = Utils.getIDCardImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Eight-copy page: A4 is 1400x1000 with gaps 172 and 206, 4x6 is 1168x768 with gaps 57
			// and 49.
			case 73:
				if (isA4) {
					saveOneImage(172, 206, 1400, 1000);
				} else {
					saveOneImage(57, 49, 1168, 768);
				}

				// The appended suffix makes mFilePath non-empty, so the check below passes
				// whenever this case runs; the stored one-image path is cleared after the config
				// is stored.
				mFilePath = Utils.getOneImage(this) + "4x6";
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
					Utils.clearOneImage(this);
				}
				break;
			// Four copies of the 33:48 crop; on 4x6 they start at x 76 and 2*76+270 = 422, y 128
			// and 2*128+392 = 648.
			case 74:
				if (isA4) {
					saveBitmap2(224, 308, 1000, 1400);
				} else {
					saveBitmap2(76, 128, 768, 1168);
				}

				mFilePath = Utils.getTwoImage(this) + "4x6";
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Four copies of the 7:9 crop through the same layout code as 74, with other gaps.
			case 75:
				if (isA4) {
					saveBitmap2(216, 316, 1000, 1400);
				} else {
					saveBitmap2(65, 144, 768, 1168);
				}

				mFilePath = Utils.getTwoImage(this) + "4x6";
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Two copies of the square crop stacked vertically, recorded through Utils.saveOneImg.
			case 76:
				if (isA4) {
					saveBitmapUsa(375, 300, 1000, 1400);
				} else {
					saveBitmapUsa(180, 117, 768, 1168);
				}

				mFilePath = Utils.getOneImage(this) + "4x6";
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Slot one of the four-photo chain is cropped; the pick for slot two opens next.
			case 77:
				if (four_two_p != null) {
					getImage(51);
					sendToat(getResources().getString(
							R.string.select_photo_two));
				}
				break;
			case 78:
				if (four_three_p != null) {
					getImage(52);
					sendToat(getResources().getString(
							R.string.select_photo_three));
				}
				break;
			case 79:
				if (four_four_p != null) {
					getImage(53);
					sendToat(getResources().getString(
							R.string.select_photo_four));
				}
				break;
			// Slot four cropped: the page is composed from the four slot files and sent to print.
			case 80:
				saveFour(true);
				mFilePath = SharePerUtils.getFour_s(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
            // Nine-photo chain: each crop result opens the pick for the next slot, in the code
            // order listed with the nine-photo constants.
            case 81:
				if (four_two_p != null) {
					getImage(56);
					sendToat(getResources().getString(
							R.string.select_photo_two));
				}
				break;
            case 82:
				if (four_four_p != null) {
					getImage(58);
					sendToat(getResources().getString(
							R.string.select_photo_four));
				}
				break;
            case 83:
				if (four_three_p != null) {
					getImage(57);
					sendToat(getResources().getString(
							R.string.select_photo_three));
				}
				break;
            case 84:
				if (five_p != null) {
					getImage(59);
					sendToat(getResources().getString(
							R.string.select_photo_five));
				}
				break;
            case 85:
				if (six_p != null) {
					getImage(60);
					sendToat(getResources().getString(
							R.string.select_photo_six));
				}
				break;
            case 86:
				if (seven_p != null) {
					getImage(61);
					sendToat(getResources().getString(
							R.string.select_photo_seven));
				}
				break;
            case 87:
				if (eight_p != null) {
					getImage(62);
					sendToat(getResources().getString(
							R.string.select_photo_eight));
				}
				break;
            case 88:
				if (nine_p != null) {
					getImage(63);
					sendToat(getResources().getString(
							R.string.select_photo_nine));
				}
				break;
            // Ninth crop done: the page is composed from the nine crop files and sent to print.
            case 89:
				saveNine(true);
				mFilePath = SharePerUtils.getNine_s(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false,true);
				}
            	break;
			// Calendar: the crop is copied as ID slot one, and saveCalendar draws it with the
			// calendar picture and records the page with Utils.saveIDCardImg, which getIDCardImage
			// then returns.
			case 90:
				saveBitmap3(true, false, 0, 1);
				saveCalendar();
				mFilePath = Utils.getIDCardImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Certificate crops 100 to 109 draw id_card_one centred and grey on a 1000x1400 page
			// via saveIDCopy; each size passed here matches the crop output requested for that
			// code.
			case 100:
				saveIDCopy(700, 1040, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 101:
				saveIDCopy(640, 928, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 102:
				saveIDCopy(622, 872, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 103:
				saveIDCopy(828, 1185, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 104:
				saveIDCopy(369, 1019, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 106:
				saveIDCopy_H(818, 1164);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 107:
				saveIDCopy(364, 521, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 108:
				saveIDCopy(646, 936, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 109:
				saveIDCopy(269, 421, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Certificate gallery picks, cropped with the same parameters as camera steps 91 to
			// 99.
			case 110:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 2, 3, 700, 1040, 100);
				}
				break;
			case 111:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 128, 187, 640, 928, 101);
				}
				break;
			case 112:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 125, 176, 622, 872, 102);
				}
				break;
			case 113:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 166, 239, 828, 1185, 103);
				}
				break;
			case 114:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 74, 206, 369, 1019, 104);
				}
				break;
			case 116:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 25, 35, 818, 1164, 106);
				}
				break;
			case 117:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 73, 105, 364, 521, 107);
				}
				break;
			case 118:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 130, 189, 646, 936, 108);
				}
				break;
			case 119:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 54, 85, 269, 421, 109);
				}
				break;
			// Autograph from the gallery: getData resolves the path and, with isAdd true,
			// continues into autoGraph.
			case 120:
				getData(data, true);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Asks for a caption in the calendar text dialog; only after the text is stored does saveAuto
	 * compose the picture at path with it, and the recorded one-image path is sent to print.
	 */
	private void autoGraph(final String path){
		mCalendarTextEditHelper.setListener(new CalendarTextEditHelper.StoreFileListener() {
			
			@Override
			public void onStoreFileComplete(String path2) {
				saveAuto(path2, path);
				mFilePath = Utils.getOneImage(ChooseModeActivity.this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
			}
		});
		mCalendarTextEditHelper.showEidtDialog(null, R.string.input_text,false);
	}

	/**
	 * Draws the cropped certificate from id_card_one centred on a white 1000x1400 page and saves
	 * it as JPEG, recording the file with Utils.saveOneImg. With s empty the picture is drawn
	 * greyscale; otherwise it stays in colour and s is written over it in white. Nothing is saved
	 * when id_card_one does not decode.
	 */
	private void saveIDCopy(int width, int height,String s) {
		Bitmap bm = null;
			if(null != id_card_one){
				bm = decodeUriAsBitmap(id_card_one);
			}
				int new_width = 1000;
				int new_height = 1400;
				if (null != bm) {
					Bitmap outBitmap = null;
					if (Build.VERSION.SDK_INT < 11) {
						outBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
					} else {
						outBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ARGB_8888);
					}
					Canvas c = new Canvas(outBitmap);
					c.drawColor(0xFFFFFFFF);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					if(TextUtils.isEmpty(s)) {
						ColorMatrix cm = new ColorMatrix();
						cm.setSaturation(0);//灰度调色矩阵
						ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
						paint.setColorFilter(f);
					}
					//图片绘制位置坐标
					int draw_width = (new_width - width) / 2;
					// Centring offsets; width 700 and height 1040 give 150 and 180.
					int draw_height = (new_height - height) / 2;
					c.drawBitmap(bm, draw_width, draw_height, paint);
					
					if(!TextUtils.isEmpty(s)){
						TextPaint textPaint = new TextPaint();
						s = s.replace(" ", "");
						float width_a=50;
						textPaint.setTextSize(width_a);
						textPaint.setColor(0xFFFFFFFF);
						textPaint.setAntiAlias(true);
						// Text of size 50 wraps at the picture width; a caption narrower than the
						// picture goes to its bottom-right corner, a wider one starts at its left
						// edge, 60 pixels up for each line.
						float textWidth = textPaint.measureText(s, 0, s.length());
						StaticLayout stl = new StaticLayout(s.trim(), textPaint, width,
								Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
						c.save();
						if (textWidth < width) {
							c.translate(draw_width + width - textWidth, draw_height + height - 60);
						} else {
							int lineSum; // 行数
							// The line count is the width ratio rounded up: 1500 over 700 gives
							// 2.14, so 3 lines and a start 180 pixels above the bottom.
							if (textWidth % width == 0) {
								lineSum = (int) (textWidth / width);
							} else {
								lineSum = (int) (textWidth / width + 1);
							}
							c.translate(draw_width, draw_height + height - lineSum * 60);// 计算间距,第一行起始
						}
						
						stl.draw(c);
						c.restore();
					}
					FileOutputStream fileOut = null;
					String fileName = null;
					if(!TextUtils.isEmpty(s)){
						fileName = DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))+".jpg";
					}else{
						fileName = DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))+"ic.jpg";
					}
					// Names have one-second resolution, so two saves of the same kind within one
					// second write the same file.
					final String filepath = getExternalCacheDir() + "/photo/" + fileName;
					try {
						fileOut = new FileOutputStream(filepath);
						outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
						Utils.saveOneImg(filepath,ChooseModeActivity.this);/*我的照片（身份证）*/
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fileOut != null) {
								fileOut.flush();
								fileOut.close();
							}
							if (bm != null) {
								bm.recycle();
							}
							if (outBitmap != null) {
								outBitmap.recycle();
								outBitmap = null;
							}
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	}
	/**
	 * Same as saveIDCopy without a caption: always greyscale, centred on 1000x1400, saved with an
	 * ic.jpg suffix.
	 */
	private void saveIDCopy_H(int width, int height) {
		Bitmap bm = null;
			if(null != id_card_one){
				bm = decodeUriAsBitmap(id_card_one);
			}
				int new_width = 1000;
				int new_height = 1400;
				if (null != bm) {
					Bitmap outBitmap = null;
					if (Build.VERSION.SDK_INT < 11) {
						outBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
					} else {
						outBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ARGB_8888);
					}
					Canvas c = new Canvas(outBitmap);
					c.drawColor(0xFFFFFFFF);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					ColorMatrix cm = new ColorMatrix();
					cm.setSaturation(0);//灰度调色矩阵
					ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
					paint.setColorFilter(f);
					//图片绘制位置坐标
					int draw_width = (new_width - width) / 2;
					int draw_height = (new_height - height) / 2;
					c.drawBitmap(bm, draw_width, draw_height, paint);
					
					FileOutputStream fileOut = null;
						String fileName = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"ic.jpg";
						final String filepath = getExternalCacheDir() + "/photo/" + fileName;
					try {
							fileOut = new FileOutputStream(filepath);
							outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
							Utils.saveOneImg(filepath,ChooseModeActivity.this);/*我的照片（身份证）*/
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							try {
								if (fileOut != null) {
									fileOut.flush();
									fileOut.close();
								}
								if (bm != null) {
									bm.recycle();
								}
								if (outBitmap != null) {
									outBitmap.recycle();
								}
								
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
		}
	/**
	 * Draws the square crop twice in one column on a white page: at (photo_x, photo_y) and again
	 * one picture height plus 2*photo_y lower. On A4 with a 250 pixel crop the copies sit at y 300
	 * and 850. The file is written and recorded only when the crop decodes.
	 */
	private void saveBitmapUsa(int photo_x, int photo_y, int photo_width,
			int photo_height) {
		Bitmap bitmap = null;
		if (null != imageUri_new) {
		bitmap = decodeUriAsBitmap(imageUri_new);
		}
		Bitmap outBitmap = null;
		outBitmap = Bitmap.createBitmap(photo_width, photo_height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(outBitmap);
		c.drawColor(0xFFFFFFFF);
		if( null != bitmap ){
			//图片绘制位置坐标
			c.drawBitmap(bitmap, photo_x, photo_y, null);
			c.drawBitmap(bitmap, photo_x, bitmap.getHeight() + photo_y * 2, null);
			// 绘制图片完成
			FileOutputStream fileOut = null;
			String fileName = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"_usa_.jpg";
			final String filepath = getExternalCacheDir() + "/photo/" + fileName;
			try {
				fileOut = new FileOutputStream(filepath);
				outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
				Utils.saveOneImg(filepath,ChooseModeActivity.this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOut != null) {
						fileOut.flush();
						fileOut.close();
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (outBitmap != null) {
						outBitmap.recycle();
						outBitmap = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
		}
	/**
	 * Writes caption a_s onto the picture at a_filepath. convertToBitmap is called here to measure
	 * the file into width_b; files under 1400 pixels wide are decoded whole, wider ones through
	 * ImagePrintParamActivity.ImageLoader. The canvas has the picture's size and the picture is
	 * drawn 1 pixel right and 2 down.
	 */
	private void saveAuto(String a_s,String a_filepath) {
		windowManager = getWindowManager();
		convertToBitmap(a_filepath, 3, 3);
		Bitmap bitmap = null;
		if (width_b<1400) {
			bitmap=decodeUriAsBitmap(Uri.fromFile(new File(a_filepath)));
		}else{
			bitmap=ImagePrintParamActivity.ImageLoader(a_filepath, windowManager,true);
		}
			if (null != bitmap) {
					Log.i("info", "bitmap.width=="+bitmap.getWidth()+"height===" + bitmap.getHeight());
					Bitmap outBitmap = null;
					if (Build.VERSION.SDK_INT < 11) {
						outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
					} else {
						outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					}
					Canvas c = new Canvas(outBitmap);
					c.drawColor(0xFFFFFFFF);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					int draw_width = 1;
					int draw_height = 2;
					c.drawBitmap(bitmap, draw_width, draw_height, paint);
					// Full-width characters are folded to ASCII by ToDBC before spaces are
					// removed.
					String s_DBC =ToDBC(a_s);
					if(!TextUtils.isEmpty(s_DBC)){
						TextPaint textPaint = new TextPaint();
						s_DBC = s_DBC.replace(" ", "");
						// Text size and band height grow with the picture width: up to 300 gives
						// size 20 and band 30, 301 to 849 gives 30 and 40, 850 to 1000 gives 40
						// and 50, and wider gives 50 and 60.
						if(bitmap.getWidth()<=300){
							float width_a=20;
							textPaint.setTextSize(width_a);
							Log.i("info", "textsize==10");
						}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
							float width_a=30;
							textPaint.setTextSize(width_a);
							Log.i("info", "textsize==20");
						}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
							float width_a=40;
							textPaint.setTextSize(width_a);
							Log.i("info", "textsize==30");
						}else{
							float width_a=50;
							textPaint.setTextSize(width_a);
							Log.i("info", "textsize==50");
						}
						textPaint.setColor(0xFFFFFFFF);
						textPaint.setAntiAlias(true);
						float textWidth = textPaint.measureText(s_DBC.trim(), 0, s_DBC.trim().length());
						StaticLayout stl = new StaticLayout(s_DBC.trim(), textPaint, bitmap.getWidth(),
								Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
						c.save();
						Rect rect = new Rect();
						Paint p = new Paint();
						// Translucent black band drawn under the caption.
						p.setColor(0x19000000);
						// Single line: for an 800-wide picture and 500-wide text the canvas moves
						// to (301, height-38), and the band runs from -300 to 500 in those
						// coordinates, covering the picture from x 1 to 801.
						if (bitmap.getWidth() > textWidth) {
							// 文字不足一行，靠右下角绘制
							if(bitmap.getWidth()<=300){
								c.translate(bitmap.getWidth()+draw_width - textWidth, bitmap.getHeight()+ draw_height
										- 30);
							}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
								c.translate(bitmap.getWidth()+draw_width - textWidth, bitmap.getHeight()+ draw_height
										- 40);
							}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
								c.translate(bitmap.getWidth()+draw_width - textWidth, bitmap.getHeight()+ draw_height
										- 50);
							}else{
								c.translate(bitmap.getWidth()+draw_width - textWidth, bitmap.getHeight()+ draw_height
										- 60);
							}
							rect.top = 0;
							rect.left = -(int) (bitmap.getWidth()-textWidth);
							if(bitmap.getWidth()<=300){
								rect.bottom =30;
							}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
								rect.bottom =40;
							}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
								rect.bottom =50;
							}else{
								rect.bottom = 60;
							}
							
							rect.right = (int) textWidth;
							c.clipRect(rect);
							c.drawRect(rect, p);
						} else {
							int lineSum; // 行数
							// Several lines: 2000-wide text on an 800-wide picture gives 2.5,
							// rounded up to 3 lines, so the text starts 120 pixels above the
							// bottom with a 40 pixel band per line.
							if (textWidth % bitmap.getWidth() == 0) {
								lineSum = (int) (textWidth / bitmap.getWidth());
							} else {
								lineSum = (int) (textWidth / bitmap.getWidth() + 1);
							}
							if(bitmap.getWidth()<=300){
								c.translate(draw_width, bitmap.getHeight() + draw_height - lineSum * 30);// 计算间距,第一行起始
							}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
								c.translate(draw_width, bitmap.getHeight() + draw_height - lineSum * 40);// 计算间距,第一行起始
							}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
								c.translate(draw_width, bitmap.getHeight() + draw_height - lineSum * 50);// 计算间距,第一行起始
							}else{
								c.translate(draw_width, bitmap.getHeight() + draw_height - lineSum * 60);// 计算间距,第一行起始
							}
							rect.top = 0;
							rect.left = 0;
							if(bitmap.getWidth()<=300){
								rect.bottom = 30*lineSum;
							}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
								rect.bottom =40*lineSum;
							}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
								rect.bottom = 50*lineSum;
							}else{
								rect.bottom = 60*lineSum;
							}
							rect.right =bitmap.getWidth();
							c.clipRect(rect);
							c.drawRect(rect, p);
						}
						
						stl.draw(c);
						c.restore();
					}
					FileOutputStream fileOut = null;
					String fileName = null;
					// Captioned pictures get the auto.jpg suffix; the path is recorded with
					// Utils.saveOneImg for autoGraph to read back.
					if(!TextUtils.isEmpty(s_DBC)){
						fileName = DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))+"auto.jpg";
					}else{
						fileName = DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))+".jpg";
					}
					final String filepath = getExternalCacheDir() + "/photo/" + fileName;
					try {
						fileOut = new FileOutputStream(filepath);
						outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
						Utils.saveOneImg(filepath,ChooseModeActivity.this);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fileOut != null) {
								fileOut.flush();
								fileOut.close();
							}
							if (bitmap != null) {
								bitmap.recycle();
							}
							if (outBitmap != null) {
								outBitmap.recycle();
							}
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			}
		
	}

	// 全角字符转半角字符
	private String ToDBC(String input) {
		// Maps the ideographic space 12288 to a plain space and full-width forms 65281 to 65374
		// onto ASCII 33 to 126 by subtracting 65248, so 65313 becomes 65, the letter A. All other
		// characters pass through.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
	
	/**
	 * Composes a 768x1168 3x3 page from the nine slot pictures, taken from the crop files when
	 * isPo is true or from the stored slot paths otherwise. Pictures are decoded in pairs and
	 * recycled after drawing to limit memory. Column k starts at k*w + (k+1)*42 and row k at k*h +
	 * (k+1)*82; 200x280 tiles give x 42, 284, 526 and y 82, 444, 806. Any failed decode ends the
	 * method without writing a file.
	 */
	private void saveNine(boolean isPo){
		Bitmap bitmap_one, bitmap_two, 
		bitmap_three, bitmap_four, bitmap_five, bitmap_six, 
		bitmap_seven, bitmap_eight, bitmap_nine;
		String name, name2 , path;
		Bitmap bp;
		
		bp = Bitmap.createBitmap(768, 1168, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		
		if(isPo){
			bitmap_one = decodeUriAsBitmap(four_one_p);
			bitmap_two = decodeUriAsBitmap(four_two_p);
		}else{
			bitmap_one = BitmapFactory.decodeFile(SharePerUtils.getNineOne(ChooseModeActivity.this));
			bitmap_two = BitmapFactory.decodeFile(SharePerUtils.getNineTwo(ChooseModeActivity.this));
		}
		if(bitmap_one == null || bitmap_two == null) return;
		
		c.drawBitmap(bitmap_one, 42, 82, null);
		c.drawBitmap(bitmap_two, bitmap_two.getWidth() + 2 * 42, 82, null);
		if(!bitmap_one.isRecycled())
			bitmap_one.recycle();
		bitmap_one = null;
		if(!bitmap_two.isRecycled())
			bitmap_two.recycle();
		bitmap_two = null;
			
		if(isPo){
			bitmap_three = decodeUriAsBitmap(four_three_p);
			bitmap_four = decodeUriAsBitmap(four_four_p);
		}else{
			bitmap_three = BitmapFactory.decodeFile(SharePerUtils.getNineThee(ChooseModeActivity.this));
			bitmap_four = BitmapFactory.decodeFile(SharePerUtils.getNineFour(ChooseModeActivity.this));
		}
		if(bitmap_three == null || bitmap_four == null) return;
		
		c.drawBitmap(bitmap_three, 2 * bitmap_three.getWidth() + 3 * 42, 82, null);
		c.drawBitmap(bitmap_four, 42, bitmap_four.getHeight() + 82 * 2, null);
		if(!bitmap_three.isRecycled())
			bitmap_three.recycle();
		bitmap_three = null;
		if(!bitmap_four.isRecycled())
			bitmap_four.recycle();
		bitmap_four = null;
		
		if(isPo){
			bitmap_five = decodeUriAsBitmap(five_p);
			bitmap_six = decodeUriAsBitmap(six_p);
		}else{
			bitmap_five = BitmapFactory.decodeFile(SharePerUtils.getNineFive(ChooseModeActivity.this));
			bitmap_six = BitmapFactory.decodeFile(SharePerUtils.getNineSix(ChooseModeActivity.this));
		}
		if(bitmap_five == null || bitmap_six == null) return;
		
		c.drawBitmap(bitmap_five, bitmap_five.getWidth() + 2 * 42, bitmap_five.getHeight() + 82 * 2, null);
		c.drawBitmap(bitmap_six, 2 * bitmap_five.getWidth() + 3 * 42, bitmap_six.getHeight() + 82 * 2, null);
		if(!bitmap_five.isRecycled())
			bitmap_five.recycle();
		bitmap_five = null;
		if(!bitmap_six.isRecycled())
			bitmap_six.recycle();
		bitmap_six = null;
			
		if(isPo){
			bitmap_seven = decodeUriAsBitmap(seven_p);
			bitmap_eight = decodeUriAsBitmap(eight_p);
		}else{
			bitmap_seven = BitmapFactory.decodeFile(SharePerUtils.getNineSeven(ChooseModeActivity.this));
			bitmap_eight = BitmapFactory.decodeFile(SharePerUtils.getNineEight(ChooseModeActivity.this));
		}
		if(bitmap_seven == null || bitmap_eight == null) return;
		
		c.drawBitmap(bitmap_seven, 42, 3 * 82 + 2 * bitmap_seven.getHeight(), null);
		c.drawBitmap(bitmap_eight, bitmap_eight.getWidth() + 2 * 42, 3 * 82 + 2 * bitmap_eight.getHeight(), null);
		if(!bitmap_seven.isRecycled())
			bitmap_seven.recycle();
		bitmap_seven = null;
		if(!bitmap_eight.isRecycled())
			bitmap_eight.recycle();
		bitmap_eight = null;
			
		if(isPo)
			bitmap_nine = decodeUriAsBitmap(nine_p);
		else{
			bitmap_nine = BitmapFactory.decodeFile(SharePerUtils.getNineNine(ChooseModeActivity.this));
		}
		if(bitmap_nine == null) return;
		
		c.drawBitmap(bitmap_nine, 2 * bitmap_nine.getWidth() + 3 * 42, 3 * 82 + 2 * bitmap_nine.getHeight(), null);
		if(!bitmap_nine.isRecycled())
			bitmap_nine.recycle();
		bitmap_nine = null;
		name = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_ni_ne_p.jpg";
		name2 = name;
		FileOutputStream fos = null;
		path = getExternalCacheDir()+"/photo/";
		String filepath = path + name2;
		try {
			fos = new FileOutputStream(filepath);
			bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			SharePerUtils.saveNine_s(filepath, ChooseModeActivity.this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    /**
     * Overloads Activity.getIntent() by its parameters; the no-argument calls in onCreate still
     * reach the activity's own intent. Stores the directory, file name and step code with cutting
     * off, then starts the camera.
     */
    private void getIntent(int code, String cameraPath, String url) {
    	SharePerUtils.saveCameraPath(cameraPath, ChooseModeActivity.this);
    	SharePerUtils.savePhotoName(url, ChooseModeActivity.this);
    	SharePerUtils.saveCode(code, ChooseModeActivity.this);
    	SharePerUtils.saveCutCamera(false, ChooseModeActivity.this);
    	Intent cameratintent = new Intent(ChooseModeActivity.this, CameraActivity.class);
    	startActivity(cameratintent);
    }
    
    /**
     * Camera step with cutting on and an ID size stored; step 100 uses it to take the back side.
     */
    private void getIntent_new(int code, String cameraPath, String url, boolean isid, int width, int hight) {
    	SharePerUtils.setIDWidth(width, ChooseModeActivity.this);
    	SharePerUtils.setIDHight(hight, ChooseModeActivity.this);
    	SharePerUtils.saveCameraPath(cameraPath, ChooseModeActivity.this);
    	SharePerUtils.savePhotoName(url, ChooseModeActivity.this);
    	SharePerUtils.saveCode(code, ChooseModeActivity.this);
    	SharePerUtils.saveCutCamera(true, ChooseModeActivity.this);
    	Intent cameratintent = new Intent(ChooseModeActivity.this, CameraActivity.class);
    	startActivity(cameratintent);
    }
    
    /**
     * Asks the system crop activity to cut uri to the x:y aspect and scale it to width by height,
     * writing a JPEG to desUri_crop instead of returning bitmap data. The result arrives in
     * onActivityResult under code, and that case decodes a target Uri, so code and desUri_crop
     * have to match what that case reads.
     */
    private void cropImageUriCamera(Uri uri, Uri desUri_crop, int x, int y, int width, int height, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", x);
		intent.putExtra("aspectY", y);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri_crop);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, code);
    }
    
    /**
     * Eight copies in two rows of four on a width by height page. aheight is the horizontal gap
     * and awidth the vertical gap: copy k in a row starts at k*gap + (k-1)*pictureWidth. On 4x6
     * with a 220x310 crop the columns are 57, 334, 611 and 888 and the rows 49 and 408.
     */
    private void saveOneImage(int aheight, int awidth, int width, int height) {
    	Bitmap bitmap1 = null;
 		Bitmap bp = null;
 		String name, name2 , path;
 		if(imageUri_new != null)
 			bitmap1 = decodeUriAsBitmap(imageUri_new);
 		Bitmap.Config config;
 		if(android.os.Build.VERSION.SDK_INT < 11){
 			config = Bitmap.Config.RGB_565;
 		}else{
 			config = Bitmap.Config.ARGB_8888;
 		}
 		
 		bp = Bitmap.createBitmap(width, height, config);
 		Canvas c = new Canvas(bp);
 		c.drawColor(Color.WHITE);
 		if(bitmap1 != null){
 			c.drawBitmap(bitmap1, aheight, awidth, null);
 			c.drawBitmap(bitmap1, 2*aheight + bitmap1.getWidth(), awidth, null);
 			c.drawBitmap(bitmap1, 3*aheight + 2*bitmap1.getWidth(), awidth, null);
 			c.drawBitmap(bitmap1, 4*aheight + 3*bitmap1.getWidth(), awidth, null);
 			c.drawBitmap(bitmap1, aheight, 2*awidth + bitmap1.getHeight(), null);
 			c.drawBitmap(bitmap1, 2*aheight + bitmap1.getWidth(), 2*awidth + bitmap1.getHeight(), null);
 			c.drawBitmap(bitmap1, 3*aheight + 2*bitmap1.getWidth(), 2*awidth + bitmap1.getHeight(), null);
 			c.drawBitmap(bitmap1, 4*aheight + 3*bitmap1.getWidth(), 2*awidth + bitmap1.getHeight(), null);
 			
 			name = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_one_.jpg";
 			name2 = name;
 			FileOutputStream fos = null;
 			path = getExternalCacheDir()+"/photo/";
 			String filepath = path + name2;
 			try {
 				fos = new FileOutputStream(filepath);
 				bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
 				
 				Utils.saveOneImg(filepath, ChooseModeActivity.this);
 			} catch (FileNotFoundException e) {
 				e.printStackTrace();
 			}finally {
 				try {
 					if (fos != null) {
 						fos.flush();
 						fos.close();
 					}
 					if(null != bitmap1) {
 						bitmap1.recycle();
 					 	bitmap1 = null;
 					}
 					if(null != bp){
 						bp.recycle();
 						bp = null;
 					}
 				} catch (IOException e) {
 					e.printStackTrace();
 				}
 			}
 		}
    }
    
    /**
     * Four copies in two rows of two with the same gap rule as saveOneImage, recorded with
     * Utils.saveTwoImg. On A4 with a 175x225 crop the columns are 216 and 607 and the rows 316 and
     * 857.
     */
    private void saveBitmap2(int aheight, int awidth, int width, int height) {
    	//aheigh点阵x
    	//awidth点阵y轴
    	//width是宽度
    	//height是高度
		Bitmap bp = null;
		Bitmap bitmap1 = null;
		String name, name2 , path;
		if(imageUri_new != null)
			bitmap1 = decodeUriAsBitmap(imageUri_new);
		Bitmap.Config config;
		if(android.os.Build.VERSION.SDK_INT < 11){
			config = Bitmap.Config.RGB_565;
		}else{
			config = Bitmap.Config.ARGB_8888;
		}
		
		bp = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		if(bitmap1 != null){
			c.drawBitmap(bitmap1, aheight, awidth, null);
			c.drawBitmap(bitmap1, 2*aheight + bitmap1.getWidth(), awidth, null);
			c.drawBitmap(bitmap1, aheight, 2*awidth + bitmap1.getHeight(), null);
			c.drawBitmap(bitmap1, 2*aheight + bitmap1.getWidth(), 2*awidth + bitmap1.getHeight(), null);
			
			name = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_chm.jpg";
			name2 = name;
			FileOutputStream fos = null;
			path = getExternalCacheDir()+"/photo/";
			String filepath = path + name2;
			try {
				fos = new FileOutputStream(filepath);
				bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				Utils.saveTwoImg(filepath, ChooseModeActivity.this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if(null != bitmap1) {
						bitmap1.recycle();
					 	bitmap1 = null;
					}
					if(null != bp){
						bp.recycle();
						bp = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
	//新注打印
	@SuppressLint("UseValueOf")
	private void saveBitmap3(boolean allbg,boolean idOrPic,int idCardSave,int k) {
		// Copies one crop file to a timestamped JPEG and records it under ID slot k (1 to 3, any
		// other value slot four). With idOrPic it reads id_card_one or id_card_two as chosen by
		// idCardSave, otherwise imageUri_new, so the crop target can be overwritten afterwards.
		Bitmap mBitmap = null;
		if(idOrPic){
			if(idCardSave == 1){
				if (id_card_one != null) {
					mBitmap = decodeUriAsBitmap(id_card_one);
				}
			}else{
				if (id_card_two != null) {
					mBitmap = decodeUriAsBitmap(id_card_two);
				}
			}
		}else{
			if (imageUri_new != null) {
				mBitmap = decodeUriAsBitmap(imageUri_new);
			}
		}
		FileOutputStream fos = null;
		String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		String path = getExternalCacheDir() + "/photo/" + time;
		try {
			fos = new FileOutputStream(path);

			if (mBitmap == null) {
				return;
			}

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩写入文件，100表示不压缩
			if(k==1){
				SharePerUtils.saveOneID(path, this);
			}else if(k==2){
				SharePerUtils.saveTwoID(path, this);
			}else if(k==3){
				SharePerUtils.saveThreeID(path, this);
			}else{
				SharePerUtils.saveFourID(path, this);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (mBitmap != null) {
					mBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	//更换打印
	@SuppressLint("UseValueOf")
	private void saveBitmap4(boolean first) {
		// Composes the 1024x1448 ID card page. first true uses slots one and three from the
		// gallery flow; false uses slots two and four from the camera flow, each turned a quarter
		// turn, and draws slot four above slot two. Returns without a file when either side is
		// missing.
		Bitmap mBitmap_one = null;
		Bitmap mBitmap_two = null;
		if(SharePerUtils.getOneID(this) != null && first){
			mBitmap_one = BitmapFactory.decodeFile(SharePerUtils.getOneID(this));
		}else if(SharePerUtils.getTwoID(this) != null && !first){
			mBitmap_one = BitmapFactory.decodeFile(SharePerUtils.getTwoID(this));
			mBitmap_one = rotateBitmap(mBitmap_one);
		}
		if(SharePerUtils.getThreeID(this) != null && first){
			mBitmap_two = BitmapFactory.decodeFile(SharePerUtils.getThreeID(this));
		}else if(SharePerUtils.getFourID(this) != null && !first){
			mBitmap_two = BitmapFactory.decodeFile(SharePerUtils.getFourID(this));
			mBitmap_two = rotateBitmap(mBitmap_two);
		}
		if(mBitmap_two == null || mBitmap_one == null){
			return;
		}
		Bitmap gBitmap = Bitmap.createBitmap(1024, 1448,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gBitmap);
		canvas.drawColor(Color.WHITE);
		if(!first){
			canvas.drawBitmap(mBitmap_two, 293, 224, null);
			canvas.drawBitmap(mBitmap_one, 293, 948, null);
		}else{
			canvas.drawBitmap(mBitmap_one, 293, 224, null);
			canvas.drawBitmap(mBitmap_two, 293, 948, null);
		}
		FileOutputStream fos = null;
		String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_ID.jpg";
		String path = getExternalCacheDir() + "/photo/" + time;
		try {
			fos = new FileOutputStream(path);

			gBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩写入文件，100表示不压缩
			Utils.saveIDCardImg(path,this);
		} catch (FileNotFoundException e) {
			Utils.clearIDCardImg(this);
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (mBitmap_one != null) {
					mBitmap_one.recycle();
				}
				if ( gBitmap != null) {
					gBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}
	/**
	 * Like saveBitmap4(true) but for slots one and two of the cut camera flow, without rotation.
	 */
	@SuppressLint("UseValueOf")
	private void saveBitmap4_new() {
		Bitmap mBitmap_one = BitmapFactory.decodeFile(SharePerUtils.getOneID(this));
		Bitmap mBitmap_two = BitmapFactory.decodeFile(SharePerUtils.getTwoID(this));
		if(mBitmap_two == null || mBitmap_one == null){
			return;
		}
		Bitmap gBitmap;
		if(Build.VERSION.SDK_INT < 11){
			gBitmap = Bitmap.createBitmap(1024, 1448,Bitmap.Config.RGB_565);
		}else{
			gBitmap = Bitmap.createBitmap(1024, 1448,Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(gBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(mBitmap_one, 293, 224, null);
		canvas.drawBitmap(mBitmap_two, 293, 948, null);
		FileOutputStream fos = null;
		String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_ID.jpg";
		String path = getExternalCacheDir() + "/photo/" + time;
		try {
			fos = new FileOutputStream(path);

			gBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩写入文件，100表示不压缩
			Utils.saveIDCardImg(path,this);
		} catch (FileNotFoundException e) {
			Utils.clearIDCardImg(this);
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (mBitmap_one != null) {
					mBitmap_one.recycle();
				}
				if (gBitmap != null) {
					gBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Calendar page of 1260x1800 in the calendar background colour: the photo from slot one near
	 * the top, the calendar picture 150 pixels below it, then the header background stretched
	 * across the top, the header inset by 20 pixels, and the frame over the photo. Without the
	 * photo or the calendar picture nothing is written.
	 */
	@SuppressLint("UseValueOf")
	private void saveCalendar() {
		Bitmap mBitmap_one = BitmapFactory.decodeFile(SharePerUtils.getOneID(this));
		Bitmap mBitmap_two = BitmapFactory.decodeFile(Utils.getCalendarImage(this));
		if(mBitmap_two == null || mBitmap_one == null){
			return;
		}
		Bitmap gBitmap;
		if(Build.VERSION.SDK_INT < 11){
			gBitmap = Bitmap.createBitmap(1260, 1800,Bitmap.Config.RGB_565);
		}else{
			gBitmap = Bitmap.createBitmap(1260, 1800,Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(gBitmap);
		canvas.drawColor(getResources().getColor(R.color.calendar_all_bg));
		// The layout follows isSystemVersionGINGERBREADMR1 like the crop size; otherwise a
		// 1150-wide photo sits at x (1280-1150)/2 = 65.
		if(Utils.isSystemVersionGINGERBREADMR1()){
		canvas.drawBitmap(mBitmap_one, 130, 100, null);//原来的大小
		canvas.drawBitmap(mBitmap_two, (261+mBitmap_one.getWidth()-mBitmap_two.getWidth())/2, mBitmap_one.getHeight()+150, null);//原来的大小
		}else{
			canvas.drawBitmap(mBitmap_one, (1280-mBitmap_one.getWidth())/2, 100, null);//原来的大小
			canvas.drawBitmap(mBitmap_two, (1260-mBitmap_two.getWidth())/2, mBitmap_one.getHeight()+150, null);//原来的大小
		}
		if(!mBitmap_one.isRecycled()){
			mBitmap_one.recycle();
		}
		if(!mBitmap_two.isRecycled()){
			mBitmap_two.recycle();
		}
		Bitmap mBitmap_three = decodeRawResource(R.drawable.calendar_bg);
		Bitmap mBitmap_four = decodeRawResource(R.drawable.calendar_headers);
		Bitmap mBitmap_five = decodeRawResource(R.drawable.calendar_header_bg);
		
		Rect dstRect = new Rect();
		dstRect.left = 0;
		dstRect.top = 0;
		dstRect.right = gBitmap.getWidth();
		dstRect.bottom = mBitmap_five.getHeight();
		canvas.drawBitmap(mBitmap_five, null, dstRect, null);
		if(!mBitmap_five.isRecycled()){
			mBitmap_five.recycle();
		}
		dstRect = new Rect();
		dstRect.left = 20;
		dstRect.right = gBitmap.getWidth()-20;
		dstRect.bottom = mBitmap_four.getHeight();
		dstRect.top = 20;
		canvas.drawBitmap(mBitmap_four, null, dstRect, null);
		if(!mBitmap_four.isRecycled()){
			mBitmap_four.recycle();
		}
		if(Utils.isSystemVersionGINGERBREADMR1()){
			canvas.drawBitmap(mBitmap_three, 140, 110, null);//原来的大小
		}else{
			canvas.drawBitmap(mBitmap_three, (1280-mBitmap_one.getWidth())/2+20, 120, null);//原来的大小
		}
		if(!mBitmap_three.isRecycled()){
			mBitmap_three.recycle();
		}
		
		FileOutputStream fos = null;
		String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_cale_ndar_p.jpg";
		String path = getExternalCacheDir() + "/photo/" + time;
		try {
			fos = new FileOutputStream(path);

			gBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩写入文件，100表示不压缩
			Utils.saveIDCardImg(path,this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (mBitmap_one != null) {
					mBitmap_one.recycle();
				}
				if (mBitmap_two != null) {
					mBitmap_two.recycle();
				}
				if (mBitmap_three != null) {
					mBitmap_three.recycle();
				}
				if (mBitmap_four != null) {
					mBitmap_four.recycle();
				}
				if (mBitmap_five != null) {
					mBitmap_five.recycle();
				}
				if (gBitmap != null) {
					gBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	/**
	 * Opens the drawable's raw bytes and decodes them unscaled, closing the stream even when
	 * decoding throws.
	 */
	private Bitmap decodeRawResource(int id) {
		InputStream is = getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Rotates the bitmap by 90 degrees counter-clockwise
	private Bitmap rotateBitmap(Bitmap mBitmap) {
		// Returns a new bitmap and leaves the source as it is; a 276x438 picture becomes 438x276.
		if (mBitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(-90);
		Bitmap rotaBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
		return rotaBitmap;
	}
	

	/**
	 * Composes a 768x1168 2x2 page from the four slot pictures, taken from the crop files when
	 * isPhoto is true or from the stored camera slots otherwise; 282x419 tiles land at x 92 and
	 * 414, y 155 and 614. A failed decode ends the method without writing a file.
	 */
	private void saveFour(boolean isPhoto){
		Bitmap bp,bitmap_one,bitmap_two,bitmap_three,bitmap_four;
		String filepath,name2;
		FileOutputStream fos=null;
		// 2x2 layout on a white page
		bp = Bitmap.createBitmap(768,1168, Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(bp);
		c.drawColor(Color.WHITE);

		if(isPhoto){
			bitmap_one = decodeUriAsBitmap(four_one_p);
			bitmap_two = decodeUriAsBitmap(four_two_p);
		}else{
			bitmap_one = BitmapFactory.decodeFile(SharePerUtils.getFourOne(ChooseModeActivity.this));
			bitmap_two = BitmapFactory.decodeFile(SharePerUtils.getFourTwo(ChooseModeActivity.this));
		}
		if(bitmap_one == null || bitmap_two == null){return;}
		c.drawBitmap(bitmap_one,92,155,null);
		c.drawBitmap(bitmap_two,bitmap_two.getWidth()+132,155,null);
		if(!bitmap_one.isRecycled()){
			bitmap_one.recycle();
		}
		if(!bitmap_two.isRecycled()){
			bitmap_two.recycle();
		}

		if(isPhoto){
			bitmap_three = decodeUriAsBitmap(four_three_p);
			bitmap_four = decodeUriAsBitmap(four_four_p);
		}else{
			bitmap_three = BitmapFactory.decodeFile(SharePerUtils.getFourThree(ChooseModeActivity.this));
			bitmap_four = BitmapFactory.decodeFile(SharePerUtils.getFourFour(ChooseModeActivity.this));
		}
		if(bitmap_three == null || bitmap_four == null){return;}
		c.drawBitmap(bitmap_three,92,bitmap_three.getHeight()+195,null);
		c.drawBitmap(bitmap_four,bitmap_four.getWidth()+132,bitmap_four.getHeight()+195,null);
		if(!bitmap_three.isRecycled()){
			bitmap_three.recycle();
		}
		if(!bitmap_four.isRecycled()){
			bitmap_four.recycle();
		}

		name2 = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"_fo_ur_p"+".jpg";
		filepath = getExternalCacheDir() + "/photo/"+name2;
		try {
			fos = new FileOutputStream(filepath); 
			bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			SharePerUtils.saveFour_s(filepath, ChooseModeActivity.this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos!=null){
					fos.flush(); 
					fos.close();
				}
				if (bp != null) {
					bp.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} 
	}
	
	/**
	 * Decodes the full file behind uri; returns null when it cannot be opened or decoded.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){  
	    Bitmap bitmap = null;  
	    try {  
	        InputStream is = getContentResolver().openInputStream(uri);
	        try {
	            bitmap = BitmapFactory.decodeStream(is);
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    } catch (FileNotFoundException e) { 
	    	Log.i("info", "decoderUri is failure");
	        e.printStackTrace();  
	    }  
	    return bitmap;  
	} 
	
	/**
	 * Decodes uri and turns a landscape picture to portrait, so 4000x3000 becomes 3000x4000;
	 * returns null when opening or decoding fails.
	 */
	private Bitmap decodeUriFNBitmap(Uri uri){  
	    Bitmap bitmap = null;  
	    try (InputStream is = getContentResolver().openInputStream(uri)) {
	        bitmap = BitmapFactory.decodeStream(is);
	    } catch (IOException e) { 
	        e.printStackTrace();
	        return null;  
	    }  
	    if (bitmap == null) {
	        return null;
	    }
	    return bitmap.getWidth() > bitmap.getHeight() ? rotateBitmap(bitmap) : bitmap;	    
	} 
	
	/**
	 * Counterpart of decodeUriFNBitmap: a portrait picture is turned to landscape, so 3000x4000
	 * becomes 4000x3000.
	 */
	private Bitmap decodeUriFNBitmap_new(Uri uri){  
	    Bitmap bitmap = null;  
	    try (InputStream is = getContentResolver().openInputStream(uri)) {
	        bitmap = BitmapFactory.decodeStream(is);
	    } catch (IOException e) { 
	        e.printStackTrace();
	        return null;  
	    }  
	    if (bitmap == null) {
	        return null;
	    }
	    return bitmap.getWidth() < bitmap.getHeight() ? rotateBitmap(bitmap) : bitmap;	    
	} 
	/**
	 * Icon for a tile tag; 13 and unknown tags give -1, and no tag in the two arrays is one of
	 * those. 19 reuses the PDF icon and 18 the two-photo icon.
	 */
	private int getTopDrawableId(int index){
		int drawable_id = -1; 
		switch(index) {
		 	case 0:
		 		drawable_id = R.drawable.all_m_selector;
				break;
		 	case 1:
		 		drawable_id = R.drawable.word_m_selector;
		 		break;
		 	case 2: 
		 		drawable_id = R.drawable.excel_m_selector;
		 		break;
		 	case 3:
		 		drawable_id = R.drawable.ppt_m_selector;
		 		break;
		 	case 4:
		 		drawable_id = R.drawable.pdf_m_selector;
		 		break;
		 	case 5:
		 		drawable_id = R.drawable.image_m_selector;
		 		break;
		 	case 6: 
		 		drawable_id = R.drawable.txt_m_selector;
		 		break;
		 	case 7:
		 		drawable_id = R.drawable.scn_m_selector;
		 		break;
		 	case 8:
		 		drawable_id = R.drawable.edit_m_selector;
		 		break;
		 	case 9: 
		 		drawable_id = R.drawable.attn_m_selector;
		 		break;
		 	case 10:
		 		drawable_id = R.drawable.web_m_selector;
		 		break;
		 	case 11:
		 		drawable_id = R.drawable.web_file_selector;
		 		break;
		 	case 12: 
		 		drawable_id = R.drawable.sfz_m_selector;
		 		break;
		 	case 13:
			 	break;
		 	case 14:
		 		drawable_id = R.drawable.two_m_selector;
		 		break;
		 	case 15:
		 		drawable_id = R.drawable.calendar_m_selector;
		 		break;
		 	case 16:
		 		drawable_id = R.drawable.four_file_selector;
		 		break;
		 	case 17:
		 		drawable_id = R.drawable.many_file_selector;
		 		break;
		 	case 18:
		 		drawable_id = R.drawable.two_m_selector;
		 		break;
		 	case 19:
		 		drawable_id = R.drawable.pdf_m_selector;
		 		break;
		 	case 20:
		 		drawable_id = R.drawable.copy_doc_file_selector;
		 		break;
		 	case 21:
		 		drawable_id = R.drawable.auto_file_selector;
		 		break;
		}
		return drawable_id;
	}
	
	/**
	 * Label for a tile tag; 13 and unknown tags give -1. 19 reuses the PDF label.
	 */
	private int getPagerItemStringId(int index){
		int s_id = -1; 
		switch(index) {
		 	case 0:
		 		s_id = R.string.all_format;
				break;
		 	case 1:
		 		s_id = R.string.word_document;
		 		break;
		 	case 2:
		 		s_id = R.string.excel_document;
		 		break;
		 	case 3:
		 		s_id = R.string.ppt_document;
		 		break;
		 	case 4:
		 		s_id = R.string.paf_document;
		 		break;
		 	case 5:
		 		s_id = R.string.pictures_photos;
		 		break;
		 	case 6:
		 		s_id = R.string.txt_document;
		 		break;
		 	case 7:
		 		s_id = R.string.screen_shot_format;
		 		break;
		 	case 8:
		 		s_id = R.string.text_eidt;
		 		break;
		 	case 9:
		 		s_id = R.string.contact;
		 		break;
		 	case 10:
		 		s_id = R.string.web_page;
		 		break;
		 	case 11:
		 		s_id = R.string.web_file;
		 		break;
		 	case 12:
		 		s_id = R.string.card_print;
		 		break;
		 	case 13:
			 	break;
		 	case 14:
		 		s_id = R.string.two;
		 		break;
		 	case 15:
		 		s_id = R.string.calendar;
		 		break;
		 	case 16:
		 		s_id = R.string.four;
		 		break;
		 	case 17:
		 		s_id = R.string.nine;
		 		break;
		 	case 18:
		 		s_id = R.string.id_photo;
		 		break;
		 	case 19:
		 		s_id = R.string.paf_document;
		 		break;
		 	case 20:
		 		s_id = R.string.copy_doc;
		 		break;
		 	case 21:
		 		s_id = R.string.autograp_photo;
		 		break;
		}
		return s_id;
	}
	/**
	 * Saves bm unscaled as a timestamped JPEG and records it as ID slot one or two for i equal to
	 * 1 or 2; bm is returned without being recycled.
	 */
	private Bitmap getBitmap(Bitmap bm,int i,Context conte){
		String filepath,name2;
		FileOutputStream fos=null;
		if(bm == null){return null;}
		try {			
			name2 = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"_.jpg";
			filepath = getExternalCacheDir() + "/photo/"+name2;
			fos = new FileOutputStream(filepath); 
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			if(i == 1){
				SharePerUtils.saveOneID(filepath, conte);
			}else if(i == 2){
				SharePerUtils.saveTwoID(filepath, conte);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos!=null){
					fos.flush(); 
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} 
		return bm;
	}
	/**
	 * Stretches bm to exactly newWidth by newHeight, saves it and records it as four-photo or
	 * nine-photo slot i, recycling the source. The two scales are independent: 3000x4000 to
	 * 282x419 uses 0.094 across and 0.10475 down.
	 */
	private Bitmap getBitmap(Bitmap bm,int newWidth,int newHeight,boolean isFour,int i,Context conte){
		Bitmap newbm = null;
		String filepath,name2;
		FileOutputStream fos=null;
		if(bm == null){return null;}
		try {			
			int width = bm.getWidth();  
			int height = bm.getHeight();
			Log.i("info", "w="+width+"="+height);
			float scaleWidth=((float)newWidth/width);    
			float scaleHeight=((float)newHeight/height);
			Matrix matrix=new Matrix();    
			matrix.postScale(scaleWidth,scaleHeight); 
			newbm=Bitmap.createBitmap(bm,0,0,width,height, matrix,true);  
			name2 = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"_.jpg";
			filepath = getExternalCacheDir() + "/photo/"+name2;
			fos = new FileOutputStream(filepath); 
			newbm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			if(isFour){
				if(i == 1){
					SharePerUtils.saveFourOne(filepath, conte);
				}else if(i == 2){
					SharePerUtils.saveFourTwo(filepath, conte);
				}else if(i == 3 ){
					SharePerUtils.saveFourThree(filepath, conte);
				}else if(i == 4){
					SharePerUtils.saveFourFour(filepath, conte);
				}
			}else{
				if(i == 1){
					SharePerUtils.saveNineOne(filepath, conte);
				}else if(i == 2){
					SharePerUtils.saveNineTwo(filepath, conte);
				}else if(i == 3){
					SharePerUtils.saveNineThree(filepath, conte);
				}else if(i == 4){
					SharePerUtils.saveNineFour(filepath, conte);
				}else if(i == 5){
					SharePerUtils.saveNineFive(filepath, conte);
				}else if(i == 6){
					SharePerUtils.saveNineSix(filepath, conte);
				}else if(i == 7){
					SharePerUtils.saveNineSeven(filepath, conte);
				}else if(i == 8){
					SharePerUtils.saveNineEight(filepath, conte);
				}else if(i == 9){
					SharePerUtils.saveNineNine(filepath, conte);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos!=null){
					fos.flush(); 
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(!bm.isRecycled()){
				bm.recycle();
			}
		} 
		return newbm;
	}

	/**
	 * Reads the size into width_b and height_b, then decodes with a sample size equal to the
	 * larger ratio truncated to int and scales to w by h. For 4000x3000 with w and h of 3 the
	 * ratios are 1333.3 and 1000, so inSampleSize is 1333. A file within w by h gives 0, which
	 * BitmapFactory treats as 1.
	 */
	private Bitmap convertToBitmap(String path, int w, int h) {  
		Bitmap bitmap = null;
		if(TextUtils.isEmpty(path)){return null;}
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        // 设置为true,decodeFile先不创建内存,只获取一些解码边界信息即图片大小信息  
        opts.inJustDecodeBounds = true;  
        // 设置显示图片的像素格式,ARGB_8888指每个像素占四个字节  
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opts);  
        // 得到图片的宽度、高度；  
        width_b = opts.outWidth;  
        height_b = opts.outHeight;
        Log.i("sz", "width="+width_b+"height=="+height_b);
        //根据图片的大小按比例计算缩放因子  
        float scaleWidth = 0;  
        float scaleHeight= 0;  
        float scale;  
        if (width_b > w || height_b > h) {  
            scaleWidth = ((float) width_b) / w;  
            scaleHeight = ((float) height_b) / h;  
        }
        opts.inJustDecodeBounds = false;
        // 使用最大的缩放因子  
        scale = Math.max(scaleWidth, scaleHeight);
        opts.inSampleSize = (int) scale;  
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));  
        bitmap = Bitmap.createScaledBitmap(weak.get(), w, h, true);
        return bitmap;  
    }
	/**
	 * True when the UTF-8 encoding holds more bytes than the string holds chars, that is when any
	 * character is outside ASCII: abc gives 3 bytes for 3 chars, while ab followed by one Chinese
	 * character gives 5 bytes for 3 chars.
	 */
	private boolean isCN(String str){
		boolean hasMultiByte =false;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			if(bytes.length == str.length()){
				hasMultiByte = false;
			}else{
				hasMultiByte= true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hasMultiByte;
	}
	/**
	 * Updates the one shared toast; a call made before the previous prompt fades replaces its
	 * text.
	 */
	private void sendToat(String str){
		if(null == mToast){
			mToast = Toast.makeText(ChooseModeActivity.this, str, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(str);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	/**
	 * Opens the image picker; code selects the onActivityResult case that crops the picked image.
	 */
	private void getImage(int code){
		Intent intent = new Intent(Intent.ACTION_PICK,null);  
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  "image/*");  
		startActivityForResult(intent,code); 
	}
	/**
	 * Long toast, used for orientation prompts before certificate camera steps.
	 */
	private  void SetToastLong(String string){
		 	Toast.makeText(ChooseModeActivity.this, string, Toast.LENGTH_LONG).show();
		}
}
