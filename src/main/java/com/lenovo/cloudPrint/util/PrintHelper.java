/*
 * Prepares and sends print jobs from an Activity, and forwards the cloud printer's progress, error
 * and completion callbacks to a listener the caller registers. The Start methods save the request
 * into shared fields and show a copies dialog; its callback then calls printFile or printWebpage
 * using those saved fields. Each print method does its file or network work on a new background
 * thread. printFile first encrypts the file into the print cache, then sends it by LAN or through
 * CupPrintFile. printWebpage sends a JSON message, reports the result through a Handler, and
 * records a history entry.
 */
package com.lenovo.cloudPrint.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.cloudPrint.CopiesDialogHelper;
import com.lenovo.cloudPrint.meplus.Application;
import com.lenovo.cloudPrint.meplus.CupPrintFile;
import com.lenovo.cloudPrint.meplus.FilePrintProcessListener;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.print.PrintLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers itself as CupPrintFile's process listener so that cloud print callbacks pass through
 * this class before reaching mFilePrintListener.
 */
public class PrintHelper implements FilePrintProcessListener{
	private final static String TAG = "Tao";
	private Activity mContext;
	private CopiesDialogHelper mCopiesHelper;
	private CupPrintFile mCupPrinter;
	private FilePrintProcessListener mFilePrintListener;
	/**
	 * Last request parameters, overwritten by every Start and print call and read later by the
	 * copies-dialog callbacks.
	 */
	private String mPath,mIp,mPrintName,mOrient,mCopies;
	private int mScale, mDeviceType;
	
	/**
	 * Cache directory that encrypt writes into; only the constructor sets it.
	 */
	private static String file_path = null;
    private String masterPassword = "MASTER_PASSWORD";
    /**
     * Destination of the latest encrypt call, assigned before encryption is known to succeed.
     */
    public static File f = null;
    
	private String printerModel;
	
	File file;
	
	public PrintHelper(Activity context){
		mContext = context;
		 file_path = mContext.getExternalCacheDir() + "/print_cache/";
		mCopiesHelper = new CopiesDialogHelper(mContext);
		// mCupPrinter stays null in simplified builds, which is why cancelPrintFile checks it for
		// null.
		if(!Utils.isSimelifiedVersion()) {
			mCupPrinter = CupPrintFile.getCupInstance(mContext);
			mCupPrinter.setPrintProcessListener(this);
		}
	}
	
	public void setFilePrintProcessListener(FilePrintProcessListener listener){
		mFilePrintListener = listener;
	}
	
	PrintHelperListener mListener;
	
	public interface PrintHelperListener{
		public void onPrintStart();
		public void onPrintError(NetException e);
		
	};
	
	public void setPrintHelperListener(PrintHelperListener listener){
		mListener = listener;
	}
	
	
	/**
	 * Reads from the fields when the dialog is confirmed, so a second Start call made before
	 * confirmation changes what the first dialog prints.
	 */
	public void StartPrintFile(final String strFilePath, final String strPtrIP, final String strPrtName, final String nDirection, final int nCount,
            final int nDevType) {
    	mPath=strFilePath;
    	mIp=strPtrIP;
    	mPrintName=strPrtName;
    	mOrient=nDirection;
    	mScale=nCount;
    	mDeviceType=nDevType;
    	
    	//弹出对话框，输入份数
        mCopiesHelper.setCopiesDialogListener(new CopiesDialogHelper.CopiesDialogListener(){
        	@Override
			public void onCopiesEnter(String copies) {
        		printFile(mPath, mIp, mPrintName, mOrient, mScale, copies, mDeviceType);
			}});
        mCopiesHelper.showCopiesDialog();
	}

