/*
 * Builds and shows a dialog for picking a year and month, and reports the choice to a registered
 * listener. initDatePickerDialog inflates a DatePicker, hides its day column by reflection in
 * setTime, then shows an AlertDialog. Its OK button reads the picker and calls
 * StartCalendarListner.onStartCalendar with the year and a 1-based month. The listener is read
 * only when OK is pressed, so setListener may be called before or after the dialog is shown. With
 * no listener the choice is only logged.
 */
package com.lenovo.cloudPrint.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.lenovo.cloudPrint.R;
import com.tencent.mm.sdk.platformtools.Log;

import java.lang.reflect.Field;

public class CalendarDatePickListener{

	private DatePicker datePicker;
	private AlertDialog.Builder mDateBuilder;
	private StartCalendarListner mCalendarListner;
	
	public void setListener(StartCalendarListner listner){
		mCalendarListner = listner;
	}
	
	/**
	 * The context argument is ignored; the dialog uses the context passed to initDatePickerDialog.
	 */
	public CalendarDatePickListener(Context context) {

	}

	public interface StartCalendarListner{
		abstract void onStartCalendar(int year,int month);
	}
	
	public void initDatePickerDialog(Context mContext) {
		// The root of R.layout.datepicker must be a DatePicker, or this cast throws a
		// ClassCastException.
		datePicker = (DatePicker)LayoutInflater.from(mContext).inflate(R.layout.datepicker,null);
		setTime(datePicker);
		
		mDateBuilder = new AlertDialog.Builder(mContext);
		mDateBuilder.setTitle("请选择日期");
		mDateBuilder.setIcon(null);
		mDateBuilder.setView(datePicker);
		mDateBuilder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String month;
				int year = datePicker.getYear();
				// getMonth is zero-based, so 1 is added. The month is zero-padded to two digits
				// and then parsed back, so a getMonth of 4 gives 5, then "05", and 5 reaches the
				// listener.
				if((datePicker.getMonth()+1)>=10){
					month = new StringBuilder(String.valueOf(datePicker.getMonth()+1)).toString();
				}else{
					month = "0"+(datePicker.getMonth()+1);
				}
				Log.i("info","year="+year+"=="+month);
				if(mCalendarListner != null)
					mCalendarListner.onStartCalendar(year,Integer.parseInt(month));
			}
		});
		mDateBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDateBuilder.show();
	}
	
	// hides the day column of the picker via reflection
	private void setTime(DatePicker dp){
		if(dp != null){
			Field f=null;
			Class c = dp.getClass();
			try {
				// The hidden field is named "mDaySpinner" from API 11 on and "mDayPicker" otherwise.
				// Any reflection failure is printed and the day column stays visible.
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
	        // Searches depth-first in child order and descends into nested groups. It returns the
	        // first DatePicker found, or null when the group is null or holds none.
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
}
