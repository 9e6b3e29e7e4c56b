/*
 * Wraps account-server requests and keeps per-user login state in the local data cache. Server
 * replies are either a "USS" error code or colon-separated fields, which are split and stored per
 * user name as TGT, TTL, fetch time in seconds and user id. The login paths (RefreshTgt,
 * addAccountByToken, bindingThirdPartyAccount, thirdSsoLogin) end in saveLoginInfo, and can first
 * register a system account. Ticket requests check TGT freshness, renew it through renewTgtData
 * when stale, then fetch and cache the ticket, logging the user out on USS-0120. Two shared static
 * flags, isLogoutting and isRenewTgting, coordinate these flows.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.model.SsoThirdLoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;

/**
 *
 * This class wraps the account server requests and caches the
 * login, TGT and ST data of the logged-in accounts.
 *
 */
class LenovoIDSdkInnerService {

    private static final String TAG = "LenovoIDManagerSdkInnerService";

    /**
     * Set by logout and cleared by removeLenovoAccount, which logout calls before returning; while
     * set, renewTgtData, getStData and newStData return USS-0202 instead of contacting the server.
     */
    public static boolean isLogoutting = false;

    /**
     * Set just before getStData or newStData calls renewTgtData and cleared inside it once the
     * server replies, so callers arriving meanwhile skip starting another renewal.
     */
    private static boolean isRenewTgting = false;

    public static int registerAccountNew(Context context, String Id, String Pwd, String auth_uid,
            String auth_code, String sjzh) {
        int statusCode = PsUserServerRequestL.registerAccount(context, Id, Pwd, auth_uid, auth_code, sjzh);
        
        return statusCode;
    }

    
    public static int getVerifyInfo(Context context, String userName, String Pwd) {
    	int statusCode = PsUserServerRequestL.getVerifyInfo(context, userName, Pwd);
        return statusCode;
    }
    

    public static String getverificationstatus(Context context, String userName) {
        String ver_sta = null;
        ver_sta = PsUserServerRequestL.getverificationstatus(context, userName);
        return ver_sta;

    }
    

    /**
     * Always passes log=true, so a successful login also records the TGT time and, where SSO is
     * allowed, registers a system account under rid.
     */
    public synchronized static String loginUser(Context context, String Id, String Pwd, boolean iamgetlock,
            boolean onekey, String rid) {

        if (onekey)
            return RefreshTgt(context, Id, Pwd, true, true, rid);
        else
            return RefreshTgt(context, Id, Pwd, true, false, rid);
    }