    /**
     * Returns right away: onPrintStart fires once the thread has started, not when the job has
     * been sent.
     */
    public void printFile(final String strFilePath, final String strPtrIP, final String strPrtName, final String nDirection, final int nCount, String nCopies,
            final int nDevType) {
        
    	mCopies=nCopies;
    	mPath=strFilePath;
    	mIp=strPtrIP;
    	mPrintName=strPrtName;
    	mOrient=nDirection;
    	mScale=nCount;
    	mDeviceType=nDevType;

        final String copies = nCopies;
        new Thread() {

            @Override
            public void run() {
                Log.d(TAG, "showDialog printName " + strPrtName);
                // With an empty path the thread does nothing, but onPrintStart is still called.
                if (!TextUtils.isEmpty(strFilePath)) {
                    String filePath = strFilePath;
                    
                    if (filePath.indexOf("file://") >= 0) {

                        filePath = filePath.substring("file://".length(), filePath.length());
                        Log.d("TAG", "showDialog filepath " + filePath);
                    }// end if
                    
                    if(filePath.endsWith(".jpg4x6")){
                    	filePath=Utils.getImagaePath(filePath);
                    }

                    
                    // 加密功能时放到这里
                    filePath = encrypt(filePath);
                    Log.i("info", "filePath=" + filePath);
                    // A failed encryption ends the job with only a log entry; no listener is told.
                    if (filePath == null) {
                        Log.e(TAG, "Print file occurred error, file could not be prepared.");
                        return;
                    }

                    try {
                        // Type 1 sends over the LAN and type 2 through the cloud printer; any
                        // other type sends nothing. The analytics event is logged only when the
                        // send returns without throwing.
                        if (nDevType == 1) {
                            NetUtils.getInstance(mContext)
                                    .sendFile(filePath, new File(filePath).getName(), strPtrIP, strPrtName, copies, nDirection,
                                            nCount);
                            AnalyticsTracker.getInstance().trackEvent("wifi", "print", null, 0);
                            Log.i("sz", "mIsLan=====" + nDevType);
                        } else if (nDevType == 2) {
                            mCupPrinter.setOnUpLoad(true);
                            mCupPrinter.PrintFile(strPtrIP, filePath);
                            AnalyticsTracker.getInstance().trackEvent("3g", "print", null, 0);
                            Log.i("sz", "mIsWan=====" + nDevType);
                        }
                    } catch (NetException e) {
                        e.printStackTrace();
                        if (mListener != null) {
                        	mListener.onPrintError(e);
                        }
                    }
                }
            }
        }.start();
        
        if (mListener != null) {
        	mListener.onPrintStart();
        }
    }
    

	/**
	 * true maps to device type 1 (LAN) and false to type 2 (WAN), as printWebpage expects.
	 */
	public void StartPrintWebPage(final String strFilePath,final String strPrtName,final String ip, final boolean nDeviceType,final Handler postHandler) {
		 mPath = strFilePath;
		 mIp = ip;
		 mPrintName = strPrtName;
		 mDeviceType = nDeviceType ? 1 : 2;
		    	
    	//弹出对话框，输入份数
        mCopiesHelper.setCopiesDialogListener(new CopiesDialogHelper.CopiesDialogListener(){
			public void onCopiesEnter(String copies) {
				printWebpage(mPath,mPrintName, mIp, copies, mDeviceType == 1, postHandler);
		   	}
		});
        mCopiesHelper.showCopiesDialog();
	 }
	
	
	 public void printWebpage(final String strFilePath,final String strPrtName, final String ip,final String copies, final boolean nDeviceType,final Handler postHandler) {
		  mCopies = copies;
		  mPath = strFilePath;
		  mIp = ip;
		  mPrintName = strPrtName;
		  mDeviceType = nDeviceType ? 1 : 2;
		  // Picks the mode label sent in the CRM report from the device type and the current
		  // network type; a network type of 2 on LAN, or anything except 1 on WAN, selects the
		  // first label.
		  if(mDeviceType == 1){                                   //局域网
					if(Utils.getCurrentNetType(mContext) == 2){
						printerModel = "3G打印";
					}else{
						printerModel = "pc中转打印";
					}
				}else if(mDeviceType == 2){                            //广域网
					if(Utils.getCurrentNetType(mContext) == 1){
						printerModel = "pc中转打印";
					}else{
						printerModel = "3G打印";
					}
				}
		  new Thread(){
			public void run() {	
				 boolean bRet = true;
				 String filePath = mPath;
				 if (filePath.indexOf("file://") >= 0) {
					 filePath = filePath.substring("file://".length(), filePath.length());
				 } 
				 Log.i("dw", "filePath===="+filePath);
				 // LAN sends the JSON to port 6668 and uses the returned flag; on WAN any
				 // exception counts as failure.
				 if(mDeviceType == 1){
					bRet = NetUtils.getInstance(mContext).sendMessage(mIp, 6668, 
							Utils.buildWebPageJsonMessege(filePath,mPrintName, mCopies));
		   	 	}else if(mDeviceType == 2){
		   	 		try {
						
		   	 			Application.getInstance().sendMessage(
								mIp, Utils.buildWebPageJsonMessege(filePath,mPrintName, mCopies));
					} catch (Exception e) {
						e.printStackTrace();
						bRet = false;
					}
		   	 	}else{
					 Log.e(TAG, "Print webpage occurred error,  Unknow printer.");
		   	 		bRet = false;
		   	 	}
				 
				 // The Handler gets what=1 on success and what=2 on failure.
				 if (bRet) {
					    postHandler.sendMessage(postHandler.obtainMessage(1));
						// Joins the PC, share path and date with "my_record" separators, then puts
						// the stored history after it, so the newest entry comes first: for stored
						// "X", the saved value is m + "X".
						String m="#my_record" + SharePerUtils.getPrint_Pc(mContext) + "my_record" + PrintConfigUtils.getPrintSharePath(mContext) + "my_record" + Utils.getDate();
						
						Log.i("sz", "m==="+m);
						
						if(!TextUtils.isEmpty(SharePerUtils.getInfo(mContext)))
						{
							String mString=m;
							m=mString+SharePerUtils.getInfo(mContext);
							
							Log.i("sz", "mm==="+m);
						}
						
						SharePerUtils.saveInfo(m, mContext);
						
						// Replaces mPrintName with the stored device name, which the CRM report
						// and later calls then use.
						if(!TextUtils.isEmpty(SharePerUtils.get_device(mContext)))
						{
							mPrintName=SharePerUtils.get_device(mContext);
						}
					   
						 printType = Utils.getModePrint(mContext);
						 printDocType = Utils.getPrintMode(mContext);
					  
						 PrintLUtils.sendCrm(mCopies, printType, printerModel, printDocType, mPrintName, "true", "打印成功");						
					 } else {
						 postHandler.sendMessage(postHandler.obtainMessage(2));
					 }			
			}}.start();
		 
			if (mListener != null) {
				mListener.onPrintStart();
			}
	}
	
		
	 /**
	  * Filled in by printWebpage just before the CRM report is sent.
	  */
	 String printType = null; String printDocType = null;
     /**
      * Only cloud (type 2) jobs can be cancelled, and only when a CupPrintFile instance exists.
      */
     public void cancelPrintFile(int devType) {

        if (devType == 2 && mCupPrinter != null) {
            mCupPrinter.CancelPrintFile();
        }
    }
    
