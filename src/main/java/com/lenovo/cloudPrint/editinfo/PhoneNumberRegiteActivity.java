/*
 * A phone-number verification screen. The user enters an 11-digit number and requests a code,
 * which is POSTed to Utils.path_phone, then submits the code, which is POSTed to Utils.path_auth.
 * Each request runs on its own thread and reports back only through mHandler message codes, so all
 * UI changes happen on the main thread. After a successful check, GetPrinterInfo looks up the
 * stored number in the CRM: a found profile is saved locally, otherwise SendInfoToServer registers
 * the number. On success the screen opens the class named by the "To" extra, or
 * EditInfomationActivity, and finishes; tc gates both buttons during a one-minute countdown.
 */
package com.lenovo.cloudPrint.editinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.crm.CrmRequestResultDataBean;
import com.lenovo.cloudPrint.crm.CrmUploadUserResultBean;
import com.lenovo.cloudPrint.crm.CrmUserInfoDataBean;
import com.lenovo.cloudPrint.crm.CrmUtils;
import com.lenovo.cloudPrint.crm.VisitServicerData;
import com.lenovo.cloudPrint.email.phone.PhoneUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.print.PrintLUtils;
import com.lenovo.print.TimeCount;
import com.torrero.printer.helper.AppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberRegiteActivity extends Activity implements View.OnClickListener {
	private Button obtainVerificationCode;
	private Button sendVerificationCode;
	private RelativeLayout mback;
	private EditText mPhoneNumberEdittext;
	private EditText mVerificationCodeEdittext;
	/**
	 * Copy of the code field, taken on the main thread before the auth worker starts.
	 */
	private String authorCode;
	/**
	 * Set only in registPhoneNumber, so it stays null until a code has been requested. The auth
	 * request and the saved phone number both use it.
	 */
	private String mobile;
	private TextView mTitle;
	private TimeCount tc;
	private ProgressDialog dialog;
	/**
	 * Fully qualified class name of the screen to open after success; it is also forwarded onward
	 * with From.
	 */
	private String To = "";
	/**
	 * Passed to Utils.backFromActivity when the user goes back; when empty, back simply finishes
	 * this screen.
	 */
	private String From = "";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			To = bundle.getString("To");
			Log.d("flag", "---------------->" + To);
			From = bundle.getString("From");
			Log.d("flag", "---------------->" + From);
		}
		setContentView(R.layout.phone_number_regist_layout);
		initView();
		//countdown of one minutes
		tc = new TimeCount(60000, 1000);
		// tc holds both buttons, and the handler re-enables them through
		// setPhoneClick/setCodeClick after failures.
		tc.setPhoneButton(obtainVerificationCode);
		tc.setCodeButton(sendVerificationCode);
		tc.setText(getResources().getString(
				R.string.obtain_Verification_Code_Success));
	}

	// initialization view
	private void initView() {
		obtainVerificationCode = (Button) findViewById(R.id.confirm);
		obtainVerificationCode.setOnClickListener(this);
		sendVerificationCode = (Button) findViewById(R.id.confirm_y);
		sendVerificationCode.setOnClickListener(this);
		mPhoneNumberEdittext = (EditText) findViewById(R.id.boot_three_edit_right);
		// Numeric input only limits the keyboard; isMobileNO still enforces the length.
		mPhoneNumberEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		mVerificationCodeEdittext = (EditText) findViewById(R.id.boot_three_edit_right_y);
		mVerificationCodeEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getString(
				R.string.phone_number_regist_title));
		mback = (RelativeLayout)findViewById(R.id.back);
		mback.setOnClickListener(this);
		mback.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Same back handling as onKeyDown, so the toolbar and the hardware key behave alike.
			if (!TextUtils.isEmpty(From)) {
				Utils.backFromActivity(PhoneNumberRegiteActivity.this, From);
			} else {
				finish();
			}
			break;
		case R.id.confirm:
			// The countdown starts and the request button is disabled before the server answers.
			// Failure codes 5 (arg1 0) and 8 turn the button back on.
			if(isMobileNO(mPhoneNumberEdittext.getText().toString())){
				registPhoneNumber();
				tc.setPhoneClick(false);
				tc.start();
			}else{
				PrintLUtils.showToast(PhoneNumberRegiteActivity.this, 
						getResources().getString(R.string.register_phone_toast));
			}
			break;
		case R.id.confirm_y:
			sendVerificationCode();
			break;
		}
	}
	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {  		   
	    // The whole string must be exactly 11 digits: "12345678901" matches, while "1234567890"
	    // (10 digits) or anything containing '+' or spaces does not.
	    String telRegex = "^\\d{11}$";
	    Pattern p = Pattern.compile(telRegex);
	    Matcher m = p.matcher(mobiles);
	    Log.i("info","m.matches=="+m.matches());
	    return m.matches();
	}

	private void registPhoneNumber() {
		InputMethodManager content = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		content.hideSoftInputFromWindow(getCurrentFocus()   
		         .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		mobile = mPhoneNumberEdittext.getText().toString();
		// The request runs off the main thread because Android forbids network calls there; only
		// Handler messages cross back.
		new Thread() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("phoneNum", mobile);
					int obtainResult = PhoneUtils.sendPOSTRequest(
							Utils.path_phone, params, "utf-8");
					Log.i("info","phone="+mPhoneNumberEdittext.getText().toString()+"=="+obtainResult);
					// Results 1 and 2 both count as "code sent". Any other value sends what 5 with
					// arg1 left at 0, which the handler reads as a send failure.
					if (obtainResult == 1) {
						mHandler.sendEmptyMessage(1);
					} else if(obtainResult == 2){
						mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(5);
					}
				} catch (Exception e1) {
					// An exception leads to code 8, which cancels the countdown and restores the
					// button text as well as showing a network error.
					mHandler.sendEmptyMessage(8);
				}
			}
		}.start();
	}

	private void sendVerificationCode() {
		InputMethodManager content = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		content.hideSoftInputFromWindow(getCurrentFocus()   
		         .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		// An empty code field only shows a toast; no request is sent and the button stays enabled.
		if (mVerificationCodeEdittext.getText().toString().isEmpty()) {
			PrintLUtils.showToast(this, 
					getResources().getString(R.string.fill_code));
		} else {
			// The submit button stays disabled until code 2, 7 or 9 comes back; 7 and 9 turn it on
			// again.
			tc.setCodeClick(false);
			authorCode = mVerificationCodeEdittext.getText().toString();
			new Thread() {
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("phoneNum", mobile);
						params.put("authCode", authorCode);
						int obtainResult = PhoneUtils.sendPOSTRequest(
								Utils.path_auth, params, "utf-8");
						// Only result 1 counts as verified; 2 and every other value both lead to
						// the failure message 7.
						if (obtainResult == 1) {
							mHandler.sendEmptyMessage(2);
							Log.i("info","authorcode="+mVerificationCodeEdittext.getText().toString()+"=="+obtainResult);
						} else if (obtainResult == 2){
							mHandler.sendEmptyMessage(7);
						}else {
							mHandler.sendEmptyMessage(7);
							Log.d("He", "mHandler.sendEmptyMessage(7);");
						}
					} catch (Exception e1) {
						mHandler.sendEmptyMessage(9);
					}
				}
			}.start();
		}

	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there.
	 * Codes: 1 sent, 2 verified, 3 profile found, 4 profile missing, 5 registered (arg1 1) or send
	 * failed, 6 registration error, 7 wrong code, 8 and 9 network errors.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent it=null;

			switch (msg.what) {
			case 1:
				PrintLUtils.showToast(PhoneNumberRegiteActivity.this, 
						getResources().getString(R.string.send_sucess));
				break;
			case 2:
				// The number must be saved before GetPrinterInfo starts, because that thread reads
				// it back through Utils.getPrintPhone.
				obtainVerificationCode.setClickable(false); 
				obtainVerificationCode.setText
				(getResources().getString(R.string.validate_sucess));
				Utils.savePrintPhone(mobile, PhoneNumberRegiteActivity.this);
				mVerificationCodeEdittext.setText("");
				// fetch the user info from CRM
				new Thread(new GetPrinterInfo()).start();
				// The spinner stays up during the lookup and any registration; case 3, case 5 with
				// arg1 1, and case 6 dismiss it.
				dialog = new ProgressDialog(PhoneNumberRegiteActivity.this);
				dialog.setTitle(getResources().getString(R.string.message));
				dialog.setMessage(getResources().getString(R.string.loading_info));
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();
				break;
			case 3:
				CrmUserInfoDataBean crmUserInfo = (CrmUserInfoDataBean) msg.obj;
				// The profile fields are stored before leaving, so the next screen can read them
				// from local storage.
				savePrinterInfo(crmUserInfo);
				dialog.dismiss();
				if(!TextUtils.isEmpty(To)){
					try {
						// Reflection requires To to hold a fully qualified class name. To and From
						// are passed along so the next screen can continue the same navigation
						// chain.
						it = new Intent(PhoneNumberRegiteActivity.this, Class.forName(To));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
						Bundle map=new Bundle();
						map.putString("To", To);
						map.putString("From", From);
						it.putExtras(map);
						Log.d("Qing", "---flag---"+To);
					startActivity(it);
				}else{
					startActivity(new Intent(
							PhoneNumberRegiteActivity.this, 
							EditInfomationActivity.class));
				}
				finish();
				break;
			case 4:
				// The lookup found no profile, so the number is registered as a new CRM user on
				// another thread; its result returns as 5 or 6.
				new Thread(new SendInfoToServer()).start();
				break;
			case 5:
				// Code 5 serves two paths. SendInfoToServer sets arg1 to 1 for a successful
				// registration, while the phone-request thread sends 5 with arg1 at its default of
				// 0, meaning the code could not be sent.
				if (msg.arg1 != 1) {
					PrintLUtils.showToast(PhoneNumberRegiteActivity.this, 
							getResources().getString(R.string.send_failer_agin));
					tc.setPhoneClick(true);
					break;
				}
				dialog.dismiss();
				String userId = (String) msg.obj;
				if(!TextUtils.isEmpty(userId)){
					Utils.saveUserID(userId, PhoneNumberRegiteActivity.this);
					// customerId is filled from the ID just saved, read back through
					// Utils.getUserID.
					com.torrero.printer.helper.AppHelper.customerId = Integer.parseInt(Utils.getUserID(PhoneNumberRegiteActivity.this));
				}
				
				// go on to the requested screen, or to EditInfomationActivity
				if(!TextUtils.isEmpty(To)){
					try {
						it = new Intent(PhoneNumberRegiteActivity.this, Class.forName(To));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
						Bundle map=new Bundle();
						map.putString("To", To);
						map.putString("From", From);
						it.putExtras(map);
						Log.d("Qing", "---flag---"+To);
					startActivity(it);
				}else{
					startActivity(new Intent(
							PhoneNumberRegiteActivity.this, 
							EditInfomationActivity.class));
				}
				finish();
				break;
			case 6:
				dialog.dismiss();
				// The server's own error text is shown, and the user stays on this screen.
				Toast.makeText(PhoneNumberRegiteActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 7:
				PrintLUtils.showToast(PhoneNumberRegiteActivity.this, 
						getResources().getString(R.string.validated_failer));
				sendVerificationCode.setText(getResources().
						getString(R.string.authentication_failed));
				tc.setCodeClick(true);
				break;
			case 8:
				// Stopping the countdown lets the user retry right away instead of waiting out the
				// minute.
				tc.cancel();
				obtainVerificationCode.setText(getResources().
						getString(R.string.obtain_Verification_Code_Success));
				PrintLUtils.showToast(PhoneNumberRegiteActivity.this, getResources().
						getString(R.string.net_abnormal));
				tc.setPhoneClick(true);
				break;
			case 9:
				PrintLUtils.showToast(PhoneNumberRegiteActivity.this, 
						getResources().getString(R.string.net_abnormal));
				tc.setCodeClick(true);
				break;
			}
		};
	};

	/**
	 * CrmUtils.getUserinfo fills the bean passed to it. The returned result bean only reports
	 * whether the lookup succeeded, and that choice routes to code 3 (with the filled bean) or
	 * code 4.
	 */
	private class GetPrinterInfo implements Runnable{
		public void run() {
			Log.d("Qing","run()");
			CrmUserInfoDataBean bean = new CrmUserInfoDataBean();
			CrmRequestResultDataBean resulbean =  CrmUtils.getUserinfo(Utils.getPrintPhone(PhoneNumberRegiteActivity.this),bean);
			Message msg = mHandler.obtainMessage();
			if(resulbean.getSuccess()){
				msg.what = 3;
				msg.obj = bean;
				Log.d("Qing","true");
			}else{
				msg.what = 4;
				Log.d("Qing","false");
			}
			mHandler.sendMessage(msg);
		}
		
	}
	
	
	class SendInfoToServer implements Runnable{
		
		@Override
		public void run() {
			String lenovo_id = null;
			String telephone = null;
			String truename = null;
			String birthdate = null;
			String sex = null;
			String email = null;
			String address = null;
			
			Resources resources = PhoneNumberRegiteActivity.this.getResources();
			String edit_info_editText = resources.getString(R.string.edit_infomation_edittext);
			// Only the verified phone number is sent; every other profile field stays null at this
			// stage.
			telephone = Utils.getPrintPhone(PhoneNumberRegiteActivity.this);
			
			// 在手机号码注册成功之后，再次上传该手机至新CRM接口中
			VisitServicerData visitServicerData = new VisitServicerData();
			
			Log.d("Qing", telephone + "---" + truename + "----" + birthdate + "---" + sex + "---" + email + "----" + address);
			CrmUploadUserResultBean crmResultbean = (CrmUploadUserResultBean) visitServicerData.addUserinfo(
					PhoneNumberRegiteActivity.this, telephone, lenovo_id, truename, null, birthdate, sex, email, address);
			//将接口返回的ID值存入到sp中
			Message msg = mHandler.obtainMessage();
			// On success the new user ID travels as msg.obj with arg1 set to 1, which is how the
			// handler tells this case apart from a failed code request.
			if(crmResultbean.getSuccess()){
				msg.what = 5;
				msg.arg1 = 1;
				msg.obj = crmResultbean.getUserId();
				mHandler.sendMessage(msg);
			}else{
				msg.what = 6;
				msg.obj = crmResultbean.getMessage();
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Copies each non-empty field of the CRM profile into local storage; an empty field leaves any
	 * stored value unchanged.
	 */
	private void savePrinterInfo(CrmUserInfoDataBean bean) {
		Log.d("Qing", "savePrinterInfo---->"+bean.toString());
		String tempStr = null;

		tempStr = bean.getUserId();
    	if (!isEmpty(tempStr)){
    		Utils.saveUserID(tempStr, PhoneNumberRegiteActivity.this);
    		Log.d("Qing", "savePrinterInfo---saveUserID->"+tempStr);
    		// Same customerId update as in case 5, applied when the CRM already knew the user.
    		com.torrero.printer.helper.AppHelper.customerId = Integer.parseInt(Utils.getUserID(PhoneNumberRegiteActivity.this));
    	}

		tempStr = bean.getRealName();
    	if (!isEmpty(tempStr)){
    		Utils.savePrinterName(bean.getRealName(), PhoneNumberRegiteActivity.this);
    		Log.d("Qing", "savePrinterInfo--savePrinterName-->"+tempStr);
    	}
    	
    	tempStr = bean.getBirthDate();
    	if (!isEmpty(tempStr)){
    		Utils.savePrinterBrithdate(tempStr, PhoneNumberRegiteActivity.this);
    		Log.d("Qing", "savePrinterInfo--getBirthDate-->"+tempStr);
    	}
    	tempStr = bean.getEmail();
    	if (!isEmpty(tempStr)){
    		Utils.savePrintEmail(tempStr, PhoneNumberRegiteActivity.this);
    		Log.d("Qing", "savePrinterInfo--getEmail-->"+tempStr);
    	}
    	tempStr = bean.getSex();
    	if (!isEmpty(tempStr)){
    		Utils.savePrinterGender(tempStr, PhoneNumberRegiteActivity.this);
    		Log.d("Qing", "savePrinterInfo--getSex-->"+tempStr);
    	}
    	tempStr = bean.getAddress();
    	if (!isEmpty(tempStr)){
    		Utils.savePrinterAddress(tempStr, PhoneNumberRegiteActivity.this);
    		Log.d("Qing", "savePrinterInfo--getAddress-->"+tempStr);
    	}
    	tempStr = bean.getUserPic();
    	if (!isEmpty(tempStr)){
    		Utils.saveUserPhonePath(tempStr, PhoneNumberRegiteActivity.this);
    		Log.d("Qing", "savePrinterInfo--getUserPic-->"+tempStr);
    	}
    	
    	// This last check only logs the stored number; nothing is saved here.
    	tempStr = Utils.getPrintPhone(PhoneNumberRegiteActivity.this);
    	if (!isEmpty(tempStr)){
    		Log.d("Qing", "savePrinterInfo--getPrintPhone-->"+tempStr);
    	}	
	}

	private boolean isEmpty(String str){
		// The literal string "null" is treated like a missing value, so null, "" and "null" all
		// return true, while "0" returns false.
		return TextUtils.isEmpty(str) || str.equals("null");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_value = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press is handled; repeats from a held key go to the default handling.
			if (event.getRepeatCount() == 0) {
				if (!TextUtils.isEmpty(From)) {
					Utils.backFromActivity(PhoneNumberRegiteActivity.this, From);
				} else {
					finish();
				}
				return_value = true;
			} else {
				return_value = super.onKeyDown(keyCode, event);
			}
			break;
		default: {
			return_value = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return return_value; 
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops it from updating the buttons of a destroyed screen.
		tc.cancel();
		super.onDestroy();
	}
}