   /**
    * Returns the new TGT on success or a USS code on failure; empty user name gives USS-0103 and
    * empty password USS-0101 before any request is made.
    */
   public static String RefreshTgt(Context context, String userName, String password,
            boolean log, boolean onekey, String rid) {

        if (userName == null || userName.equalsIgnoreCase("")) {
            return "USS-0103";
        }

        if (password == null || password.equalsIgnoreCase("")) {
            return "USS-0101";
        }
        String errorcode = null;

        // The onekey flag only selects which getTgtData overload issues the request; the reply is
        // parsed the same way afterwards.
        if (onekey){
        	errorcode = PsUserServerRequestL.getTgtData(context, userName, password, true);
        }
        else{
        	errorcode = PsUserServerRequestL.getTgtData(context, userName, password);
        }


        // Any reply not starting with "USS" is read as "tgt:ttl:userid", e.g. "T1:7200:42" stores
        // TGT T1, TTL 7200 and user id 42.
        if (!errorcode.substring(0, 3).equalsIgnoreCase("USS")) {
            
        	Time newtime = new Time();
            newtime.setToNow();
            
        	String[] value = errorcode.split(":");
            

            if (value[0] != null && value[1] != null && value[2] != null){
            	// The system account is added before saveLoginInfo, so it exists by the time the
            	// status-2 broadcast goes out.
            	if(log && PsCheckEnvUtil.canSsoLogin(context))
    				addLenovoAccount2(context, rid, value[2], userName,password,value[0], value[1]);
            	saveLoginInfo(context, userName, value[0], value[1], value[2], log);
            	// Callers get just the TGT, not the full reply.
            	errorcode = value[0];
            }
            else
            	errorcode = "USS-0200" ;
            
        }

        return errorcode;
    }
    
   
   /**
    * Shorthand for a plain (non-onekey) refresh with no rid.
    */
   public static String RefreshTgt(Context context, String userName, String password,
           boolean log) {
	   
	   return RefreshTgt(context, userName, password,
	             log,  false, null);
   }
   
    

    
    /**
     * Registers the user in the cache, stores user id, TGT and TTL under that user name, stamps
     * the fetch time in seconds, sets the system login flag and broadcasts status 2.
     */
    public static void saveLoginInfo(Context context, String userName, String tgtData,
			String ttl, String userid, boolean log) {
		
		LenovoIDSdkInnerDataCatche.addAccount(context, userName);
		Time newtime = new Time();
		newtime.setToNow();
		// The analytics user id follows the logged-in account; logout sets it back to null.
		AnalyticsTracker.getInstance().setUserId(userid);
		LenovoIDSdkInnerDataCatche.setUserData(context, "Userid", userid, userName);
		LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", tgtData, userName);
		LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDataTtl", ttl, userName);
		// TgtDataTime is the base isTgtValid adds the TTL to, so it has to be in seconds like the
		// TTL.
		LenovoIDSdkInnerDataCatche.setUserData(context,"TgtDataTime", String.valueOf(newtime.toMillis(false) / 1000), userName);
		if(log)
			LenovoIDSdkInnerDataCatche.setUserData(context,"TgtDataTime", String.valueOf(System.currentTimeMillis() / 1000), userName);
		
		// System-wide flag set to 1 on every login; nothing in this class resets it.
		Settings.System.putInt(context.getContentResolver(), "lenovoid_has_login", 1);
		sendStatusIntent(context, 2);
	}
    
    
    /**
     * The token reply carries a fourth field, the user name, so the result is
     * "tgt:ttl:userid:username" and the method returns the user name on success rather than the
     * TGT.
     */
    public static String addAccountByToken(Context context, String authTokenType, String authToken) {

        String result = PsUserServerRequestL.addAccountByToken(context, authTokenType, authToken);
        
        Log.d(TAG, "addAccountByToken :  result is error == " + result.startsWith("USS"));
        

    	if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
            
        	Time newtime = new Time();
            newtime.setToNow();
            
        	String[] value = result.split(":");
            

            if (value[0] != null && value[1] != null && value[2] != null && value[3] != null){
            	String userName = value[3];
            	String tgtData = value[0];
            	// From here result holds the user name, which is what the caller receives.
            	result = userName;
            	
				if (PsCheckEnvUtil.canSsoLogin(context)) {
					addLenovoAccount2(context, authTokenType, value[2],
							userName, null, tgtData, value[1]);
				}
            	
            	saveLoginInfo(context, userName, value[0], value[1], value[2], true);
            	// authTokenType doubles as the app id here, so a service ticket for it is fetched
            	// and cached right after login.
            	getStData(context, authTokenType, userName);
            }
            else{
            	result = "USS-0200" ;
            }
            
        }

