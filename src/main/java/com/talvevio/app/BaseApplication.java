/*
 * Application subclass with navigation hooks that each take the calling activity; every body here
 * is empty and exitApp returns false, so behaviour comes only from overrides.
 */
package com.talvevio.app;

import android.app.Activity;
import android.app.Application;

public class BaseApplication extends Application {
	// 我的账户
	public void goToAccount(Activity fromActicity) {
		
	}

	// 按功能分类打印
	public void goToPrintTabActivity(Activity fromActicity) {
		
	}

	// 所有应用
	public void goToAppTabActivity(Activity fromActicity) {
		
	}

	// 热门活动
	public void goToActivityTabActivity(Activity fromActicity) {
	
	}

	public boolean exitApp(Activity fromActivity){
		return false;
	}
	public void goToSetting(Activity activity) {
		
	}
	
}
