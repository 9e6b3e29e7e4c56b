package com.lenovo.cloudPrint.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.torrero.printer.helper.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc 公共工具类: the stored profile and print settings, network state, files and the
 * messages that the PC side reads.
 */
public class Utils {

	/** The text of the last text file shown for printing; its print record is this plus "_ce". */
	public static String content;

	/** The e-mail and SMS-code requests go to the CRM host, as crm/VisitDataService's calls. */
	public static final String path_maile = "http://api.backend.example/api/app_sendmail";
	public static final String path_phone = "http://api.backend.example/api/app_sendcode";
	public static final String path_auth = "http://api.backend.example/api/app_checkcode";

	/** The mall reads the phone and the user id under these names (AppHelper, BaseActivity). */
	private static final String PHONE_FILE = "lenovo.cloudPrint.print.phone";
	private static final String PHONE_KEY = "phone_name";
	private static final String MODE_FILE = "cloudPrint.mode.file";
	private static final String USER_ID_KEY = "printer_id";
	private static final String PROFILE_FILE = "cloudPrint.print.profile";
	private static final String IMAGE_FILE = "cloudPrint.print.image";
	private static final String DEFAULT_PRINT_FILE = "cloudPrint.default.print";

	private static String getString(Context context, String file, String key) {
		return context.getSharedPreferences(file, Activity.MODE_PRIVATE).getString(key, null);
	}

