/*
 * Turns an incoming share or view Intent into a print target and records it through
 * PrintConfigUtils. When nothing usable is found, it finishes the host Activity and shows a
 * "format not supported" toast. parseFilePath is the entry point and picks one of three routes by
 * what the Intent carries: a data URI, an EXTRA_STREAM extra, or only an action with text or
 * custom extras. Web addresses are stored with isWeb true, while local paths go through
 * endWithCheckFormat, which accepts them only when Utils.isUpdateFile approves. All storing goes
 * through storeFilePrintConfig, and the wrapped Activity serves as the Context for every lookup.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;

public class ParseShareIntent {
	
	private static final String TAG = "ParseShareIntent";
	/**
	 * The Activity given at construction; it is the Context for config writes and content queries,
	 * and it is the one finished by fileFormatError.
	 */
	private Activity mActivity;
	
	public ParseShareIntent(Activity act) {
		mActivity = act;
	}
	
	
	
	/**
	 * 解析传入的Intent，获取要打印的文件路径
	 * @param intent
	 */
	public void parseFilePath(Intent intent){
        // A null Intent leaves everything untouched and shows no error.
        if (intent != null){
	        Bundle extras = intent.getExtras();
			Uri uri =intent.getData();//获取uri
			Log.i("info","uri==="+uri);
			// The order of checks matters: a data URI wins over EXTRA_STREAM, and the action route
			// runs only when neither is present.
			if (uri != null){
	        	parseFormUri(uri);//通过URI访问分析
				Log.d("info", "--uri--"+uri);
	        }else if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
	        	if(extras.toString().contains("http://")) {
	        		Log.i("info", "extras===" + extras);
	        		parseFromQQExtras(extras);
	        	} else{
	        		Log.i("info", "parseFromExtras(extras)============");
	        		parseFromExtras(extras);
	        	}
	        	
			} else {
				/*
				 * 通过action的Intent触发，返回filename，然后再进行打印处理；
				 */
				parseByAction(intent);
				Log.i("info", "parseByAction(intent)============");
			}
			
        } 
      
    }