        return result;
    }

    

    /**
     * Rejects an empty user name with USS-0103 before the request; a null or empty password is
     * passed on as-is.
     */
    public static String bindingThirdPartyAccount(Context context, String userName, String password, String openID, String access_token, String refresh_token,
            String secver, String logotype, String refuid,boolean bindingResult, int bindState) {
        if (userName == null || userName.equalsIgnoreCase("")) {
            return "USS-0103";
        }
        String result = PsUserServerRequestL.bindingThirdPartyAccount(context, userName, password, openID, access_token, refresh_token,
                secver, logotype, refuid, bindingResult, bindState);
        if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
            String[] value = result.split(":");

            if (value[0] != null && value[1] != null && value[2] != null){
            	
            	if (PsCheckEnvUtil.canSsoLogin(context)) {
					addLenovoAccount2(context, null, value[2], userName, null,
							value[0], value[1]);
				}
                // Unlike the other login paths, this one always adds the explicit system account
                // with the password, whether or not SSO login is allowed.
                addLenovoAccount(context, userName,password);
            	saveLoginInfo(context, userName, value[0], value[1], value[2], true);
            	result = value[0];
            }
            else
            	result = "USS-0200" ;
            
        }
        return result;
    }

    /**
     * Reads the cached TGT, its fetch time and TTL, and reports whether the current time is still
     * before the renewal point.
     */
    private static  boolean isTgtValid(Context context, String userName){
    	
    	boolean bReturn = false;
        String oldtgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", userName);
        Log.i(TAG, "regetTgtData(): cache oldtgt exists == "+ (oldtgt != null));
        
        if (oldtgt != null) {
        	try{
                // A missing time or TTL makes Long.valueOf throw NumberFormatException, which is
                // caught, so the TGT counts as invalid.
                String soldtime = LenovoIDSdkInnerDataCatche.getUserData(context,"TgtDataTime", userName);
                String soldttl = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtDataTtl",userName);

                // valid until half of the ttl has passed
                long ttltime = Long.valueOf(soldtime)
                        + Long.valueOf(soldttl) - Long.valueOf(soldttl)
                        / 2;

                Time newtime = new Time();
                newtime.setToNow();
                long curtime = newtime.toMillis(false) / 1000;
                if (curtime < ttltime) {
                	bReturn = true;
                	
                    if (PsLogUtil.getDebugLevel(context) > 0) {
                        Log.i(TAG, "regetTgtData(): cache tgtdata is valid");
                    }
                }

        	}catch(NumberFormatException e){
        		
        	}
            
        }
        
        return bReturn;
    	
    }
    
    /**
     * Asks the server for a fresh TGT and, on success, overwrites TGT, TTL, fetch time and user id
     * in the cache; callers here use it only for that cache update.
     */
    private static String renewTgtData(Context context, String userName) {
    	
    	String[] account = LenovoIDSdkInnerDataCatche.getAccounts(context);
        
        if (account == null || account.length == 0) {
            return "USS-0202";
        }

        // Checked again after the account check because a logout may be under way; skipped
        // renewals return USS-0202.
        if(isLogoutting)//if doing logout?
        	return "USS-0202";
        
        if (PsLogUtil.getDebugLevel(context) > 0) {
            Log.i(TAG, "regetTgtData(): cache tgtdata is invalid");
        }
        
        
        
        String result = PsUserServerRequestL.getNewTgtData(context, userName);
        
        // Cleared only after the server call returns, so the flag covers the whole request.
        if(isRenewTgting){
        	isRenewTgting = false;
        }
        
        // USS-0120 means the server no longer accepts the TGT, so the user is logged out unless a
        // logout is already running; other USS codes are returned without touching the cache.
        if (result.substring(0, 3).equalsIgnoreCase("USS")) {
            // secure token error code, need re-login
            if (result.equalsIgnoreCase("USS-0120")) {
                if(isLogoutting)
                	return result;
            	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0); 
            	
                logout(context, userName);
            }
            
        } else {
            
        	Time newtime = new Time();
            newtime.setToNow();
            
        	String[] value = result.split(":");
            

            // Successful renewal replies follow the same "tgt:ttl:userid" layout as login replies.
            if (value[0] != null && value[1] != null && value[2] != null){
            	 
            	 LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", value[0], userName);
                 LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDataTtl", value[1], userName);
                 LenovoIDSdkInnerDataCatche.setUserData(context,"TgtDataTime", String.valueOf(newtime.toMillis(false) / 1000), userName);
                 LenovoIDSdkInnerDataCatche.setUserData(context, "Userid", value[2], userName);
            	
            	result = value[0];
            }
            else
            	result = "USS-0200" ;
            
        }
        

        return result;
    }

    
    // check whether the cached token is still valid
	public static String getStData(Context context, String appid,String userName) {
		
		// Returns a cached service ticket for appid when still fresh, otherwise requests a new
		// one; USS-0202 when no account is stored or a logout is running.
		String[] account = LenovoIDSdkInnerDataCatche.getAccounts(context);
		String result = "USS-0202";
		if (account == null || account.length == 0) {
			return result;
		}
		
		if(isLogoutting)//if doing logout?
        	return result;
		
		// The cached ticket, its fetch time and TTL are stored per user and app id by setAuthToken
		// further down.
		result = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(context,
				userName, appid, "authtoken");
		String oldst = result;

		Log.i(TAG, "getStData(): cache oldst exists == " + (oldst != null));
		
		if (oldst != null) {
			String soldtime = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(context,
					userName, appid, "authtokenTime");

			String soldttl = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(context,
					userName, appid, "authtokenTtl");
			
			Log.i(TAG, "getStData(): cache soldtime == " + soldtime);
			Log.i(TAG, "getStData(): cache soldttl == " + soldttl);
			// A ticket is reused until one hour before it expires: time 1000 and TTL 7200 allow
			// reuse while now < 1000 + 7200 - 3600 = 4600.
			if (soldtime != null && soldttl != null) {
				long ttltime = Long.valueOf(soldtime)
						+ Long.valueOf(soldttl) - 3600;

				Time newtime = new Time();
				newtime.setToNow();
				long curtime = newtime.toMillis(false) / 1000;
				if (curtime < ttltime) {
					if (PsLogUtil.getDebugLevel(context) > 0) {
						Log.i(TAG, "getStData(): cache stdata is valid");
					}
					return oldst;
				}
			}
		
		}
		
		// The TGT is refreshed first so the ticket request below is made with a current TGT; the
		// renewal result is not checked.
		if(!isTgtValid(context, userName) && !isRenewTgting){
			isRenewTgting = true;
			renewTgtData(context, userName);
		}
		
		if (PsLogUtil.getDebugLevel(context) > 0) {
			Log.i(TAG, "getStData(): cache stdata is invalid");
		}

		
		// The ticket is requested even if the renewal above failed; a rejected TGT then shows up
		// as USS-0120 here.
		result = PsUserServerRequestL.getStData(context, appid, userName);


		if (result.substring(0, 3).equalsIgnoreCase("USS")) {

			if (result.equalsIgnoreCase("USS-0120")) {
				
				Log.i(TAG, "getStData(): TGT invalid");
            	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0); 
            	logout(context, userName);
                
			}
			
		} else {
			
			Time newtime = new Time();
            newtime.setToNow();
            
            // Ticket replies are "st:ttl" or "st:ttl:tgt:ttl"; the second form also hands back a
            // new TGT and TTL, which replace the cached ones.
            String[] value = result.split(":");

            LenovoIDSdkInnerDataCatche.setAuthToken(context, userName, appid, value[0], value[1], String.valueOf(newtime.toMillis(false) / 1000));
            if(value.length==4){
            	LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", value[2], userName);
            	LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDataTtl", value[3], userName);
            	LenovoIDSdkInnerDataCatche.setUserData(context,"TgtDataTime", String.valueOf(newtime.toMillis(false) / 1000), userName);
            }
            
			result = value[0];
		}

		return result;
		
	}

    /**
     * Same flow as getStData without the cache check, so it always asks the server for a new
     * ticket and overwrites the cached one.
     */
    public static String newStData(Context context, String appid,String userName) {
        
    	
    	String[] account = LenovoIDSdkInnerDataCatche.getAccounts(context);
        
        if (account == null || account.length == 0) {
            return "USS-0202";
        }

        if(isLogoutting)//if doing logout?
        	return "USS-0202";
        
        
		if(!isTgtValid(context, userName) && !isRenewTgting){
			isRenewTgting = true;
			renewTgtData(context, userName);
		}
        
        String result = null;

        Log.i(TAG, "newStData(): ");
        
        // Unlike getStData, a USS-0120 reply here skips the logout when one is already running.
        result = PsUserServerRequestL.getStData(context, appid, userName);
        if (result.substring(0, 3).equalsIgnoreCase("USS")) {

          if (result.equalsIgnoreCase("USS-0120")) {
              if(isLogoutting)
              	return result;
              AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
              AnalyticsTracker.getInstance().trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0); 
        	  logout(context, userName);
          }
          
                    
        } else {

            
        	Time newtime = new Time();
            newtime.setToNow();
            
            String[] value = result.split(":");

            LenovoIDSdkInnerDataCatche.setAuthToken(context, userName, appid, value[0], value[1], String.valueOf(newtime.toMillis(false) / 1000));
            if(value.length==4){
            	LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", value[2], userName);
            	LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDataTtl", value[3], userName);
            	LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDataTime", String.valueOf(newtime.toMillis(false) / 1000), userName);
            }
            
            
			result = value[0];

        }

        return result;
    }

    /**
     * Applies the same one-hour-before-expiry rule as getStData to values the caller passes in;
     * returns true when result is null, when time or TTL is null, or when that point has passed.
     */
    static boolean shouldGetNewToken(String result, String soldttl, String soldtime) {
    	boolean bReturn = true;
        if (result != null) {
            Log.i(TAG, "getStData(): cache soldtime == " + soldtime);
            Log.i(TAG, "getStData(): cache soldttl == " + soldttl);
            if (soldtime != null && soldttl != null) {

                long ttltime = Long.valueOf(soldtime)
                        + Long.valueOf(soldttl) - 3600;

                Time newtime = new Time();
                newtime.setToNow();
                long curtime = newtime.toMillis(false) / 1000;
                if (curtime < ttltime) {
                	Log.i(TAG, "getStData(): cache stdata is valid");
                	bReturn = false;
                }
            }
        } 
    	
  		return bReturn;

    }   



 

    /**
     * Passes the server status code straight through.
     */
    public static int setPasswdInfo(Context context, String oldpwd,
            String newpwd, String token) {
        
        int statusCode = PsUserServerRequestL.setPasswdInfo(context, oldpwd, newpwd, token);
                        
        return statusCode;
    }


    
     public static int forgetPassword(Context context, String userName, String auth_uid, String auth_code){
        
        int statusCode = PsUserServerRequestL.forgetPassword(context, userName, auth_uid, auth_code);
        
        return statusCode;
    }