    /**
     * Copies value from the most recent print call, or null if no print call has been made.
     */
    public String getCopies(){
    	return mCopies;
    }
    
    // Encrypts the file with AES into the print cache and returns the path of the encrypted copy.
    public static String encrypt(String filePath) {
       FileInputStream fis = null;
       FileOutputStream fos = null;

       File file = new File(filePath);
       File dest = null;
       boolean done = false;
       Log.i("info", "fffff==" + file);
       Log.i("info", "fff==" + file.getName());
   
       try {
        fis = new FileInputStream(file);
       
        makeRootDirectory(file_path);
       
        dest = new File(file_path + file.getName());
        f = dest;
        Log.i("dw", "f==" + dest);

        fos = new FileOutputStream(dest);
       
        SecretKeySpec sks = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
    
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
        
        //加密
        int b;
        // Only the b bytes just read are written, so a short final read adds no leftover bytes
        // from the buffer.
        byte[] d = new byte[1024 * 4];
        while ((b = fis.read(d)) != -1) {
         cos.write(d, 0, b);
        }

        cos.flush();
        // Closing the CipherOutputStream finishes the cipher and writes the final block; without
        // this the output would be cut short.
        cos.close();
        fis.close();
        // Set only after the whole file has been written and closed.
        done = true;

       } catch (InvalidKeyException e) {
        e.printStackTrace();
       } catch (FileNotFoundException e) {
        e.printStackTrace();
       } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
       } catch (NoSuchPaddingException e) {
        e.printStackTrace();
       } catch (IOException e) {
        e.printStackTrace();
       } finally {
        // These closes matter on the exception paths; after a normal run the streams are already
        // closed.
        if (fis != null) {
         try {
          fis.close();
         } catch (IOException e) {
          e.printStackTrace();
         }
        }
        if (fos != null) {
         try {
          fos.close();
         } catch (IOException e) {
          e.printStackTrace();
         }
        }
       }
   
       return done ? dest.toString() : null;
   
      }
     
     /**
      * mkdir creates only the last directory level, so the parent must already exist; all failures
      * are ignored.
      */
     public static void makeRootDirectory(String filePath) {

      File file = null;
  
      try {
       file = new File(filePath);
       if (!file.exists()) {
        file.mkdir();
       }
      } catch (Exception e) {}
     
     }
    
    
    
	 /**
	  * Deletes depth-first, children before their directory. A null listFiles result is handled as
	  * an empty directory, so only the directory's own delete is tried.
	  */
	 public static void RecursionDeleteFile(File file){
		 if(file==null)return;
		 
		 if(file.isFile()){
			 file.delete();
			 return;
		 }
		 
		 if(file.isDirectory()){
			 File[] childFile = file.listFiles();
			 if(childFile == null || childFile.length == 0){
				 file.delete();
				 return;
			 }
			
			 for(File f:childFile){
				 RecursionDeleteFile(f);
			 }
			 file.delete();
		 }
			
	    
	 }

	/**
	 * Each callback is passed on to mFilePrintListener and is dropped if no listener is set.
	 */
	@Override
	public void onPrintProgress(int percent) {
		if (mFilePrintListener != null) {
			mFilePrintListener.onPrintProgress(percent);
		}
	}

	@Override
	public void onPrintError(int devType, String error) {
		Log.e(TAG, "PrintHelper receive the print errorCallback. will dispatch..");
		if (mFilePrintListener != null) {
			mFilePrintListener.onPrintError(devType, error);
		}
	}

	@Override
	public void onPrintComplement(int devType, Object response) {
		Log.d(TAG, "PrintHelper receive the print complement callback. will dispatch..");
		Log.i("sz", "devtype="+devType);
		if (mFilePrintListener != null) {
			mFilePrintListener.onPrintComplement(devType, response);
		}
	}
}
