package com.lenovo.cloudPrint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.lenovo.cloudPrint.ui.RedminLayoutHelper;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.print.RedPacketImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds print type choices and drives multi-step camera capture through mHandler. Each step either
 * relaunches itself, crops the photo, or stores it into a numbered slot and launches the next
 * step. Chains end by storing the print config for the composed file.
 */
public class ChooseModeActivity extends Activity implements View.OnClickListener{

    public static int NETWORK_LAN_TYPE = 1; // 本地局域网络打印
    /**
     * Starts in LAN mode. NETWORK_LAN_TYPE is public and not final, so the default is whatever it
     * holds when the activity is created.
     */
    private int mNetworkModel = NETWORK_LAN_TYPE; // 网络打印模式

    private String mFilePath;

    /*** 调用相册*/
    public final int PICK_PICTURE = 16;
    /*** 联系人*/
    public final int PICK_CONTACT = 17;
    /*** 屏幕拍照*/
    public final int PICK_SCREEN_SHOT = 18;
    /*** 打印参数*/
    public final int PICK_PRINT_PARAM = 19;

    /**
     * With the constants above, these take 16–23. The crop calls in the handler pass 26, 27, 73–76
     * and 100–109 as their last argument, so these values do not overlap them.
     */
    public final int PICK_ID_FRONT= 20;

    public final int PICK_ID_BACK= 21;

    public final int CUT_FRONT= 22;

    public final int CUT_BACK= 23;

    private Uri imageUri = null;
    /**
     * Crop target for cases 28, 32, 68 and 70.
     */
    private Uri imageUri_new = null;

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
     * id_card_one is the crop target for cases 24 and 91–99. id_card_two is used only by case 25.
     */
    private Uri id_card_one = null;
    private Uri id_card_two = null;


    private Handler mHandler;

    /**
     * Passed to every capture launch in the handler, alongside the step code.
     */
    private String tmpPath;

    /**
     * Selects the smaller crop output in cases 28, 32, 68 and 70. The aspect ratio is the same
     * either way.
     */
    private boolean isA4;

    File file = null;

    int[] mDocTypeItem = {5, 20, 18, 19, 7, 21, 15, 17};

    int[] mAppTypeItem = {1, 2, 3, 4, 6, 11, 10, 8, 0};

    boolean isStartVersionUpdateFlag = false;

    /**
     * Routes broadcasts by action. Because of the getIntExtra defaults, a success broadcast
     * without "code" posts -1, and a battery broadcast without "level" records 0.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(intent.getAction().equals("com.lenovo.success")){
                mHandler.sendEmptyMessage(intent.getIntExtra("code", -1));
            }else if(intent.getAction().equals("com.lenovo.finish.all")){

            }else if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
                int level = intent.getIntExtra("level", 0);
                battery_le = level;
            }else if(intent.getAction().equals("com.lenovo.cloudPrint.redmin.redpackage")){ // 红包消息广播
                // Requires mRedminLayoutHelper to be assigned before this action is delivered.
                mRedminLayoutHelper.showChooseDialog();
            }
        }
    };
    /**
     * It is declared after the receiver, which is legal because it is written only when onReceive
     * runs, not during field initialization.
     */
    private int battery_le;