	private static void putString(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Activity.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static void remove(Context context, String file, String key) {
		context.getSharedPreferences(file, Activity.MODE_PRIVATE).edit().remove(key).commit();
	}

	// 用户资料
	public static void savePrintPhone(String phone, Context context) {
		putString(context, PHONE_FILE, PHONE_KEY, phone);
	}

	public static String getPrintPhone(Context context) {
		return getString(context, PHONE_FILE, PHONE_KEY);
	}

	public static void saveUserID(String userId, Context context) {
		putString(context, MODE_FILE, USER_ID_KEY, userId);
	}

	public static String getUserID(Context context) {
		return getString(context, MODE_FILE, USER_ID_KEY);
	}

	public static void savePrinterName(String name, Context context) {
		putString(context, PROFILE_FILE, "real_name", name);
	}

	public static String getPrinterName(Context context) {
		return getString(context, PROFILE_FILE, "real_name");
	}

	public static void savePrinterBrithdate(String date, Context context) {
		putString(context, PROFILE_FILE, "birthdate", date);
	}

	public static String getPrinterBrithdate(Context context) {
		return getString(context, PROFILE_FILE, "birthdate");
	}

	public static void savePrinterGender(String gender, Context context) {
		putString(context, PROFILE_FILE, "gender", gender);
	}

	public static String getPrinterGender(Context context) {
		return getString(context, PROFILE_FILE, "gender");
	}

	public static void savePrinterAddress(String address, Context context) {
		putString(context, PROFILE_FILE, "address", address);
	}

	public static String getPrinterAddress(Context context) {
		return getString(context, PROFILE_FILE, "address");
	}

	public static void savePrintEmail(String email, Context context) {
		putString(context, PROFILE_FILE, "email", email);
	}

	public static String getPrintEmail(Context context) {
		return getString(context, PROFILE_FILE, "email");
	}

	public static void saveUserPhonePath(String path, Context context) {
		putString(context, PROFILE_FILE, "user_pic", path);
	}

	public static String getUserPhonePath(Context context) {
		return getString(context, PROFILE_FILE, "user_pic");
	}

	public static void saveBaiduPCDOauth(String token, Context context) {
		putString(context, PROFILE_FILE, "baidu_oauth", token);
	}

	public static String getBaiduPCDOauth(Context context) {
		return getString(context, PROFILE_FILE, "baidu_oauth");
	}

	/**
	 * 1: no phone registered yet; 2: the phone is registered but the CRM profile (its user id)
	 * is not there yet; 3: complete.
	 */
	public static int getUserInfoState(Context context) {
		if (TextUtils.isEmpty(getPrintPhone(context))) {
			return 1;
		}
		if (TextUtils.isEmpty(getUserID(context))) {
			return 2;
		}
		return 3;
	}

	public static boolean checkLenovoLogin(Context context) {
		return PsAuthenServiceL.getStatus(context) == 2;
	}

	// 打印模式
	public static void saveModePrint(String mode, Context context) {
		putString(context, MODE_FILE, "mode_print", mode);
	}

	public static String getModePrint(Context context) {
		return getString(context, MODE_FILE, "mode_print");
	}

	public static void savePrintMode(String mode, Context context) {
		putString(context, MODE_FILE, "print_mode", mode);
	}

	public static String getPrintMode(Context context) {
		return getString(context, MODE_FILE, "print_mode");
	}

	public static void saveEditorName(String editor, Context context) {
		putString(context, MODE_FILE, "editor_name", editor);
	}

	/** "true" or "false"; "" when nothing is stored, so callers may compare it directly. */
	public static String getEditorName(Context context) {
		return context.getSharedPreferences(MODE_FILE, Activity.MODE_PRIVATE).getString("editor_name", "");
	}

	public static void removeEditorName(Context context) {
		remove(context, MODE_FILE, "editor_name");
	}

	public static void saveContactName(String contact, Context context) {
		putString(context, MODE_FILE, "contact_name", contact);
	}

	public static void saveModeFile(String mode, Context context) {
		putString(context, MODE_FILE, "mode_file", mode);
	}

	// 图片路径
	public static void saveOneImg(String path, Context context) {
		putString(context, IMAGE_FILE, "one_image", path);
	}

	public static String getOneImage(Context context) {
		return getString(context, IMAGE_FILE, "one_image");
	}

	public static void clearOneImage(Context context) {
		remove(context, IMAGE_FILE, "one_image");
	}

	public static void saveTwoImg(String path, Context context) {
		putString(context, IMAGE_FILE, "two_image", path);
	}

	public static String getTwoImage(Context context) {
		return getString(context, IMAGE_FILE, "two_image");
	}

	public static void saveIDCardImg(String path, Context context) {
		putString(context, IMAGE_FILE, "id_card_image", path);
	}

	public static String getIDCardImage(Context context) {
		return getString(context, IMAGE_FILE, "id_card_image");
	}

	public static void clearIDCardImg(Context context) {
		remove(context, IMAGE_FILE, "id_card_image");
	}

	/** The month grid of the calendar sheet (calendar.CalendarUtil draws and saves it). */
	public static String getCalendarImage(Context context) {
		return new File(context.getExternalCacheDir(), "calendar.png").getPath();
	}

	// 其他
	public static void saveNotif(long time, Context context) {
		context.getSharedPreferences(PROFILE_FILE, Activity.MODE_PRIVATE).edit().putLong("notification", time).commit();
	}

	public static long getNotif(Context context) {
		return context.getSharedPreferences(PROFILE_FILE, Activity.MODE_PRIVATE).getLong("notification", 0);
	}

	public static void saveIsChecked(Context context, String file, String key, boolean checked) {
		context.getSharedPreferences(file, Activity.MODE_PRIVATE).edit().putBoolean(key, checked).commit();
	}

	public static boolean getIsChecked(Context context, String file, String key) {
		return context.getSharedPreferences(file, Activity.MODE_PRIVATE).getBoolean(key, false);
	}

	/** key: NAME (the PC), PC_IP or NAME_PRINT (the printer on it). */
	public static String getDefaultPrint(Context context, String key) {
		return getString(context, DEFAULT_PRINT_FILE, key);
	}

	public static void setDefaultPrint(Context context, String name, String pcIp, String printer) {
		context.getSharedPreferences(DEFAULT_PRINT_FILE, Activity.MODE_PRIVATE).edit()
				.putString("NAME", name).putString("PC_IP", pcIp).putString("NAME_PRINT", printer).commit();
	}

	public static void setIsDefaultPrint(Context context, String key, boolean is) {
		saveIsChecked(context, DEFAULT_PRINT_FILE, key, is);
	}

	/** Shows the default printer; the view keeps its own text while none is chosen. */
	public static void setDevice(Context context, TextView view) {
		String printer = getDefaultPrint(context, "NAME_PRINT");
		if (!TextUtils.isEmpty(printer)) {
			view.setText(getPrintStr(printer) + "@" + getDefaultPrint(context, "NAME"));
		}
	}

	// 网络
	/** 1 Wi-Fi, 2 mobile, -1 no connection. */
	public static int getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : -1;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getCurrentNetType(context) != -1;
	}

