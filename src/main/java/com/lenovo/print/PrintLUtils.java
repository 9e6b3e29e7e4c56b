/*
 * Static helpers for the print screens: extension checks, stream copying, a grayscale copy of a
 * bitmap, one reused Toast, and small flags kept in SharedPreferences. sendCrm sets the first flag
 * after a successful print by a user with a stored phone. isRedPacket clears that flag when the
 * promotion status is not active, and RedPacketImage reads and clears the same flags.
 */
package com.lenovo.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.cloudPrint.PrintApp;
import com.lenovo.cloudPrint.crm.CrmHttpRequest;
import com.lenovo.cloudPrint.crm.CrmLogsSubmitMgr;
import com.lenovo.cloudPrint.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class PrintLUtils {
	/**
	 * One Toast is shared by every showToast call, so a new message replaces the shown text
	 * instead of queuing another toast.
	 */
	private static Toast mToast;
	public static final String REDMIN_RED_PACKAGE = "com.lenovo.cloudPrint.redmin.redpackage";
	public static final String PROMTION_ACTION_ACT = "com.lenovo.cloudPrint.prtomotion_action_act";
	public static final String PROMTION_ACTION_SUCCESS = "com.lenovo.cloudPrint.prtomotion_action_success";
	public static final String PROMTION_ACTION_SEND = "com.lenovo.cloudPrint.prtomotion_action_send";
	public static final String PROMTION_ACTION_TIMEOUT="com.lenovo.cloudPrint.prtomotion_action_timeout";
	public static final int HANDER_PUSH_TO_PRO=0X186A1;
	
	private static String url = "http://promo-service.example/servlet/getStatusServlet?userid=";

	/**
	 * Takes the text from the last '.' and accepts it only if it is exactly four characters and
	 * equals .PDF ignoring case. "scan.Pdf" gives true, while "scan.pdfx" has five characters and
	 * gives false; null or empty input gives false.
	 */
	public static boolean isPdf(String uri) {
		boolean res = false;
		if (TextUtils.isEmpty(uri)) {
			res = res;
		}else{
			Log.i("info", "wwg_pdf="+uri);
			// Without a '.', lastIndexOf returns -1 and the whole uri is taken, which cannot
			// match.
			String ext = uri.substring(Math.max(0, uri.lastIndexOf('.')));
			if (4 == ext.length()) {
				res = ext.toUpperCase().equals(".PDF");
			}
			Log.i("info", "wwg_pdf_res="+res);
		}
		return res;
	}


	/**
	 * Accepts an extension of four or five characters that upper-cases to .JPG or .JPEG.
	 * "photo.jpeg" gives true and "photo.png" gives false; null or empty input gives false.
	 */
	public static boolean isImage(String uri) {
		boolean res = false;
		if (TextUtils.isEmpty(uri)) {
			res = res;
		} else {
			String ext = uri.substring(Math.max(0, uri.lastIndexOf('.')));
			Log.i("info", "ext=="+ext);
			if (4 == ext.length() || 5 == ext.length()) {
				ext = ext.toUpperCase();
				ext.toUpperCase(Locale.getDefault());
				if (ext.equals(".JPG") || ext.equals(".JPEG")) {
					res = true;
				} else {
					res = false;
				}
			}
		}
		return res;
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1, writing only the bytes read on
	 * each pass; it neither flushes nor closes either stream, so both stay with the caller.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Returns a new grayscale bitmap of the same size, or null for null input; the source bitmap
	 * is only read.
	 */
	public static Bitmap setBitmapColor(Bitmap bitmap, Context context) {
		if (bitmap == null)
			return null;
		Bitmap faceIconGray = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvasGray = new Canvas(faceIconGray);
		// RGB_565 has no alpha channel, so transparent parts of the source end up as this white
		// fill.
		canvasGray.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
				colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		canvasGray.drawBitmap(bitmap, 0, 0, paint);
		return faceIconGray;
	}

	public static void showToast(Context context, String text) {
		// The Toast is built with the context of the first call only; later calls reuse it and
		// ignore their context argument.
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public static void sendCrm(String copies, String printType,
			String printMode, String printDocType, String printerName,
			String isTure, String reason) {
		// The first flag is set only when a phone number is stored and isTure is exactly "true";
		// the CRM record below is added in every case.
		if (!TextUtils.isEmpty(Utils.getPrintPhone(PrintApp.getInstance()
				.getApplicationContext()))) {
			if (isTure.equals("true")) {
				Log.i("review", " on save request red package to true ... ");
				PrintLUtils.saveFirst(PrintApp.getInstance()
						.getApplicationContext(), true);
			}
		}
		CrmLogsSubmitMgr.addAppPrint(copies, printType, printMode,
				printDocType, printerName, isTure, reason);
	}

	public static boolean isRedPacket(Context context, boolean is) {
		
		// A true answer from CrmHttpRequest.isActive forces true; otherwise the first flag is
		// cleared and the caller's own value of is comes back unchanged.
		if (CrmHttpRequest.isActive(url, Utils.getPrintPhone(context))) {
			is = true;
			Log.i("info", "is=="+is);
		} else {
			PrintLUtils.saveFirst(context, false);
		}
		Log.i("info", "is--" + is);
		return is;
	}

	public static void getRedPacket(Context context) {
		RedPacketImage mRedPacketHelper = new RedPacketImage(context);
		mRedPacketHelper.showChooseDialog();
	}

	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			// Tests the FLAG_DEBUGGABLE bit of the app's flags; any exception thrown here yields
			// false.
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}

	public static void saveSexCode(Context context, int code) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.print.sexcode", context.MODE_PRIVATE);
		// Each setter writes with commit(), which blocks until the value is stored, and each
		// setter and getter pair uses its own preferences file and key; getters return 0 or false
		// when nothing was saved.
		sp.edit().putInt("sexcode", code).commit();
	}

	public static int getSexCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.print.sexcode", context.MODE_PRIVATE);
		return sp.getInt("sexcode", 0);
	}

	public static void saveFirst(Context context, boolean code) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.print.firstcode", context.MODE_PRIVATE);
		sp.edit().putBoolean("firstcode", code).commit();
	}

	public static boolean getFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.print.firstcode", context.MODE_PRIVATE);
		return sp.getBoolean("firstcode", false);
	}

	public static void setShareRed(Context context, boolean code) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.print.sharered", context.MODE_PRIVATE);
		sp.edit().putBoolean("sharered", code).commit();
	}

	public static boolean getShareRed(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.print.sharered", context.MODE_PRIVATE);
		return sp.getBoolean("sharered", false);
	}
	
	 public static void savePromotionCode(Context context,int code){
	    	SharedPreferences sp=context.getSharedPreferences("com.lenovo.print.promotion_code", Context.MODE_PRIVATE);
	    	sp.edit().putInt("promtion_code", code).commit();
	    }
	    public static int getPromotionCode(Context context){
	    	SharedPreferences sp=context.getSharedPreferences("com.lenovo.print.promotion_code",Context.MODE_PRIVATE);
	    	return sp.getInt("promtion_code", 0);
	    }
	    
	    public static void setCupPrint(Context context, boolean code) {
			SharedPreferences sp = context.getSharedPreferences(
					"com.lenovo.print.cupPrint", context.MODE_PRIVATE);
			// The key is the same as in setShareRed, but the file is different, so this flag is
			// stored separately from the share flag.
			sp.edit().putBoolean("sharered", code).commit();
		}

		public static boolean getCupPrint(Context context) {
			SharedPreferences sp = context.getSharedPreferences(
					"com.lenovo.print.cupPrint", context.MODE_PRIVATE);
			return sp.getBoolean("sharered", false);
		}
}
