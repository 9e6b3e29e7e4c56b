/*
 * Shows the shared web view from WebViewerMgr full screen without a title bar, and leaves on a
 * horizontal fling of more than 100 pixels. Touches pass through a GestureDetector, and a fling
 * calls gotoNextActivity. That method may start the next screen with a transition chosen by swipe
 * direction, and it always finishes this activity.
 */
package com.lenovo.cloudPrint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.lenovo.cloudPrint.ChooseModeActivity;
import com.lenovo.cloudPrint.ChoosePrinterActivity;
import com.lenovo.cloudPrint.LoginActivity;
import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.Utils;

public class PromotionActivity extends Activity{

	private GestureDetector mGestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		View v = WebViewerMgr.getInstantce().getWebViewer();
		setContentView(v);
		mGestureDetector = new GestureDetector(this, gestureListener);
		v.setOnTouchListener(touchListener);
	}

	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
			
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// e1 is where the fling started. Starting at x 400 and ending at 250 gives 150, a
			// leftward swipe; moves of 100 pixels or less in either direction do nothing.
			if (e1.getX() - e2.getX() > 100) {             
				gotoNextActivity(true);
            } else if (e2.getX() - e1.getX() > 100){           
            	gotoNextActivity(false);

            } 
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};
	
	private android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};
	
	private void gotoNextActivity(boolean moveleft) {
		WebViewerMgr.getInstantce().setLoadingListener(null);

		// A next screen is started only when this stored flag is checked; otherwise the activity
		// just finishes, with no transition.
		if (Utils.getIsChecked(this, "lan_default_print", "help"))
		{
			if(PrintConfigUtils.getFoundDefaultDevice(this)){
				Intent intent = new Intent(this, ChooseModeActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(this, ChoosePrinterActivity.class);
				startActivity(intent);
			}
			
			LoginActivity.isImageActivity=true;
			// overridePendingTransition follows startActivity so the animation applies to this
			// switch. Leftward swipes use promotion_wv_in and promotion_wv_out, and rightward
			// swipes use the f variants.
			if(Integer.valueOf(Build.VERSION.SDK).intValue()>= 5){
				if(moveleft){
					overridePendingTransition(R.anim.promotion_wv_in, R.anim.promotion_wv_out);
				}
				else{
					overridePendingTransition(R.anim.promotion_wv_f_in, R.anim.promotion_wv_f_out);
				}
			}

		}
		finish();
	}
	
}
