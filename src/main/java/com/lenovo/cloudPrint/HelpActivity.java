/*
 * Shows a three-page swipeable help guide in a ViewFlipper with three dot indicators, and leaves
 * it for the next screen after the last page. Touches reach one GestureDetector from both
 * dispatchTouchEvent and the flipper's onTouch. Its listener's onFling flips pages and then calls
 * changePoint, which redraws the dots and updates num, the page counter that onFling reads on the
 * next swipe. The "choose" extra decides whether finishing the guide also opens the next
 * login-flow screen.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class HelpActivity extends Activity implements View.OnTouchListener{
	private ViewFlipper mViewFlipper;
	private GestureDetector mGestureDetector;
	private ImageView point0;
	private ImageView point1;
	private ImageView point2;
	private Button mButton;
	private String DOWN_PC_URL = "http://driver.example/printer_driver";
	private String DOWN_SUPER_URL = "http://appstore.example/sl/11145615";
	private String KKB_URL ="http://item.jd.com/1173859.html";
	/**
	 * Page counter read by onFling and set by changePoint; it starts at 0 for the first page.
	 */
	int num = 0;
	String mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		// Requires the launching intent to carry extras, since getExtras returns null otherwise
		// and this call throws; only the value "login" changes behaviour later.
		mode = getIntent().getExtras().getString("choose");
		point0 = (ImageView) findViewById(R.id.point0);
		point1 = (ImageView) findViewById(R.id.point1);
		point2 = (ImageView) findViewById(R.id.point2);

		mViewFlipper = (ViewFlipper) this.findViewById(R.id.details);
		mViewFlipper.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(this, new GestureListener());
		
	}
	/**
	 * Takes the page index before the flip and the flip direction. For example, a left swipe from
	 * page 1 moves the highlight from point1 to point2 and sets num to 2. Only indices 0 to 2 do
	 * anything.
	 */
	public void changePoint(boolean isLeft, int position) {
        switch (position) {
		        case 0: 
		        	if(isLeft){
		        		point0.setImageResource(R.drawable.point_new);
				        point1.setImageResource(R.drawable.point_select_new);
				        num = 1;
		        	}else{
		        		point1.setImageResource(R.drawable.point_new);
				        point0.setImageResource(R.drawable.point_select_new);
				        num = 3;
		        	}
		            break;
		        case 1:
		        	if(isLeft){
			        	point1.setImageResource(R.drawable.point_new);
				        point2.setImageResource(R.drawable.point_select_new);
				        num = 2;
		        	}else{
		        		point1.setImageResource(R.drawable.point_new);
				        point0.setImageResource(R.drawable.point_select_new);
				        num = 0;		        		
		        	}
		        	break;
		        // On the last page a forward call ends the activity instead of flipping, opening
		        // ChoosePrinterActivity first in login mode.
		        case 2:
	        		if (isLeft) {
	        			if("login".equals(mode)){
	                        Intent intent=new Intent(HelpActivity.this,ChoosePrinterActivity.class);
	                        startActivity(intent);
	                        }
	                        finish();
	                                    
	                } else {
	                        point2.setImageResource(R.drawable.point_new);
	                        point1.setImageResource(R.drawable.point_select_new);
	                  num = 1;
	                }
	            break;
	        default:
	            break;
        }
}
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = true;
			// A start X greater than the end X means the finger moved left, which advances the
			// guide.
			if (e1.getX() > e2.getX()) {
				// A left swipe on the last page ends the guide. In login mode it marks sharing
				// off, opens BootRegeisterActivity and records that the help was seen; in either
				// mode it then closes the guide.
				if(num == 2){
					if("login".equals(mode)){
						LoginActivity.isShare = false;
					Intent intent=new Intent(HelpActivity.this,BootRegeisterActivity.class);
                    startActivity(intent);
                    if(!Utils.getIsChecked(HelpActivity.this,"lan_default_print","help")){
                    		Utils.saveIsChecked(HelpActivity.this, "lan_default_print", "help", true);
                    }
					}
                 finish();
                 return result;
				}else{

	                mViewFlipper.showNext();
	                Log.i("sz", "num=" + num);
	                changePoint(true,num);
				}

			} else if (e1.getX() < e2.getX()) {
				if(num == 0){
					// Already on the first page, so a right swipe has nothing to show.
					return false;
				}
				// Backward flips use the push-right animations; the push-left pair is put back
				// afterwards so the next forward flip slides the other way.
				mViewFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_right_in);
				mViewFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_right_out);
				
				mViewFlipper.showPrevious();
				
				mViewFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_left_in);
				mViewFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_left_out);
				
				Log.i("sz", "num===" +  num);
				changePoint(false,num);
			} else {
				// A fling with equal start and end X changes nothing.
				return false;
			}
			// SimpleOnGestureListener's onFling returns false, so after a flip the detector
			// reports the event as unhandled.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector reports a gesture as handled, the event is turned into a cancel before
		// normal dispatch, so child views drop their pending press.
		if (mGestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to the analytics tracker on resume; onPause sends the matching
		// pause.
		AnalyticsTracker.getInstance().trackResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPause(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
