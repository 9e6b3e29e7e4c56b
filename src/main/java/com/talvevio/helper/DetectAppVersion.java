/*
 * Checks whether a newer app build is available and offers to download and install it. start
 * downloads the version text from versionUrl, parses a number from it and compares that number
 * with the installed version code. The outcome is reported through onGetVersion as one of three
 * constants. If the server number is higher, a dialog asks the user, and confirming downloads the
 * apk under apkName and passes it to the installer.
 */
package com.talvevio.helper;

import android.content.Context;
import android.content.DialogInterface;

import com.torrero.printer.R;
import com.talvevio.custom.CustomDialog;
import com.talvevio.http.DownloadFile;
import com.talvevio.utils.AndroidUtils;
import com.talvevio.utils.StringUtils;

/**
 * apk版本的检测工具类
 */
public class DetectAppVersion {

	private String versionUrl = "http://updates.example/apk/version";
	private String apkUrl = "http://updates.example/apk/printerDemo.apk";

	private String apkName = "printerDemo.apk";
	private Context context;


	public DetectAppVersion(Context context)
	{
		this.context = context;
	}
	public DetectAppVersion(Context context,String versionUrl,String apkUrl,String apkName) {
		this.context = context;
		this.versionUrl = versionUrl;
		this.apkUrl = apkUrl;
		this.apkName = apkName;
	}


	/**
	 * These are the values passed to onGetVersion. A subclass compares against them to tell
	 * failure, up-to-date and update-available apart.
	 */
	public final static int GET_VERSION_FAILURE = -1; //获取版本号失败
	public final static int GET_VERSION_NOT_UPDATE =0; //不需要更新
	public final static int GET_VERSION_UPDATE =1; //需要更新

	public void start() {
		new DownloadFile(context,
				versionUrl){
			@Override
			protected void onSuccess(String result,String filePath) {
				super.onSuccess(result,filePath);
				// 检点版本更新
				int version = 0;
				try {
					// If parsing throws, onGetVersion receives GET_VERSION_FAILURE and no dialog
					// is shown.
					version = StringUtils.getNum(result);

				} catch (Exception e) {
					e.printStackTrace();
					onGetVersion(GET_VERSION_FAILURE);  //获取版本号失败
					return;
				}
				// The comparison is strict. With a server value of 12 and an installed code of 11
				// the dialog appears, while 11 against 11 reports GET_VERSION_NOT_UPDATE.
				if (version > AndroidUtils.getAppVersionCode(context)) { //服务端版本号大于应用该版本号，更新
					// The subclass is notified before the user chooses, so GET_VERSION_UPDATE does
					// not mean the update was accepted.
					onGetVersion(GET_VERSION_UPDATE);

					new CustomDialog.Builder(context)
							.setTitle(R.string.prompt)
							.setMessage(R.string.update_version_msg)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											new DownloadFile(
													context, apkUrl, apkName) {
												@Override
												protected void onSuccess(
														String result,String filePath) {
													super.onSuccess(result,filePath);
													// The apk is installed from the download's own
													// directory under apkName, so the name must match
													// what DownloadFile saved.
													AndroidUtils.installApp(
															context, getDir(),
															apkName);
												}
											}.start();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}else //不更新
					onGetVersion(GET_VERSION_NOT_UPDATE);
			}

			@Override
			protected void onFailure(String filePath) {
				super.onFailure(filePath);
				// A failed download of the version file maps to the same code as a parse error.
				onGetVersion(GET_VERSION_FAILURE);  //获取版本号失败
			}
		}.start(false);
	}


	protected void onGetVersion(int flg) {    //flg用地判断成功还是失败
		//子类将实现该方法
	}
	protected void onDoUpdate(boolean flg) {  //是否更新
		//子类将实现该方法
	}
}
