/*
 * Shows and edits the user's profile (name, birthdate, gender, email, address, mobile, avatar and
 * scanned channel data) and uploads changes to a remote service. onResume fills the rows from the
 * server when a network is present, or from stored preferences otherwise, and shows a placeholder
 * string for unset fields; that placeholder later marks which fields to leave out of the upload.
 * Row clicks open inline editors (kept to one at a time by switchEditState), dialogs, or child
 * activities whose results come back through onActivityResult. Network calls run on worker threads
 * and report to the main-thread Handler with message codes. Edits raise infoEditFlag, and leaving
 * with edits starts one full upload whose success finishes the activity, while a confirmed name is
 * uploaded on its own at once.
 */
package com.lenovo.cloudPrint.editinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andlisoft.sdk.zxing.CaptureActivity;
import com.lenovo.cloudPrint.ChooseDialogHelper;
import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.calendar.CalendarTextEditHelper;
import com.lenovo.cloudPrint.crm.CrmLogsSubmitMgr;
import com.lenovo.cloudPrint.crm.CrmRequestUploadPictureResultDataBean;
import com.lenovo.cloudPrint.crm.CrmUploadUserResultBean;
import com.lenovo.cloudPrint.crm.CrmUserInfoDataBean;
import com.lenovo.cloudPrint.crm.VisitServicerData;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.PrintHelper;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.print.PrintLUtils;
import com.torrero.printer.helper.AppHelper;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as the click listener for every row registered in initView, so all row clicks route through
 * onClick's switch on the view id.
 */
public class EditInfomationActivity extends Activity implements View.OnClickListener {
	/**
	 * Handler what codes for the name-only upload (5, 6) and the full profile upload (1, 2); the
	 * avatar paths post the raw codes 3 and 4, which these do not overlap.
	 */
	private static final int SEND_NAME_SERVER_FAILURE = 6;
	private static final int SEND_NAME_SERVER_SUCCESS = 5;
	private static final int SEND_INFO_TO_SERVER_SUCCESS = 1;
	private static final int SEND_INFO_TO_SERVER_FAILURE = 2;
	
	private TextView channelTv;
	private RelativeLayout channelLayout;
	private TextView proTv;
	private RelativeLayout promoterLayout;
	private TextView channelTv_new;
	private RelativeLayout channelLayout_new;
	private RelativeLayout nickLayout;
	private TextView nickTv;
	/**
	 * NONE equals Activity.RESULT_CANCELED (0), so onActivityResult skips the avatar steps for a
	 * cancelled picker; PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT are the request codes for camera
	 * capture, gallery pick and crop.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	/**
	 * Request code for the DateDialog child activity, distinct from 0 (phone number) and 100
	 * (scanner).
	 */
	private static final int SET_BRIGHTDAY_TIME = 10; // 设置日期
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private int count = 0; // 点击标记
	// 控件
	private RelativeLayout mEditPhoto;// 头像
	private ImageView mInfoPhoto; // 头像图片
	private RelativeLayout mEditName;// 真名
	private Button mNameButton; // 真名保定
	private EditText mNameEditText; // 真名输入
	private TextView mNameText; // 真名显示
	private RelativeLayout mEditBrithdate; // 生日
	private TextView mBrithdateText; // 生日显示
	private RelativeLayout mEditGender; // 性别
	private TextView mEditGenderText; // 性别显示 OK
	private RelativeLayout mEditEmail;// 邮箱
	private RelativeLayout mEditEmailInfo;// 邮箱编辑
	private EditText mEditEmailPrefixion; // 邮箱编辑"@前面"
	private Button mEditTextButton;// 获取邮箱输入 OK
	private TextView mEmailText; // 显示邮箱输入
	private RelativeLayout mEditMobile; // 手机显示
	private TextView mEditMobileText; // 手机号OK
	private TextView mTitle;// 标题
	private RelativeLayout mBack; // 返回
	private RelativeLayout mEditAddress;// 地址
	private TextView mAddressText; //地址显示
	private Button mAddressButton; // 地址编辑
	private EditText mAddressEdit; // 地址信息
	private RelativeLayout mInfoEditAddress; // 地址信息
	private RelativeLayout infoPhotoLayout; // 头像布局
	private PopupWindow mPopupWindow; //弹出窗口PopupWindow
	LayoutInflater inflater; // Xml布局解析
	InputMethodManager inputMethodManager; //输入法管理器
	private WindowManager windowManager; 
	private AlertDialog.Builder mDateBuilder; //自定义时间
	private AlertDialog.Builder mGenderBuilder; // dialog框
	/**
	 * Placeholder shown for unset fields; savePrinterInfo and sendInfoToServer compare row text
	 * against the same resource to tell unset rows from real values.
	 */
	private String defaultString; //默认xml字符
	private DatePicker mPicker; //时间
	
	/**
	 * Set by sendInfoToServer() before the upload started from the back row and never reset
	 * afterwards, so later back-row clicks finish directly.
	 */
	private boolean isSendInfoToServer; // 向服务器发送信息
	private ProgressDialog dialog;
	private DatePicker datePicker;
	private ChooseDialogHelper mChooseDialogHelper; // 照片来源
	private ProgressDialog progressDialog;
	/**
	 * Raised by date, gender, email and address edits; a confirmed name is uploaded by itself and
	 * does not raise it. Back navigation uploads only while this is true.
	 */
	boolean infoEditFlag = false; // 信息是否被修改
	
