/*
 * Counts down on a phone button: each tick shows the remaining whole seconds, and the finish
 * restores the saved text and makes the button clickable again. setPhoneButton, and setText for
 * the finish, must be called before start(), because the callbacks use those fields directly.
 */
package com.lenovo.print;

import android.os.CountDownTimer;
import android.widget.Button;

import com.lenovo.cloudPrint.R;

/* 定义一个倒计时类 */
public class TimeCount extends CountDownTimer {
	private Button sendPhoneBtn;
	private Button sendCodeBtn;
	private String text;

	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		// Integer division drops the fraction, so 59800 ms left shows 59秒.
		sendPhoneBtn.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		sendPhoneBtn.setText(text);
		setPhoneClick(true);
	}

	public void setPhoneButton(Button btn) {
		sendPhoneBtn = btn;
	}

	public void setCodeButton(Button btn) {
		sendCodeBtn = btn;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Besides setting clickability, swaps the background between the selected and normal
	 * drawables; setCodeClick does the same for the code button.
	 */
	public void setPhoneClick(boolean is) {
		sendPhoneBtn.setClickable(is);
		if (is) {
			sendPhoneBtn
					.setBackgroundResource(R.drawable.boot_bottom_reg_btn_select);
		} else {
			sendPhoneBtn.setBackgroundResource(R.drawable.bt_large_bg_normal);
		}
	}

	public void setCodeClick(boolean is) {
		sendCodeBtn.setClickable(is);
		if (is) {
			sendCodeBtn
					.setBackgroundResource(R.drawable.boot_bottom_reg_btn_select);
		} else {
			sendCodeBtn.setBackgroundResource(R.drawable.bt_large_bg_normal);
		}
	}
}
