package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lenovo.cloudPrint.calendar.CalendarTextEditHelper;
import com.lenovo.cloudPrint.ui.CalendarDatePickListener;
import com.lenovo.cloudPrint.ui.CopyDocAdapter;
import com.lenovo.cloudPrint.ui.CopyDocChooseDialogHelper;
import com.lenovo.cloudPrint.ui.JPushLayoutHelper;
import com.lenovo.cloudPrint.ui.RedminLayoutHelper;
import com.lenovo.cloudPrint.ui.WebTextEditHelper;
import com.lenovo.print.RedPacketImage;

import java.io.File;
import java.util.List;

/**
 * Activity in which the user chooses a printing mode.
 */
public class ChooseModeActivity extends Activity implements View.OnClickListener{
    private Handler mHandler;
	
    private static final String TAG = "LePrint";
    
    /**
     * These are the mode codes. Together with the document and input codes below, no two share a
     * value (1 to 12 and 14 to 21), so one int can name any of them without ambiguity.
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
     * These are the document type codes, 1 to 7. New values must stay clear of the mode codes,
     * which start at 12.
     */
    public static final int WORD = 1;
    public static final int EXCEL = 2;
    public static final int PPT = 3;
    public static final int PDF = 4;
    public static final int IMAGE = 5;
    public static final int TXT = 6;
    public static final int SCREEN_SHOT = 7;

    public static final int TEXT_EDIT = 8;
    public static final int CONTACT = 9;
    public static final int WEB_PAGE = 10;
    public static final int WEB_FILE = 11;
    
    /**
     * Zero is below every other mode and type code, so it cannot collide with a real mode or type.
     */
    public static final int ALLMODE = 0;
    

    public static String PC_IP = "pc-ip";
    public static String Sel_PRINTER = "sel-printer";
    public static String PRINTER_NETWORK_TYPE = "network-type";
    
    /** 1: LAN, 2: WAN **/
    public static int NETWORK_LAN_TYPE = 1;
    public static int NETWORK_WAN_TYPE = 2;

	// 纸张宽度,高度
	public static final String PRINT_PAPER_WIDTH = "paper-width";
	/**
	 * Readers compare the key text exactly as written, "papaer-height". Any code reading this
	 * value must use this constant or the identical literal.
	 */
	public static final String PRINT_PAPER_HEIGHT = "papaer-height";

	private List<View> mApptypeViews;
	private ViewPager mAppTypePager;

	private List<View> mDocTypeViews;
	private ViewPager mDocTypePager;
	private LayoutInflater mInflater;

	
	/**
	 * These are blank finals. Java requires every constructor to assign each one exactly once, and
	 * none can change after construction.
	 */
	public final int PICK_PICTURE;
	public final int PICK_CONTACT;
	public final int PICK_SCREEN_SHOT;
    public final int PICK_PRINT_PARAM;
    public final int PICK_ID_FRONT;
    public final int PICK_ID_BACK;
    public final int CUT_FRONT;
    public final int CUT_BACK;
    
    private CopyDocAdapter mAdapter;
    private int mSelModel;

    private int mAppOldIndex;
    private int mDocOldIndex;
    private ListView mListView;
    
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
    private LruCache<String, Bitmap> mCache;

    
    private String mFilePath;
    private Uri imageUri;

    File file;
    
	private RelativeLayout inviteLayout;
	boolean isStartVersionUpdateFlag;
	
	private TextView show_print;
	float prePxi;
    BroadcastReceiver receiver;
    private ImageView mBtnBack;
    private int screenWidth;
    private int screenHeigh;
    private int width_b;

    private int height_b;
    
    /**
     * These are activity request codes. Every value from here down to RED_PACKET is unique and at
     * least 24, above all mode and document codes. A result can therefore be matched to its
     * request by value alone, and any new code must avoid all existing ones.
     */
    private final static int ERO_PHOTO = 67;
    private final static int ERO_PHOTO_NEW = 75;
    private final static int ERO_CAMERA_P = 68;
    private final static int USA_PHOTO = 64;
    private final static int USA_PHOTO_NEW = 76;
    private final static int USA_CAMERA_P = 70;

    private final static int FOUR_ONE = 38;
    private final static int FOUR_TWO = 39;
    private final static int FOUR_THREE = 40;
    private final static int FOUR_FOUR = 41;
    /**
     * These values do not follow name order (ONE_P is 54, TWO_P is 51). Never derive them from a
     * position number; look each one up by name.
     */
    private final static int FOUR_ONE_P = 54;
    private final static int FOUR_TWO_P = 51;
    private final static int FOUR_THREE_P = 52;
    private final static int FOUR_FOUR_P = 53;
    