	/**
	 * Formats a picked date as yyyy-MM-dd with zero padding; DatePicker months are zero-based, so
	 * year 1990, monthOfYear 2 and day 5 give 1990-03-05.
	 */
	DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Log.d("Qings", year + "-" + monthOfYear + "-" + dayOfMonth);
			String month;
			if(monthOfYear + 1 >= 10) {
				month = String.valueOf(monthOfYear + 1);
			}else {
				month = "0" + (monthOfYear + 1);
			}
			String day = dayOfMonth >= 10 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;
			StringBuilder sb = new StringBuilder();
			sb.append(year).append("-").append(month).append("-").append(day);
			mBrithdateText.setText(sb.toString());
			infoEditFlag = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unused")
		Bundle bundle = getIntent().getExtras(); // 获取intent
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_infomation_layout); 
		inflater = LayoutInflater.from(this);
		initPhotoUri(); // 初始化相机位置
		initView(); // 初始化xml布局
		defaultString = getResources().getString(R.string.edit_infomation_edittext);//初始化默认值
		// A stored gender equal to the literal 男 maps to code 1 and any other non-empty value to
		// 0; an empty value leaves the saved code as it was.
		if(!TextUtils.isEmpty(Utils.getPrinterGender(EditInfomationActivity.this))) {
			if(Utils.getPrinterGender(EditInfomationActivity.this).equals("男")) {
				PrintLUtils.saveSexCode(EditInfomationActivity.this, 1);
			}else {
				PrintLUtils.saveSexCode(EditInfomationActivity.this, 0);
			}
		}
		
		initGenderDialog(); // 初始化Gender
		mChooseDialogHelper = new ChooseDialogHelper(EditInfomationActivity.this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		setInfoPhoto(); //设置头像
		// Starts with no upload under way, so the first back-row click after an edit triggers the
		// upload.
		isSendInfoToServer = false;
	}
	private void initView() { // 初始化xml布局
		
		mEditPhoto = (RelativeLayout) findViewById(R.id.info_photo_layout); // info_photo_layout
		mEditPhoto.setOnClickListener(this);
		
		mEditName = (RelativeLayout) findViewById(R.id.info_truename_layout); // info_truename_layout
		mEditName.setOnClickListener(this);
		
		mNameButton = (Button) findViewById(R.id.info_truename_button); // info_truename_button OK
		mNameButton.setOnClickListener(this);
		
		mNameEditText = (EditText) findViewById(R.id.info_truename_edit); // info_truename_edit
		
		mNameText = (TextView) findViewById(R.id.info_truename_text); // info_truename_text OK
		
		mEditBrithdate = (RelativeLayout) findViewById(R.id.info_birthdate_layout); // info_birthdate_layout
		mEditBrithdate.setOnClickListener(this);

		mBrithdateText = (TextView) findViewById(R.id.info_birthdate); // info_birthdate
		
		mEditGender = (RelativeLayout) findViewById(R.id.info_gender_layout); // info_gender_layout ok
		mEditGender.setOnClickListener(this);
		
		mEditGenderText = (TextView) findViewById(R.id.info_gender); // info_gender OK
		
		mEditEmail = (RelativeLayout) findViewById(R.id.info_email_layout); // info_email_layout
		mEditEmail.setOnClickListener(this);

		mEditEmailInfo = (RelativeLayout) findViewById(R.id.info_edit_mail);
		
		mEditEmailPrefixion = (EditText) findViewById(R.id.boot_edit_left);
		
		mEditTextButton = (Button) findViewById(R.id.boot_send_btn);
		mEditTextButton.setOnClickListener(this);
		
		mEmailText = (TextView) findViewById(R.id.info_email); // info_email OK
		mEditMobile =  (RelativeLayout) findViewById(R.id.info_moblie_layout); // 手机号
		mEditMobileText = (TextView) findViewById(R.id.info_moblie);
		mTitle = (TextView) findViewById(R.id.title);
		
		mTitle.setText(getResources().getString(R.string.edit_infomation_title));
		
		mEditAddress =  (RelativeLayout) findViewById(R.id.edit_address);
		mEditAddress.setOnClickListener(this);
		mAddressText = (TextView) findViewById(R.id.info_address_text);
		mAddressEdit = (EditText) findViewById(R.id.info_address_edit);
		
		mAddressButton = (Button)findViewById(R.id.info_address_button);
		mAddressButton.setOnClickListener(this);
		
		mInfoEditAddress = (RelativeLayout) findViewById(R.id.info_address_layout);

		// Same id as mEditPhoto; both fields reference one view, and registering the listener
		// again just replaces it with the same one.
		infoPhotoLayout = (RelativeLayout) findViewById(R.id.info_photo_layout);
		infoPhotoLayout.setOnClickListener(this);
		mInfoPhoto = (ImageView) findViewById(R.id.info_photo); // info_photo OK
		mBack = (RelativeLayout) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		
		nickLayout = (RelativeLayout)findViewById(R.id.nick_name_layout); // 昵称
		nickTv = (TextView) findViewById(R.id.info_nickname_text);
		
		channelLayout = (RelativeLayout)findViewById(R.id.channel_layout);
		channelLayout.setOnClickListener(this);
		channelTv = (TextView) findViewById(R.id.info_channel_text);
		
		promoterLayout = (RelativeLayout)findViewById(R.id.promoter_layout);
		proTv = (TextView) findViewById(R.id.info_promoter_text);
		
		channelLayout_new = (RelativeLayout)findViewById(R.id.channel_layout_new);
		channelTv_new = (TextView) findViewById(R.id.info_channel_text_new);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Prefers the cropped avatar file saved locally; otherwise, if a remote avatar path is stored,
	 * downloads it on a worker thread and passes the bitmap to the handler as what 4, which shows
	 * it and writes it to the local file so the next call finds it there. With neither, the image
	 * view keeps its layout default.
	 */
	private void setInfoPhoto() {// 设置头像
		if(photo == null) {
			initPhotoUri();
		}
		if(photo.exists()) {
			mInfoPhoto.setImageBitmap(decodeUriAsBitmap(imageUri_new));
		}else if (!TextUtils.isEmpty(Utils.getUserPhonePath(EditInfomationActivity.this))) {// 获取服务器网络头像
			final String  path = Utils.getUserPhonePath(EditInfomationActivity.this);
			Log.d("Qing","download---"+path);
			new Thread(new Runnable() { // 获取服务器头像
				public void run() {
					Log.d("Qing","Thread start");
					VisitServicerData data = new VisitServicerData();
				    Bitmap bitmap = data.getBitmapByUri(path);
				    // A failed download yields null and posts nothing.
				    if(bitmap != null) {
				    	Message msg = handler.obtainMessage();
				    	msg.what = 4;
				    	msg.obj = bitmap;
						handler.sendMessage(msg);
				    }
				}
			}).start(); 
		}
	}/**
	 * Uri转换成bitmap
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        // try-with-resources closes the stream on every path; a file that cannot be opened
        // (FileNotFoundException is an IOException) gives null, and BitmapFactory also returns
        // null for data it cannot decode.
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
	
	/**
	 * Dispatches row clicks by view id; most branches first call switchEditState so that at most
	 * one inline editor stays open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Uploads once when edits exist; the handler finishes the activity only after the
			// server confirms, otherwise its failure dialog decides.
			if(!isSendInfoToServer && infoEditFlag) {
				sendInfoToServer();
			}else {
				EditInfomationActivity.this.finish();
			}
			break;
		case R.id.info_photo_layout: // 拍照
			showCameraOrGalleryDialog();
			// 关闭其它布局
			switchEditState(EditModelOpenState.SWITCH);
			break; 
		case R.id.info_truename_layout: // 获取真名布局
			switchEditState(EditModelOpenState.EDIT_NAME);
			openEdit(mNameButton,mNameEditText,mNameText);
			break;
		case R.id.info_truename_button: // 获取真名输入
			closeTrueNameEdit(mNameButton,mNameEditText,mNameText);
			break;
		case R.id.info_birthdate_layout: // info_birthdate Layout
			// The result arrives in onActivityResult under SET_BRIGHTDAY_TIME with the date in the
			// Date_time_flag extra.
			startActivityForResult(new Intent(EditInfomationActivity.this,DateDialog.class),SET_BRIGHTDAY_TIME);
			break;
		case R.id.info_gender_layout:// info_gender_layout
			// 关闭其它布局
			switchEditState(EditModelOpenState.EDIT_GENDER);
			// Rebuilt on each click so the checked item reflects the sex code saved by the
			// previous choice.
			initGenderDialog();
			mGenderBuilder.show();
			break;
		case R.id.info_email_layout: // info_email_Layout
			// 关闭其它布局
			switchEditState(EditModelOpenState.EDIT_EMAIL);
			openEmailEdit();
			break;
		case R.id.boot_send_btn: // // 获取邮箱编辑xia
			closeEmailEdit();
			break;
		case R.id.edit_address: // // 获取地址信息编辑xia
			
			switchEditState(EditModelOpenState.EDIT_ADDRESS);
			// Toggles: opens the editor while the display text is visible, otherwise closes it.
			if(mAddressText.getVisibility() == View.VISIBLE) {
				openEditAddress();
			}else {
				cancelEditAddress();
			}
			break;
		case R.id.info_address_button: // 确认地址
			closeEditAddress();
			break;
		case R.id.info_moblie_layout: // 手机号
			switchEditState(EditModelOpenState.EDIT_MOBILE);
			Intent intent = new Intent(EditInfomationActivity.this,PhoneNumberRegiteActivity.class);
			startActivityForResult(intent , 0);
			break;
		case R.id.channel_layout:
			switchEditState(EditModelOpenState.CHANNEL);
			Intent in = new Intent(this, CaptureActivity.class);
			// The scanner result comes back under request code 100 with the scanned text in the
			// edit extra.
			startActivityForResult(in, 100);
			break;
		default: 
			break;
		}
	}

	/**
	 * With a network (any type other than -1) the profile comes from the server through
	 * getUserInfo; otherwise each row is filled from stored values. A stored literal null shows
	 * the placeholder, while an empty stored value leaves the row's current text.
	 */
	private void initUserInfo(){ // 初始化UserInfo
		if(Utils.getCurrentNetType(EditInfomationActivity.this) != -1){ // 获取当前网络 -1为空
			getUserInfo(Utils.getPrintPhone(EditInfomationActivity.this)); // 从服务器获取信息
		}
		else{
			String temp = Utils.getPrintPhone(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				mEditMobileText.setText(temp);
				Log.e("test", "temp1==" + temp);
			}
			temp = Utils.getPrinterName(EditInfomationActivity.this); // 获取真名
			if(!TextUtils.isEmpty(temp)){
				if(!temp.equals("") && !temp.equals("null")){
					mNameText.setText(temp);
					Log.e("test", "tem2p==" + temp);
				} else {
					mNameText.setText(defaultString);
				}
			}
			temp = Utils.getPrinterBrithdate(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				if(!temp.equals("") && !temp.equals("null")) {
					mBrithdateText.setText(temp);
					Log.e("test", "tem3p==" + temp);
				}else {
					mBrithdateText.setText(defaultString);
				}
			}
			temp = Utils.getPrinterGender(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				if(!temp.equals("") && !temp.equals("null")) {
					Log.e("test", "tem4p==" + temp);
					mEditGenderText.setText(temp);
				}else {
					mEditGenderText.setText(defaultString);
				}
			}
			temp = Utils.getPrinterAddress(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				if(!temp.equals("") && !temp.equals("null")) {
					Log.e("test", "tem5p==" + temp);
					mAddressText.setText(temp);
				}else {
					mAddressText.setText(defaultString);
				}
			}
			temp = Utils.getPrintEmail(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				if(!temp.equals("") && !temp.equals("null")) {
					Log.e("test", "tem6p==" + temp);
					mEmailText.setText(temp);
				}else {
					mEmailText.setText(defaultString);
				}
			}
			
			// Nickname, channel and inviter rows are hidden entirely when their stored value is
			// empty, instead of showing the placeholder.
			temp = SharePerUtils.getNickName(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				nickLayout.setVisibility(View.VISIBLE);
				nickTv.setText(temp);
				Log.e("test", "tem7p==" + temp);
			}else{
				nickTv.setText("");
				nickLayout.setVisibility(View.GONE);
			}
			temp = VisitServicerData.getAppFrom(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				channelLayout_new.setVisibility(View.VISIBLE);
				channelTv_new.setText(temp);
				Log.e("test", "te8mp==" + temp);
			}else{
				channelTv_new.setText("");
				channelLayout_new.setVisibility(View.GONE);
			}
			temp = VisitServicerData.getInviter(EditInfomationActivity.this);
			Log.i("sz", "tem9p="+temp);
			if(!TextUtils.isEmpty(temp)){
				promoterLayout.setVisibility(View.VISIBLE);
				proTv.setText(temp);
				Log.e("test", "tem99p==" + temp);
			}else{
				proTv.setText("");
				promoterLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so rows refresh after returning from any child activity.
		initUserInfo();
		AnalyticsTracker.getInstance().trackResume(this);
	}
	
	/**
	 * Fills dataBean through getUserinfo and writes the rows only on success, each server value
	 * passing through reviseStringValue; on failure the rows keep what they showed. Nickname,
	 * channel and inviter still come from local storage, as in the offline path.
	 */
	private void getUserInfo(String mobile){
		VisitServicerData data = new VisitServicerData();
		CrmUserInfoDataBean dataBean = new CrmUserInfoDataBean();
		if(data.getUserinfo(mobile, dataBean).getSuccess()){
			String temp = Utils.getPrintPhone(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				mEditMobileText.setText(temp);
				Log.e("test", "temp1==" + temp);
			}
			Log.e("du", "name=="+dataBean.getRealName());
			mNameText.setText(reviseStringValue(dataBean.getRealName()));
			mBrithdateText.setText(reviseStringValue(dataBean.getBirthDate()));
			mEditGenderText.setText(reviseStringValue(dataBean.getSex()));
			mAddressText.setText(reviseStringValue(dataBean.getAddress()));
			mEmailText.setText(reviseStringValue(dataBean.getEmail()));
			
			temp = SharePerUtils.getNickName(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				nickLayout.setVisibility(View.VISIBLE);
				nickTv.setText(temp);
				Log.e("test", "tem7p==" + temp);
			}else{
				nickTv.setText("");
				nickLayout.setVisibility(View.GONE);
			}
			temp = VisitServicerData.getAppFrom(EditInfomationActivity.this);
			if(!TextUtils.isEmpty(temp)){
				channelLayout_new.setVisibility(View.VISIBLE);
				channelTv_new.setText(temp);
				Log.e("test", "te8mp==" + temp);
			}else{
				channelTv_new.setText("");
				channelLayout_new.setVisibility(View.GONE);
			}
			temp = VisitServicerData.getInviter(EditInfomationActivity.this);
			Log.i("sz", "tem9p="+temp);
			if(!TextUtils.isEmpty(temp)){
				promoterLayout.setVisibility(View.VISIBLE);
				proTv.setText(temp);
				Log.e("test", "tem99p==" + temp);
			}else{
				proTv.setText("");
				promoterLayout.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Maps empty text or the literal null to the placeholder: null or "null" gives the
	 * placeholder, "abc" gives "abc".
	 */
	private String reviseStringValue(String text){
		if(TextUtils.isEmpty(text) || text.equals("null")){
			return getString(R.string.edit_infomation_edittext);
		}
		
		return text;
	}
	/**
	 * The checks on requestCode are independent and run in sequence; the last block drives the
	 * avatar chain of camera or gallery, then crop, then save and upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == SET_BRIGHTDAY_TIME && resultCode == RESULT_OK){
			Log.d("Qing","--->onActivityResult");
			final String time = data.getStringExtra("Date_time_flag");
			// Posted rather than set directly because onActivityResult runs just before onResume,
			// whose initUserInfo would overwrite the row; the posted runnable runs after that.
			mBrithdateText.post(new Runnable() {
				@Override
				public void run() {
					mBrithdateText.setText(time);
					Log.d("Qing","--->mBrithdateText.setText(time);");
					infoEditFlag = true;
				}
			});
		}
		
		if(requestCode == 100 && resultCode == RESULT_OK){
			// Old channel, inviter and nickname are cleared before parsing, so a code that omits a
			// part leaves that part empty.
			clearCode();
			getDimenCode(data.getStringExtra("edit"));
		}
		
		if(requestCode == 0 && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			mEditMobileText.setText(bundle.getString("PhoneNumber"));
		}
		
		// RESULT_CANCELED equals NONE, so a cancelled camera, gallery or crop step stops the
		// chain.
		if (resultCode != NONE) {
			if (requestCode == PHOTOHRAPH) {
				// The camera wrote to imageUri (photo.png), so the crop reads that file and does
				// not need data.
				startPhotoZoom(imageUri);
			}
			if(data != null) {
			if (requestCode == PHOTOZOOM) {// 获取裁剪后URI照片
				startPhotoZoom(data.getData());
				Log.d("Qing","=====onActivityResult====>PHOTOZOOM");
			}

			if (requestCode == PHOTORESOULT) {// 根据URI设置imageView
				// The crop request sets return-data, so the 100×100 bitmap comes back in the data
				// extra; it is written to photo1.png, shown, and uploaded as png on a worker
				// thread.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bm = (Bitmap) extras.getParcelable("data");
					FileOutputStream fos = null;
					final Bitmap mgr  = bm;
					
					try {
						fos = new FileOutputStream(photo);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// PNG is lossless, so the quality hint 75 does not change the output.
					bm.compress(Bitmap.CompressFormat.PNG, 75, fos);
					mInfoPhoto.setImageBitmap(bm);
					isSetImage = false;
					new Thread(new Runnable() { // 提交服务器
						@Override
						public void run() {
							VisitServicerData test = new VisitServicerData();
							CrmRequestUploadPictureResultDataBean result = test.upLoadPicture(getBaseContext(), Utils.getPrintPhone(EditInfomationActivity.this), "png", mgr);
							// Success posts what 3; a failed upload posts nothing and the image
							// stays shown locally.
							if(result.getSuccess()) {
								handler.sendEmptyMessage(3);
							}
						}
					}).start();
				}
			}
			}
		}

	}
	
	/**
	 * Clears all three values a scanned code can set; called before each new scan is parsed.
	 */
	private void clearCode(){// 清除配置
		VisitServicerData.clearShare(EditInfomationActivity.this);
		VisitServicerData.clearInviter(EditInfomationActivity.this);
		SharePerUtils.clearNickName(EditInfomationActivity.this);
	}
	
	/**
	 * Accepts only text that contains $ and none of http:, https: or -; anything else gets the
	 * unrecognized toast. The trimmed text is split on $, and Java's split drops trailing empty
	 * parts, so "ch01$abc$nick" gives three parts, "$xxx$" gives ["", "xxx"] and "$" gives an
	 * empty array.
	 */
	private void getDimenCode(String string) { // 兼容新旧版本二维码
		Log.i("sz", "dimencode_string=="+string);
		if(!TextUtils.isEmpty(string) && string.contains("$")){
			if(string.contains("http:") || string.contains("https:") || string.contains("-")){ // 最新二维码
				showToast(getResources().getString(R.string.Unrecognized_dimendcode));
				return ;
			}
			
			String[] str = string.trim().split("\\$");
			setInfo(str);
		}else{
			showToast(getResources().getString(R.string.Unrecognized_dimendcode)); // 不可识别的二维码
		}
	}
	
	/**
	 * Part 0 is the channel with spaces removed, part 1 the inviter, part 2 the nickname. An empty
	 * array clears everything and hides the three rows; otherwise the rows refresh on the next
	 * initUserInfo. Each call logs one app-open through submitCrm.
	 */
	private void setInfo(String[] str){
		if(str.length == 0){ // 为 "$"时
			VisitServicerData.clearInviter(EditInfomationActivity.this);
			VisitServicerData.clearShare(EditInfomationActivity.this);
			closeNickNameEdit("");
			channelLayout_new.setVisibility(View.GONE);
			nickLayout.setVisibility(View.GONE);
			promoterLayout.setVisibility(View.GONE);
			submitCrm();
		}else{
			Log.i("sz", "str======"+str.length);	
			if(!TextUtils.isEmpty(str[0].trim())){
				str[0] = str[0].replaceAll(" ", "");
				VisitServicerData.setAppFrom(EditInfomationActivity.this, str[0]); // 设置渠道号
				Log.i("info", "str[0]="+str[0]);
				Log.i("info", "visit_get_app"+VisitServicerData.getAppFrom(EditInfomationActivity.this));
				submitCrm(); // 提交crm
			}else{ // 为“$xxx$"时
				VisitServicerData.clearShare(EditInfomationActivity.this);
				submitCrm();
			}
			if(str.length >= 2){
				Log.i("sz", "str[1]=="+str[1]);
				VisitServicerData.setInviter(EditInfomationActivity.this,CalendarTextEditHelper.replaceBlank(str[1])); // 邀请人
			}
			
			// With three parts and a blank nickname nothing is saved here, leaving the nickname as
			// clearCode left it.
			if(str.length >= 3 && !TextUtils.isEmpty(str[2].trim())){
				closeNickNameEdit(str[2]);
			}
			
			// Fewer than three parts stores an empty nickname explicitly.
			if(str.length < 3){
				closeNickNameEdit("");
			}

		}
	}
	
	/**
	 * Starts a new thread on each call, so the UI thread does not wait for the log submission.
	 */
	private void submitCrm(){ // 二维码扫码，提交crm
		new Thread(){
			public void run() {
				CrmLogsSubmitMgr.addAppOpen();
			}
		}.start();
	}
	
	private void showToast(String text){ // 信息提示
		Toast.makeText(EditInfomationActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the button and editor, hides the display text, then focuses the editor and forces the
	 * keyboard; cancelEdit reverses each step.
	 */
	private void openEdit(Button bt,EditText ed,TextView tv) {
		if(bt.getVisibility() == View.GONE) {
			bt.setVisibility(View.VISIBLE);
		}
		if(ed.getVisibility() == View.GONE) {
			ed.setVisibility(View.VISIBLE);
		}
		if(tv.getVisibility() == View.VISIBLE) {
			tv.setVisibility(View.GONE);
		}
		setEditTextFocus(ed);
	} // 弹开编辑状态
	
	private void setEditTextFocus(EditText view) { // 设置EdtText焦点及打开输入法
		view.requestFocus();
		openInputMethod(view); // 打开输入法
	}
	
	private void openInputMethod(EditText view) { // 打开输入法
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the cancel
		// methods do through closeInputMethod.
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	private void closeInputMethod(EditText view) {
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	} // 关闭输入法
	
	/**
	 * Reads mNameEditText and accepts 1 to 10 characters: a valid name starts sendNameToServer
	 * behind a progress dialog and closes the editor at once, while mNameText changes only when
	 * the handler gets SEND_NAME_SERVER_SUCCESS. Empty input shows name_no on the field; 11 or
	 * more characters show name_too_long and clear the input.
	 */
	private void closeTrueNameEdit(Button btn,EditText ed,TextView tv) {
		String str = mNameEditText.getText().toString();
		Log.d("he",str+"--"+str.length());
		if(!TextUtils.isEmpty(str) && str.length() <= 10) {
			showDialog();
			new Thread(new sendNameToServer(str)).start();
			cancelEdit(btn,ed,tv);
		}else {
			if(TextUtils.isEmpty(str)) {
				focusEdittextError(EditInfomationActivity.this,mNameEditText,getResources().getString(R.string.name_no));
			}else {
				focusEdittextError(EditInfomationActivity.this,mNameEditText,getResources().getString(R.string.name_too_long));
				mNameEditText.setText("");
			}
		}
	} // 确认修改
	
	/**
	 * Only stores the nickname; the nickname row picks it up on the next initUserInfo or
	 * getUserInfo.
	 */
	private void closeNickNameEdit(String str){
		SharePerUtils.saveNickName(str, EditInfomationActivity.this);
	}
	
	private void cancelEdit(Button btn,EditText ed,TextView tv) {
		if(btn.getVisibility() == View.VISIBLE) {
			btn.setVisibility(View.GONE);
		}
		if(ed.getVisibility() == View.VISIBLE) {
			ed.setVisibility(View.GONE);
		}
		if(tv.getVisibility() == View.GONE) {
			tv.setVisibility(View.VISIBLE);
		}
		// Input is cleared so that reopening starts empty.
		ed.setText("");
		closeInputMethod(ed);
	} // 取消编辑状态
	
	/**
	 * Toggles: a hidden editor opens and a visible one is cancelled; focus and the keyboard are
	 * requested in both cases.
	 */
	private void openEmailEdit() {
		if(mEditEmailInfo.getVisibility() == View.GONE) {
			mEditEmailInfo.setVisibility(View.VISIBLE);
			mEditEmailPrefixion.setVisibility(View.VISIBLE);
		}else {
			cancelEmailEdit();
		}
		setEditTextFocus(mEditEmailPrefixion);
	} // 打开邮箱移动状态
	
	private void closeEmailEdit() {
		String mailPrefixion = mEditEmailPrefixion.getText().toString();
		// A valid address is stored locally at once and also goes into the later full upload;
		// invalid input keeps the editor open and shows a toast.
		if(Utils.isEmailAddress(mailPrefixion)) {
			mEmailText.setText(mailPrefixion);
			Utils.savePrintEmail(mailPrefixion, EditInfomationActivity.this);
			infoEditFlag = true; // 更新标记
			cancelEmailEdit();
		}else {
			Toast.makeText(EditInfomationActivity.this, getResources().getString(R.string.edit_info_email_toast), Toast.LENGTH_LONG).show();
		}
	}// 邮箱确认
	
	private void cancelEmailEdit() {
		if(mEditEmailInfo.getVisibility() == View.VISIBLE) {
			mEditEmailInfo.setVisibility(View.GONE);
			mEditEmailPrefixion.setVisibility(View.GONE);
		}
		mEditEmailPrefixion.setText("");
		closeInputMethod(mEditEmailPrefixion);
	}

	private void openEditAddress() {
		
		if(mAddressEdit.getVisibility() == View.GONE) {
			mAddressEdit.setVisibility(View.VISIBLE);
		}
		if(mAddressButton.getVisibility() == View.GONE) {
			mAddressButton.setVisibility(View.VISIBLE);
		}
		if(mInfoEditAddress.getVisibility() == View.GONE) {
			mInfoEditAddress.setVisibility(View.VISIBLE);
		}
		setEditTextFocus(mAddressEdit);
	} // 打开地址编辑布局
	
	/**
	 * Hides the editor, its button and its container, clearing the input only if the editor was
	 * showing.
	 */
	private void cancelEditAddress() {
		if(mAddressEdit.getVisibility() == View.VISIBLE) {
			mAddressEdit.setVisibility(View.GONE);
			mAddressEdit.setText("");
		}
		mAddressEdit.setVisibility(View.GONE);
		
		if(mAddressButton.getVisibility() == View.VISIBLE) {
			mAddressButton.setVisibility(View.GONE);
		}
		if(mInfoEditAddress.getVisibility() == View.VISIBLE) {
			mInfoEditAddress.setVisibility(View.GONE);
		}
		closeInputMethod(mAddressEdit);
	} // 取消地址编辑布局
	
	/**
	 * Empty input keeps the previous address and only closes the editor.
	 */
	private void closeEditAddress() {
		String str = mAddressEdit.getText().toString();
		if(!TextUtils.isEmpty(str)) {
			mAddressText.setText(str);
			Utils.savePrinterAddress(str, EditInfomationActivity.this);
			infoEditFlag = true;
		}
		cancelEditAddress(); 
	}// 保存地址并关闭编辑布局

	/**
	 * Labels come from the edit_info_gender array and the preselected row is the saved sex code; a
	 * choice saves its index as the sex code and its label as the gender, so getGender can map the
	 * label back to the same index.
	 */
	private void initGenderDialog() {
		mGenderBuilder = new AlertDialog.Builder(EditInfomationActivity.this);
		mGenderBuilder.setTitle(getResources().getString(R.string.edit_infomation_gender));
		final String[] strs = getResources().getStringArray(R.array.edit_info_gender);
		mGenderBuilder.setSingleChoiceItems(strs, PrintLUtils.getSexCode(EditInfomationActivity.this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("info", "strs[which]="+strs[which]);
				 mEditGenderText.setText(strs[which]);
				 PrintLUtils.saveSexCode(EditInfomationActivity.this, which);
				 Utils.savePrinterGender(strs[which], EditInfomationActivity.this);
				 infoEditFlag = true;
				 dialog.dismiss();
			}
		});
	} // 性别进行选择
	
	
	
	/**
	 * Selects which inline editor switchEditState leaves open; values without an editor of their
	 * own close all three.
	 */
	enum EditModelOpenState {
		EDIT_NAME, // 编辑真姓名
		EDIT_BRITHDATE, // 编辑生日
		EDIT_GENDER,// 编辑性别
		EDIT_EMAIL, // 编辑邮箱
		EDIT_MOBILE,// 编辑手机号
		EDIT_ADDRESS, // 地址
		SWITCH,
		NICKNAME,
		CHANNEL,
		PROMOTER,
	} // 关闭其它编辑布局模式
	
	
	/**
	 * The switch runs on the constant SWITCH, so control always enters at that label and falls
	 * through: the name editor closes unless state is EDIT_NAME, the email editor unless
	 * EDIT_EMAIL, and the address editor unless EDIT_ADDRESS. For example EDIT_EMAIL closes name
	 * and address and leaves email as it is.
	 */
	private void switchEditState(EditModelOpenState state) {
		// 总是从SWITCH进入，关闭除当前以外的所有编辑布局
		switch (EditModelOpenState.SWITCH) {
		case EDIT_NAME: // 填写真名
		case SWITCH: // 切换布局
			if(state != EditModelOpenState.EDIT_NAME) {
				cancelEdit(mNameButton, mNameEditText, mNameText);
			}
		case EDIT_BRITHDATE: // 编辑生日
		case EDIT_GENDER: // 编辑性别
		case EDIT_EMAIL: // 编辑邮箱
			if(state != EditModelOpenState.EDIT_EMAIL) {
				cancelEmailEdit();
			}
		case EDIT_ADDRESS: // 编辑地址
			if(state != EditModelOpenState.EDIT_ADDRESS) {
				cancelEditAddress();
			}
		case NICKNAME:
		case CHANNEL:
		case PROMOTER:
		default:
			break;
		}
	}// 编辑布局模式切换
	
	/**
	 * Dismisses the popup, keyboard and progress dialog as the activity pauses; worker threads
	 * keep running and still post to the handler.
	 */
	@Override
	protected void onPause() {
		if(mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		closeInputMethod(mNameEditText);
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
		AnalyticsTracker.getInstance().trackPause(this);
	}
	/**
	 * Returns the index of the shown label among the first two array entries as text, so the
	 * second label gives "1"; the placeholder or any other text gives "", which sendInfoToServer
	 * sends as an empty gender.
	 */
	private String getGender() {
		String[] gender = getResources().getStringArray(R.array.edit_info_gender);
		for(int i =0; i < 2;i++) {
			if(gender[i].equals(mEditGenderText.getText().toString())) return i + "";
		}
		return "";
	} // 获取性别
	
	/**
	 * Created on the main thread with the default constructor, so it binds to the main looper and
	 * every case may touch views; worker threads only post to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_INFO_TO_SERVER_SUCCESS:
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				// msg.obj is the user ID from the server; an empty one keeps the stored ID.
				String userId = (String)msg.obj;
				if(!TextUtils.isEmpty(userId)) {
					Utils.saveUserID(userId, EditInfomationActivity.this);
					AppHelper.customerId = Integer.parseInt(Utils.getUserID(EditInfomationActivity.this));
				}
				// Stores name and birthdate locally before finishing, skipping rows that still
				// show the placeholder.
				savePrinterInfo();
				EditInfomationActivity.this.finish(); 
				break;
			case SEND_INFO_TO_SERVER_FAILURE:
				// Duration 1 is Toast.LENGTH_LONG; msg.obj is the server's message.
				Toast.makeText(EditInfomationActivity.this, (String)msg.obj, 1).show();
				Log.d("EditInfomationActivity","SEND_INFO_TO_SERVER_FAILURE : " + msg.obj);
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				AlertDialog.Builder mFailureDialog=new AlertDialog.Builder(EditInfomationActivity.this);
				mFailureDialog.setTitle(getResources().getString(R.string.message));
				mFailureDialog.setMessage(EditInfomationActivity.this
						.getResources().getString(R.string.send_name_to_server_failue));
				mFailureDialog.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel restores the stored name and leaves without uploading.
								String rex = Utils.getPrinterName(EditInfomationActivity.this);
								mNameText.setText(rex);
								EditInfomationActivity.this.finish();
								
							}
						});
				mFailureDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								showDialog();
								// OK retries the same full upload behind a fresh progress dialog.
								new Thread(new sendInfoToServer()).start();
							}
						});
				mFailureDialog.show();
				break;
			// Only setInfoPhoto posts this; the file written here is the one setInfoPhoto prefers
			// on its next call.
			case 4: // 显示并保存服务器头像
				mInfoPhoto.setImageBitmap((Bitmap) msg.obj);
				saveBitmapToFile(photo, (Bitmap) msg.obj);
				break;
			case SEND_NAME_SERVER_SUCCESS:
				// Re-reads the name from storage after saving it, so the row shows exactly what
				// was stored.
				if(msg.obj instanceof String) {
					String name = (String)msg.obj;
					Utils.savePrinterName(name, EditInfomationActivity.this);
					mNameText.setText(Utils.getPrinterName(EditInfomationActivity.this));
				}
				dialog.dismiss();
				break;
			case SEND_NAME_SERVER_FAILURE:
				final String _name = (String)msg.obj;
				dialog.dismiss();
				AlertDialog.Builder failureDialog=new AlertDialog.Builder(EditInfomationActivity.this);
				failureDialog.setTitle(getResources().getString(R.string.message));
				failureDialog.setMessage(EditInfomationActivity.this
						.getResources().getString(R.string.send_name_to_server_failue));
				failureDialog.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel shows the stored name; OK below resends the same name.
								String rex = Utils.getPrinterName(EditInfomationActivity.this);
								mNameText.setText(rex);
								
							}
						});
				failureDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								showDialog();
								new Thread(new sendNameToServer(_name)).start();
							}
						});
				failureDialog.show();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Uploads only the mobile and real name, with null for every other field, and posts
	 * SEND_NAME_SERVER_SUCCESS or SEND_NAME_SERVER_FAILURE with the name in msg.obj so a retry can
	 * resend it.
	 */
	class sendNameToServer implements Runnable{
		private String name;
		public sendNameToServer(String _name) {
			this.name = _name;
		}
		@Override
		public void run() {
			String mobile = Utils.getPrintPhone(EditInfomationActivity.this);
			String trueName = name;
			VisitServicerData data = new VisitServicerData();
			CrmUploadUserResultBean result =(CrmUploadUserResultBean) data.addUserinfo(EditInfomationActivity.this, mobile, null, trueName, null, null, null, null, null);
			Message msg = handler.obtainMessage();
			if(result.getSuccess()) {
				Log.d("sendServer","---> "+result.getSuccess());
				msg.what = SEND_NAME_SERVER_SUCCESS;
				msg.obj = name;
				handler.sendMessage(msg);
			}else {
				Log.d("sendServer","-else--> "+result.getSuccess());
				msg.what = SEND_NAME_SERVER_FAILURE;
				msg.obj = name;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Placeholder text means unset, so those rows are not stored; customerId is refreshed from the
	 * stored user ID when one exists.
	 */
	private void savePrinterInfo() {
		String temp = getResources().getString(R.string.edit_infomation_edittext);
		if(!temp.equals(mNameText.getText().toString())) {
			Utils.savePrinterName(mNameText.getText().toString(), EditInfomationActivity.this);
		}
		if(!temp.equals(mBrithdateText.getText().toString())){
			Utils.savePrinterBrithdate(mBrithdateText.getText().toString(), EditInfomationActivity.this);
		}
		if(!TextUtils.isEmpty(Utils.getUserID(EditInfomationActivity.this))) {
			AppHelper.customerId = Integer.parseInt(Utils.getUserID(EditInfomationActivity.this));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Qing","-----Key------"+keyCode);
		// A HOME key event that reaches the activity starts a full upload without a progress
		// dialog.
		if(keyCode == KeyEvent.KEYCODE_HOME) {
			new Thread(new sendInfoToServer()).start();
			Log.d("Qing","key : KEYCODE_HOME");
		}
		// Back first closes an open inline editor (name, then email, then address, one per press);
		// with none open and edits pending it starts the upload and consumes the key, leaving the
		// finish to the handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mNameEditText.getVisibility() == View.VISIBLE) {
				cancelEdit(mNameButton, mNameEditText, mNameText);
				return true;
			}else if(mEditEmailInfo.getVisibility() == View.VISIBLE){
				cancelEmailEdit();
				return true;
			}else if(mAddressEdit.getVisibility() == View.VISIBLE) {
				cancelEditAddress();
				return true;
			}else if(!isSendInfoToServer && infoEditFlag){
				new Thread(new sendInfoToServer()).start();
				showDialog(); // show
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows progress and sets isSendInfoToServer before the worker starts, so a second back-row
	 * click cannot start another upload.
	 */
	private void sendInfoToServer() {
		showDialog(); // show
		isSendInfoToServer = true;
		new Thread(new sendInfoToServer()).start();
	}
	
	/**
	 * Creates a new ProgressDialog on each call and replaces the field, so the handler and onPause
	 * dismiss only the most recent one.
	 */
	private void showDialog() {
		dialog = new ProgressDialog(this);
		dialog.setTitle(getResources().getString(R.string.message));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage((getResources().getString(R.string.send_info_to_server)));
		dialog.show();
	}
	
	/**
	 * Collects each row's shown text, sending placeholders as empty strings and the gender as its
	 * index, together with the mobile and the account user name in one addUserinfo call with null
	 * as the fourth field. Posts the user ID on success or the server message on failure.
	 */
	class sendInfoToServer implements Runnable {
		@Override
		public void run() {
			String temp = getResources().getString(R.string.edit_infomation_edittext);
			String truename="",birthdate="",gender="",email="",address="";
			String mobile = Utils.getPrintPhone(EditInfomationActivity.this);
			String lenovoId = PsAuthenServiceL.getUserName(EditInfomationActivity.this);
			if(!temp.equals(mNameText.getText().toString())) {
				truename = mNameText.getText().toString();
			}

			if(!temp.equals(mBrithdateText.getText().toString())) {
				birthdate = mBrithdateText.getText().toString();
			}

			String tempGender = getGender();
			if(!TextUtils.isEmpty(tempGender)) {
				gender = tempGender;
			}

			if(!temp.equals(mEmailText.getText().toString())) {
				email = mEmailText.getText().toString();
			}

			if(!temp.equals(mAddressText.getText().toString())) {
				address = mAddressText.getText().toString();
			}

			VisitServicerData data = new VisitServicerData();
			Log.d("Qing",mobile+"---"+truename+"----"+birthdate+"---"+gender+"---"+email+"----"+address);
			CrmUploadUserResultBean result = (CrmUploadUserResultBean) data.addUserinfo(EditInfomationActivity.this, mobile, lenovoId, truename, null, birthdate, gender, email, address);
			Message msg = handler.obtainMessage();
			if(result.getSuccess()) {
				msg.what = SEND_INFO_TO_SERVER_SUCCESS;
				msg.obj = result.getUserId();
				handler.sendMessage(msg);
			}else {
				msg.what = SEND_INFO_TO_SERVER_FAILURE;
				msg.obj = result.getMessage();
				handler.sendMessage(msg);
			}
		}
	} // 向服务器提交信息
	/**
	 * Builds a 400×200 pixel focusable popup whose two buttons start the same camera (PHOTOHRAPH)
	 * and gallery (PHOTOZOOM) requests as showCameraOrGalleryDialog; onPause dismisses it if
	 * showing.
	 */
	private void initPopWindow() { // 初始化PopuWindow
		View view = inflater.inflate(R.layout.user_info_popwindow_photo, null);
		mPopupWindow = new PopupWindow(view,400,200);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		view.findViewById(R.id.form_camera).setOnClickListener(new View.OnClickListener() { // 相机
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent cameratintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameratintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(cameratintent, PHOTOHRAPH);
			}
		});
		view.findViewById(R.id.form_gallery).setOnClickListener(new View.OnClickListener() { // 图库
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
			}
		});
	}
	
	private File photo = null; // 头像
	private Uri imageUri_new = null;//存储照片头像
	private File file = null; 
	private Uri imageUri = null; //指定目录
	boolean isSetImage = false; // 是否取得图像
	/**
	 * photo.png in the external cache holds the raw camera capture and userinfo/photo1.png the
	 * cropped avatar, in a directory created first. Both URIs point at these fixed paths, so each
	 * new capture or crop overwrites the last.
	 */
	private void initPhotoUri() { // 初始化
		PrintHelper.makeRootDirectory(getExternalCacheDir() +"/userinfo");
		file = new File(getExternalCacheDir() + "/photo.png");
		photo = new File(getExternalCacheDir() + "/userinfo/photo1.png");
		imageUri = Uri.fromFile(file);
		imageUri_new = Uri.fromFile(photo);
	}
	
	/**
	 * Asks a crop activity for a 1:1, 100×100 PNG written to imageUri_new and also returned
	 * inline; the result comes back under request 3, which equals PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) { // 裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("output", imageUri_new);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Writes to the file of the photo field at PNG quality 100 and closes the stream in finally; a
	 * file that cannot be opened is only logged.
	 */
	public void saveBitmapToFile(File file, Bitmap mBitmap) {  // 保存头像到本地
	    OutputStream out = null;  
	    try {  
	        out = new FileOutputStream(photo);  
	        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } finally {  
	        if (out != null) {  
	            try {  
	                out.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }  
	}
	
	/**
	 * Order 1 picks from the gallery (PHOTOZOOM); order 2 captures with the camera into imageUri
	 * under request 1, which equals PHOTOHRAPH; any other order does nothing. A new helper
	 * replaces the one built in onCreate.
	 */
	public void showCameraOrGalleryDialog() { // 显示图片选择提醒
		mChooseDialogHelper = new ChooseDialogHelper(this);
		mChooseDialogHelper.setChooseDialogListener(new ChooseDialogHelper.ChooseDialogListener() {
			
			@Override
			public void onDialogChoose(int order) {
				if(1 == order){
					//将要通过图库取得照片
					isSetImage = true;
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PHOTOZOOM);
				}else if(2 == order){
					//将要通过拍照取得照片
					isSetImage = true;
					Intent cameratintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameratintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(cameratintent, 1);
				}
			}
		});
		mChooseDialogHelper.showChooseDialog(R.string.photo_select, R.string.camera_select, 
				getResources().getString(R.string.choose_files));
	}
	
	/**
	 * 将跳转的同时获取焦点
	 * @param edit
	 * @param msg
	 */
	private static void focusEdittextError(Context context,EditText edit, String msg) {
		// Focuses the field, asks for the keyboard, and sets a red error whose span covers the
		// whole message, from 0 to msg.length().
		edit.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		int ecolor = context.getResources().getColor(R.color.text_color_red);
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
		ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);
		edit.setError(ssbuilder);
	}
}
