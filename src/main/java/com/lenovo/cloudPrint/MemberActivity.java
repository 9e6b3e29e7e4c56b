/*
 * Member account screen: binds a set of rows to other screens and refreshes the header each time
 * it resumes. onCreate inflates the layout and binds views through initView, and onClick routes
 * each row tap. The shop-related rows check Utils.getUserInfoState: an unregistered user goes to
 * phone registration with a "To" extra naming the final screen, a user with incomplete details
 * goes to the edit screen, and everyone else goes straight to the target. onResume loads the
 * avatar through setInfoPhoto, which decodes a cached file or downloads on a worker thread and
 * passes the bitmap to mHandler. Back, from the toolbar or the key, reopens the screen recorded by
 * SharePerUtils.getClick and then finishes.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.cloudPrint.IntelligentPlatform.EntryActivity;
import com.lenovo.cloudPrint.crm.VisitServicerData;
import com.lenovo.cloudPrint.editinfo.EditInfomationActivity;
import com.lenovo.cloudPrint.editinfo.PhoneNumberRegiteActivity;
import com.lenovo.cloudPrint.printRecord.PrintRecordActivity;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.PrintHelper;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.ui.AddressListActivity;
import com.torrero.printer.ui.MallHomeActivity;
import com.torrero.printer.ui.MerchantDetailActivity;
import com.torrero.printer.ui.OrderListActiivty;
import com.torrero.printer.ui.ProductListActivity;
import com.torrero.printer.ui.ShoppingcartActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MemberActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mLogin_rl,mLogin_left_rl;
	
	private ImageView mPhoto,mLogin_iv;
	
	private TextView mLogin,mLogin_left,mLogin_m,mLogin_right;
	

	private RelativeLayout mShare,mInstall,mAbout;
	
	private RelativeLayout mIntelligen_rl,mModifyInfo,mPrint_record;
	
	private TextView printName_tv;
	
	/**
	 * Avatar cache locations, set together by initPhotoUri; a null photo means the paths have not
	 * been set up yet, which setInfoPhoto checks before use.
	 */
	private File file = null;
	private File photo = null;
	private Uri imageUri = null;	
	private Uri imageUri_new = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_layout);
		initView();
		((RelativeLayout)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the stored click tag to pick which screen to reopen. For example, a tag of
				// "mode" starts ChooseModeActivity. An empty or unmatched tag starts nothing, and
				// the screen just finishes.
				if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
						&&SharePerUtils.getClick(MemberActivity.this).equals("appli")){
					Intent intent = new Intent(MemberActivity.this,ApplicationActivity.class);
					startActivity(intent);		
				}else if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
						&&SharePerUtils.getClick(MemberActivity.this).equals("mode")){
					Intent intent = new Intent(MemberActivity.this,ChooseModeActivity.class);
					startActivity(intent);
				}else if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
						&&SharePerUtils.getClick(MemberActivity.this).equals("ProductListActivity")){
					Intent intent = new Intent(MemberActivity.this,ProductListActivity.class);
					startActivity(intent);
				}else if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
						&&SharePerUtils.getClick(MemberActivity.this).equals("MallHomeActivity")){
					Intent intent = new Intent(MemberActivity.this,MallHomeActivity.class);
					startActivity(intent);
				}else if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
						&&SharePerUtils.getClick(MemberActivity.this).equals("UserShakeActivity")){
					Intent intent = new Intent(MemberActivity.this,UserShakeActivity.class);
					startActivity(intent);
				}
				// Runs on every branch, so this screen leaves the back stack whether or not
				// another screen was started.
				finish();
			}
		});
	}

	/**
	 * Each clickable row registers this activity as its listener, so every tap ends up in
	 * onClick's switch on the view ID. Rows handled only by ID are not stored in fields.
	 */
	private void initView() {
		mPhoto = (ImageView)findViewById(R.id.mm_top_rl_iv);
		mInstall = (RelativeLayout)findViewById(R.id.mm_ll_one_rl_one);
		mInstall.setOnClickListener(this);
		mAbout = (RelativeLayout)findViewById(R.id.mm_ll_two_rl_one);
		mAbout.setOnClickListener(this);
		mShare = (RelativeLayout)findViewById(R.id.mm_ll_two_rl_three);
		mShare.setOnClickListener(this);
		mLogin = (TextView)findViewById(R.id.mm_login_tv);
		mLogin_iv = (ImageView)findViewById(R.id.mm_ll_one_rl_three_iv);
		mLogin_rl = (RelativeLayout)findViewById(R.id.mm_ll_one_rl_three);
		mLogin_rl.setOnClickListener(this);
		
		mPrint_record = (RelativeLayout)findViewById(R.id.mm_ll_three_rl_three);
		mPrint_record.setOnClickListener(this);
		mIntelligen_rl = (RelativeLayout)findViewById(R.id.mm_ll_two_rl_two);
		mIntelligen_rl.setOnClickListener(this);
		
		mModifyInfo = (RelativeLayout)findViewById(R.id.mm_ll_one_rl_two);
		mModifyInfo.setOnClickListener(this);
		printName_tv = (TextView)findViewById(R.id.mm_top_account);
		findViewById(R.id.mm_ll_four_rl_two).setOnClickListener(this);
		findViewById(R.id.mm_ll_four_rl_one).setOnClickListener(this);
		findViewById(R.id.mm_ll_four_rl_three).setOnClickListener(this);

		findViewById(R.id.mm_ll_three_rl_one).setOnClickListener(this);
		findViewById(R.id.mm_ll_three_rl_two).setOnClickListener(this);
		
		mLogin_left = (TextView)findViewById(R.id.mm_login_tv_left);
		mLogin_m = (TextView)findViewById(R.id.mm_login_tv_m);
		mLogin_right = (TextView)findViewById(R.id.mm_login_tv_right);
		// The field is bound to the view with ID mm_login_right; onResume shows it only while
		// logged in.
		mLogin_left_rl = (RelativeLayout)findViewById(R.id.mm_login_right);
	}

	@Override
	public void onClick(View v) {
		// Declared once and assigned by each case that needs it before starting the activity.
		Intent intent;
		switch (v.getId()) {
		case R.id.mm_ll_one_rl_three:
			// Opens the account page through PsAuthenServiceL.showAccountPage with a fixed realm
			// string.
			PsAuthenServiceL.showAccountPage(MemberActivity.this, 
					"realm.example");
			break;
		case R.id.mm_ll_one_rl_one:
			
			intent = new Intent(MemberActivity.this,HelpActivity.class);
			intent.putExtra("choose", "showPrint");
			startActivity(intent);
			break;
		case R.id.mm_ll_one_rl_two:			
			// An empty stored print phone means no number is registered yet, so registration opens
			// instead of profile editing.
			if(TextUtils.isEmpty(Utils.getPrintPhone(this))){
				intent = new Intent(MemberActivity.this, PhoneNumberRegiteActivity.class);
			}else{
				intent = new Intent(MemberActivity.this, EditInfomationActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.mm_ll_two_rl_one:
			intent = new Intent(MemberActivity.this,CopyrightExplainActivity.class);
			startActivity(intent);
			break;
		case R.id.mm_ll_two_rl_two:
			Intent intent_intell = new Intent(MemberActivity.this,EntryActivity.class);
			startActivity(intent_intell);
			break;
		case R.id.mm_ll_two_rl_three:
			Intent Inviteintent = new Intent(MemberActivity.this,InviteActivity.class);
			startActivity(Inviteintent);
			break;

		case R.id.mm_ll_three_rl_one:
			// State 1 opens phone registration with the merchant detail class name under "To".
			// State 2 opens profile editing. State 3 opens the merchant detail for
			// AppHelper.merchantId with show_default set to true.
			switch (Utils.getUserInfoState(this)) {
			case 1:
				intent = new Intent(this, PhoneNumberRegiteActivity.class);
				Bundle bl_merchant = new Bundle();
				bl_merchant.putString("To", MerchantDetailActivity.class.getName());
				intent.putExtras(bl_merchant);
				break;
			case 2:
				intent = new Intent(this, EditInfomationActivity.class);
				break;
			case 3:
				intent = new Intent(this, MerchantDetailActivity.class);
				intent.putExtra("id", AppHelper.merchantId);
				intent.putExtra("show_default", true);
				break;
			default:
				intent = null;
				break;
			}
			startActivity(intent);
			break;
		case R.id.mm_ll_three_rl_two:
			// Same three-state routing; the final target is the product list, opened with the
			// favorite flag set to true.
			switch (Utils.getUserInfoState(this)) {
			case 1:
				intent = new Intent(this, PhoneNumberRegiteActivity.class);
				Bundle bl_favor = new Bundle();
				bl_favor.putString("To", ProductListActivity.class.getName());
				intent.putExtras(bl_favor);
				break;
			case 2:
				intent = new Intent(this, EditInfomationActivity.class);
				break;
			case 3:
				intent = new Intent(this, ProductListActivity.class);
				intent.putExtra("favorite", true);
				break;
			default:
				intent = null;
				break;
			}
			startActivity(intent);
			break;
		case R.id.mm_ll_three_rl_three:
			intent = new Intent(MemberActivity.this,PrintRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.mm_ll_four_rl_one:
			// Same routing with the shopping cart as the target; state 3 passes no extras.
			switch (Utils.getUserInfoState(this)) {
			case 1:
				intent = new Intent(this, PhoneNumberRegiteActivity.class);
				Bundle bl_cart = new Bundle();
				bl_cart.putString("To", ShoppingcartActivity.class.getName());
				intent.putExtras(bl_cart);
				break;
			case 2:
				intent = new Intent(this, EditInfomationActivity.class);
				break;
			case 3:
				intent = new Intent(this, ShoppingcartActivity.class);
				break;
			default:
				intent = null;
				break;
			}
			startActivity(intent);
			break;
		case R.id.mm_ll_four_rl_two:
			// Same routing with the order list as the target; state 3 passes no extras.
			switch (Utils.getUserInfoState(this)) {
			case 1:
				intent = new Intent(this, PhoneNumberRegiteActivity.class);
				Bundle bl_order = new Bundle();
				bl_order.putString("To", OrderListActiivty.class.getName());
				intent.putExtras(bl_order);
				break;
			case 2:
				intent = new Intent(this, EditInfomationActivity.class);
				break;
			case 3:
				intent = new Intent(this, OrderListActiivty.class);
				break;
			default:
				intent = null;
				break;
			}
			startActivity(intent);
			break;
		case R.id.mm_ll_four_rl_three:
			// Same routing with the address list as the target; state 3 sets my_account to true.
			switch (Utils.getUserInfoState(this)) {
			case 1:
				intent = new Intent(this, PhoneNumberRegiteActivity.class);
				Bundle bl_add = new Bundle();
				bl_add.putString("To", AddressListActivity.class.getName());
				intent.putExtras(bl_add);
				break;
			case 2:
				intent = new Intent(this, EditInfomationActivity.class);
				break;
			case 3:
				intent = new Intent(this, AddressListActivity.class);
				intent.putExtra("my_account", true);
				break;
			default:
				intent = null;
				break;
			}
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		setInfoPhoto();
		String nickName = Utils.getPrinterName(this);
		// The literal text "null" is treated like an empty name, so a stored string "null" shows
		// the default account label instead.
		if(!TextUtils.isEmpty(nickName)&&!nickName.equals("null")){
			printName_tv.setText(nickName);
		}else{
			printName_tv.setText(getResources().getString(R.string.account));
		}
		// Logged in: the row offers to change the account, shows its container and fills mLogin_m
		// with the user name. Logged out: the container is hidden, so no earlier name stays
		// visible.
		if(Utils.checkLenovoLogin(this)){
		 	mLogin.setText(getResources().getString(R.string.change_lenovoid));
			mLogin_iv.setBackgroundResource(R.drawable.login_icon);
			mLogin_left_rl.setVisibility(View.VISIBLE);
			mLogin_m.setText(PsAuthenServiceL.getUserName(MemberActivity.this));
		}else{
		 	mLogin.setText(getResources().getString(R.string.login_lenovoid));
			mLogin_iv.setBackgroundResource(R.drawable.login_qite_icon);
			mLogin_left_rl.setVisibility(View.GONE);
		}
		// Paired with trackPause in onPause, so analytics sees each visible period of this screen.
		AnalyticsTracker.getInstance().trackResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		AnalyticsTracker.getInstance().trackPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
					&&SharePerUtils.getClick(MemberActivity.this).equals("appli")){
				Intent intent = new Intent(MemberActivity.this,ApplicationActivity.class);
				startActivity(intent);		
			}else if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
					&&SharePerUtils.getClick(MemberActivity.this).equals("mode")){
				Intent intent = new Intent(MemberActivity.this,ChooseModeActivity.class);
				startActivity(intent);
			}else if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
					&&SharePerUtils.getClick(MemberActivity.this).equals("ProductListActivity")){
				Intent intent = new Intent(MemberActivity.this,ProductListActivity.class);
				startActivity(intent);
			}else if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
					&&SharePerUtils.getClick(MemberActivity.this).equals("MallHomeActivity")){
				Intent intent = new Intent(MemberActivity.this,MallHomeActivity.class);
				startActivity(intent);
			}else if(!TextUtils.isEmpty(SharePerUtils.getClick(MemberActivity.this))
					&&SharePerUtils.getClick(MemberActivity.this).equals("UserShakeActivity")){
				Intent intent = new Intent(MemberActivity.this,UserShakeActivity.class);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Returns null for a null URI, a URI that cannot be opened, or data BitmapFactory cannot
	 * decode. The stream is closed in the finally block even if decoding throws.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		try {
			if(uri!=null){
				InputStream in = getContentResolver().openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					if(in!=null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private void initPhotoUri(){
		// Creates the userinfo directory under the external cache, then fixes two paths: photo.png
		// in the cache root and userinfo/photo1.png, which setInfoPhoto reads.
		PrintHelper.makeRootDirectory(getExternalCacheDir()+"/userinfo");
		file = new File(getExternalCacheDir()+"/photo.png");
		photo = new File(getExternalCacheDir()+"/userinfo/photo1.png");
		imageUri = Uri.fromFile(file);
		imageUri_new = Uri.fromFile(photo);
	}
	
    private void setInfoPhoto(){
    	// Prefers the cached userinfo/photo1.png. Otherwise it downloads from the stored photo
    	// path on a background thread, or shows the default mm_photo drawable when no path is
    	// stored. The download runs off the main thread, and the result goes through mHandler
    	// because views may only be changed on the thread that created them.
    	if(photo==null)
    		initPhotoUri();
		if(photo.exists()){
			mPhoto.setImageBitmap(decodeUriAsBitmap(imageUri_new));
		}else{
			if(!TextUtils.isEmpty(Utils.getUserPhonePath(this))){
			// Read into a final local so the worker thread's Runnable can capture it.
			final String path = Utils.getUserPhonePath(this);
			Log.d("Member","download---"+path);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					VisitServicerData data = new VisitServicerData();
					Bitmap bitmap = data.getBitmapByUri(path);
					// A failed download sends no message, so the view keeps whatever image it
					// already shows.
					if(bitmap!=null){
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = bitmap;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			}else{
				mPhoto.setImageDrawable(getResources().getDrawable(R.drawable.mm_photo));
			}
		}
	}
    
    /**
     * Created with the activity on the main thread, so handleMessage runs there. What 0 carries a
     * downloaded Bitmap in obj; what 1 sets the default mm_photo drawable.
     */
    Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				
				Bitmap bitmap = (Bitmap) msg.obj;
				mPhoto.setImageBitmap(bitmap);
				break;
			case 1:
				mPhoto.setImageDrawable(getResources().getDrawable(R.drawable.mm_photo));
				break;
			default:
				break;
			}
    	};
    };
    
}