    private final static int FOUR_ONE_P_NEW = 77;
    private final static int FOUR_TWO_P_NEW = 78;
    private final static int FOUR_THREE_P_NEW = 79;
    private final static int FOUR_FOUR_P_NEW = 80;
    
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
     * The same applies here: TWO_P_NEW is 83 and THREE_P_NEW is 82.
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
    private final static int PHOTO_SELECT_ID_P_NEW = 71;
    private final static int PHOTO_SELECT_ID_B_NEW = 72;

    
    private final static int PHOTO_SELECT_PHOTO = 29; 
    private final static int PHOTO_SELECT_PHOTO_NEW = 73;
    private final static int PHOTO_SELECT_TWO_PHOTO = 31;
    private final static int PHOTO_SELECT_TWO_PHOTO_NEW = 74;
    private final static int PHOTO_SELECT_TWO_CAMERA = 32;
    private final static int CALENDAR_SELECT_PHOTO = 36;//选择相册日历照片
    private final static int CALENDAR_SELECT_PHOTO_NEW = 90;
    
    private final static int CAMERA_SELECT_ID_P = 24;
    private final static int CAMERA_SELECT_ID_B = 25;
    private final static int SAVE_CAMERA_ID_P = 26;
    private final static int SAVE_CAMERA_ID_B = 27;
    
    private final static int PHOTO_REQUEST_TAKEPHOTO = 28;
    
    private int code;
    private final static int WEB_FILE_REQUEST_CODE = 37;
    private int battery_le;
    
    private final static int STUDENT_ID = 97;//学生证
    private final static int BANK_CARD_SOCIAL = 99;//证件照的选择社保卡，银行卡
    private final static int BRITH_CERTIFICATE = 98;
    
    private final static int DRIVING_LICENSE = 95;//驾驶证、房产证选择
    private final static int HOUSE_CERTIFICATE = 94;
    private final static int PASSPORT = 93;//护照
    private final static int MARRIAGE_CERTIFICATE = 92;//结婚证
    private final static int HOUSEHOLD_REGISTER = 91;//户口本
    /**
     * The _ON codes are not one fixed offset from their base codes. They sit 9 above the 91 to 95
     * group and 10 above the 96 to 99 group (HOUSEHOLD_REGISTER 91 gives 100, DIPLOMA 96 gives
     * 106), so map each one by name.
     */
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
    /**
     * The _PHOTO codes follow the same split. They sit 19 above the 91 to 95 group and 20 above
     * the 96 to 99 group (PASSPORT 93 gives 112, HOUSEHOLD_REGISTER 91 gives HOUSE_PHOTO 110,
     * DIPLOMA 96 gives 116).
     */
    private final static int DIPLOMA_PHOTO = 116;
    
    private final static int STUDENT_ID_PHOTO = 117;
    private final static int BANK_CARD_SOCIAL_PHOTO = 119;
    private final static int BRITH_CERTIFICATE_PHOTO = 118;
    private final static int HOUSE_CERTIFICATE_PHOTO = 113;
    private final static int DRIVING_LICENSE_PHOTO = 114;
    private final static int PASSPORT_PHOTO = 112;
    private final static int MARRIAGE_PHOTO = 111;
    private final static int HOUSE_PHOTO = 110;
    
    private final static int SELECT_PHOTO_AUTO = 120;
    private final static int SELECT_PHOTO_AUTO_ON = 121;
    private final static int CAMERA_AUTO = 122;
    
    

    private final static int RED_PACKET = 123;
	
	private int mNetworkModel;// Network model

	private Uri four_one_p;
	private Uri four_two_p;
	private Uri four_three_p;
	private Uri four_four_p;
	
	private Uri five_p;
	private Uri six_p;
	private Uri seven_p;
	private Uri eight_p;
	
	private Uri nine_p;

	private Uri id_card_one;
	private Uri id_card_two;
	
	private Uri imageUri_new;
	
	private WifiManager ap;
	
	private SharedPreferences sp;
	
	Intent intent_hot;
	private  WifiAp  wifiManager;
	int[]mAppTypeItem;
    int[]mDocTypeItem;

	private  WindowManager windowManager;
	private String tmpPath;
	private File tempFile;
	private File tempFile_new;

	private boolean isA4;
	private Toast mToast;
	boolean isShow;
}
