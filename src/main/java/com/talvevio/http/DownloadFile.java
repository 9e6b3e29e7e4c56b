/*
 * Downloads a URL either into a file at dir+fileName resolved by FileUtils.getFullPath, or, when
 * fileName is empty, into a string handed to onSuccess. start runs the transfer on an AsyncTask
 * with an optional ProgressDialog or, after setInThread(true), synchronously on the calling thread
 * via threadDownladAction. Both paths copy cookies from Ajax's shared cookie store into the Cookie
 * header and delete an existing file before writing it. Subclasses override onSuccess, onProcess,
 * onFailure and onFinish; onFinish runs after success or failure.
 */
package com.talvevio.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talvevio.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class DownloadFile {
	private Context context;
	private ProgressDialog downloadDialog;
	private String dir = "/Download/";
	private String fileName = "";
	private String url = "";
	/**
	 * -1 and 1 give a horizontal, non-cancelable dialog that receives byte progress.
	 */
	private int dialogType = 0;//0: no progress bar updates
	private boolean isInThread = false;
	private boolean isReadLine = false;
	
	public DownloadFile(Context context) {
		super();
		this.context = context;
	}

	public DownloadFile(Context context,String url) {
		super();
		this.context = context;
		this.url = getUrl(url);
	}
	
	public DownloadFile(Context context,String url,String fileName) {
		super();
		this.context = context;
		this.url = getUrl(url);
		this.fileName = fileName;
	}
	
	public DownloadFile(Context context,String url,String dir,String fileName) {
		super();
		this.context = context;
		this.url = getUrl(url);
		this.dir = dir;
		this.fileName = fileName;
	}
	
	private String getUrl(String url){
		String s = url.trim();
		if(s.indexOf("http://") != 0 && s.indexOf("https://") != 0){
			s = "http://service.example/" + s;
		}
		return s;
	}
	
	/**
	 * Types other than -1 and 1 keep the default spinner style and no title.
	 */
	public DownloadFile initDialog(String title,String msg,int type){
		downloadDialog = new ProgressDialog(context);
		downloadDialog.setMessage(msg);
		dialogType = type;
		if(type == -1 || type == 1){
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setProgress(0);
			downloadDialog.setTitle(title);
			downloadDialog.setCancelable(false);
		}
		return this;
	}
	
	protected void onSuccess(String result,String path){
		
	}
	
	protected void onProcess(String curLen,String totalLen){
		
	}
	
	protected void onFailure(String path){
		
	}
	
	protected void onFinish(){
		
	}

	/**
	 * A dialog already showing is dismissed first; with showDialog and no prior initDialog, a type
	 * -1 dialog is built. In-thread mode ignores showDialog and blocks the caller, so call it off
	 * the main thread.
	 */
	public void start(boolean showDialog){
		if(!isInThread){
			if(downloadDialog != null && downloadDialog.isShowing()){
				downloadDialog.dismiss();
			}
			if(showDialog){
				if(downloadDialog == null){
					downloadDialog = initDialog("下载文件","正在下载文件,请稍等...", -1).downloadDialog;
				}
				downloadDialog.show();
			}
			DownloadRequest request = new DownloadRequest();
			request.execute("");
		}else{
			threadDownladAction();
		}
	}

    private static void closeQuietly(Closeable s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always writes to the file, even with an empty fileName, publishes no progress, and passes an
     * empty result to onSuccess.
     */
    private void threadDownladAction() {
        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(this.url);
            c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(10000);
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.setRequestProperty("Accept-Encoding", "identity");

            // Builds a header like "a=1; b=2" from every stored cookie.
            if(Ajax.myCookieStore != null) {
                List<Cookie> cookies = Ajax.myCookieStore.getCookies();
                String sessionCookie = "";
                for (int i = 0; i < cookies.size(); i++) {
                    if (i > 0) {
                        sessionCookie += "; ";
                    }
                    sessionCookie += cookies.get(i).getName()
                            + "=" + cookies.get(i).getValue();
                }
                c.setRequestProperty("Cookie", sessionCookie);
            }

            c.connect();
            String path = FileUtils.getFullPath(this.context,dir+fileName);
            File rmFile = new File(path);
            // Removes any earlier file at the path before creating the new one.
            rmFile.delete();

            File outputFile = new File(path);
            fos = new FileOutputStream(outputFile);
            is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                if (fos != null) {
                    fos.write(buffer, 0, len);
                }
            }
            if(fos != null){
                fos.close();
            }
            is.close();
            onSuccess("", path);
        } catch (IOException e) {
            e.printStackTrace();
            onFailure(FileUtils.getFullPath(this.context,dir+fileName));
        }
        finally {
            // Covers the exception path, where the explicit closes above were skipped.
            closeQuietly(fos);
            closeQuietly(is);
            if(c != null)
                c.disconnect();
        }
        // Reached after a caught IOException as well as after success.
        onFinish();
    }

	public void start(){
		this.start(true);
	}

	public String getDir() {
		return dir;
	}

	public DownloadFile setDir(String dir) {
		this.dir = dir;
		return this;
	}

	public String getFileName() {
		return fileName;
	}

	public DownloadFile setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public boolean isInThread() {
		return isInThread;
	}

	public DownloadFile setInThread(boolean isInThread) {
		this.isInThread = isInThread;
		return this;
	}

	public DownloadFile setReadLine(boolean isReadLine) {
		this.isReadLine = isReadLine;
		return this;
	}

	/**
	 * doInBackground returns null only when an IOException was caught, which onPostExecute treats
	 * as failure; file mode returns "".
	 */
	class DownloadRequest extends AsyncTask<String, String, String> {
		/**
		 * 1024 * 1024 * 2 = 2097152 bytes, the cap on the string kept in string mode.
		 */
		private int maxLength = 1024 * 1024 * 2;

		@Override
		protected String doInBackground(String... arg0) {
			HttpURLConnection c = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				URL url = new URL(DownloadFile.this.url);
				c = (HttpURLConnection) url.openConnection();
				c.setConnectTimeout(10000);
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.setRequestProperty("Accept-Encoding", "identity");

                if(Ajax.myCookieStore !=null) {
    				List<Cookie> cookies = Ajax.myCookieStore.getCookies();
    		        String sessionCookie = "";
    		        for (int i = 0; i < cookies.size(); i++) {
    		            if (i > 0) {
    		                sessionCookie += "; ";
    		            }
    		            sessionCookie += cookies.get(i).getName()
    		                             + "="	+ cookies.get(i).getValue();
    		        }
    				c.setRequestProperty("Cookie", sessionCookie);
                }

				c.connect();
				
				int curLen = 0;
				int totalLen = 0;
				// getContentLength is -1 when the server sends no length, leaving totalLen 0.
				if(c.getContentLength() != -1){
					totalLen = c.getContentLength();
				}
				
				fos = null;
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if(!fileName.equals("")){
					String path = FileUtils.getFullPath(context,dir+fileName);
					File rmFile = new File(path);
					rmFile.delete();
					
					File outputFile = new File(path);
					fos = new FileOutputStream(outputFile);
				}
				is = c.getInputStream();
				
				byte[] buffer = new byte[1024];
				int len = 0;
				//将长度设置为1024 * 1024 * 2，约为2mb
				while ((len = is.read(buffer)) != -1) { 
					curLen += len;
					// curLen is tested after adding the chunk, so the chunk that reaches the cap
					// and all later ones are dropped; if every read returns 1024 bytes, 2047
					// chunks (2096128 bytes) are kept.
					if(fileName.equals("") && curLen < maxLength){//如果没有指定文件名称,则返回字符串
						baos.write(buffer, 0, len);
					}
					if(fos != null) {
						// Progress is published per chunk, and only in file mode.
						publishProgress(String.valueOf(curLen),String.valueOf(totalLen));
						fos.write(buffer, 0, len);
					}
				}
				
				String result = "";
				if(fileName.equals("")){
					// Decoded with the platform default charset.
					result = baos.toString();
				}
				baos.close();
				if(fos != null) { 
					fos.close();
				}
				is.close();
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				closeQuietly(fos);
				closeQuietly(is);
				if(c != null)
					c.disconnect();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			DownloadFile.this.onProcess(values[0],values[1]);
			if(downloadDialog != null && dialogType != 0){
				// totalLen 0 from an unknown length sets the dialog maximum to 0.
				downloadDialog.setProgress(Integer.valueOf(values[0]));
				downloadDialog.setMax(Integer.valueOf(values[1]));
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(downloadDialog != null){
				downloadDialog.dismiss();
			}
			String path = "";
			if(!fileName.equals("")){
				path = FileUtils.getFullPath(context,dir+fileName);
			}
			if(result == null){
				DownloadFile.this.onFailure(path);
			}else{
				DownloadFile.this.onSuccess(result,path);
			}
			DownloadFile.this.onFinish();
		}
	}
}
