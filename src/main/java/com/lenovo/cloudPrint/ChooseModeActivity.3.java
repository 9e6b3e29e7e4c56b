package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.lenovo.cloudPrint.calendar.CalendarTextEditHelper;
import com.lenovo.cloudPrint.mcamera.CameraActivity;
import com.lenovo.cloudPrint.ui.CalendarDatePickListener;
import com.lenovo.cloudPrint.ui.CopyDocChooseDialogHelper;
import com.lenovo.cloudPrint.ui.JPushLayoutHelper;
import com.lenovo.cloudPrint.ui.RedminLayoutHelper;
import com.lenovo.cloudPrint.ui.WebTextEditHelper;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.sus.SUSSIM;
import com.lenovo.print.PrintLUtils;
import com.lenovo.print.RedPacketImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseModeActivity extends Activity implements OnClickListener {
	private ViewPager  mDocTypePager;
	private ViewPager  mAppTypePager;
	private List<View> mDocTypeViews = new ArrayList<View>();
	private List<View> mApptypeViews = new ArrayList<View>();
	
	private TextEditHelper mEditHelper;
	private WebTextEditHelper mwebEditHelper;
	private int   mDocOldIndex;
	private int   mAppOldIndex; 
	private ChooseDialogHelper mChooseDialogHelper;
	private IDChooseDialogHelper  mIDDialog;
	private CopyDocChooseDialogHelper  mCopyDocDialog;
	private File tempFile,tempFile_new;
	File file;
	private String tmpPath;
	private SdCardChooseDialogHelper mCardChooseDialogHelper;
	private Uri imageUri,imageUri_new,four_one_p,four_two_p,four_three_p,four_four_p;
	private Uri five_p,six_p,seven_p,eight_p,nine_p,id_card_one,id_card_two;
	private CalendarTextEditHelper mCalendarTextEditHelper;
	private CalendarDatePickListener mCalendarDatePickListener;
	private RedPacketImage mRedPacketHelper;
	private JPushLayoutHelper mJPushLayoutHelper;
	private RedminLayoutHelper mRedminLayoutHelper;
	private TextView show_print;
	private SharedPreferences sp;
	BroadcastReceiver receiver;
	int[] mDocTypeItem = new int[]{
			R.string.type_print_id, 

            R.string.type_fax_doc,
            R.string.type_wechat_print,

            R.string.type_print_album, 
            R.string.type_print_movies,
            R.string.type_copy_card,

             R.string.type_file,           

	};
    int[] mAppTypeItem = new int[]{
            R.string.type_print_recent,
            R.string.type_print_shareprint,
            R.string.type_baby_print,
            R.string.type_print_travel,
            R.string.type_print_docs,
    };
    
    
	private LruCache<String, Bitmap> mCache;
	/**
	 * Only the first bitmap stored under a key is kept. Later puts for the same key are ignored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mCache.get(key);
	}
    
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_mode);
		

		MainTab mainTab = new MainTab(findViewById(R.id.content_tab));
		mainTab.setTabSelected(1);

		// The photo directory is created before any file or Uri under it is built below.
		Utils.makeRootDirectory(getExternalCacheDir() + "/photo");
		intent_hot = this.getIntent();
		mDocTypePager = (ViewPager) findViewById(R.id.doc_type_pager);
		mAppTypePager = (ViewPager) findViewById(R.id.app_type_pager);

		mChooseDialogHelper = new ChooseDialogHelper(this);
		mEditHelper = new TextEditHelper(this);
		mwebEditHelper = new WebTextEditHelper(this);
		mCalendarTextEditHelper = new CalendarTextEditHelper(this);
		mIDDialog = new IDChooseDialogHelper(this);
		mCopyDocDialog = new CopyDocChooseDialogHelper(this);
		mCardChooseDialogHelper = new SdCardChooseDialogHelper(this);
		mCalendarDatePickListener=new CalendarDatePickListener(this);
		mRedPacketHelper = new RedPacketImage(this);
		mJPushLayoutHelper = new JPushLayoutHelper(this);
		mRedminLayoutHelper = new RedminLayoutHelper(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.success");
		filter.addAction("com.lenovo.finish.all");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("com.lenovo.cloudPrint.redmin.redpackage");
		this.registerReceiver(receiver, filter);
		initViewPager();
		show_print = (TextView) findViewById(R.id.show_print);
		show_print.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChooseModeActivity.this,
						ChoosePrinterActivity.class);
				intent.setAction("print_choose");
				startActivity(intent);
				// This screen is finished after starting the printer choice, so back does not
				// return here.
				finish();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// Density times 160 gives dots per inch. A density of 2.0 gives 320.
		prePxi = dm.density * 160;
		Log.i("info", "screenWidth=" + screenWidth + ":::screenHeigh="
				+ screenHeigh + ":prePxi=" + prePxi
				);

		// Mode 0 is private to this app.
		sp = this.getSharedPreferences("PrintWorks", 0);
		
		
		RelativeLayout title_setting = (RelativeLayout) this.findViewById(R.id.title_setting);
		title_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ChooseModeActivity.this,
						ImagePrintParamActivity.class);
				ChooseModeActivity.this.startActivity(intent);  
				SharePerUtils.saveLeftClick("mode", ChooseModeActivity.this);
				// Finishing here takes this screen off the back stack after opening the settings
				// screen.
				ChooseModeActivity.this.finish();
			}
		});
		
		RelativeLayout title_person = (RelativeLayout) this.findViewById(R.id.title_person);
		title_person.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseModeActivity.this,
						MemberActivity.class);
				startActivity(intent);
				SharePerUtils.saveClick("mode", ChooseModeActivity.this);
				ChooseModeActivity.this.finish();
			
			}
		});
		
		
		
		
		Log.d("du", "isimagea=="+LoginActivity.isImageActivity); 
		// The flag is cleared at once, so the update check runs at most once each time it is set.
		if (LoginActivity.isImageActivity) {
			LoginActivity.isImageActivity = false;
			// Dividing milliseconds by 86400000 gives whole day numbers. The check below compares
			// those day numbers, not exact elapsed time.
			Log.d("du", "notif=="+Utils.getNotif(ChooseModeActivity.this)+ "currentnotif=="+(System.currentTimeMillis()
					/ (1000 * 60 * 60 * 24) - -Utils.getNotif(this)
					/ (1000 * 60 * 60 * 24)) );
			// start the version update check when no notice was stored or the last one is more than a day old
			if (Utils.getNotif(ChooseModeActivity.this) == 0
					|| System.currentTimeMillis()
							/ (1000 * 60 * 60 * 24) - Utils.getNotif(this)
							/ (1000 * 60 * 60 * 24) > 1) {
				Log.d("du", "isimagea==1111111");  
				// Skips a second start while an update check is already running.
				if (!SUSSIM.isVersionUpdateStarted()) {
					Log.d("du", "isimagea==22222");  
		            		SUSSIM.AsyncStartVersionUpdate(this);
				}
			}
		} 
		file = new File(getExternalCacheDir() + "/photo"); 
		tempFile = new File(getExternalCacheDir() + "/photo/temp.png"); 
		 tmpPath=getExternalCacheDir()+ "/photo/";
		// The millisecond timestamp in the name gives a new file each time the activity is
		// created, unlike the fixed temp.png.
		tempFile_new =  new File(getExternalCacheDir() + "/photo/" + System.currentTimeMillis() + ".png");			
		imageUri = Uri.fromFile(tempFile);
		imageUri_new = Uri.fromFile(tempFile_new);
		four_one_p = getPhotoUri("/photo/one.png");
		four_two_p = Uri.fromFile(new File(getExternalCacheDir()+ "/photo/" + "two.png"));
		getPhotoUri("/photo/one.png");
		four_three_p = getPhotoUri("/photo/three.png");
		four_four_p = getPhotoUri("/photo/four.png");
		five_p = getPhotoUri("/photo/five.png");
		six_p = getPhotoUri("/photo/six.png");
		seven_p = getPhotoUri("/photo/seven.png");
		eight_p = getPhotoUri("/photo/eight.png");
		nine_p = getPhotoUri("/photo/nine.png");
		id_card_one = getPhotoUri("/photo/id_card_one.png");
		id_card_two = getPhotoUri("/photo/id_card_two.png");
		Intent intent = getIntent();
		getBrower(intent);
		
		
			// Heap limit in kilobytes. One eighth of a 256 MB heap is 262144 / 8 = 32768 KB.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			int cacheSize = maxMemory / 8;
	}

	private Uri getPhotoUri(String uri) {
		File f = new File(getExternalCacheDir() + uri);
		return Uri.fromFile(f);
	}

	private void getBrower(Intent intent) {
		if (intent!=null) {

        // Extras come from getIntent(), not the parameter, so onNewIntent must call setIntent
        // before this runs. With no extras bundle nothing is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
        String string = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.i("sz", "string="+string);
        // An alert with both "[" and "]" is treated as carrying a link. Any other non-empty alert
        // is shown as text, and a missing or empty alert shows the default notice.
        if (!TextUtils.isEmpty(string)&&string.contains("[")&&string.contains("]")) {
			startBrower(string);
		}
        else if (!TextUtils.isEmpty(string)) {
        	mJPushLayoutHelper.showChooseDialog(string);
		}
        else {

			mJPushLayoutHelper.showChooseDialog(getResources().getString(R.string.please_attention_printworks));
		}

        }
			
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Must stay ahead of getBrower, which reads the activity's current intent rather than its
		// argument.
		this.setIntent(intent);   
		getBrower(intent);
		super.onNewIntent(intent);
	}
	private void startBrower(String string)
	{
		if (string.contains("[")&&string.contains("]")) {
				   	String substring =string.substring(string.indexOf("[")+1,string.indexOf("]"));
				   	if (!TextUtils.isEmpty(substring)) {
						Uri content_url = Uri.parse(substring.trim());
						String scheme = content_url.getScheme();
						// Only http and https links open a viewer. A missing scheme or any other
						// scheme returns without starting anything.
						if (scheme == null
								|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
							return;
						}
						Intent intent =new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(content_url);
						startActivity(intent);
					} 
				}

	}

	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Doc page count from the item total: 7 items give (7-1)/4 = 1 page. Changing the item
		// list changes this result, so recheck it against the 8 slots per page.
		int doc_pager_num = (mDocTypeItem.length-1)/4;
		int[] pos = new int[]{
				R.id.pos_1,
				R.id.pos_2,
				R.id.pos_3,
				R.id.pos_4,
				R.id.pos_5,
				R.id.pos_6,
				R.id.pos_7,
				R.id.pos_8				
		};
		for (int i = 0; i < doc_pager_num; i++) {
			View layout = inflater.inflate(R.layout.print_type_pager, null);
			if (layout!=null) {
				for (int j = 0; j < pos.length; j++) {
					TextView tv = (TextView) layout.findViewById(pos[j]);
					// Each page holds 8 slots. Page i shows items i*8 to i*8+7, and slots past the
					// end of the item array are hidden but keep their place in the grid.
					int index=j+i*8;
					if (index<mDocTypeItem.length) {
						tv.setVisibility(View.VISIBLE);
					
						tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(getTopDrawableId(mDocTypeItem[index])), null, null);
						
						tv.setTag(mDocTypeItem[index]);
						tv.setOnClickListener(this);
							tv.setText(this.getPagerItemStringId(mDocTypeItem[index]));
						tv.setTextColor(0xff4c4b4b);
					}else {
						tv.setVisibility(View.INVISIBLE);
					}	
				}
				mDocTypeViews.add(layout);
			}
		}
		
		final ImageView doc_1 = (ImageView) findViewById(R.id.page_1);
		final ImageView doc_2 = (ImageView) findViewById(R.id.page_2);
		
		// Only two indicator dots exist. onPageSelected indexes this list by page number, so the
		// pager must never have more than two pages.
		final ArrayList<ImageView> DocIndicators = new ArrayList<ImageView>();
		DocIndicators.add(doc_1);
		DocIndicators.add(doc_2);
		
		// App page count: 5 items give (5+2)/4 = 1 page.
		int app_pager_num = (mAppTypeItem.length+2)/4;
		for (int i = 0; i < app_pager_num; i++) {
			View layout = inflater.inflate(R.layout.print_type_pager, null);
			if (layout!=null) {
				for (int j = 0; j < pos.length; j++) {
					TextView tv = (TextView) layout.findViewById(pos[j]);
					int index=j+i*8;
					if (index<mAppTypeItem.length) {
						tv.setVisibility(View.VISIBLE);
					
						tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(getTopDrawableId(mAppTypeItem[index])), null, null);
						
						tv.setTag(mAppTypeItem[index]);
						tv.setOnClickListener(this);
								tv.setText(this.getPagerItemStringId(mAppTypeItem[index]));
						tv.setTextColor(0xff4c4b4b);
					}else {
						tv.setVisibility(View.INVISIBLE);
					}	
				}
				mApptypeViews.add(layout);
			}
		}
		final ImageView app_page_1 = (ImageView) findViewById(R.id.app_page_1);
		final ImageView app_page_2 = (ImageView) findViewById(R.id.app_page_2);
		final ArrayList<ImageView> appPageIndicators = new ArrayList<ImageView>();
		appPageIndicators.add(app_page_1);
		appPageIndicators.add(app_page_2);
	
		
		
		
		
		
		
		mDocTypePager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1,
							int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						((ImageView) DocIndicators.get(mDocOldIndex)).setImageResource(R.drawable.dot_pass_new);
						((ImageView) DocIndicators.get(arg0)).setImageResource(R.drawable.dot_select_new);
						mDocOldIndex = arg0;
					}

				});
		
		mDocTypePager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so identity is the right match
				// here.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mDocTypeViews.size();
			}

			@Override
			public void destroyItem(final ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(mDocTypeViews.get(position));

			}

			@Override
			public Object instantiateItem(final ViewGroup container, int position) {

				((ViewPager) container).addView(mDocTypeViews.get(position));

				return mDocTypeViews.get(position);
			}

		});

		 
		
		mAppTypePager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1,
							int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						((ImageView) appPageIndicators.get(mAppOldIndex)).setImageResource(R.drawable.dot_pass_new);
						((ImageView) appPageIndicators.get(arg0)).setImageResource(R.drawable.dot_select_new);
						mAppOldIndex = arg0;
					}

				});
		
		mAppTypePager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return mApptypeViews.size();
			}
			
			@Override
			public void destroyItem(final ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(mApptypeViews.get(position));

			}

			@Override
			public Object instantiateItem(final ViewGroup container, int position) {

				((ViewPager) container).addView(mApptypeViews.get(position));

				return mApptypeViews.get(position);
			}			
		});
		inviteLayout = (RelativeLayout)findViewById(R.id.invite_friend);

		inviteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ChooseModeActivity.this,InviteActivity.class);
		    
				ChooseModeActivity.this.startActivity(intent);

			}
		});

	}
    private int screenWidth;
    private int screenHeigh;
    float prePxi;
	Intent intent_hot;
	

	/**
	 * Path, request code and crop flag go into shared preferences before the camera screen is
	 * started, so they are in place when it opens.
	 */
	private void getAItent(String path,int code,boolean isCutPhoto) {
		SharePerUtils.saveCameraPath(path,this);
		SharePerUtils.saveCode(code,this);
		SharePerUtils.saveCutCamera(isCutPhoto, this);
		Intent idcampreIntent =new Intent(this,CameraActivity.class);
		startActivity(idcampreIntent);
	}
	/**
	 * Same as above, and it also stores the ID width and height.
	 */
	private void getAItent(String path,int code,boolean isCutPhoto,int idwidth,int idhight) {
		SharePerUtils.saveCameraPath(path,this);
		SharePerUtils.saveCode(code,this);
		SharePerUtils.saveCutCamera(isCutPhoto, this);
		SharePerUtils.setIDWidth(idwidth,this);
		SharePerUtils.setIDHight(idhight,this);
		Intent idcampreIntent =new Intent(this,CameraActivity.class);
		startActivity(idcampreIntent);
	}

	private RelativeLayout inviteLayout;

  boolean isShow;

	@Override
	protected void onPause() {
		super.onPause();
		// The back key opens the return dialog only while this screen is resumed. After onPause
		// the default back handling applies.
		isShow=false;
		AnalyticsTracker.getInstance().trackPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&isShow)
		{
			Utils.returnDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		// The red packet lookup runs off the main thread. Any result is handed to mHandler, which
		// touches views on the thread that created it.
		new Thread(){
			@Override
			public void run() {
		        Log.i("review", "Enter Choose Model Page and request red package thread . .. ");
				boolean isFirst = PrintLUtils.getFirst(ChooseModeActivity.this);
				if(isFirst && PrintLUtils.isRedPacket(ChooseModeActivity.this,false)){
					// 123 must match the case in handleMessage, or the message is dropped
					// silently.
					mHandler.sendEmptyMessage(123);
				}else{
			        Log.i("review", "Enter Choose Model Page not red package to show . ... ");
				}
			}
		}.start();
		
		Utils.setDevice(this,show_print);
		AnalyticsTracker.getInstance().trackResume(this);
	}

	/**
	 * Created during field initialisation, so it is bound to the activity's main thread looper.
	 */
	private Handler   mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 123:
					// The message can arrive after the packet data has gone, so the dialog is
					// shown only when a message is present.
					if(PrintLUtils.getRedPacketMessage() != null){ 
						RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
						// The main content is hidden while the red packet dialog is up.
						contentLayout.setVisibility(View.INVISIBLE);
						mRedminLayoutHelper.showChooseDialog(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Back and search are consumed, so those keys cannot dismiss the
								// red packet dialog.
								if (keyCode == KeyEvent.KEYCODE_BACK
										|| keyCode == KeyEvent.KEYCODE_SEARCH)
									return true;
								else
									return false;
							}
						});
						mRedminLayoutHelper.onResume();
					}
					break;
			}
		};
	};

}
