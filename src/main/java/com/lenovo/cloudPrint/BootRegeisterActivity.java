/*
 * Runs a first-run screen where the user can link an email address and a phone number for
 * printing, or skip straight to printer selection. Click handlers check input on the UI thread,
 * then start background threads that post to the server and report back through mHandler with
 * codes 0 to 11, which update buttons and show toasts. After a phone code is verified,
 * GetPrinterInfo fetches the user's profile; on success its fields are stored locally (code 9),
 * otherwise SendInfoToServer registers the phone and stores the returned user id (codes 10 and
 * 11). The TimeCount countdown drives the two phone-step buttons and is cancelled in onDestroy.
 */
package com.lenovo.cloudPrint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.cloudPrint.crm.CrmRequestResultDataBean;
import com.lenovo.cloudPrint.crm.CrmUploadUserResultBean;
import com.lenovo.cloudPrint.crm.CrmUserInfoDataBean;
import com.lenovo.cloudPrint.crm.CrmUtils;
import com.lenovo.cloudPrint.crm.VisitServicerData;
import com.lenovo.cloudPrint.editinfo.PhoneNumberRegiteActivity;
import com.lenovo.cloudPrint.email.phone.EmailUtils;
import com.lenovo.cloudPrint.email.phone.PhoneUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.print.PrintLUtils;
import com.lenovo.print.TimeCount;
import com.torrero.printer.helper.AppHelper;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BootRegeisterActivity extends Activity implements
		OnClickListener {

	/**
	 * Input fields for the email address, the mobile number and the SMS verification code, in that
	 * order, as read in onClick.
	 */
	private EditText mTwoLeft, mThree_et, mFour_et;
	/**
	 * mRegister_btn opens the account page, mSend sends the email, mConfrim requests an SMS code
	 * and mConfrim_send submits that code.
	 */
	private Button mRegister_btn, mSend, mConfrim, mConfrim_send;
	/**
	 * Realm passed to PsAuthenServiceL.showAccountPage when the register button is tapped.
	 */
	private static final String REALM = "account.example";
	private LinearLayout mLayout;
	private RelativeLayout mRelativeLayout;
	private String pc_url = "http://visitor.example/printer_driver";
	/**
	 * Countdown of 60000 ms with 1000 ms ticks, built in onCreate and given both phone-step
	 * buttons; onClick and mHandler start it, cancel it and toggle its button clickability.
	 */
	private TimeCount tc;
	public static boolean isShare = false;
	public static boolean isImageActivity = false;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boot_register_layout_new);
		initView();
		// Sets the static flag on LoginActivity, not this class's own isShare.
		LoginActivity.isShare = true;

		// The skip button goes straight to ChoosePrinterActivity and finishes this screen so Back
		// does not return to it.
		Button skipBtn = (Button) findViewById(R.id.title_btn);
		skipBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.isImageActivity = true;

				Intent ii = new Intent(BootRegeisterActivity.this,
						ChoosePrinterActivity.class);
				startActivity(ii);
				finish();
			}
		});

		// Must exist before any phone-step click, since onClick and mHandler call tc without a
		// null check.
		tc = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		tc.setPhoneButton(mConfrim);
		tc.setCodeButton(mConfrim_send);
		tc.setText(getResources().getString(
				R.string.obtain_Verification_Code_Success));

	}

	/**
	 * Binds the views, registers this activity as the click listener for the four buttons, and
	 * makes taps on the two background layouts hide the keyboard.
	 */
	private void initView() {
		mRegister_btn = (Button) findViewById(R.id.boot_rel_btn);
		mRegister_btn.setOnClickListener(this);

		mSend = (Button) findViewById(R.id.boot_rel_two_btn);
		mSend.setOnClickListener(this);

		mConfrim = (Button) findViewById(R.id.boot_rel_three_btn);
		mConfrim.setOnClickListener(this);

		mConfrim_send = (Button) findViewById(R.id.boot_rel_three_btn_two);
		mConfrim_send.setOnClickListener(this);

		mTwoLeft = (EditText) findViewById(R.id.boot_rel_two_ed);
		mThree_et = (EditText) findViewById(R.id.boot_rel_three_ed);
		mFour_et = (EditText) findViewById(R.id.boot_rel_three_ed_two);
		mLayout = (LinearLayout) findViewById(R.id.boot_w_rl);

		mLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setHide();
			}
		});

		mRelativeLayout = (RelativeLayout) findViewById(R.id.boot_n_rl);
		mRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setHide();
			}
		});

	}

	/**
	 * Hides the soft keyboard only when the input method is active and a view has focus, because
	 * the window token is taken from the focused view.
	 */
	private void setHide() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			boolean isOpen = imm.isActive();// isOpen若返回true，则表示输入法打开
			if (isOpen && getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boot_rel_btn:
			// showAccountPage is called on a new thread so the click handler returns at once.
			new Thread() {
				public void run() {
					PsAuthenServiceL.showAccountPage(BootRegeisterActivity.this,
							REALM);
				};
			}.start();
			break;
		case R.id.boot_rel_two_btn:

			InputMethodManager ImManagers2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			ImManagers2.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// An empty or malformed address only shows a toast; no request is sent.
			if (mTwoLeft.getText().toString().isEmpty()
					|| !Utils.isEmailAddress(mTwoLeft.getText().toString())) {
				PrintLUtils.showToast(this, getResources().getString(
						R.string.fill_correct_email));
			} else {
				// Copied into a final local so the request thread uses the address as it was at
				// click time.
				final String emailAddress = mTwoLeft.getText().toString();
				mSend.setText(getResources().getString(R.string.send_boot));
				new Thread() {
					@Override
					public void run() {
						// Posts email=<address> to Utils.path_maile; true saves the address
						// locally and sends code 0, false sends code 3, and any exception sends
						// code 4.
						Map<String, String> params = new HashMap<String, String>();
						params.put("email", emailAddress);
						try {

							boolean result = EmailUtils.sendPOSTRequest(
									Utils.path_maile, params, "utf-8");
							Log.i("info",
									"email=" + emailAddress + "==" + result);
							if (result) {
								Utils.savePrintEmail(emailAddress,
										BootRegeisterActivity.this);
								mHandler.sendEmptyMessage(0);

							} else {
								mHandler.sendEmptyMessage(3);

							}
						} catch (Exception e) {
							mHandler.sendEmptyMessage(4);

						}
					}
				}.start();
			}

			break;
		case R.id.boot_rel_three_btn:

			InputMethodManager ImManagers = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			ImManagers.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (mThree_et.getText().toString().isEmpty()) {
				PrintLUtils.showToast(this, getResources().getString(
						R.string.fill_mobile));
			} else {

				// Stored before validation, so mobile holds whatever number was last entered here,
				// even one isMobileNO rejects.
				mobile = mThree_et.getText().toString();
				// A number that fails isMobileNO shows a toast and resets the button background;
				// no countdown or request starts.
				if (!PhoneNumberRegiteActivity.isMobileNO(mobile)) {
					PrintLUtils.showToast(this,
							getResources().getString(R.string.verify));
					mConfrim.setBackgroundResource(R.drawable.boot_bottom_reg_btn_select);
				} else {
					// The countdown starts before the request; codes 5 and 6 cancel it again if
					// the request fails.
					tc.setPhoneClick(false);
					tc.start();

					new Thread() {
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("phoneNum", mobile);
							try {
								// A result of 1 means the SMS was sent (code 1); any other value
								// gives code 5 and an exception gives code 6.
								int result = PhoneUtils.sendPOSTRequest(
										Utils.path_phone, params, "utf-8");
								Log.i("info", "phone="
										+ mThree_et.getText().toString() + "=="
										+ result);
								if (result == 1) {

									mHandler.sendEmptyMessage(1);
								} else {

									mHandler.sendEmptyMessage(5);
								}
							} catch (Exception e) {
								mHandler.sendEmptyMessage(6);
							}
						}
					}.start();

				}
			}

			break;

		case R.id.boot_rel_three_btn_two:
			InputMethodManager ImManagers3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			ImManagers3.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			if (mFour_et.getText().toString().isEmpty()) {
				PrintLUtils.showToast(this,
						getResources().getString(R.string.fill_code));
			} else {
				mConfrim_send.setText(getResources().getString(
						R.string.validated));
				// The code is paired with mobile, the number captured the last time the phone
				// button was tapped.
				authorCode = mFour_et.getText().toString();
				new Thread() {
					@Override
					public void run() {

						Map<String, String> params = new HashMap<String, String>();
						params.put("phoneNum", mobile);
						params.put("authCode", authorCode);
						try {
							int result = PhoneUtils.sendPOSTRequest(
									Utils.path_auth, params, "utf-8");

							// On success the phone is saved before GetPrinterInfo starts, because
							// that thread reads the number back from storage rather than from
							// mobile.
							if (result == 1) {
								mHandler.sendEmptyMessage(2);
								Utils.savePrintPhone(mobile,
										BootRegeisterActivity.this);
								new Thread(new GetPrinterInfo()).start();
								Log.i("info", "authorcode=="
										+ result);

							} else {
								mHandler.sendEmptyMessage(7);
							}
						} catch (Exception e) {
							mHandler.sendEmptyMessage(8);
						}
					}
				}.start();
				// Runs on the UI thread right after the request thread starts; codes 7 and 8
				// re-enable the button through tc.
				tc.setCodeClick(false);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread; background threads report here by code instead of touching views:
	 * 0, 3, 4 for email, 1, 5, 6 for the SMS request, 2, 7, 8 for code checking, and 9 to 11 for
	 * the profile sync.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String userId;
			switch (msg.what) {
			case 0:
				mSend.setText(getResources().getString(R.string.send_boot));
				PrintLUtils.showToast(
						BootRegeisterActivity.this,
						getResources().getString(R.string.send_sucess));
				break;
			// SMS sent: the code-submit button becomes clickable.
			case 1:
				mConfrim_send.setClickable(true);
				PrintLUtils.showToast(
						BootRegeisterActivity.this,
						getResources().getString(R.string.send_sucess));
				break;

			// Code verified: the submit button shows success and stays unclickable so the code is
			// not sent again.
			case 2:
				mConfrim_send.setText(getResources().getString(
						R.string.validate_sucess));
				mConfrim_send.setClickable(false);
				break;
			case 3:
				PrintLUtils.showToast(
						BootRegeisterActivity.this,
						getResources().getString(R.string.send_failer_agin));
				mSend.setText(getResources().getString(R.string.send_boot));
				break;
			case 4:
				PrintLUtils.showToast(
						BootRegeisterActivity.this,
						getResources().getString(R.string.net_abnormal));
				mSend.setText(getResources().getString(R.string.send_boot));
				break;
			// The server refused the number: the countdown stops and the phone button gets its
			// label, background and clickability back.
			case 5:
				PrintLUtils.showToast(
						BootRegeisterActivity.this,
						getResources().getString(R.string.verify));
				mConfrim.setText(getResources().getString(R.string.get_code));
				mConfrim.setBackgroundResource(R.drawable.boot_bottom_reg_btn_select);
				tc.cancel();
				mConfrim.setClickable(true);
				break;
			// Network failure on the SMS request: unlike code 5, the phone button is re-enabled
			// through tc.setPhoneClick.
			case 6:
				tc.cancel();
				PrintLUtils.showToast(
						BootRegeisterActivity.this,
						getResources().getString(R.string.net_abnormal));
				mConfrim.setText(getResources().getString(R.string.get_code));
				tc.setPhoneClick(true);
				break;
			// Codes 7 and 8 both restore the submit label and let tc re-enable the code button;
			// only the toast text differs.
			case 7:
				PrintLUtils.showToast(
						BootRegeisterActivity.this,
						getResources().getString(R.string.validated_failer));
				mConfrim_send.setText(getResources().getString(
						R.string.send_code));
				tc.setCodeClick(true);
				break;
			case 8:
				PrintLUtils.showToast(
						BootRegeisterActivity.this,
						getResources().getString(R.string.net_abnormal));
				mConfrim_send.setText(getResources().getString(
						R.string.send_code));
				tc.setCodeClick(true);
				break;
            // Profile lookup succeeded; msg.obj is the CrmUserInfoDataBean filled by
            // GetPrinterInfo.
            case 9:
                CrmUserInfoDataBean data = (CrmUserInfoDataBean) msg.obj;
                savePrinterInfo(data);
                break;
            // No profile came back, so the phone is registered on a new thread.
            case 10:
                new Thread(new SendInfoToServer()).start();
                break;
            // Integer.parseInt reads the saved id back, so the server id must be decimal text,
            // e.g. "1024" gives customerId 1024; other text throws NumberFormatException here.
            case 11:
                userId = (String) msg.obj;
                if (!TextUtils.isEmpty(userId)) {
                    Utils.saveUserID(userId,BootRegeisterActivity.this);
                    AppHelper.customerId = Integer.parseInt(Utils.getUserID(BootRegeisterActivity.this));
                }
                break;

				default:
					break;
				}
		}

	};
	/**
	 * Written by onClick on the UI thread and read later by the request threads.
	 */
	private String mobile;
	private String authorCode;

    /**
     * Looks up the profile for the stored phone; CrmUtils.getUserinfo fills info in place, and the
     * result's success flag picks code 9 with info or code 10 with no payload.
     */
    private class GetPrinterInfo implements Runnable {

        @Override
        public void run() {
            CrmUserInfoDataBean info = new CrmUserInfoDataBean();
            CrmRequestResultDataBean rst = CrmUtils.getUserinfo(Utils.getPrintPhone(BootRegeisterActivity.this),
                    info);
            Message msg = mHandler.obtainMessage();
            if (rst.getSuccess()) {
                msg.what = 9;
                msg.obj = info;
            } else {
                msg.what = 10;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Copies each non-empty profile field into local storage; TextUtils.isEmpty is true for both
     * null and "", so missing fields leave any stored value unchanged.
     */
    private void savePrinterInfo(CrmUserInfoDataBean data){
        String realName = null;
        String birthDate = null;
        String gender = null;
        String email = null;
        String address = null;
        // Same parse as code 11: the stored id must be numeric text.
        if (!TextUtils.isEmpty(data.getUserId())){
            Utils.saveUserID(data.getUserId(), this);
            AppHelper.customerId=Integer.parseInt(Utils.getUserID(this));
        }

        realName = data.getRealName();
        if (!TextUtils.isEmpty(realName)){
            Utils.savePrinterName(realName,this);
        }

        birthDate = data.getBirthDate();
        if (!TextUtils.isEmpty(birthDate)){
            Utils.savePrinterBrithdate(birthDate,this);
        }

        email = data.getEmail();
        if (!TextUtils.isEmpty(email)) {
            Utils.savePrintEmail(email, this);
        }
        gender = data.getSex();
        if (!TextUtils.isEmpty(gender)){
            Utils.savePrinterGender(gender,this);
        }

        address = data.getAddress();
        if (!TextUtils.isEmpty(address)){
            Utils.savePrinterAddress(address, this);
        }
    }


    /**
     * Registers the stored phone with every other profile field null and posts code 11 with the
     * returned user id; when the upload reports failure no message is sent and the screen shows
     * nothing.
     */
    class SendInfoToServer implements Runnable {
        @Override
        public void run() {
            String realName = null;
            String birthDate = null;
            String gender = null;
            String email = null;
            String address = null;
            String note  = null;
            String lenovoId = null;

            String phone = Utils.getPrintPhone(BootRegeisterActivity.this);
            VisitServicerData data = new VisitServicerData();
            String result ;
            CrmUploadUserResultBean info = (CrmUploadUserResultBean) data.addUserinfo(
                    BootRegeisterActivity.this, phone, lenovoId, realName,
                    note, birthDate, gender, email, address);
            Message msg = mHandler.obtainMessage();
            if (info.getSuccess()) {
                msg.what = 11;
                result=info.getUserId();
                msg.obj=result;
                mHandler.sendMessage(msg);
            }
        }
    }


	/**
	 * Runs on every return to the foreground, including after the account page opened by the
	 * register button; a confirmed login skips straight to printer selection.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Utils.checkLenovoLogin(this)) {
			Intent ii = new Intent(this, ChoosePrinterActivity.class);
			startActivity(ii);
			finish();
		}

	}

	/**
	 * Stops the countdown so it no longer updates this screen's buttons once the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		tc.cancel();
		super.onDestroy();
	}
}
