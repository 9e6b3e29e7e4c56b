/*
 * Base activity that shares login and cart state through static AppHelper fields and builds a
 * common header bar. onCreate registers the activity in the static listActivity, creates the map
 * and interaction helpers, and installs a crash handler. onStart fills unset AppHelper values from
 * preferences, onStop writes them back, and onDestroy tears down the map engine once no registered
 * activity remains. The header methods look up fixed view ids, so the layout must contain
 * tvTitleHeader, ivLeftHeader and ivRightHeader. Back presses go through leftHeaderIconClick,
 * which finishes the activity by default.
 */
package com.talvevio.custom;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrero.printer.R;
import com.torrero.printer.bean.CartBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.helper.CrashHandlerHelper;
import com.torrero.printer.helper.InteractiveHelper;
import com.talvevio.helper.MyMapHelper;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class BaseActivity extends Activity {
	/**
	 * Live activities of both base classes register here. onDestroy uses an empty list to decide
	 * when to destroy the map engine. The list is unsynchronized and is touched only from
	 * lifecycle callbacks on the main thread.
	 */
	public static ArrayList<Activity>	listActivity	= new ArrayList<Activity>();
	
	
	protected MyMapHelper				mapHelper;
	protected InteractiveHelper		interactiveHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initCustomer(this, this.getIntent());
		AppHelper.initImageLoader(this);
		AppHelper.initShoppingCart(this, null);
		listActivity.add(this);
		mapHelper = new MyMapHelper(this);
		mapHelper.initEngineManager();
		interactiveHelper = new InteractiveHelper(this);
		// Replaces the process-wide default uncaught-exception handler each time any base activity
		// is created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandlerHelper(getApplicationContext()));
	}

	@Override
	protected void onPause() {
		mapHelper.pause();
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		SharedPreferences mPref = this.getSharedPreferences("printer", 0);
		// Only values still unset in memory (customerId 0, mobile empty, cart null) are filled, so
		// state changed by an earlier activity is not overwritten by an older saved copy.
		if (mPref.contains("customer_id") && AppHelper.customerId == 0) {
			AppHelper.customerId = mPref.getInt("customer_id", 0);
		}
		if (mPref.contains("mobile") && AppHelper.mobile.equals("")) {
			AppHelper.mobile = mPref.getString("mobile", "");
		}
		// When neither memory nor the "printer" file has a mobile number, it falls back to a
		// second preferences file.
		if (AppHelper.mobile.equals("")) {
			AppHelper.mobile = this.getSharedPreferences("lenovo.cloudPrint.print.phone", 0).getString("phone_name", "");
		}
		if (AppHelper.customerId == 0) {
			// A missing printer_id yields "0", so customerId stays 0. A stored value that is not a
			// decimal integer makes Integer.valueOf throw NumberFormatException.
			AppHelper.customerId = Integer.valueOf(this.getSharedPreferences("cloudPrint.mode.file", 0).getString("printer_id", "0"));
		}
		if (mPref.contains("cart") && AppHelper.cartBean == null) {
			AppHelper.cartBean = CartBean.getBean(mPref.getString("cart", ""));
		}
		
		super.onStart();
	}

	@Override
	protected void onResume() {
		mapHelper.resume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		SharedPreferences mPref = this.getSharedPreferences("printer", 0);
		SharedPreferences.Editor editor = mPref.edit();
		// Mirrors onStart. Unset values remove their keys instead of storing 0, "" or null. The
		// cart is saved as its originData text, which CartBean.getBean parses again on the next
		// start.
		if (AppHelper.customerId != 0) {
			editor.putInt("customer_id", AppHelper.customerId);
		}else {
			editor.remove("customer_id");
		}
		if (!AppHelper.mobile.equals("")) {
			editor.putString("mobile", AppHelper.mobile);
		}else {
			editor.remove("mobile");
		}
		if (AppHelper.cartBean != null) {
			editor.putString("cart", AppHelper.cartBean.originData);
		}else {
			editor.remove("cart");
		}
		// commit writes synchronously on the main thread and blocks until the file is written.
		editor.commit();
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		listActivity.remove(this);
		// The map engine is destroyed only when the last registered activity goes, but location
		// updates stop for every destroyed activity.
		if (listActivity.size() == 0 && mapHelper != null) {
			mapHelper.destory();
		}
		if (mapHelper != null) {
			mapHelper.stopLocation();
		}
		
		super.onDestroy();
	}

	// ///////////////////////////home back button////////////////
	
	// 左侧按钮事件处理
	public void leftHeaderIconClick() {
		this.finishNow();
	}
	// 右侧按钮事件处理
	public void rightHeaderIconClick() {
		
	}
	
	public void finishNow() {
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back events return true for both down and up, so the system's default back handling
		// never runs. Only ACTION_DOWN calls leftHeaderIconClick, so one press acts once.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					leftHeaderIconClick();
					break;
				default:
					break;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	// ////////////////功能/////////////////////

	/**
	 * 初始化 整体头部
	 */
	public void initActivityHeader(Activity activity, int titleId, int leftIconId, int rightIconId) {
		// A titleId of 0 or less means no title, and the overload then hides the title view.
		String title = null;
		if (titleId > 0) {
			title = activity.getResources().getString(titleId);
		}
		initActivityHeader(activity, title, leftIconId, rightIconId);
	}

	/**
	 * 初始化 整体头部
	 */
	public void initActivityHeader(Activity activity, String title, int leftIconId, int rightIconId) {
		TextView tvCenterHeader = (TextView) activity.findViewById(R.id.tvTitleHeader);
		ImageView ibLeftIcon = (ImageView) activity.findViewById(R.id.ivLeftHeader);
		ImageView ibRightIcon = (ImageView) activity.findViewById(R.id.ivRightHeader);

		// One listener serves both icons and dispatches on the clicked view's id.
		View.OnClickListener viewClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if (viewId == R.id.ivLeftHeader) {
					leftHeaderIconClick();
				}else if (viewId == R.id.ivRightHeader) {
					rightHeaderIconClick();
				}
			}
		};

		if (title == null) {
			tvCenterHeader.setVisibility(View.GONE);
		}else {
			tvCenterHeader.setText(title);
			tvCenterHeader.setVisibility(View.VISIBLE);
		}
		// An icon id of 0 or less hides that icon. A positive id sets the image, attaches the
		// listener and shows the icon.
		if (leftIconId > 0) {
			ibLeftIcon.setImageResource(leftIconId);
			ibLeftIcon.setOnClickListener(viewClickListener);
			ibLeftIcon.setVisibility(View.VISIBLE);
		}else {
			ibLeftIcon.setVisibility(View.GONE);
		}
		if (rightIconId > 0) {
			ibRightIcon.setImageResource(rightIconId);
			ibRightIcon.setOnClickListener(viewClickListener);
			ibRightIcon.setVisibility(View.VISIBLE);
		}else {
			ibRightIcon.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Static, so it acts on the given activity's layout and always makes the title visible. It
	 * throws if that layout lacks tvTitleHeader.
	 */
	public static void setTextHeader(Activity activity, int rId) {
		setTextHeader(activity, activity.getString(rId));
	}
	
	public static void setTextHeader(Activity activity, String text) {
		TextView tvCenterHeader = (TextView) activity.findViewById(R.id.tvTitleHeader);
		tvCenterHeader.setText(text);
		tvCenterHeader.setVisibility(View.VISIBLE);
	}
	
	public void setLeftHeaderIcon(int resId) {
		ImageView ibLeftIcon = (ImageView) findViewById(R.id.ivLeftHeader);
		ibLeftIcon.setImageResource(resId);
		ibLeftIcon.setVisibility(View.VISIBLE);
		// Each call sets a new listener, which replaces one attached by initActivityHeader.
		ibLeftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				leftHeaderIconClick();
			}
		});
	}
	
	public void setRightHeaderIcon(int resId) {
		ImageView ibRightIcon = (ImageView) findViewById(R.id.ivRightHeader);
		ibRightIcon.setImageResource(resId);
		ibRightIcon.setVisibility(View.VISIBLE);
		ibRightIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				rightHeaderIconClick();
			}
		});
	}
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