    /**
     * HandlerLeak is suppressed for the anonymous Handler, which holds a reference to this
     * activity. The no-argument Handler binds to the looper of the thread constructing the
     * activity, so messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    public ChooseModeActivity(){
        // Each message code is a capture step; a missing photo repeats the step, otherwise the photo is cropped or composed
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.what is the step code. 24/25 and 91–99 are single crops, 28/32/68/70 are
                // size-dependent crops, 38–41 and 42–50 are multi-photo chains, and 100/101
                // compose a two-sided card. Codes this switch does not list, including -1 from a
                // success broadcast without "code", fall to default and do nothing.
                switch (msg.what) {

                    case 91:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 91, false);
                            return;
                        }
                        // After the target Uri come aspect width, aspect height, output width,
                        // output height and the code for the crop result. Cases 91–99 pass
                        // 100–109, with 105 skipped. Here a 2:3 aspect gives a 700x1040 output.
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 2, 3, 700, 1040, 100);

                        break;

                    case 92:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 92, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 128, 187, 640, 928, 101);

                        break;

                    case 93:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 93, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 125, 176, 622, 872, 102);


                        break;

                    case 94:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 94, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 166, 239, 828, 1185, 103);

                        break;

                    case 95:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 95, false);
                            return;
                        }

                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 74, 206, 369, 1019, 104);

                        break;

                    case 96:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 96, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 25, 35, 818, 1164, 106);

                        break;
                    case 97:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 97, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 73, 105, 364, 521, 107);

                        break;
                    case 98:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 98, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 130, 189, 646, 936, 108);

                        break;
                    case 99:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 99, false);
                            return;
                        }
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 54, 85, 269, 421, 109);

                        break;
                    case 100:

                        final Bitmap idFront = decodeUriFNBitmap_new(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        // The front goes into slot 1 before the back capture is launched with code
                        // 101 and file idb.png at 276x438, so case 101 finds both sides stored.
                        getBitmap(idFront, 1 , ChooseModeActivity.this);

                        getIntent_new(101, tmpPath, "idb.png", true, 276, 438);

                        break;

                    case 101:

                        final Bitmap idBack = decodeUriFNBitmap_new(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(idBack, 2, ChooseModeActivity.this);

                        saveBitmap4_new();

                        // saveBitmap4_new must run first. The ID card image path is read after it,
                        // and printing is configured only when that path is non-empty.
                        mFilePath = Utils.getIDCardImage(ChooseModeActivity.this);

                        if (!TextUtils.isEmpty(mFilePath)) {
                            storeFilePrintConfig(false, true);
                        }

                        break;
                    case 122:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 122, false);
                            return;
                        }

                        // Passes the raw photo path rather than a Uri, and does no cropping.
                        autoGraph(SharePerUtils.getPhotoPath(ChooseModeActivity.this));

                        break;

                    case 123:

                        // Opens the red packet dialog without reading the photo path.
                        mRedPacketHelper.showChooseDialog();

                        break;

                    case 68:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getAItent(tmpPath, 68, false);
                            return;
                        }
                        if(isA4){
                            // The 7:9 aspect is kept for both sizes. The non-A4 output is about
                            // 1.63 times larger (175→286, 225→368), the same factor used by cases
                            // 70, 28 and 32 (250→408, 135→220, 165→270).
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 7, 9, 175, 225, 75);
                        }else{
                            cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), imageUri_new, 7, 9, 286, 368, 75);
                        }
                        break;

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

                    case 38:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            // The retry repeats the same file name and prompt string as the step
                            // that launched it.
                            getIntent(38, tmpPath, "four_one.png");
                            sendToat(getResources().getString(R.string.take_photo_one));
                            return;
                        }


                        final Bitmap bm = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        // The slot is msg.what minus 37 (38→1 … 41→4). A step whose photo is
                        // missing returns before this call, so slots already written stay intact.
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


                        final Bitmap bm3 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm3, 282, 419, true, 4, ChooseModeActivity.this);

                        // This runs only after slot 4 is written, so the composed image includes
                        // all four photos. The print config is stored only when the resulting path
                        // is non-empty.
                        saveFour(false);

                        mFilePath = SharePerUtils.getFour_s(ChooseModeActivity.this);

                        if (!TextUtils.isEmpty(mFilePath)) {
                            storeFilePrintConfig(false, true);
                        }

                        break;

                    case 42:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(42, tmpPath, "nine_one.png");
                            sendToat(getResources().getString(R.string.take_photo_one));
                            return;
                        }


                        final Bitmap bm4 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        // Nine-grid slots use 200x280 and false where the four-grid uses 282x419
                        // and true. The slot is msg.what minus 41 (42→1 … 50→9).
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

                    case 50:

                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            getIntent(50, tmpPath, "nine_nine.png");
                            sendToat(getResources().getString(R.string.take_photo_nine));
                            return;
                        }


                        final Bitmap bm12 = decodeUriFNBitmap(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))));

                        getBitmap(bm12, 200, 280, false, 9, ChooseModeActivity.this);

                        // This runs only after slot 9 is written. As with the four-grid, the print
                        // config is stored only for a non-empty path.
                        saveNine(false);

                        mFilePath = SharePerUtils.getNine_s(ChooseModeActivity.this);

                        if (!TextUtils.isEmpty(mFilePath)) {
                            storeFilePrintConfig(false, true);
                        }

                        break;

                    case 24:


                        if(SharePerUtils.getPhotoPath(ChooseModeActivity.this) == null){
                            // Unlike the other single-photo steps, 24 and 25 show an orientation
                            // hint before relaunching the capture.
                            Toast.makeText(ChooseModeActivity.this, getResources().getString(R.string.orientation_photo_front), Toast.LENGTH_LONG).show();
                            getAItent(tmpPath, 24, false);
                            return;
                        }

                        // Front and back (case 25) share the 135:214 aspect and the 276x438
                        // output, the same size requested for the back capture in case 100. They
                        // differ only in target Uri and result code (26 vs 27).
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getPhotoPath(ChooseModeActivity.this))), id_card_one, 135, 214, 276, 438, 26); //规格  宽：高  画面 宽 高

                        break;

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
            }
        };
    }

    /** 文档资料打印类型 */
    private List<View> mDocTypeViews = new ArrayList<View>();
    /** 应用资料打印类型 */
    private List<View> mApptypeViews = new ArrayList<View>();

    /** 文档资料上一次打印类型 */
    private int mDocOldIndex = 0;
    /** 应用资料上一次打印类型 */
    private int mAppOldIndex = 0;

    private RedminLayoutHelper mRedminLayoutHelper;

    private RedPacketImage mRedPacketHelper;

    boolean isShow = true;

}
