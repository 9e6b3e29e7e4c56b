/*
 * Drives a five-item tab bar inside a given root view: each item's click listener detaches all tab
 * listeners, marks its tab selected and replaces the current activity with that tab's screen. The
 * product and mall tabs first check a user-info state from Utils and may route through a
 * phone-number or profile screen, passing the destination in extras. setTabSelected and
 * clearTabSelected share the five view fields, and setShow and setHide toggle the whole bar.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.cloudPrint.editinfo.EditInfomationActivity;
import com.lenovo.cloudPrint.editinfo.PhoneNumberRegiteActivity;
import com.lenovo.cloudPrint.util.Utils;
import com.torrero.printer.ui.MallHomeActivity;
import com.torrero.printer.ui.ProductListActivity;

public class MainTab {

	/**
	 * Root of the tab bar; its context must be an Activity, since every listener casts it to
	 * Activity to send broadcasts and call finish.
	 */
	private View mRootView;
	private LinearLayout mPrint_product;
	private LinearLayout mPrint_content;
	private LinearLayout mPrint_application;
	private LinearLayout mPrint_mall;
	private LinearLayout mPrint_activity;
	 
	
	/**
	 * Tab indices accepted by setTabSelected; any other value leaves every tab deselected and
	 * clickable.
	 */
	public static final int TAB_PRINT_CONTENT = 1;
	public static final int TAB_APPLI = 2;
	public static final int TAB_PRODUCT  = 3;
	public static final int TAB_MALL  = 4;
	public static final int TAB_ACTIVITY = 5;
	/**
	 * 构造函数，主要用以实例化。
	 */
	
	public MainTab(View tab) {
		
		// The listener fields are assigned by their initializers before this body runs, so they
		// are non-null here; each findViewById must find its LinearLayout or the following
		// setOnClickListener call throws.
		mRootView = tab;
		mPrint_content = (LinearLayout) mRootView.findViewById(R.id.main_print_content);
		mPrint_content.setOnClickListener(mPrintContentClickListner);
		mPrint_application = (LinearLayout) mRootView.findViewById(R.id.main_application);
		mPrint_application.setOnClickListener(mPrintAppliClickListner);
		mPrint_product = (LinearLayout) mRootView.findViewById(R.id.main_product);
		mPrint_product.setOnClickListener(mPrintProductClickListner);
		mPrint_mall = (LinearLayout) mRootView.findViewById(R.id.main_mall);
		mPrint_mall.setOnClickListener(mPrintMallClickListner);
		mPrint_activity = (LinearLayout) mRootView.findViewById(R.id.main_activity);
		mPrint_activity.setOnClickListener(mPrintActivityClickListner);

	}
	
	private View.OnClickListener mPrintContentClickListner = new View.OnClickListener() {

		public void onClick(View v) {
			
			Log.d("onclick", "mPrintContentClickListner");
			// Detaching every listener first means further taps during the transition start no
			// second activity.
			removeOnClick();
			setTabSelected(TAB_PRINT_CONTENT);
			Intent intent = new Intent(mRootView.getContext(), ChooseModeActivity.class);
			// CLEAR_TOP brings an existing instance of the target back by removing the activities
			// above it in the task, and the current activity is finished right after.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mRootView.getContext().startActivity(intent);
			((Activity)mRootView.getContext()).finish();
			
		}
	};
	
	private View.OnClickListener mPrintAppliClickListner = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d("onclick", "mPrintAppliClickListner");
			mPrint_application.setOnClickListener(null);
			removeOnClick();
			setTabSelected(TAB_APPLI);
			
			// Sends the close_camera action broadcast before leaving; the product, mall and
			// activity tabs send the same one, the print-content tab does not.
			Intent intent = new Intent();
			intent.setAction("com.lenovo.cloudPrint.close_camera");
			((Activity)mRootView.getContext()).sendBroadcast(intent);
			
			Intent ilm = new Intent(mRootView.getContext(), ApplicationActivity.class);
			ilm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mRootView.getContext().startActivity(ilm);
			((Activity)mRootView.getContext()).finish();
			
		}
	};	
	
	private View.OnClickListener mPrintProductClickListner = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d("onclick", "mPrintProductClickListner");
			
			removeOnClick();
			
			{
				Intent intent = new Intent();
				intent.setAction("com.lenovo.cloudPrint.close_camera");
				((Activity)mRootView.getContext()).sendBroadcast(intent);
			}
		
			
			Intent ilm = null;
			// State 1 routes to phone-number registration with the product list's name as the To
			// extra, state 2 to profile editing with To set to the int 2, and state 3 opens the
			// product list directly after Utils.AppHelperInit; any other value leaves ilm null, so
			// no activity starts and this one stays open.
			switch(Utils.getUserInfoState(mRootView.getContext())){
			case 1:
				ilm = new Intent(mRootView.getContext(), PhoneNumberRegiteActivity.class);
				Bundle bd = new Bundle();
				bd.putString("To", ProductListActivity.class.getCanonicalName());
				bd.putString("From", ((Activity)mRootView.getContext()).getClass().getName());
				ilm.putExtras(bd);
				break;
				
			case 2:
				ilm = new Intent(mRootView.getContext(), EditInfomationActivity.class);
				bd = new Bundle();
				bd.putInt("To", 2);
				bd.putString("From", ((Activity)mRootView.getContext()).getClass().getName());
				ilm.putExtras(bd);
				break;
				
			case 3:
				// Only the direct path marks the product tab selected; the redirect paths leave
				// the selection unchanged.
				setTabSelected(MainTab.TAB_PRODUCT);
				Utils.AppHelperInit(mRootView.getContext());
				ilm = new Intent(mRootView.getContext(), ProductListActivity.class);
				
				break;
			}
			
			if(null != ilm){
				ilm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mRootView.getContext().startActivity(ilm);
				((Activity)mRootView.getContext()).finish();
			}
		}
	};

	private View.OnClickListener mPrintMallClickListner = new View.OnClickListener() {

		public void onClick(View v) {
			
			removeOnClick();
			
			{
				Intent intent = new Intent();
				intent.setAction("com.lenovo.cloudPrint.close_camera");
				((Activity)mRootView.getContext()).sendBroadcast(intent);
			}
			
			Intent ilm = null;
			// Same routing as the product tab, except To carries MallHomeActivity's name in state
			// 1 and the int 3 in state 2.
			switch(Utils.getUserInfoState(mRootView.getContext())){
			case 1:
				ilm = new Intent(mRootView.getContext(), PhoneNumberRegiteActivity.class);
				Bundle bd = new Bundle();
				bd.putString("To", MallHomeActivity.class.getName());
				bd.putString("From", ((Activity)mRootView.getContext()).getClass().getName());
				ilm.putExtras(bd);
				break;
				
			
			case 2:
				ilm = new Intent(mRootView.getContext(), EditInfomationActivity.class);
				bd = new Bundle();
				bd.putInt("To", 3);
				bd.putString("From", ((Activity)mRootView.getContext()).getClass().getName());
				ilm.putExtras(bd);
				
				break;
				
			case 3:
				setTabSelected(TAB_MALL);
				Utils.AppHelperInit(mRootView.getContext());
				ilm = new Intent(mRootView.getContext(), MallHomeActivity.class);
				break;
			}
			
			if(null != ilm){
				ilm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mRootView.getContext().startActivity(ilm);
				((Activity)mRootView.getContext()).finish();
			}
		
		}
	};

	private View.OnClickListener mPrintActivityClickListner = new View.OnClickListener() {

		public void onClick(View v) {
			
			
			removeOnClick();
			
			{
				Intent intent = new Intent();
				intent.setAction("com.lenovo.cloudPrint.close_camera");
				((Activity)mRootView.getContext()).sendBroadcast(intent);
			}
			
			// No user-state check here: the activity tab always opens UserShakeActivity.
			setTabSelected(TAB_ACTIVITY);
			Intent ilm = new Intent(mRootView.getContext(), UserShakeActivity.class);
			ilm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mRootView.getContext().startActivity(ilm);
			((Activity)mRootView.getContext()).finish();
			
		}
	};
	
	/**
	 * Detaches the click listeners of every tab.
	 */
	private void removeOnClick(){
		mPrint_product.setOnClickListener(null);
		mPrint_application.setOnClickListener(null);
		mPrint_mall.setOnClickListener(null);
		mPrint_activity.setOnClickListener(null);
		mPrint_content.setOnClickListener(null);
	}
	
	/**
	 * Clears all five tabs first, then marks the one for index selected and non-clickable, so at
	 * most one tab is selected; for example setTabSelected(TAB_MALL) leaves only the mall item
	 * selected.
	 */
	public void setTabSelected(int index){
		
		clearTabSelected();
		
		switch (index) {

			case TAB_PRINT_CONTENT:
			{
				mPrint_content.setSelected(true);
				mPrint_content.setClickable(false);
				
				
				break;
			}
			case TAB_APPLI:
			{ 
				mPrint_application.setSelected(true);
				mPrint_application.setClickable(false);
				
				
				break;
			}
			case TAB_PRODUCT:
			{
				mPrint_product.setSelected(true);
				mPrint_product.setClickable(false);
				
				break;
			}
			case TAB_MALL:
			{
				mPrint_mall.setSelected(true);
				mPrint_mall.setClickable(false);
				
				break;
			}
			
			case TAB_ACTIVITY:
			{
				mPrint_activity.setSelected(true);
				mPrint_activity.setClickable(false);
				
				break;
			}

		}
	
	}
	
private void clearTabSelected(){
		
		// Clickable is restored here because setTabSelected turns it off on the chosen tab.
		mPrint_content.setSelected(false);
		mPrint_content.setClickable(true);
		
		
		mPrint_product.setSelected(false);
		mPrint_product.setClickable(true);
		
	
		mPrint_application.setSelected(false);
		mPrint_application.setClickable(true);
		
		mPrint_mall.setSelected(false);
		mPrint_mall.setClickable(true);

		mPrint_activity.setSelected(false);
		mPrint_activity.setClickable(true);
	}
	
	public void setShow(){
		mRootView.setVisibility(View.VISIBLE);
	}
	
	public void setHide(){
		// GONE also removes the bar from layout, unlike INVISIBLE.
		mRootView.setVisibility(View.GONE);
	}

	
	
}