	public static boolean isServiceStarted(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** This build is the full one: it prints over the internet too (CupPrintFile). */
	public static boolean isSimelifiedVersion() {
		return false;
	}

	public static boolean isSystemVersionGINGERBREADMR1() {
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	// 文件
	private static final String[] WORD = {".doc", ".docx"};
	private static final String[] EXCEL = {".xls", ".xlsx"};
	private static final String[] PPT = {".ppt", ".pptx"};
	private static final String[] PDF = {".pdf"};
	private static final String[] TXT = {".txt"};
	private static final String[] IMAGE = {".jpg", ".jpeg", ".png", ".bmp", ".gif"};

	private static boolean endsWith(String name, String[]... types) {
		String lower = name.toLowerCase(Locale.ENGLISH);
		for (String[] type : types) {
			for (String ext : type) {
				if (lower.endsWith(ext)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The file manager's filter: Word 1, Excel 2, PPT 3, PDF 4 and 19, TXT 6, every printable
	 * file 0, pictures for the photo modes.
	 */
	public static boolean chooseFileMode(int mode, String name) {
		switch (mode) {
		case 0:
			return endsWith(name, WORD, EXCEL, PPT, PDF, TXT, IMAGE);
		case 1:
			return endsWith(name, WORD);
		case 2:
			return endsWith(name, EXCEL);
		case 3:
			return endsWith(name, PPT);
		case 4:
		case 19:
			return endsWith(name, PDF);
		case 6:
			return endsWith(name, TXT);
		default:
			return endsWith(name, IMAGE);
		}
	}

	public static boolean checkImageFile(String path) {
		return path != null && endsWith(getImagaePath(path), IMAGE);
	}

	/** true for a picture. */
	public static boolean getFileType(String path) {
		return checkImageFile(path);
	}

	/** Whether a shared file is one that the app prints. */
	public static boolean isUpdateFile(String path) {
		return chooseFileMode(0, path);
	}

	/** The second storage (an SD card beside the built-in one), or null when there is none. */
	public static String getPath2() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (TextUtils.isEmpty(secondary)) {
			return null;
		}
		File dir = new File(secondary.split(":")[0]);
		return dir.isDirectory() ? dir.getPath() : null;
	}

	/**
	 * Null or empty input is returned unchanged, as is any path not ending in ".jpg4x6".
	 */
	public static String getImagaePath(String string) {
		// Paths ending in ".jpg4x6" are cut back to the plain ".jpg" file
		if(string!=null&&!"".equals(string)){
			if(string.endsWith(".jpg4x6")){
		// Cutting the trailing "4x6" off gives "/sd/p.jpg" for "/sd/p.jpg4x6".
		string = string.substring(0, string.length() - "4x6".length());
		}
		Log.i("info", "string="+string);
		}
		return string;
	}

	/**
	 *以‘/’分割返回文件名
	 */
	public static String getFileName(String path) {
		String fileName = null;
		String[] items = path.split("\\/");
		for (int i = 0; i < items.length; i++) {
			fileName = items[items.length - 1];
		}
		return fileName;
	}

	/** The size of a file, 0 when it is missing. */
	public static long getFileSizes(File file) {
		return file.exists() ? file.length() : 0;
	}

	/** The push tags kept in PrintWorks/tag.txt on the storage, or null without that file. */
	public static String readFile() {
		File file = new File(Environment.getExternalStorageDirectory() + "/PrintWorks/tag.txt");
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static boolean isEmailAddress(String emailAddress) {
		if(emailAddress.contains("@")){
			// 验证邮箱的正则表达式
			String format = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern p = Pattern.compile(format);
			Matcher m = p.matcher(emailAddress);
			return m.matches();
		}else{
			return false;
		}
	} // 邮箱格式

	// 发给PC的消息
	/** A name as the PC sent it: fixed-size fields come padded with NULs and blanks. */
	public static String getPrintStr(String str) {
		return str == null ? null : str.replace("\0", "").trim();
	}

	/** {"MessageInfor":"print_web_page","Url":...,"PrinterName":...,"Copies":...} */
	public static String buildWebPageJsonMessege(String url, String printer, String copies) {
		try {
			JSONObject json = new JSONObject();
			json.put("MessageInfor", "print_web_page");
			json.put("Url", url);
			json.put("PrinterName", printer);
			json.put("Copies", copies);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Tells the PC that a file it received (where it stored it) is to be printed:
	 * {"MessageInfor":"send_file_success","FileUrl":...,"FileName":...,"PrinterName":...,
	 * "Copies":...,"Orient":...,"Scale":...}
	 */
	public static String sendFileSuccessMessege(String fileUrl, String file, String printer,
			String copies, String orient, int scale) {
		try {
			JSONObject json = new JSONObject();
			json.put("MessageInfor", "send_file_success");
			json.put("FileUrl", fileUrl);
			json.put("FileName", file);
			json.put("PrinterName", printer);
			json.put("Copies", copies);
			json.put("Orient", orient);
			json.put("Scale", scale);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	// 界面
	public static void showDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The exit dialog: confirming leaves the app. */
	public static void returnDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(com.lenovo.cloudPrint.R.string.exit_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Gives the mall the stored phone and customer (the CRM user id) of a complete profile. */
	public static void AppHelperInit(Context context) {
		AppHelper.mobile = getPrintPhone(context);
		AppHelper.customerId = Integer.parseInt(getUserID(context));
	}

	/** Goes back to the screen named by fromClass (a class name) and closes this one. */
	public static void backFromActivity(Activity activity, String fromClass) {
		try {
			Intent intent = new Intent(activity, Class.forName(fromClass));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			Log.e("Utils", "no screen " + fromClass);
		}
		activity.finish();
	}

	/** "com.lenovo.cloudPrint.MemberActivity" gives "MemberActivity". */
	public static String getSimpleName(String className) {
		return className.substring(className.lastIndexOf('.') + 1);
	}

	// 图片
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
