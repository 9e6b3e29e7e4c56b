package com.talvevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

/** Views, screen sizes and the system screens that the mall uses. */
public class AndroidUtils {

	public static View getViewByLayoutId(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	/** {width, height} in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Sizes the view to the screen width less marginDp on each side, its height ratio times that. */
	public static void keepViewRatioWithScreenWidthAndMargin(Context context, View view, int marginDp, double ratio) {
		int width = getScreenSize(context)[0] - 2 * dip2px(context, marginDp);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, (int) (width * ratio));
		} else {
			params.width = width;
			params.height = (int) (width * ratio);
		}
		view.setLayoutParams(params);
	}

	/** Calls the number; the caller's onActivityResult gets the call's end as request 200. */
	public static void makeCall(Activity activity, String phone) {
		activity.startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)), 200);
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void installApp(Context context, String dir, String apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(dir, apk)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