/*解析QQ分享的Bundle*/
    private void parseFromQQExtras(Bundle extras){
    	// Works on the Bundle's printed text rather than typed values, so the address is cut out
    	// by string splitting.
    	String qqString = extras.toString();
    	if(qqString.contains("http://")&&qqString.contains("UC")) {
    		String qqUrl[] = qqString.split("url=");
    		
    		if(qqUrl.length > 1&&qqUrl[1]!=null&&!"".equals(qqUrl[1])) {
    			// The brace is escaped because split takes a regular expression.
    			String UCString[] = qqUrl[1].split("\\}");
    			if(UCString[0]!=null&&!"".equals(UCString[0])) {
    				if(UCString[0].contains(",")) {
    					String ucstr[] = UCString[0].split(",");
    					Log.i("info", "ucstr=="+ucstr[0]);
    					storeFilePrintConfig(ucstr[0], true,false);
    				} else {
    					storeFilePrintConfig(UCString[0], true,false);
    				}
    			}
    		}
    	} else if(qqString.contains("http://")) {
    		String[] qqStr = qqString.split(",");
    		if(qqStr[0] != null && !"".equals(qqStr[0])) {
    			String[] httpStr = qqString.split("http://", 2);
    			String qqLink = httpStr.length > 1 ? httpStr[1].split(",")[0] : "";
    			if(!"".equals(qqLink)) {
    				String qqHttpStr = "http://" + qqLink;
    				storeFilePrintConfig(qqHttpStr, true,false);
    			}
    		}
    	}

    }
    
    
	/**
	 * Records the path as the current print file together with its config; only local paths (isWeb
	 * false) also set the share-start flag.
	 */
	public void storeFilePrintConfig(String path, boolean isWeb, boolean selectShare) {
		PrintConfigUtils.setPrintFilePath(mActivity, path);
		PrintConfigUtils.setPrintFileConfig(mActivity, path, isWeb, selectShare);
		if (!isWeb) {
			SharePerUtils.setShareStart(true, mActivity);// 非网络路径时标记为分享启动
		}
		
	}

    /**
     * 通过URI来分析文件路径，并做出响应处理
     * @param uri
     */
    private void parseFormUri(final Uri uri){
    	String filePath = null;
    	// Plain http(s) data URIs are stored as web targets with selectShare true, unlike the
    	// EXTRA_TEXT URL routes, which pass false.
    	if (uri.toString().startsWith("http://")  || uri.toString().startsWith("https://")) { // 网页地址直接提交给服务器解析
    		storeFilePrintConfig(uri.toString(), true, true);
    	} else {
    		if(uri.getScheme().toString().compareTo("content") == 0){ 
                 String path = null;
                 // The email-attachment helper is tried first, and the _data column is queried
                 // only when it returns null.
                 path = EmailAttachmentHelper.getEmailAttachmentPath(mActivity, uri);
                 if (path == null) {
                     Cursor cursor = mActivity.getContentResolver().query(uri, new String[] {"_data"}, null, null, null); //MediaStore.Files.FileColumns.DATA
                     Log.d("share", "--cursor--"+cursor);
                     // A missing row or a null _data value calls fileFormatError, but path stays
                     // null, so the later endWithCheckFormat call does nothing more.
                     if(cursor != null && cursor.moveToNext()){
                         path = cursor.getString(0);
                         if(path == null){
                        	 fileFormatError();
                         }
                     }else{
                    	 fileFormatError();
                     }
                     // The cursor is closed on every outcome once it exists.
                     if (cursor != null) {
                         cursor.close();
                     }
                 }
                 filePath = path;
            }else if(uri.getScheme().toString().compareTo("file") == 0){
                 String path = uri.getPath();
                 filePath = path;
            }
    		
    		// Schemes other than content and file leave filePath null, which endWithCheckFormat
    		// ignores without storing or reporting.
    		endWithCheckFormat(filePath);
    	}	
    }
	/*接收从第三方分享过来的数据并处理*/
	 private void parseFromExtras(Bundle extras){
		 Log.d("info", "parseFromExtras");
         Uri uri = null;
         // A stream value that is not a Uri reports the error and leaves uri null, so the final
         // endWithCheckFormat(null) does nothing.
         if (extras.get(Intent.EXTRA_STREAM) instanceof Uri) {
        	 uri = (Uri)extras.get(Intent.EXTRA_STREAM);
        	 Log.i("info","uri---"+uri);
         } else {
        	 fileFormatError();
         }
         String fileString = null;
         if (uri != null){
	       	 if (uri.toString().lastIndexOf(".") > 0) { // 含有.表示有扩展名
	       		 fileString = uri.toString();
	       	 }
	       	 
	       	 if (fileString != null && fileString.indexOf("content://") < 0) {// 非content路径直接按文件路径处理
	       		 endWithCheckFormat(uri.getPath());
	       		return;
	       	 }
	       	 
	       	 ContentResolver cr = mActivity.getContentResolver();
        	 Cursor cursor = cr.query(uri, null, null, null, null); 
        	 if (cursor != null) {
        		 try {
        			 cursor.moveToFirst(); 
        			 // A missing _data column makes getColumnIndexOrThrow throw; the catch turns
        			 // that into the format error, and the finally block still closes the cursor.
        			 fileString = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        		 }catch (Exception e) {
        			 e.printStackTrace();
        			 fileFormatError();
        			 return;
				} finally {
        			 cursor.close();
        		 }
        	 }
         }
         
         // If the query returned null, fileString still holds the URI text (null when it had no
         // dot) and is checked as if it were a path.
         Log.i("info", "filePath---"+fileString);
         endWithCheckFormat(fileString);
	 }	 
		 
	 /**
	  * 处理通过action触发的Intent
	  * @param intent
	  */
	 private void parseByAction(Intent intent) {
			
	     String action = intent.getAction();
	     Log.i("info", "action=="+action);
	     // All four standard actions share the EXTRA_TEXT handling, and a missing text extra is a
	     // format error.
	     if(Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)||Intent.ACTION_SENDTO.equals(action)||Intent.ACTION_SEND_MULTIPLE.equals(action)) {
	    	 CharSequence sq = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
		     if (sq != null) {
		    	// Text starting with a URL prefix is stored whole, text merely containing one goes
		    	// to isWebUrl for extraction, and any other text is printed from a temp file.
		    	if (sq.toString().startsWith("http://") || sq.toString().startsWith("https://")||sq.toString().startsWith("www.")||sq.toString().contains("http://")||sq.toString().contains("https://")||sq.toString().contains("www.")) { 
					// 网页地址直接提交给服务器解析
		    		Log.i("info", "sq.toString()==="+sq.toString());
		    		if (sq.toString().startsWith("http://") || sq.toString().startsWith("https://")||sq.toString().startsWith("www.")) { 
		    			storeFilePrintConfig(sq.toString(), 
								true, false);
		    		} else {
		    			isWebUrl(sq.toString());
		    		}
	    		} else {
			    	// 文本内容写入临时文件后打印
			    	String path = TextEditHelper.storeInputToTempFile(sq.toString());
			    	// A null temp path reports the error, after which endWithCheckFormat(null)
			    	// returns without acting.
			    	if (path == null) {
						fileFormatError();
					}
			    	endWithCheckFormat(path);
		    	
		    	}
		     } else {
				fileFormatError();
		     }
	     }else if ("com.lenovo.cloudPrint.print_text".equals(action)) {
	    	 // The custom print_text action stores the temp file without a format check and with
	    	 // selectShare true.
	    	 String path = TextEditHelper.storeInputToTempFile(intent.getStringExtra("print_text"));
	    	 storeFilePrintConfig(path, false,true);
	    	 
	     }else if ("com.lenovo.cloudPrint.share_print".equals(action)) {
	    		// For share_print, selectShare follows Utils.getFileType on the given path;
	    		// otherwise both branches store the same path.
	    		if (Utils.getFileType(intent.getStringExtra("application_path"))) {
	    			storeFilePrintConfig(intent.getStringExtra("application_path"), false, true);
	    		} else {
	    			storeFilePrintConfig(intent.getStringExtra("application_path"), false, false);
	    		} //false 表示此路径非网络路径，是本机路径
	     }
	 }
	 
	 private void isWebUrl(String str) { // 从文本中截取网址部分
		 if (str.toString().contains("http://")){
			 String[] httpStr = str.toString().split("http://", 2);
			 if (httpStr.length > 1 && !"".equals(httpStr[1].split("\\s")[0])) {
    			 String wStr = "http://" + httpStr[1].split("\\s")[0];
    			 storeFilePrintConfig(wStr,true,false);
    			}
		 } else if (str.toString().contains("https://")){
			 String[] httpsStr = str.toString().split("https://", 2);
			 if (httpsStr.length > 1 && !"".equals(httpsStr[1].split("\\s")[0])) {
    			 String wsStr = "https://" + httpsStr[1].split("\\s")[0];
    			 storeFilePrintConfig(wsStr,true,false);
    			}
		 } else if (str.toString().contains("www.")) {
			 String[] wwwStr = str.toString().split("www.", 2);
			 if (wwwStr.length > 1 && !"".equals(wwwStr[1].split("\\s")[0])) {
    			 String wwStr = "www." + wwwStr[1].split("\\s")[0];
    			 storeFilePrintConfig(wwStr,true,false);
    			} 
		 }
		 
	 }
	 
	 private void fileFormatError() {
		 // The Activity is finished before the toast is shown, and the toast still uses it as its
		 // Context.
		 mActivity.finish();
		 Toast.makeText(mActivity, mActivity.getString(R.string.this_format_not_support), Toast.LENGTH_SHORT).show();
	 }
	    
	 
	 /**
	  * 检查文件格式是否支持，支持则保存打印配置
	  * @param path 文件路径
	  */
	 private void endWithCheckFormat(String path){
		 // A null path returns without storing or reporting anything.
		 if (path != null) {
			 Log.i("info", "path!=null="+path);
			 // Only paths that Utils.isUpdateFile accepts are stored as local files; any other
			 // path ends with the format error.
			 if (Utils.isUpdateFile(path)) {
				storeFilePrintConfig(path, false, false);
			} else {
				fileFormatError();
			}
		 }
	 }
}
