/*
 * A DatePickerDialog limited to year and month. The title shows the year and the 1-based month,
 * followed by 年 and 月, and is rebuilt on every date change. show hides the day column once the
 * dialog is displayed. The day is fixed at 3 when the dialog is built and cannot be changed once
 * its column is hidden.
 */
package com.lenovo.cloudPrint.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.platformtools.Log;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CalendarDatePicker extends DatePickerDialog{

	public CalendarDatePicker(Context context,OnDateSetListener callBack, int year, int monthOfYear) {
		// monthOfYear is zero-based, as in DatePickerDialog, so the title adds 1: a monthOfYear of
		// 0 gives a title ending in 1月.
		super(context,callBack, year, monthOfYear, 3);
		setTitle(new StringBuilder(String.valueOf(year)).append("年").append(monthOfYear+1).append("月").toString());
		Log.i("info","year----"+year+"年"+(monthOfYear+1)+"月");
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		setTitle(new StringBuilder(String.valueOf(year)).append("年").append(month+1).append("月").toString());
		Log.i("info","year=="+year+"年"+(month+1)+"月");
	}
	
	public void show() {
		super.show();

		// hide the day column so only year and month can be picked
		DatePicker dp = findDatePicker((ViewGroup) getWindow().getDecorView());  
		if (dp != null) {	
			 
			Field f=null;
	         Class c = dp.getClass();
	         try {
	         	if(Build.VERSION.SDK_INT > 10){
	         		f = c.getDeclaredField("mDaySpinner");
	                 f.setAccessible(true);
	                 LinearLayout y = (LinearLayout)f.get(dp);
	                 y.setVisibility(View.GONE);
	         	}else{
	         		f = c.getDeclaredField("mDayPicker");
	                 f.setAccessible(true); 
	                 LinearLayout y = (LinearLayout)f.get(dp);
	                 y.setVisibility(View.GONE);
	         	}
	        	 
	            
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}	

	}

	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
	
	// parses a "yyyy-MM" date into milliseconds, 0 on failure
		private long convert2long(String date) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
			long time = 0;
			try {
				time = sf.parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return time;
		}
}
