/*
 * Lets the user pick a date in a DatePicker that starts at the stored printer birthdate, or at
 * today's date when none is stored. Dates are kept as "yyyy-MM-dd" strings, and the heading above
 * the picker shows the same date in 年/月/日 form. Each change of the picker rebuilds the heading on
 * a background thread and posts it to mHandler. Both buttons return the picked date, zero-padded,
 * in the result intent, save it through Utils, and then close the activity.
 */
package com.lenovo.cloudPrint.editinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateDialog extends Activity implements View.OnClickListener{

	/**
	 * Key of the result extra that holds the chosen date as "yyyy-MM-dd".
	 */
	public static final String DATA_TIME_KEY = "Date_time_flag";
	private DatePicker dp;
	private TextView time_title;
	private Resources mRes;
	private String time;

	private Button mOkButton;
	private Button mCancelButton;
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * Messages with what == 0 carry heading text from the date-change thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				brightTime = (String) msg.obj;
				time_title.setText(brightTime);
			}
		}
	};
	/**
	 * Holds the heading text after a change, and then the "yyyy-MM-dd" value once a button is
	 * pressed.
	 */
	private String brightTime = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dialog_layout);
		initView();
	}
	private void initView() {
		mRes = getResources();
		initTime();
		dp = (DatePicker) findViewById(R.id.datePicker1);
		// getDateArray reads time, so initTime must run before it. DatePicker months are
		// zero-based, so "2020-03-05" gives init(2020, 2, 5).
		ArrayList<Integer> ymd = getDateArray();
		dp.init(ymd.get(0), ymd.get(1) - 1, ymd.get(2), new MyOnDateChangedListener());// 初始化DatePicker日期
		Log.d("version", "---"+Build.VERSION.SDK_INT+"---->"+13);
		if(Build.VERSION.SDK_INT>13){
			setDatePickerLayoutParams();
		}
		time_title = (TextView) findViewById(R.id.time_text);
		// parseInt drops leading zeros, so "2020-03-05" is shown as "2020年3月5日".
		time_title.setText(getFinalTime());
		mOkButton = (Button)findViewById(R.id.date_dialog_ok);
		mOkButton.setOnClickListener(this);
		mCancelButton = (Button)findViewById(R.id.date_dialog_cancel);
		mCancelButton.setOnClickListener(this);
	}
	
	// Enlarges the text of the picker's internal number fields
	private void setDatePickerLayoutParams(){
		// Relies on the picker's first child holding a group whose children each have an EditText
		// at index 1; any other layout makes these casts throw.
		ViewGroup vg = (ViewGroup) ((ViewGroup)dp.getChildAt(0)).getChildAt(0);
		for (int i = 0; i < vg.getChildCount(); i++) {
			EditText etMonth = (EditText) ((ViewGroup) vg.getChildAt(i)).getChildAt(1);
			etMonth.setTextSize(22);
		}
		
		
	}
	private void initTime(){
		
		// A null or empty stored value falls back to today.
		time = Utils.getPrinterBrithdate(this);
		if(TextUtils.isEmpty(time)){
			time = getNowTime();
		}
	}
	private ArrayList<Integer> getDateArray() {
		ArrayList<Integer> result = new ArrayList<>();
		// Expects three numeric parts separated by dashes; any non-numeric part throws
		// NumberFormatException.
		String[] times = time.split("-");
		for (String str : times) {
			result.add(Integer.parseInt(str));
		}
		return result;
	}

	private String getFinalTime() {
		ArrayList<Integer> list = getDateArray();
		StringBuilder result = new StringBuilder();
		result.append(list.get(0)).append("年").append(list.get(1)).append("月").append(list.get(2)).append("日");
		return result.toString();
		
		
	}

	/**
	 * Returns the short weekday name in the default locale for a "yyyy-MM-dd" string, or "" when
	 * parsing fails.
	 */
	private String getWeekDay(String DateStr) {
		SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatD = new SimpleDateFormat("E");
		String weekDay = "";
		try {
			Date d = formatYMD.parse(DateStr);
			weekDay = formatD.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weekDay;
	}
	private String getNowTime(){
		// Today's date, taken one second before now, in the default time zone.
		Date date = new Date(System.currentTimeMillis()-1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
		
	}
	private class MyOnDateChangedListener implements
			DatePicker.OnDateChangedListener {
		@Override
		public void onDateChanged(final DatePicker datePicker, final int year,
				final int monthOfYear, final int dayOfMonth) {
			// The month is not padded but the day is, so March 5 becomes "2020年3月05日".
			new Thread() {
				@Override
				public void run() {
					String month = new StringBuilder(String.valueOf(datePicker
							.getMonth() + 1)).toString();
					String day = datePicker.getDayOfMonth() >= 10 ? new StringBuilder(
							String.valueOf(datePicker.getDayOfMonth()))
							.toString() : "0" + datePicker.getDayOfMonth();
					StringBuilder sb = new StringBuilder();
					sb.append(year).append("年")
							.append(month)
							.append("月").append(day)
							.append("日");
					String text = sb.toString();
					
					Message msg = new Message();
					msg.what = 0;
					msg.obj = text;
					mHandler.sendMessage(msg);
					
					// brightTime is set only when the handler processes the message, so this may
					// log the earlier value.
					Log.d("Qing", "--->"+brightTime);
				}
			}.start();
			
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// OK and Cancel share this branch, so both return and save the picked date.
		case R.id.date_dialog_ok:
		case R.id.date_dialog_cancel:
			// Clearing focus commits any value typed into the picker's fields before it is read.
			dp.clearFocus();
			Intent data = new Intent();
			// Padding gives (2020, month 2, day 5) → "2020-03-05", the same format that
			// getDateArray and getNowTime use.
			String month = (dp.getMonth()+1)>=10 ? new StringBuilder(String.valueOf((dp.getMonth()+1))).toString() : "0"+(dp.getMonth()+1);
			String day = dp.getDayOfMonth() >= 10 ? new StringBuilder(String.valueOf(dp.getDayOfMonth())).toString() : "0" + dp.getDayOfMonth();
			brightTime = new StringBuilder().append(dp.getYear()).append("-").append(month).append("-").append(day).toString();
			time = brightTime;
			Log.d("bright", "--"+brightTime);
			data.putExtra(DATA_TIME_KEY, brightTime);
			setResult(Activity.RESULT_OK, data);
			// Saved so that initTime reads it the next time this dialog opens.
			Utils.savePrinterBrithdate(brightTime, DateDialog.this);//保存生日
			finish();
			break;
			
		}
	}
	
}
