/*
 * Keeps small pieces of print-flow and UI state in the app's private SharedPreferences through
 * static save/get pairs, and most pairs own a file named after their value. Each method looks up
 * its file by name through the Context it is given, so callers need no setup and no call order. A
 * getter called before any save returns a fixed default. Writes go through an Editor and commit(),
 * and each clear method empties a whole file. Some files hold several keys (click_print,
 * photoPath_ID, setback_pro), so clearing photoPath_ID drops all four ID values at once.
 */
package com.lenovo.cloudPrint.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * @desc 数据存储类
 */
public class SharePerUtils {
	/**
	 * 云打印主页面中的4*1模式
	 */
	public static void saveFourOne(String mode, Context context) {
		// The file name here and the key on the next line must match those in getFourOne character
		// for character. If either differs, the getter finds nothing and returns its null default
		// as if no save had happened.
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.one", Activity.MODE_PRIVATE);
		// commit() finishes the write before it returns. Passing a null mode to putString removes
		// the key, so after saveFourOne(null, ctx) the call getFourOne(ctx) returns its null
		// default again.
		sp.edit().putString("four_one", mode).commit();
	}

	/**
	 * Returns null until saveFourOne has stored a value, so callers must null-check before
	 * comparing the result with a string.
	 */
	public static String getFourOne(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.one", Activity.MODE_PRIVATE);
		// A null default makes "never saved" and "saved as null" look the same, because saving
		// null removes the key.
		String mode = sp.getString("four_one", null);
		return mode;
	}

	/**
	 * 云打印主页面中的4*2模式
	 */
	public static void saveFourTwo(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.two", Activity.MODE_PRIVATE);
		// Writes only to cloudPrint.four.two, so this slot is independent of the other three
		// four-grid slots.
		sp.edit().putString("four_two", mode).commit();
	}