public static UserInfo getUserInfoByToken(Context context, String userid,
		String token) {

	// Either argument null returns null without a request.
	if (userid == null || token == null)
        return null;

    return PsUserServerRequestL.getUserInfoByToken(context, userid, token);
}



    /**
     * Synchronized so two logouts cannot interleave; always returns 0.
     */
    public synchronized static int logout(final Context context, final String userName) {
        
    	isLogoutting = true;
    	
    	// The TGT is read before removeLenovoAccount clears the cache, so the background server
    	// logout still has it to send.
    	final String tgtData = LenovoIDSdkInnerDataCatche.getUserData(context, 
                "TgtData", userName);
        // The server call runs on its own thread, so local cleanup and the broadcast do not wait
        // for it.
        new Thread() {
        	
            public void run() {
                PsUserServerRequestL.logout(context, userName,tgtData);
            }
            
        }.start();   
        
        AnalyticsTracker.getInstance().setUserId(null);
        removeLenovoAccount(context, userName);

        // Status 1 marks logout, matching status 2 sent on login.
        sendStatusIntent(context,1);
        return 0;
    }
    

    
    /**
     * The action is prefixed with the caller's package name, so each app gets its own status
     * broadcast; the status travels as a string extra.
     */
    private static void sendStatusIntent(Context context, int status) {
        Intent intent = new Intent(context.getPackageName()+".android.intent.action.LENOVOUSER_STATUS");
        intent.putExtra("status", String.valueOf(status));
        context.sendBroadcast(intent);
    }  
    
    
    /**
     * Clearing isLogoutting here ends the logout window started in logout.
     */
    public static void removeLenovoAccount(Context context, String username){
    	
    	LenovoIDSdkInnerDataCatche.removeAccount(context, username);
    
    	// The shared provider rows for "LenovoUser" are deleted only when the login activity
    	// reports itself installed in either form.
    	if(PsLoginActivity.isInstalled(context) || PsLoginActivity.isInstalledOld(context))
    		delAllValue(context, "LenovoUser");
    	
    	isLogoutting = false;
    	
    }
    
	/**
	 * Returns true only if at least one provider row matched the sid and was deleted.
	 */
	private static boolean delAllValue(Context context, String sid) {
	        String where = "(sid=\"" + sid + "\")";
	        ContentResolver resolver = context.getContentResolver();
	        int count = resolver.delete(USERDATA_URI, where, null);
	        return count > 0;
	}   
	    
	private static final Uri USERDATA_URI = Uri
	           .parse("content://com.android.provider.pushsetting/userdata");  
	
	/**
	 * Any exception from AccountManager is printed and swallowed, so a failed add does not stop
	 * the login that called it.
	 */
	static void addLenovoAccount(Context context, String username, String passwd){
		
		Log.d(TAG,"HHHHHHHHHHHHHHHHH addLenovoAccount");
		
		try{
		AccountManager mAccountManager = AccountManager.get(context);
		
		// The account is keyed by user name under a fixed account type, with the password stored
		// as the account password.
		Account account = new Account(username, "com.lenovo.lsf.account");
		mAccountManager.addAccountExplicitly(account, passwd, null);
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Registers the login with the system AccountManager so other apps can see it, then records
	 * the user name as the last SSO login.
	 */
	static void addLenovoAccount2(Context context, String rid, String userId,
			String userName, String password, String tgtData,
			String tgtExpiredTime) {
    	
    	Log.d(TAG,"HHHHHH addLenovoAccount2 ");
    	
    	
		// On the cloud-helper path only the explicit account with the password is added; otherwise
		// the authenticator receives the user id, TGT and its TTL in the options bundle.
		if (PsCheckEnvUtil.isLeCloudHelper(context)) {
			addLenovoAccount(context, userName, password);
		} else {
			// add an authenticator account for the third-party apps
			AccountManager mAccountManager = AccountManager.get(context);


			Bundle loginOption = new Bundle();
			loginOption.putString("source",
					PsDeviceInfo.getSource(context));
			loginOption.putString("userId", userId);
			loginOption.putString("username", userName);
			loginOption.putString("password", password);
			loginOption.putString("tgtData", tgtData);
			loginOption.putString("tgtExpiredTime", tgtExpiredTime);

			// Context is cast to Activity, so on this path the caller must pass an Activity or the
			// cast throws.
			mAccountManager.addAccount("com.lenovo.lsf.account",
					rid, null, loginOption, (Activity)context, null, null);
		}
		LenovoIDSdkInnerDataCatche.setCommenData(context, "hasSsoLogin",
				userName);
    }

    
    public static ThirdPartyInfo getAppKey(Context context, String logotype){
    	
        ThirdPartyInfo thirdPartyInfo = PsUserServerRequestL.getAppKey(context, logotype); 
        
        return thirdPartyInfo;
    }



	/**
	 * Returns the server result object; success is when its result data is null or not a USS code,
	 * and the embedded TGT is then saved like any other login.
	 */
	public static SsoThirdLoginResultInfo thirdSsoLogin(Context context,
			String username, String accessToken, String appKey,
			String thirdName) {

		SsoThirdLoginResultInfo result = PsUserServerRequestL.thirdSsoLogin(
				context, username, accessToken, appKey, thirdName);
		 String errorcode = result.getResultData(); 
		 if (!(errorcode!=null && errorcode.startsWith("USS"))) {

			String tgtData = result.getTgtData();
			String userName = result.getUsername();
			String userId = result.getUserId();
			String ttl = result.getTtl();
			// All four values must be present to count as a login; otherwise the result data is
			// replaced with USS-0200 and nothing is stored.
			if (tgtData != null && userName != null && userId != null && ttl != null) {
				if (PsCheckEnvUtil.canSsoLogin(context)) {
					addLenovoAccount2(context, null, userId, userName, null, tgtData, ttl);
				}

				saveLoginInfo(context, userName, tgtData, ttl, userId, true);
				
				sendStatusIntent(context, 2);
			} else {

				result.setResultData("USS-0200");
			}

		}
		 
		return result;
	}

}
