/*
 * Application class that keeps a static reference to itself and implements BaseApplication's
 * navigation hooks. Each goTo method starts its target Activity from the given one and then
 * finishes the caller. The three tab hooks add FLAG_ACTIVITY_CLEAR_TOP, while the account and
 * settings hooks instead record the screen being left through SharePerUtils.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.talvevio.app.BaseApplication;

public class PrintApp extends BaseApplication {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static Application mApp = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        mApp = this;
        
    }
     
    public static Application getInstance() {
        return mApp;
    }
 
    @Override
    public void goToAccount(Activity act) {
        Intent intent = new Intent(act, MemberActivity.class);
        act.startActivity(intent);
        // Saves the caller's simple class name before the caller is finished.
        SharePerUtils.saveClick(Utils.getSimpleName(act.getClass().getName()),act);  
        act.finish();
        Log.d("Qing", "-----goToAccount");
    }

    @Override
    public void goToPrintTabActivity(Activity act) {
        Intent intent =  new Intent(act,ChooseModeActivity.class);
        // CLEAR_TOP removes any activities above an existing instance of the target in the task
        // instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
        act.finish();
        Log.d("Qing", "-----goToPrintTabActivity");
    }

    @Override
    public void goToAppTabActivity(Activity act) {
        Intent intent =  new Intent(act,ApplicationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
        act.finish();
        Log.d("Qing", "-----goToAppTabActivity");
    }

    @Override
    public void goToActivityTabActivity(Activity act) {
        Intent intent =  new Intent(act,UserShakeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
        act.finish();
        Log.d("Qing", "-----goToActivityTabActivity");
    }
    
    @Override
    public boolean exitApp(Activity act) {
        // Delegates to Utils.returnDialog and returns true regardless of what the dialog later
        // does.
        Utils.returnDialog(act);
        
        Log.d("Qing", "-----exitApp");
        return true;
    }

    @Override
    public void goToSetting(Activity act) {
        Log.d("Qing", "----------->"+act.getClass().getName());
        Intent intent = new Intent(act,ImagePrintParamActivity.class);
        act.startActivity(intent);
        // Like goToAccount, this records the leaving screen's simple name, but through
        // saveLeftClick.
        SharePerUtils.saveLeftClick(Utils.getSimpleName(act.getClass().getName()),act);  
        act.finish();
        Log.d("Qing", "-----goToSetting");
    }
    
}
