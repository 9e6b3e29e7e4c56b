/*
 * Splash screen that decides where the app opens. On a first launch it moves to HelpActivity after
 * 3 seconds. Otherwise a worker thread asks a server whether a promotion is active, and the
 * handler either loads the promotion page or goes straight on, with a 5-second fallback. A what-2
 * message opens PromotionActivity when the page loaded, or else ChooseModeActivity or
 * ChoosePrinterActivity depending on whether a default device was found. onCreate also logs an app
 * open, sets push tags from a file, starts PrintWorksService if it is not running and initialises
 * analytics.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lenovo.cloudPrint.crm.CrmHttpRequest;
import com.lenovo.cloudPrint.crm.CrmLogsSubmitMgr;
import com.lenovo.cloudPrint.service.PrintWorksService;
import com.lenovo.cloudPrint.ui.PromotionActivity;
import com.lenovo.cloudPrint.ui.WebViewerMgr;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.print.PrintLUtils;
import com.lenovo.print.PromotionWeb;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	
	/**
	 * Static flag set true on each onCreate here.
	 */
	public static boolean isShare = false;
	private static final String isHaveProUrl = "http://function.promo.example/app/getDebugPromotion.php";
	public static boolean isImageActivity = false;
	/**
	 * Turns the page result into a what-2 message: arg1 0 on completion, 3 on error; progress is
	 * only logged.
	 */
	private WebViewerMgr.OnWebViewerLoadListener urlLoadListener = new WebViewerMgr.OnWebViewerLoadListener() {
        @Override
        public void onLoadProgress(int progress) {
            Log.d("Tod", "On load progress : " + progress);
        }

        @Override
        public void onLoadError(String description, int errorCode, String recoverable) {
            handler.sendMessage(handler.obtainMessage(2, 3,0));
        }

        @Override
        public void onLoadComplete(String url) {
        	handler.sendMessage(handler.obtainMessage(2, 0, 0));
        }
    };
	/**
	 * Start time in milliseconds despite the name; what 2 uses it to keep the splash up for at
	 * least 3 seconds.
	 */
	private long mStartSec;
    private boolean isFirstLaunch;
	private String proUrl;
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// First-launch path: the broadcast goes out from its own thread while the help screen
			// opens with choose=login.
			case 0:
				Intent intent = new Intent(LoginActivity.this,HelpActivity.class);
				intent.putExtra("choose", "login");
				new Thread(){
		     		   public void run(){
		     			   Intent intent = new Intent();
		     		   	   intent.setAction("com.lenovo.cloudPrint.Topnotifi.crm");
		     		   	   sendBroadcast(intent);
		     		   	   Log.i("info", "topnifi_crm");
		     		   }
		     	   }.start();
				LoginActivity.isImageActivity = true;
				startActivity(intent);
			finish();
			break;
			case 1:
				// A splash that has already gone on (or was left) loads no promotion page.
				if (isFinishing()) break;
				WebViewerMgr.getInstantce().setLoadingListener(urlLoadListener);
				WebViewerMgr.getInstantce().loadUrl(LoginActivity.this, proUrl);
				break;
			case 2:
				// Several what-2 messages compete here: the promotion result, the no-promotion
				// result and the 5-second fallback. Dropping the pending ones lets the message
				// being handled decide where to go. arg1 0 means the promotion page loaded; 1, 2
				// and 3 mean timeout, no promotion and load error. Once the splash has gone on or
				// was left, a late one opens nothing.
				if (isFinishing()) break;
				removeMessages(2);
				WebViewerMgr.getInstantce().setLoadingListener(null);
				
				long nowSec = System.currentTimeMillis();
				// Example: a result at 1200 ms is posted again after 1800 ms with the same arg1,
				// so it returns at 3000 ms and takes the same route; the fallback was dropped
				// above, so the re-posted message keeps its result.
				if (nowSec - mStartSec < 3000) {
					// Less than 3 seconds
					sendMessageDelayed(handler.obtainMessage(2, msg.arg1, msg.arg2), 3000 - (nowSec-mStartSec));
					break;
				}
				Intent i = null;
				if (msg.arg1 == 0) {
					i = new Intent(LoginActivity.this, PromotionActivity.class);
				} else  {
					if (PrintConfigUtils.getFoundDefaultDevice(LoginActivity.this)) {
						i = new Intent(LoginActivity.this,ChooseModeActivity.class);
					} else {
						i = new Intent(LoginActivity.this, ChoosePrinterActivity.class);
					}
				} 
				LoginActivity.isImageActivity = true;
				startActivity(i);
				finish();
				break;
			case 1002:
				// msg.obj is the tag set built by setTag; the alias is left null.
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			}
		};
	};
	private static final int MSG_SET_TAGS = 1002;
	private PromotionWeb web;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_login);
		new Thread(new SendLoginInfo()).start();
		if (Utils.isSimelifiedVersion()) {
			ImageView tv = (ImageView) findViewById(R.id.launch_info_text);
			tv.setImageResource(R.drawable.launch_page_info_text);
		}
		// A launch counts as first until the stored "help" check for lan_default_print is set.
		isFirstLaunch = !Utils.getIsChecked(this,"lan_default_print", "help");
		mStartSec = System.currentTimeMillis();
		if (!isFirstLaunch) {
			new Thread() {
				public void run() {
					// The network check runs off the main thread; it posts what 1 when a promotion
					// with a URL was found, or what 2 with arg1 2 when none was.
					if (isHaveActive(isHaveProUrl)) {
						handler.sendEmptyMessage(1);
					}else {
						handler.sendMessage(handler.obtainMessage(2, 2, 0));
					}
				};
			}.start();
			// Fallback with arg1 1 so the splash moves on even if the check or the page load never
			// answers.
			handler.sendMessageDelayed(handler.obtainMessage(2, 1, 0), 5000);
		} else {
			
			handler.sendEmptyMessageDelayed(0, 3000);
		}
		
		 JPushInterface.setDebugMode(true);   
	     JPushInterface.init(this);    
		
		setTag();
		PrintLUtils.saveFirst(LoginActivity.this, false);
		isShare = true;
		new Thread(){
			public void run(){
				// Starts PrintWorksService only if it is not already running; the check runs on a
				// worker thread.
				boolean b = Utils.isServiceStarted(LoginActivity.this, "com.lenovo.cloudPrint.service.PrintWorksService");
				if(b==false){
				Intent pw = new Intent(LoginActivity.this,PrintWorksService.class);
				startService(pw);
				Log.i("info", "startService===");
				}
			}
		}.start();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
			                                     PackageManager.GET_META_DATA);
			// Channel meta-data is read only to log it.
			Log.i("info", "info=="+appInfo.metaData.getString("SUS_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharePerUtils.saveTimer(this,System.currentTimeMillis());
		AnalyticsTracker.getInstance().initialize(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * Returns true only when the response parses, hasPromotion is true and props holds a url;
	 * proUrl is stored as a side effect for what 1. A null response or any JSONException, such as
	 * a missing props, gives false.
	 */
	private boolean isHaveActive(String isHaveProUrl){
		String json = CrmHttpRequest.getJson(isHaveProUrl);
		boolean isHave = false;
		if(null == json)
			return false;
		JSONObject jb;
		try {
			jb = new JSONObject(json);
			isHave = jb.getBoolean("hasPromotion");
			if(isHave){
				JSONObject props = new JSONObject(jb.getString("props"));
				proUrl = props.getString("url");
			}
		} catch (JSONException e) {
			isHave = false;
			e.printStackTrace();
		}
		return isHave;
	};

	  /**
	   * Back drops the pending first-launch message and finishes; later what-1 and what-2 messages
	   * stop at their isFinishing checks.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
	      Log.d("TAG", "onKeyDown keyCode " + keyCode);  
	      if(keyCode == KeyEvent.KEYCODE_BACK){  
	    	  handler.removeMessages(0);
	    	  finish();
	      }
	      
	      return super.onKeyDown(keyCode, event);
	  }
	  protected void onPause() {  
		  super.onPause();
		  AnalyticsTracker.getInstance().trackPause(this);
		  JPushInterface.onPause(LoginActivity.this);
	  }
	  protected void onResume() {
	  	super.onResume();
	  	AnalyticsTracker.getInstance().trackResume(this);
		JPushInterface.onResume(LoginActivity.this);
	  }
	  @Override
	  protected void onDestroy() {
		  super.onDestroy();
		  if (web != null) {
			  web.unRisterReceiver(this);
		}
	  }
	  /**
	   * Reads the tag file, converts it with Utils.getPrintStr and splits it on commas; the
	   * LinkedHashSet keeps first-seen order and drops repeats, so "a,b,a" gives [a, b]. An empty
	   * file sends no tags.
	   */
	  private void setTag(){
			String tag = Utils.readFile();
			String sTags;
			if(!TextUtils.isEmpty(tag)){
			   sTags = Utils.getPrintStr(tag);
			   String[] sArray = sTags.split(",");
			   Set<String> tagSet = new LinkedHashSet<String>();
			   for (String sTagItme : sArray) {
				  tagSet.add(sTagItme);}
			   handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
			}
		}
	
	/**
	 * Only a result code of 0 is logged; other codes are ignored.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				Log.i("sz", "logs="+logs);
				break;

			default:
				break;
			}
		}
		
	};
		/**
		 * Records the app-open event on its own thread, started first in onCreate.
		 */
		private class SendLoginInfo implements Runnable{

				@Override
				public void run() {
				CrmLogsSubmitMgr.addAppOpen();
				}
				
			}
}
