/*
 * Wraps one shared AsyncHttpClient in a chainable request builder: callers add form parameters,
 * optionally override the hook methods, then call post. post prefixes relative URLs with a fixed
 * service base and shows a progress HUD. On response it parses the body into JsonData and routes
 * it to onSuccess, onFailure or onError, calling onCommonFailure before either failure path and
 * onComplete after each request. A failed response with code 401 triggers initSession once, which
 * posts a saveCustomer request and, when that succeeds, posts the original request again.
 * Parameters are kept twice: in RequestParams for sending and in a map for getParam lookups.
 */
package com.talvevio.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.torrero.printer.R;
import com.torrero.printer.helper.AppHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.talvevio.hud.ProgressHUD;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class Ajax {
    /**
     * Stays null until initCookies runs; DownloadFile reads it to copy cookies onto its own
     * connections.
     */
    public static PersistentCookieStore myCookieStore;
    public enum MethodType{GET, POST, PUT, DELETE};
    /**
     * Static, so every Ajax instance shares this client, its timeout and its cookie store.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Milliseconds: 90000 ms is 90 seconds.
        client.setTimeout(90000);
    }

    private Context context;
    private ProgressHUD progressHUD;
    private String url = "";
    private String msg = null;
    private RequestParams params = new RequestParams();
    private HashMap<String, String> mapParams = new HashMap<String, String>();
    private boolean enableShowProgress = true;
    private boolean progressCancelable = true;
    private boolean enableShowNetErrorInfo = true;
    /**
     * Limits the 401 retry to one attempt; any later success or non-401 failure clears it, so a
     * future 401 may retry again.
     */
    private boolean sessionRetried = false;

    public Ajax(Context ctx, String url){
        this.context = ctx;
        this.url = url;
    }
    public Ajax(Context ctx, String url, String msg){
        this.context = ctx;
        this.url = url;
        this.msg = msg;
    }

    /**
     * Replaces the client's cookie store with a persistent one so session cookies outlive the
     * process; call it before requests that rely on cookies.
     */
    public static void initCookies(Context context) {
        myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
    }

    /**
     * resId is resolved as a string resource and used as the progress message.
     */
    public Ajax(Context ctx, String url, int resId){
        this(ctx,url,ctx.getResources().getString(resId));
    }

    /**
     * The prefix is written back into url, so a second post on the same instance, as in the 401
     * retry, sees an absolute URL and is not prefixed twice.
     */
    public Ajax post(){
        if(!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://service.example/api/" + url;
        // The HUD is skipped when the context is an Activity that is finishing, so no dialog is
        // attached to a closing window.
        if(enableShowProgress && context!=null && !(context instanceof Activity && ((Activity)context).isFinishing())) {
            // Reuses one HUD per instance across repeated posts.
            if (progressHUD == null) {
                progressHUD = ProgressHUD.show(context, msg, true, progressCancelable, null);
            } else {
                progressHUD.show();
            }
        }

        client.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                if(enableShowProgress && progressHUD!=null && context!=null && context instanceof Activity && !((Activity)context).isFinishing())
                    progressHUD.dismiss();
                // The stack trace and toast come before the hooks; onCommonFailure runs before
                // onError, and a JSONException from either is printed and swallowed.
                e.printStackTrace();
                if (enableShowNetErrorInfo)
                    Toast.makeText(context, R.string.net_error_msg, Toast.LENGTH_LONG).show();
                try {
                    onCommonFailure();
                    Ajax.this.onError(content);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after the success or failure callback, so after a 401 retry is started but
                // before that retry answers.
                onComplete();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(enableShowProgress && progressHUD!=null && context!=null && context instanceof Activity){
                    if (!((Activity)context).isFinishing()) progressHUD.dismiss();
                }
                Set<?> set = mapParams.entrySet();
                Iterator<?> iter = set.iterator();
                while(iter.hasNext()){
                    Map.Entry<?,?> entry = (Map.Entry<?,?>)iter.next();
                    entry.getKey();
                    entry.getValue();
                }

                // JsonData never throws, so an unparseable body arrives with success false and
                // takes the failure path, not onError.
                JsonData jsonData = new JsonData(content);
                try {
                    if(jsonData.success){
                        sessionRetried = false;
                        Ajax.this.onSuccess(jsonData);
                    }
                    else {
                        onCommonFailure();
                        // Example: body {"success":false,"code":401} with sessionRetried false
                        // sets the flag and calls initSession; a second 401 on the retry reaches
                        // onFailure instead.
                        if (jsonData.code == 401 && !sessionRetried) {
                            sessionRetried = true;
                            initSession(context, Ajax.this);
                            // initSession posts only when customerId is positive, so with no known
                            // customer the retry never happens and the failure is reported at
                            // once.
                            if (AppHelper.customerId <= 0) {
                                sessionRetried = false;
                                Ajax.this.onFailure(jsonData);
                            }
                        } else {
                            sessionRetried = false;
                            Ajax.this.onFailure(jsonData);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        Ajax.this.onError(content);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        return this;
    }

    /**
     * Applies the same relative-URL prefix as post, then issues a GET whose binary handler only
     * calls the base callbacks; no HUD or hooks are involved.
     */
    public Ajax get(final String fileName) {
        if(!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://service.example/api/" + url;


        client.get(url, new BinaryHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, byte[] binaryData) {
                super.onFailure(error, binaryData);
            }
            @Override
            public void onSuccess(byte[] binaryData) {
                super.onSuccess(binaryData);
            }
        });

        return this;
    }

    /**
     * Fills AppHelper.mobile and AppHelper.customerId from preferences only when they are unset,
     * then posts saveCustomer when customerId is positive.
     */
    public static void initSession(final Context context, final Ajax ajax) {
        if(AppHelper.mobile == null || AppHelper.mobile.equals("")){
            SharedPreferences mPrefs = context.getSharedPreferences("lenovo.cloudPrint.print.phone", Context.MODE_PRIVATE);
            AppHelper.mobile = mPrefs.getString("phone_name", "");
        }
        if(AppHelper.customerId == 0){
            SharedPreferences mPrefs = context.getSharedPreferences("cloudPrint.mode.file", Context.MODE_PRIVATE);
            // Integer.valueOf throws NumberFormatException for a non-numeric stored value; the
            // default "0" leaves customerId 0, so no request is sent.
            AppHelper.customerId = Integer.valueOf(mPrefs.getString("printer_id", "0"));
        }
        if(AppHelper.customerId > 0){
            Ajax saveCustomerAjax = new Ajax(context, "common/saveCustomer"){
                @Override
                public void onSuccess(JsonData jsonData) throws JSONException{
                    // merchant_id defaults to 0 when the addon lacks it.
                    AppHelper.merchantId = jsonData.addon.optInt("merchant_id", 0);
                    // Posts the request that hit 401 again; a null ajax only refreshes the
                    // session.
                    if (ajax != null)
                        ajax.post();

                    SharedPreferences mPref = context.getSharedPreferences("printer", 0);
                    SharedPreferences.Editor editor = mPref.edit();
                    if (AppHelper.customerId != 0) {
                        editor.putInt("customer_id", AppHelper.customerId);
                    }
                    editor.commit();
                }
            }
                    .setEnableShowNetErrorInfo(false)
                    .setEnableShowProgress(true)
                    .addParam("customer_id", AppHelper.customerId);
            saveCustomerAjax.post();
        }

    }

    /**
     * Each value is stored as a string in both the outgoing params and the lookup map.
     */
    public Ajax addParam(String key, int value){
        params.put(key, String.valueOf(value));
        mapParams.put(key, String.valueOf(value));
        return this;
    }
    public Ajax addParam(String key, boolean value){
        params.put(key, String.valueOf(value));
        mapParams.put(key, String.valueOf(value));
        return this;
    }
    public Ajax addParam(String key, String value){
        params.put(key, value);
        mapParams.put(key, value);
        return this;
    }
    /**
     * If the file is missing, the exception is printed and only mapParams gets the path, so
     * getParam returns a value that is not sent.
     */
    public Ajax addFileParam(String key, String value){
        try {
            params.put(key, new File(value));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mapParams.put(key, value);
        return this;
    }
    /**
     * Example: key "ids" with ["a","b"] adds ids[0]=a and ids[1]=b.
     */
    public Ajax addArrayParam(String key, ArrayList<String> list){
        int len = list.size();
        for(int i=0;i<len;i++){
            params.put(key+"["+i+"]", list.get(i));
            mapParams.put(key+"["+i+"]", list.get(i));
        }
        return this;
    }

    /**
     * Clears indexes 0 through 999 of key in both stores.
     */
    public Ajax removeArrayParam(String key){
        for(int i=0;i<1000;i++){
            String paramName = key+"["+i+"]";
            params.remove(paramName);
            mapParams.remove(paramName);
        }
        return this;
    }

    public Ajax removeParam(String key){
        params.remove(key);
        mapParams.remove(key);
        return this;
    }

    public String getParam(String key) {
        return mapParams.get(key);
    }

    public Ajax setUrl(String url){
        this.url = url;
        return this;
    }

    public void onSuccess(JsonData jsonData) throws JSONException{

    }
    /**
     * Default failure handling shows the server's detail text as a short toast.
     */
    public void onFailure(JsonData jsonData) throws JSONException {
        Toast.makeText(context, jsonData.detail, Toast.LENGTH_SHORT).show();
    }

    public void onError(String content) throws JSONException{

    }

    public void onCommonFailure(){

    }

    public void onComplete(){

    }

    public boolean isEnableShowProgress() {
        return enableShowProgress;
    }

    public Ajax setEnableShowProgress(boolean enableShowProgress) {
        this.enableShowProgress = enableShowProgress;
        return this;
    }

    public Ajax setProgressCancelable(boolean progressCancelable) {
        this.progressCancelable = progressCancelable;
        return this;
    }

    public Ajax setEnableShowNetErrorInfo(boolean enableShowNetErrorInfo) {
        this.enableShowNetErrorInfo = enableShowNetErrorInfo;
        return this;
    }

    /**
     * Changes the context later used for the HUD and toasts.
     */
    public Ajax setContext(Context context){
        this.context = context;
        return this;
    }

    public String getUrl() {
        return url;
    }
}