	/**
	 * Pairs with saveFourTwo through the file cloudPrint.four.two and the key four_two, with null
	 * as the default.
	 */
	public static String getFourTwo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.two", Activity.MODE_PRIVATE);
		String mode = sp.getString("four_two", null);
		return mode;
	}

	/**
	 * 云打印主页面中的4*3模式
	 */
	public static void saveFourThree(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.three", Activity.MODE_PRIVATE);
		// Same pattern as saveFourOne, on the file cloudPrint.four.three with the key four_three.
		sp.edit().putString("four_three", mode).commit();
	}

	public static String getFourThree(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.three", Activity.MODE_PRIVATE);
		String mode = sp.getString("four_three", null);
		return mode;
	}

	/**
	 * 云打印主页面中的4*4模式
	 */
	public static void saveFourFour(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.four", Activity.MODE_PRIVATE);
		// Writes to the file cloudPrint.four.four under the key four_four, with no link to the
		// other four-grid files.
		sp.edit().putString("four_four", mode).commit();
	}

	public static String getFourFour(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.four", Activity.MODE_PRIVATE);
		String mode = sp.getString("four_four", null);
		return mode;
	}

	/**
	 * 云打印主页面中的4*4模式打印成功
	 */
	public static void saveFour_s(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.sucess", Activity.MODE_PRIVATE);
		// The success value lives in its own file, cloudPrint.four.sucess. Writing it never
		// changes what getFourOne through getFourFour return.
		sp.edit().putString("four_s", mode).commit();
	}

	public static String getFour_s(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.four.sucess", Activity.MODE_PRIVATE);
		// Null when nothing has been saved. The file name spelling "sucess" has to be copied
		// exactly when the file is opened elsewhere.
		String mode = sp.getString("four_s", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式,1
	 */
	public static void saveNineOne(String mode, Context context) {
		// The nine-grid file names put an underscore after cloudPrint (cloudPrint.nine_one), while
		// the four-grid files use dots. Any new code that opens these files must copy the exact
		// spelling.
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_one", Activity.MODE_PRIVATE);
		sp.edit().putString("nine_one", mode).commit();
	}

	/**
	 * Reads the key nine_one from cloudPrint.nine_one and returns null when it is unset.
	 */
	public static String getNineOne(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_one", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_one", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，2
	 */
	public static void saveNineTwo(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_two", Activity.MODE_PRIVATE);
		sp.edit().putString("nine_two", mode).commit();
	}

	public static String getNineTwo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_two", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_two", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，3
	 */
	public static void saveNineThree(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_three", Activity.MODE_PRIVATE);
		sp.edit().putString("nine_three", mode).commit();
	}

	/**
	 * Pairs with saveNineThree through the file cloudPrint.nine_three and the key nine_three.
	 * Search by that key when tracing callers, because the two method names don't match.
	 */
	public static String getNineThee(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_three", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_three", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，4
	 */
	public static void saveNineFour(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_four", Activity.MODE_PRIVATE);
		// Each nine-grid cell has its own file, so writing one cell leaves the other eight
		// unchanged.
		sp.edit().putString("nine_four", mode).commit();
	}

	public static String getNineFour(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_four", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_four", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，5
	 */
	public static void saveNineFive(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_five", Activity.MODE_PRIVATE);
		sp.edit().putString("nine_five", mode).commit();
	}

	public static String getNineFive(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_five", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_five", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，6
	 */
	public static void saveNineSix(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_six", Activity.MODE_PRIVATE);
		// Stores under the key nine_six in cloudPrint.nine_six, following the same pattern as the
		// other cells.
		sp.edit().putString("nine_six", mode).commit();
	}

	public static String getNineSix(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_six", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_six", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，7
	 */
	public static void saveNineSeven(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_seven", Activity.MODE_PRIVATE);
		sp.edit().putString("nine_seven", mode).commit();
	}

	public static String getNineSeven(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_seven", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_seven", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，8
	 */
	public static void saveNineEight(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_eight", Activity.MODE_PRIVATE);
		// Uses the file cloudPrint.nine_eight with the key nine_eight. There is no clear method
		// for any nine-grid file, so a value stays until it is overwritten or saved as null.
		sp.edit().putString("nine_eight", mode).commit();
	}

	public static String getNineEight(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_eight", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_eight", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，9
	 */
	public static void saveNineNine(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_nine", Activity.MODE_PRIVATE);
		sp.edit().putString("nine_nine", mode).commit();
	}

	public static String getNineNine(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_nine", Activity.MODE_PRIVATE);
		String mode = sp.getString("nine_nine", null);
		return mode;
	}

	/**
	 * 云打印主页面中的3*3模式，9打印成功
	 */
	public static void saveNine_s(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_sucess", Activity.MODE_PRIVATE);
		// The nine-grid success value sits in cloudPrint.nine_sucess, apart from all nine cell
		// files, so writing a cell never touches it.
		sp.edit().putString("nine_s", mode).commit();
	}

	public static String getNine_s(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.nine_sucess", Activity.MODE_PRIVATE);
		// Returns null when unset, in the same way as getFour_s.
		String mode = sp.getString("nine_s", null);
		return mode;
	}

	/**
	 * 电脑打印
	 */
	public static void savePrint_Pc(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.pc_print", Activity.MODE_PRIVATE);
		// The value passed in replaces any earlier pc_print entry, and a null argument removes it.
		sp.edit().putString("pc_print", mode).commit();
	}

	public static String getPrint_Pc(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.pc_print", Activity.MODE_PRIVATE);
		String mode = sp.getString("pc_print", null);
		return mode;
	}

	/**
	 * clear() removes every key in cloudPrint.pc_print. Since pc_print is the only key there,
	 * getPrint_Pc returns null afterwards.
	 */
	public static void clearPrint_Pc(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.pc_print", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * 云打印主页面中的点击事件,防止快速点击gridview中的图标
	 */
	public static void saveClick(String mode, Context context) {
		// cloudPrint.click_print is shared with saveLeftClick: this method writes the key
		// click_print and that one writes click_left, so the two values sit side by side in one
		// file.
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.click_print", Activity.MODE_PRIVATE);
		sp.edit().putString("click_print", mode).commit();
	}

	public static String getClick(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.click_print", Activity.MODE_PRIVATE);
		// Null until saveClick has run. Callers that use this to block repeated taps need to treat
		// null as "no click recorded".
		String mode = sp.getString("click_print", null);
		return mode;
	}

	/**
	 * Writes into the same file as saveClick under its own key, so the two values change
	 * independently. No method here clears this file.
	 */
	public static void saveLeftClick(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.click_print", Activity.MODE_PRIVATE);
		sp.edit().putString("click_left", mode).commit();
	}

	public static String getLeftClick(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.click_print", Activity.MODE_PRIVATE);
		// Reads click_left from the shared click_print file and returns null when unset.
		String mode = sp.getString("click_left", null);
		return mode;
	}

	/**
	 * 云打印主页面中的4*1，4*2，4*3，4*4，9*1，9*2，9*3模式多选后 ，进入该模式在提交印单前取到输入的信息
	 * 
	 * @param mode
	 * @param context
	 */
	public static void saveInfo(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.info_print", Activity.MODE_PRIVATE);
		// The key print_in is the only entry in cloudPrint.info_print, so removeInfo can clear the
		// whole file without losing anything else.
		sp.edit().putString("print_in", mode).commit();
	}

	public static String getInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.info_print", Activity.MODE_PRIVATE);
		String mode = sp.getString("print_in", null);
		return mode;
	}

	/**
	 * Empties the whole info file. Since print_in is its only key, getInfo returns null
	 * afterwards.
	 */
	public static void removeInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.info_print", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * 云打印CRMUtil
	 */
	public static void saveCrm(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.crm_printutil_new", Activity.MODE_PRIVATE);
		sp.edit().putString("crm", mode).commit();
	}

	public static String getCrm(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.crm_printutil_new", Activity.MODE_PRIVATE);
		// Unlike most getters here, the default is the empty string. getCrm therefore never
		// returns null, even after saveCrm(null) has removed the key.
		String mode = sp.getString("crm", "");
		return mode;
	}

	/**
	 * After this clear(), getCrm returns "" and not null, so callers can test with isEmpty()
	 * alone.
	 */
	public static void clearCrm(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.crm_printutil_new", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * 标识单图打印和拼图打印
	 */
	public static void saveRadio(boolean mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.radio_print", Activity.MODE_PRIVATE);
		// Stores a primitive boolean, so there is no null case to handle.
		sp.edit().putBoolean("radio", mode).commit();
	}

	/**
	 * Returns false until saveRadio has run. getBoolean never yields null, so unboxing the Boolean
	 * below cannot throw.
	 */
	public static boolean getRadio(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.radio_print", Activity.MODE_PRIVATE);
		Boolean mode = sp.getBoolean("radio", false);// 默认拼图
		return mode;
	}

	/**
	 * 多张图片 视频打印
	 */
	public static void saveEmulater(byte mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.emul_print", Activity.MODE_PRIVATE);
		// putInt widens the byte to an int. A byte of -5 is stored and read back as int -5, so
		// values stored through here stay within -128 to 127.
		sp.edit().putInt("emul", mode).commit();
	}

	public static int getEmulater(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.emul_print", Activity.MODE_PRIVATE);
		// -1 is returned when nothing was saved. A saved byte of -1 reads back the same way, so
		// callers cannot tell the two cases apart.
		int mode = sp.getInt("emul", -1);
		return mode;
	}

	/**
	 * 存储最后一次打印模式
	 */
	public static void saveMakeModle(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.makemode_print", Activity.MODE_PRIVATE);
		// Overwrites any earlier makemode value, and a null argument removes the key.
		sp.edit().putString("makemode", mode).commit();
	}

	public static String getMakeModle(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.makemode_print", Activity.MODE_PRIVATE);
		// Null when unset, so callers must null-check before using the result.
		String mode = sp.getString("makemode", null);
		return mode;
	}

	/**
	 * 存储type类型
	 */
	public static void saveShare(boolean mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.share_print", Activity.MODE_PRIVATE);
		// The key share sits alone in cloudPrint.share_print.
		sp.edit().putBoolean("share", mode).commit();
	}

	public static boolean getShare(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.share_print", Activity.MODE_PRIVATE);
		// Defaults to false. The Boolean is unboxed on return and is never null, because
		// getBoolean returns a primitive.
		Boolean mode = sp.getBoolean("share", false);
		return mode;
	}

	/**
	 * 存储相机照下来的图片的路径
	 */
	public static void saveCameraPath(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.cameraPath", Activity.MODE_PRIVATE);
		// The path is stored as given. Nothing here checks that the file exists or that the string
		// is non-empty.
		sp.edit().putString("camerapath", mode).commit();
	}

	public static String getCameraPath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.cameraPath", Activity.MODE_PRIVATE);
		// Null until saveCameraPath has run.
		String mode = sp.getString("camerapath", null);
		return mode;
	}

	/**
	 * 保存照相的图片名字
	 */
	public static void savePhotoName(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoName", Activity.MODE_PRIVATE);
		// Stores the photo name in its own file, apart from the camera path, so the two can be
		// updated one at a time.
		sp.edit().putString("photoName", mode).commit();
	}

	public static String getPhotoName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoName", Activity.MODE_PRIVATE);
		// Returns null when unset.
		String mode = sp.getString("photoName", null);
		return mode;
	}

	/**
	 * 裁图时因扩大裁切区域而返回的状态码
	 */
	public static void saveCode(int code, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.Code", Activity.MODE_PRIVATE);
		// Unlike saveEmulater, this takes an int directly, so the full int range can be stored.
		sp.edit().putInt("code", code).commit();
	}

	public static int getCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.Code", Activity.MODE_PRIVATE);
		// -2 is the default when nothing was saved. A caller can tell an unsaved code from every
		// stored value except -2 itself.
		int mode = sp.getInt("code", -2);
		return mode;
	}

	/**
	 * 按照原有模式打印是否可以透传到CloundPrint
	 */
	public static void saveCutCamera(boolean mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.cut_camera", Activity.MODE_PRIVATE);
		// Stores a primitive boolean in cloudPrint.cut_camera.
		sp.edit().putBoolean("cut_camera", mode).commit();
	}

	public static boolean getCutCamera(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.cut_camera", Activity.MODE_PRIVATE);
		// Returns false until saveCutCamera(true, ctx) has been called.
		Boolean mode = sp.getBoolean("cut_camera", false);
		return mode;
	}

	/**
	 * 按照原有模式打印拍照返回路径
	 */
	public static void savePhotoPath(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath", Activity.MODE_PRIVATE);
		// Null removes the key, so after savePhotoPath(null, ctx) getPhotoPath returns null just
		// as clearPhotoPath would make it do.
		sp.edit().putString("photoPath", mode).commit();
	}

	public static String getPhotoPath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath", Activity.MODE_PRIVATE);
		String mode = sp.getString("photoPath", null);
		return mode;
	}

	/**
	 * Clears all of cloudPrint.photoPath, whose only key is photoPath. getPhotoPath then returns
	 * null.
	 */
	public static void clearPhotoPath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * App后台采集到的数据 * 调用alarmManager多长时间执行一次上传数据库 *
	 */
	public static void saveTimer(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.savetimer", Activity.MODE_PRIVATE);
		// The long is stored as given, with no unit conversion. The caller decides how the number
		// is read back.
		sp.edit().putLong("savetimer", time).commit();
	}

	public static long getTimer(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.savetimer", Activity.MODE_PRIVATE);
		// Returns 0 when nothing was saved, so callers should treat 0 as unset rather than as a
		// real interval.
		long times = sp.getLong("savetimer", 0);
		return times;
	}

	/**
	 * App启动，执行操作存储mode * 记录用户在那个位置点击打印功能，然后选择的那个模式 *
	 */
	public static void saveModeStr(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_mode", Activity.MODE_PRIVATE);
		// cloudPrint.photoPath_mode is a different file from cloudPrint.photoPath, so
		// clearPhotoPath leaves this value in place.
		sp.edit().putString("photoPath_mode", mode).commit();
	}

	public static String getModeStr(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_mode", Activity.MODE_PRIVATE);
		// Null when unset.
		String mode = sp.getString("photoPath_mode", null);
		return mode;
	}

	/**
	 * 预打印是否支持多模式打印后模拟器是否帮你点击取消按钮 * 退出模式打印的时候用 *
	 */
	public static void saveemulatorSupported(int mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_support", Activity.MODE_PRIVATE);
		// Stores an int under photoPath_support in a file that no clear method touches.
		sp.edit().putInt("photoPath_support", mode).commit();
	}

	public static int getemulatorSupported(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_support", Activity.MODE_PRIVATE);
		// Returns 0 when nothing was saved.
		int mode_supported = sp.getInt("photoPath_support", 0);
		return mode_supported;
	}

	/**
	 * 主页面多选并点击继续打印的时候，是否展示模式供单独打印
	 */
	public static void setModeSelect(boolean is, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setModeSelct", Activity.MODE_PRIVATE);
		// Note the spelling setModeSelct in both the file and the key; the getter must use the
		// same spelling.
		sp.edit().putBoolean("setModeSelct", is).commit();
	}

	public static boolean getModeSelect(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setModeSelct", Activity.MODE_PRIVATE);
		// Defaults to true, so before any setModeSelect call every caller sees the enabled state.
		boolean is = sp.getBoolean("setModeSelct", true);
		return is;
	}

	// 协同模式

	public static void saveOneID(String mode, Context context) {
		// cloudPrint.photoPath_ID holds all four ID keys. This one uses the bare key ID, while the
		// others add a word prefix (two_ID, three_ID, four_ID).
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		sp.edit().putString("ID", mode).commit();
	}

	public static String getOneID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		// Null when unset or after clearID has run.
		String mode = sp.getString("ID", null);
		return mode;
	}

	public static void saveTwoID(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		// Shares its file with saveOneID, saveThreeID and saveFourID but writes only two_ID.
		sp.edit().putString("two_ID", mode).commit();
	}

	public static String getTwoID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		String mode = sp.getString("two_ID", null);
		return mode;
	}

	public static void saveThreeID(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		// Writes three_ID into the shared photoPath_ID file.
		sp.edit().putString("three_ID", mode).commit();
	}

	public static String getThreeID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		String mode = sp.getString("three_ID", null);
		return mode;
	}

	public static void saveFourID(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		// Writes four_ID into the shared photoPath_ID file.
		sp.edit().putString("four_ID", mode).commit();
	}

	public static String getFourID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		String mode = sp.getString("four_ID", null);
		return mode;
	}

	/**
	 * clear() wipes the whole shared file, so one call resets ID, two_ID, three_ID and four_ID
	 * together. No method removes a single one of these keys.
	 */
	public static void clearID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_ID", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * Stores the flag in its own file, cloudPrint.setegprint. getegPrint reads it back with a
	 * default of true.
	 */
	public static void setegPrint(boolean is, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setegprint", Activity.MODE_PRIVATE);
		sp.edit().putBoolean("setegprint", is).commit();
	}

	public static boolean getegPrint(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setegprint", Activity.MODE_PRIVATE);
		// Returns true until setegPrint(false, ctx) has been called.
		boolean is = sp.getBoolean("setegprint", true);
		return is;
	}

	/**
	 * 调用alarmManager多长时间执行一次上传数据库
	 * 
	 * @param context
	 * @param time
	 */
	public static void saveTimer_c(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.savetimer_c", Activity.MODE_PRIVATE);
		// Uses a separate file and key from saveTimer, so the two stored times never overwrite
		// each other.
		sp.edit().putLong("savetimer_c", time).commit();
	}

	public static long getTimer_c(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.savetimer_c", Activity.MODE_PRIVATE);
		// Returns 0 when nothing was saved.
		long times = sp.getLong("savetimer_c", 0);
		return times;
	}

	/**
	 * 判断5.0以下，打开jsph进入的时间
	 * 
	 * @param context
	 * @param time
	 */

	public static void saveTimer_p(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.savetimer_p", Activity.MODE_PRIVATE);
		// The long is stored unchanged under savetimer_p.
		sp.edit().putLong("savetimer_p", time).commit();
	}

	public static long getTimer_p(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.savetimer_p", Activity.MODE_PRIVATE);
		// Returns 0 when unset.
		long times = sp.getLong("savetimer_p", 0);
		return times;
	}

	/**
	 * 允许jspn打印的切换时间
	 * 
	 * @param context
	 * @param time
	 */

	public static void saveTimer_change(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.savetimer_change", Activity.MODE_PRIVATE);
		// Stores the value under savetimer_change in a file of its own.
		sp.edit().putLong("savetimer_change", time).commit();
	}

	public static long getTimer_change(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.savetimer_change", Activity.MODE_PRIVATE);
		// Returns 0 when nothing was saved.
		long times = sp.getLong("savetimer_change", 0);
		return times;
	}

	/**
	 * status bar 的显示 以及notification执行成功 对应的action的activity打开后移除该状态栏的
	 * 
	 */
	public static void saveNotif_new(long notif, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint_new", Activity.MODE_PRIVATE);
		// This file name starts with com.lenovo rather than cloudPrint. That matters when finding
		// the XML file under shared_prefs, where it is saved as com.lenovo.cloudPrint_new.xml.
		sp.edit().putLong("notification_new", notif).commit();
	}

	public static long getNotif_new(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint_new", Activity.MODE_PRIVATE);
		// Returns 0 when no value has been saved.
		long time = sp.getLong("notification_new", 0);
		return time;
	}

	/**
	 * 判断该packagename是否在推送的队列中
	 */
	public static void save_device(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_device", Activity.MODE_PRIVATE);
		// The value goes in the file cloudPrint.photoPath_device under the key four_device. It is
		// kept apart from the four-grid files.
		sp.edit().putString("four_device", mode).commit();
	}

	public static String get_device(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_device", Activity.MODE_PRIVATE);
		// Defaults to "" rather than null, so callers can call string methods on the result
		// directly.
		String mode = sp.getString("four_device", "");
		return mode;
	}

	/**
	 * 存储系统推送notification删除时候的时间点
	 * 
	 */
	public static void saveNotif_service(long notif, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint_service", Activity.MODE_PRIVATE);
		// Uses its own file, com.lenovo.cloudPrint_service, so it never overwrites the value from
		// saveNotif_new.
		sp.edit().putLong("notification_service", notif).commit();
	}

	public static long getNotif_service(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint_service", Activity.MODE_PRIVATE);
		// Returns 0 when unset.
		long time = sp.getLong("notification_service", 0);
		return time;
	}

	/**
	 * 判断用户最后一次打印的是哪个接口
	 * 
	 * @param is
	 * @param context
	 */
	public static void setPrintResult(boolean is, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setModeSelct_sult", Activity.MODE_PRIVATE);
		// The file name looks like setModeSelect's but differs (cloudPrint.setModeSelct_sult), so
		// the two flags are stored apart.
		sp.edit().putBoolean("setModeSelct_sult", is).commit();
	}

	public static boolean getPrintResult(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setModeSelct_sult", Activity.MODE_PRIVATE);
		// Defaults to false, the opposite of getModeSelect's default of true.
		boolean is = sp.getBoolean("setModeSelct_sult", false);
		return is;
	}

	/**
	 * 网页打印标识
	 * 
	 * @param is
	 * @param context
	 */
	public static void setWebPrint(boolean is, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setModeSelct_sult_web", Activity.MODE_PRIVATE);
		// Stores the flag in cloudPrint.setModeSelct_sult_web, which is separate again from the
		// setPrintResult file.
		sp.edit().putBoolean("setModeSelct_sult_web", is).commit();
	}

	public static boolean getWebPrint(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setModeSelct_sult_web", Activity.MODE_PRIVATE);
		// Returns false until setWebPrint(true, ctx) has been called.
		boolean is = sp.getBoolean("setModeSelct_sult_web", false);
		return is;
	}

	/**
	 * 直接从相机打开后选取模式的标识
	 */
	public static void saveMode(int mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_support_mode", Activity.MODE_PRIVATE);
		// cloudPrint.photoPath_support_mode is a different file from cloudPrint.photoPath_support,
		// which saveemulatorSupported uses, so the two ints don't collide.
		sp.edit().putInt("photoPath_support_mode", mode).commit();
	}

	public static int getMode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_support_mode", Activity.MODE_PRIVATE);
		// Returns 0 when nothing was saved.
		int mode = sp.getInt("photoPath_support_mode", 0);
		return mode;
	}

	/**
	 * 存储上传服务端信息时间
	 * 
	 * @param context
	 * @param time
	 */
	public static void saveRalritix_T(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.saveRalritix", Activity.MODE_PRIVATE);
		// Stores the long as given under saveRalritix.
		sp.edit().putLong("saveRalritix", time).commit();
	}

	public static long getRalritix_T(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.saveRalritix", Activity.MODE_PRIVATE);
		// Returns 0 when unset.
		long mode = sp.getLong("saveRalritix", 0);
		return mode;
	}

	/**
	 * 存储后台静默上传数据的处理方式
	 * 
	 * @param is
	 * @param context
	 */
	public static void setBackPro(boolean is, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setback_pro", Activity.MODE_PRIVATE);
		// Writes the key setback_pro in cloudPrint.setback_pro, a file that setShareStart also
		// uses.
		sp.edit().putBoolean("setback_pro", is).commit();
	}

	public static boolean getBackPro(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setback_pro", Activity.MODE_PRIVATE);
		// Returns false until setBackPro(true, ctx) has been called.
		boolean is = sp.getBoolean("setback_pro", false);
		return is;
	}

	/**
	 * 用于判断通过分享跳转进cloundPrint后台是否开始进行数据的解析。
	 * 
	 * @param is
	 * @param context
	 */
	public static void setShareStart(boolean is, Context context) {
		// Shares the file cloudPrint.setback_pro with setBackPro but writes the key
		// setback_pro_new, so the two booleans stay independent.
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setback_pro", Activity.MODE_PRIVATE);
		sp.edit().putBoolean("setback_pro_new", is).commit();
	}

	public static boolean getShareStart(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.setback_pro", Activity.MODE_PRIVATE);
		// Defaults to true, while getBackPro defaults to false, even though both read the same
		// file.
		boolean is = sp.getBoolean("setback_pro_new", true);
		return is;
	}

	/**
	 * 照片裁剪的框宽度
	 * 
	 * @param width
	 * @param context
	 */
	public static void setIDWidth(int width, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudprint.idwidth", Activity.MODE_PRIVATE);
		// Stores the width in com.lenovo.cloudprint.idwidth. No check is made on its range, so
		// zero or negative values are stored as given.
		sp.edit().putInt("idwidth", width).commit();
	}

	public static int getIDWidth(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudprint.idwidth", Activity.MODE_PRIVATE);
		// Returns 0 when unset. A caller that uses this as a frame size has to handle 0.
		int i = sp.getInt("idwidth", 0);
		return i;
	}

	/**
	 * 照片裁剪的框的高度
	 * 
	 * @param width
	 * @param context
	 */
	public static void setIDHight(int width, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudprint.idheight", Activity.MODE_PRIVATE);
		// The parameter is named width, but it is stored as the height under the key idheight in
		// its own file.
		sp.edit().putInt("idheight", width).commit();
	}

	public static int getIDHight(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudprint.idheight", Activity.MODE_PRIVATE);
		// Returns 0 when nothing was saved.
		int i = sp.getInt("idheight", 0);
		return i;
	}

	/**
	 * 用户输入的用于区分上传s3的文件夹名字
	 */
	public static void saveNickName(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_nickname", Activity.MODE_PRIVATE);
		// A null argument removes the key, after which getNickName returns "".
		sp.edit().putString("nickname", mode).commit();
	}

	public static String getNickName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_nickname", Activity.MODE_PRIVATE);
		// Defaults to "", so this never returns null.
		String mode = sp.getString("nickname", "");
		return mode;
	}

	/**
	 * Clears the nickname file, after which getNickName returns "" and not null.
	 */
	public static void clearNickName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_nickname", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * 用于判断上传后打印 之前上传次数是不是已到上限
	 */
	public static void saveOldNickName(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_nicknameold", Activity.MODE_PRIVATE);
		// The old nickname lives in a separate file, so clearNickName leaves it in place.
		sp.edit().putString("nicknameold", mode).commit();
	}

	public static String getOldNickName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_nicknameold", Activity.MODE_PRIVATE);
		// Returns "" when unset.
		String mode = sp.getString("nicknameold", "");
		return mode;
	}

	/**
	 * 用于存储系统原有的打印模式
	 */
	public static void saveOldPrinter(String mode, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_printerold", Activity.MODE_PRIVATE);
		// Writes to cloudPrint.photoPath_printerold under a key with the same name.
		sp.edit().putString("photoPath_printerold", mode).commit();
	}

	public static String getOldPrinter(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_printerold", Activity.MODE_PRIVATE);
		// Defaults to "" rather than null.
		String mode = sp.getString("photoPath_printerold", "");
		return mode;
	}

	/**
	 * Empties the whole file, so getOldPrinter returns "" afterwards.
	 */
	public static void clearOldPrint(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.photoPath_printerold", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	// pad端进入cloudprint的次数为了评分
	public static void saveCount(Context context, int count) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint.count", Activity.MODE_PRIVATE);
		// Stores whatever count is passed in and does not add to it. Callers increment by reading
		// getCount, adding one and saving the result, so 3 becomes 4.
		sp.edit().putInt("count", count).commit();
	}

	public static int getCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint.count", Activity.MODE_PRIVATE);
		// Returns 0 before the first save.
		int mode = sp.getInt("count", 0);
		return mode;
	}

	// 设置彩色打印
	public static void setColor(boolean is, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.print_color", Activity.MODE_PRIVATE);
		// The file cloudPrint.print_color, with boolean key print_color, is not the file
		// com.lenovo.cloudPrint.print_color that setPrintColor uses. The boolean and string colour
		// values therefore never clash.
		sp.edit().putBoolean("print_color", is).commit();
	}

	public static boolean getColor(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"cloudPrint.print_color", Activity.MODE_PRIVATE);
		// Defaults to true, so colour stays on until setColor(false, ctx) is called.
		Boolean mode = sp.getBoolean("print_color", true);
		return mode;
	}

	// 自动旋转的状态
	public static void setAutoString(Context context, String string) {
		SharedPreferences sp = context.getSharedPreferences("com.lenovo.auto",
				Activity.MODE_PRIVATE);
		// Stores the string under the key auto in com.lenovo.auto, and a null argument removes it.
		sp.edit().putString("auto", string).commit();
	}

	public static String getAutoString(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.lenovo.auto",
				Activity.MODE_PRIVATE);
		// Returns "" when unset or after clearAutoString.
		String string = sp.getString("auto", "");
		return string;
	}

	/**
	 * Empties com.lenovo.auto, whose only key is auto.
	 */
	public static void clearAutoString(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.lenovo.auto",
				Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	// 是否已经安装了昵称版本
	public static void setIfNick(Context context, boolean is) {
		SharedPreferences sp = context.getSharedPreferences("com.lenovo.ifnick",
				Activity.MODE_PRIVATE);
		// Stores a primitive boolean in com.lenovo.ifnick.
		sp.edit().putBoolean("ifnick", is).commit();
	}

	public static boolean getIfNick(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.lenovo.ifnick",
				Activity.MODE_PRIVATE);
		// Returns false until setIfNick(ctx, true) has been called.
		boolean is = sp.getBoolean("ifnick", false);
		return is;
	}

	/**
	 * The string is saved under the key color in com.lenovo.cloudPrint.print_color, not in the
	 * file that setColor uses.
	 */
	public static void setPrintColor(Context context, String path) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint.print_color", Activity.MODE_PRIVATE);
		sp.edit().putString("color", path).commit();
	}

	public static String getPrintColor(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint.print_color", Activity.MODE_PRIVATE);
		// Defaults to "".
		String string = sp.getString("color", "");
		return string;
	}

	// 保存从软件打开的app
	public static void save_appfrom(Context context, String path) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint.print_app_from_new",
				Activity.MODE_PRIVATE);
		// Writes the key print_app_from. The getter below, though named get_appform, reads this
		// same key.
		sp.edit().putString("print_app_from", path).commit();
	}

	public static String get_appform(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint.print_app_from_new",
				Activity.MODE_PRIVATE);
		// Returns "" when unset or after clear_appform.
		String string = sp.getString("print_app_from", "");
		return string;
	}

	/**
	 * Empties the whole app-from file, so get_appform returns "" afterwards.
	 */
	public static void clear_appform(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.lenovo.cloudPrint.print_app_from_new",
				Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

}
