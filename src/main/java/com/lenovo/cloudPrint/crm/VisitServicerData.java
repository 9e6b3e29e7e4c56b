/*
 * Builds signed CRM visit requests from device details and caller data, sends them through
 * VisitDataService, and passes each result to one static listener. Most request methods read
 * device code, brand, model and the current time from MachineInformation, derive a sign from the
 * MD5 helper, fill a data bean, then call VisitDataService and callBack in that order. Inviter and
 * app-source values are kept in two separate SharedPreferences files; the app-open requests read
 * them, and the static helpers at the end write or clear them. The listener field is static, so
 * one registered listener receives results from every instance and from the static appPaint
 * overload.
 */
package com.lenovo.cloudPrint.crm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lsf.account.PsAuthenServiceL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VisitServicerData {

    /**
     * Shared by all instances and the static methods; stays null until setReceviceCallBack is
     * called, and while null callBack simply skips notification.
     */
    private static onReceiveMessageCallBack receviceCallBack = null;

	
	/**
	 * Sends an app-open visit using the caller's mobile and lenovo id plus the stored inviter and
	 * app source, then notifies the listener and returns the same result.
	 */
	public CrmRequestResultDataBean appOpne(Context context,String mobile,String lenovoId)
	{
		
		String mobileCode = MachineInformation.getMobileCode(context);
        String deviceBrand = MachineInformation.getDeviceBrand();
        String deviceModel = MachineInformation.getDeviceModel();
        String time = MachineInformation.getCurrentTime();
        // The sign is computed from the device code and the same time string that goes into the
        // bean, so time and sign describe one moment; both are set together below.
        String sign = EncryptHandle.getMD5Str(mobileCode, time);
        String version = MachineInformation.getCurrentVersion(context);
        
        CrmAppOpenDataBean data = new CrmAppOpenDataBean();
        data.setMobileCode(mobileCode);
        data.setDeviceBrand(deviceBrand);
        data.setDeviceModel(deviceModel);
        data.setLenovoId(lenovoId);
        data.setMobile(mobile);
        // Returns an empty string when no inviter was ever stored, and that empty value is sent as
        // is.
        String inviter = getInviter(context);
        Log.i("yhp","VisitServicerData  appOpne inviter:"+inviter);
        data.setInviter(inviter);
        
        // getAppFrom already falls back to Config.APP_FROM for an empty stored value, so this
        // check only matters if that fallback is itself empty.
        String appFrom=getAppFrom(context);
        if(appFrom.equals(""))appFrom=Config.APP_FROM;
        data.setAppFrom(appFrom);
        data.setVersion(version);
        data.setTime(time);
        data.setSign(sign);
		
        // The listener gets the result with a null second argument, and the caller also gets it as
        // the return value.
        CrmRequestResultDataBean result =  VisitDataService.appOpenVisit(data);
        callBack(result, null);
        
        return result;
        
	}
	
	
	/**
	 * Instance print report that always marks the job successful with "true" and leaves flag and
	 * failure reason unset; use the static overload to report failures.
	 */
	public  CrmRequestResultDataBean appPaint(Context context,String mobile,String lenovoId,
			String printCopys,String printType,String printMode,String printDocType,
			String printPages,String printerModel,String printerName,String printerType)
	{

		
		String mobileCode = MachineInformation.getMobileCode(context);
        String deviceBrand = MachineInformation.getDeviceBrand();
        String deviceModel = MachineInformation.getDeviceModel();
        String time = MachineInformation.getCurrentTime();
        String sign = EncryptHandle.getMD5Str(mobileCode, time);
        String version = MachineInformation.getCurrentVersion(context);
        
        CrmAppPrintDataBean data = new CrmAppPrintDataBean();
        data.setMobileCode(mobileCode);
        data.setDeviceBrand(deviceBrand);
        data.setDeviceModel(deviceModel);
        data.setLenovoId(lenovoId);
        data.setMobile(mobile);
        data.setVersion(version);
        data.setTime(time);
        data.setSign(sign);
		
        data.setPrintCopys(printCopys);
		data.setPrintMode(printMode);
		data.setPrintPages(printPages);
		data.setPrintType(printType);
		data.setPrintDocType(printDocType);
		data.setPrinterModel(printerModel);
		data.setPrinterName(printerName);
		data.setPrinterType(printerType);
		data.setIsSuccess("true");
		
		
        CrmRequestResultDataBean result =  VisitDataService.appPrintVisit(data);
        callBack(result, null);
        
        return result;
	}

	/**
	 * Same request as the instance version, but success, flag and failure reason come from the
	 * caller; it can run without an instance and still reaches the listener because callBack and
	 * the listener field are static.
	 */
	public static CrmRequestResultDataBean appPaint(Context context,String mobile,String lenovoId,
			String printCopys,String printType,String printMode,String printDocType,
			String printPages,String printerModel,String printerName,String printerType,
			String IsSuccess,String flag,String FailureReason)
	{

		
		String mobileCode = MachineInformation.getMobileCode(context);
		Log.i("crmService", "mobileCode_imei="+mobileCode);
        String deviceBrand = MachineInformation.getDeviceBrand();
        String deviceModel = MachineInformation.getDeviceModel();
        String time = MachineInformation.getCurrentTime();
        String sign = EncryptHandle.getMD5Str(mobileCode, time);
        String version = MachineInformation.getCurrentVersion(context);
        
        CrmAppPrintDataBean data = new CrmAppPrintDataBean();
        data.setMobileCode(mobileCode);
        data.setDeviceBrand(deviceBrand);
        data.setDeviceModel(deviceModel);
        data.setLenovoId(lenovoId);
        data.setMobile(mobile);
        data.setVersion(version);
        data.setTime(time);
        data.setSign(sign);
		
        data.setPrintCopys(printCopys);
		data.setPrintMode(printMode);
		data.setPrintPages(printPages);
		data.setPrintType(printType);
		data.setPrintDocType(printDocType);
		data.setPrinterModel(printerModel);
		data.setPrinterName(printerName);

		data.setPrinterType(printerType);
		data.setIsSuccess(IsSuccess);
		data.setFlag(flag);
		data.setFailureReason(FailureReason);
		
		
        CrmRequestResultDataBean result =  VisitDataService.appPrintVisit(data);
        callBack(result, null);
        
        return result;
	}

	 /**
	  * Signs with the mobile number instead of the device code and sends no device fields. The
	  * same userinfo object given to VisitDataService.getUserInfo is then handed to the listener,
	  * the only place here where the second callback argument is not null.
	  */
	 public CrmRequestResultDataBean getUserinfo(String mobile,CrmUserInfoDataBean userinfo)
     {
         
         CrmAchieveUserInfoDataBean data = new CrmAchieveUserInfoDataBean();

         String time = MachineInformation.getCurrentTime();
         String sign = EncryptHandle.getMD5Str(mobile, time);
         
         data.setMobile(mobile);
         data.setTime(time);
         data.setSign(sign);
         
         CrmRequestResultDataBean result =  VisitDataService.getUserInfo(data,userinfo);
         
         callBack(result, userinfo);
         return result;
     }

     
     /**
      * Profile fields are copied into the bean exactly as given; no checks or defaults are applied
      * here.
      */
     public CrmRequestResultDataBean addUserinfo(Context context,String mobile,String lenovoId,String truename,String nickName,
    		 String birthdate,String sex,String email,String address)
     {
    	 String mobileCode = MachineInformation.getMobileCode(context);
         String deviceBrand = MachineInformation.getDeviceBrand();
         String deviceModel = MachineInformation.getDeviceModel();
         String time = MachineInformation.getCurrentTime();
         String sign = EncryptHandle.getMD5Str(mobileCode, time);
         String version = MachineInformation.getCurrentVersion(context);
         
         CrmAddUserinfoDataBean data = new CrmAddUserinfoDataBean();
         data.setMobileCode(mobileCode);
         data.setDeviceBrand(deviceBrand);
         data.setDeviceModel(deviceModel);
         data.setLenovoId(lenovoId);
         data.setMobile(mobile);
         data.setVersion(version);
         data.setTime(time);
         data.setSign(sign);
         
         data.setAddress(address);
         data.setBirthdate(birthdate);
         data.setEmail(email);
         data.setSex(sex);
         data.setTruename(truename);
         data.setNickName(nickName);
         
         CrmRequestResultDataBean result =  VisitDataService.addUserData(data);
         callBack(result, null);
         return result;
     }
     
     
     
     /**
      * Sends latitude and longitude as the caller's strings, unchanged; unlike the other
      * device-based requests, no app version is set on this bean.
      */
     public CrmRequestResultDataBean yaoYiYao(Context context,String mobile,String lenovoId,
    		 String latitude,String longitude)
     {
    	 String mobileCode = MachineInformation.getMobileCode(context);
         String deviceBrand = MachineInformation.getDeviceBrand();
         String deviceModel = MachineInformation.getDeviceModel();
         String time = MachineInformation.getCurrentTime();
         String sign = EncryptHandle.getMD5Str(mobileCode, time);
         
         CrmAppYaoYiYao data = new CrmAppYaoYiYao();
         data.setDeviceBrand(deviceBrand);
         data.setDeviceModel(deviceModel);
         data.setLenovoId(lenovoId);
         data.setLatitude(latitude);
         data.setLongitude(longitude);
         data.setMobile(mobile);
         data.setMobileCode(mobileCode);
         data.setSign(sign);
         data.setTime(time);
         
         CrmRequestResultDataBean result =  VisitDataService.appYaoYiYaoVisit(data);
         callBack(result, null);
         
         return result;
     }
     
     
     /**
      * Signs with mobile and time, and sends the picture as Base64 PNG text; bm must not be null
      * because bitmaptoString calls compress on it directly.
      */
     public CrmRequestUploadPictureResultDataBean upLoadPicture(Context context,String mobile,String fileType,Bitmap bm)
     {
         CrmUploadUserPicBean data = new CrmUploadUserPicBean();
         String time = MachineInformation.getCurrentTime();
         String sign = EncryptHandle.getMD5Str(mobile, time);
         String src = bitmaptoString(bm);
         
         data.setMobile(mobile);
         data.setSign(sign);
         data.setTime(time);
         data.setFileType(fileType);
         data.setSrc(src);
         
         CrmRequestUploadPictureResultDataBean  result = VisitDataService.appUpLoadUserPic(data);
         
         // The upload result type is accepted by callBack, so it must be a subtype of
         // CrmRequestResultDataBean; the listener sees it through that base type.
         callBack(result, null);
         
         return result;
     }
     
     /**
      * Works like appOpne, but mobile comes from Utils.getPrintPhone and lenovo id from
      * PsAuthenServiceL.getUserName instead of arguments, and the app source is the parameter
      * rather than the stored value.
      */
     public CrmRequestResultDataBean submitAppFrom(Context context,String appFrom){
    	
    	 CrmRequestResultDataBean result =null;
    	Log.i("info", "app_from----"+appFrom);
    	 String mobileCode = MachineInformation.getMobileCode(context);
         String deviceBrand = MachineInformation.getDeviceBrand();
         String deviceModel = MachineInformation.getDeviceModel();
         String time = MachineInformation.getCurrentTime();
         String sign = EncryptHandle.getMD5Str(mobileCode, time);
         String version = MachineInformation.getCurrentVersion(context);
         
         CrmAppOpenDataBean data = new CrmAppOpenDataBean();
         data.setMobileCode(mobileCode);
         data.setDeviceBrand(deviceBrand);
         data.setDeviceModel(deviceModel);
         
         String mobile = Utils.getPrintPhone(context);
         String lenovoId = PsAuthenServiceL.getUserName(context);
         Log.i("yhp","VisitServicerData SubmitAppFrom mobile:"+mobile+" lenovoId:"+lenovoId);
         data.setLenovoId(lenovoId);
         data.setMobile(mobile);
         String inviter = getInviter(context);
         Log.i("yhp","VisitServicerData SubmitAppFrom appOpne inviter:"+inviter);
         data.setInviter(inviter);
         
         
         // A null value or the literal text "null" ends the call with a null result; no request is
         // sent and the listener is not notified, even though the bean is already partly filled.
         if(appFrom==null||"null".equals(appFrom)){
        	 return null;
         }
         // An empty string is replaced by Config.APP_FROM, so submitAppFrom(ctx, "") reports the
         // default source, while any other text is sent unchanged.
         if(appFrom.equals(""))appFrom=Config.APP_FROM;
         Log.i("yhp", "SubmitAppFrom 来自：["+appFrom+"]");
         data.setAppFrom(appFrom);
         data.setVersion(version);
         data.setTime(time);
         data.setSign(sign);
         
          result =  VisitDataService.appOpenVisit(data);
         callBack(result, null);
    	 return result;
     }
     
     
     
     
     
	
	
	
	
	    /**
	     * Forwards both the result and the optional extra bean only when a listener is registered;
	     * every request method except the early return in submitAppFrom ends here.
	     */
	    private static void callBack(CrmRequestResultDataBean result, BaseDataBean res) {
	    	if(receviceCallBack!=null)
	    	{
	    		receviceCallBack.onReceiveMessage(result, res);
	    	}
	    }
	    
	    
	    /**
	     * Writes the static field, so the last call from any instance wins for all of them;
	     * passing null turns notification off.
	     */
	    public void setReceviceCallBack(onReceiveMessageCallBack receviceCallBack) {
			VisitServicerData.receviceCallBack = receviceCallBack;
		}


	    
	    public interface onReceiveMessageCallBack {
            void onReceiveMessage(CrmRequestResultDataBean result, BaseDataBean res);
        }
	    
	    
	    /**
	     * Encodes the bitmap as PNG, which is lossless, so the quality value 100 does not change
	     * the output; Base64.DEFAULT inserts line breaks into the returned text.
	     */
	    private String bitmaptoString(Bitmap bitmap){  
	    	         //将Bitmap转换成字符串  
	    	         String string=null;  
	    	         ByteArrayOutputStream bStream=new ByteArrayOutputStream();  
	    	         bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);  
	    	         byte[] bytes=bStream.toByteArray();  
	    	         string=Base64.encodeToString(bytes,Base64.DEFAULT);  
	    	         return string;  
	    	} 
	    
	    //获取网络图片的bitmap
  	  	public Bitmap getBitmapByUri(String uri) {
		    // Returns null on a non-200 status or on a protocol or IO error, and also when
		    // BitmapFactory cannot decode the body.
		    Bitmap bitmap=null;
		  	HttpGet httpRequest=new HttpGet(uri);  
	                //取得HttpClient对象  
	    	         HttpClient httpclient=new DefaultHttpClient();  
	    	         //请求HttpClient，取得HttpResponse  
	    	         try {
						// A new client is made for each call and its connection manager is shut
						// down in the finally block, so no connection is reused between calls.
						HttpResponse httpResponse=httpclient.execute(httpRequest);
						//请求成功  
						if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  
							//获取HttpEntity对象  
			    	            HttpEntity httpEntity=httpResponse.getEntity();  
			    	            //获取相应信息  
			    	            InputStream inputStream=httpEntity.getContent();
			    	            //将InputStream转换成bitmap  
			    	            bitmap= BitmapFactory.decodeStream(inputStream);  
			    	            //关闭InputStream 
			    	            inputStream.close();
						}
						else{
							// Returning here still runs the finally block, so the client is shut
							// down on every path.
							return null;
						}
						
					} catch (ClientProtocolException e) {
						return null;
					} catch (IOException e) {
						return null;
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
	    	         //取得数据  
					return bitmap;
	    	           
  	    }
    
	    
	    /**
	     * Reads key "inviter" from the "crm_data_share" file, returning an empty string when it is
	     * absent.
	     */
	    public static String getInviter(Context context){
	        SharedPreferences share = context.getSharedPreferences("crm_data_share", Context.MODE_PRIVATE);
	        return share.getString("inviter", "");
	    }
	    
	    /**
	     * commit writes synchronously, so a following getInviter in the same process sees the new
	     * value.
	     */
	    public static void setInviter(Context context,String inviter){
	        SharedPreferences share = context.getSharedPreferences("crm_data_share", Context.MODE_PRIVATE);
	        share.edit().putString("inviter", inviter).commit();
	    }
	    
	    /**
	     * Uses a separate file, "crm_data_share_app", from the inviter; a missing or empty value
	     * yields Config.APP_FROM, so callers never receive an empty string unless that constant is
	     * empty.
	     */
	    public static String getAppFrom(Context context){
	    	SharedPreferences share = context.getSharedPreferences("crm_data_share_app", Context.MODE_PRIVATE);
	        String app_from = share.getString("appFrom", "");
	        if(TextUtils.isEmpty(app_from))
	        	app_from=Config.APP_FROM;
	    
	        return app_from;
	        
	    }
	    
	    /**
	     * A null or empty value stored here still reads back as Config.APP_FROM through
	     * getAppFrom.
	     */
	    public static void  setAppFrom(Context context, String app_from) {
	    	SharedPreferences share = context.getSharedPreferences("crm_data_share_app", Context.MODE_PRIVATE);
	    	share.edit().putString("appFrom", app_from).commit();
		}

	    
	    /**
	     * Clears every key in the app-source file only; the inviter stays until clearInviter is
	     * called.
	     */
	    public static void clearShare(Context context){
	        SharedPreferences share = context.getSharedPreferences("crm_data_share_app", Context.MODE_PRIVATE);
	        share.edit().clear().commit();
	    }
	    
	    /**
	     * Clears every key in "crm_data_share", which here holds the inviter; the app-source file
	     * is left untouched.
	     */
	    public static void clearInviter(Context context){
	        SharedPreferences share = context.getSharedPreferences("crm_data_share", Context.MODE_PRIVATE);
	        share.edit().clear().commit();
	    }
	    
	    
	    
	
	
}
