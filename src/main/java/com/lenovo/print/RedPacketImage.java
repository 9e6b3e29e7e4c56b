/*
 * Shows a dialog that invites the user to share a promotion link to the WeChat timeline. When the
 * button is pressed, it builds the link from the encrypted stored phone and a timestamp and sends
 * it through the WeChat SDK with a thumbnail. It then clears the first flag, and if the share-red
 * flag is set, it clears that flag too and finishes the calling Activity. Pressing back dismisses
 * the dialog and also clears the first flag.
 */
package com.lenovo.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.crm.CrmHttpRequest;
import com.lenovo.cloudPrint.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RedPacketImage {
	private Context mContext;
	private String url = "http://promo-service.example/jump.jsp?userid=";
	private IWXAPI mIwxapi;
	private String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * This is the smallest getWXAppSupportAPI value for which the share is sent; below it, only
	 * the download_wechat toast is shown.
	 */
	private int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private AlertDialog mDialog;

	public RedPacketImage(Context context) {
		mContext = context;
	}

	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (mDialog != null) {
					mDialog.dismiss();
					PrintLUtils.saveFirst(mContext, false);
				}
			}
			// Returning false leaves the back key to the dialog's default handling as well.
			return false;
		}
	};

	public void showChooseDialog() {
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.share_red_packet);
		final Bitmap thumb = Utils.convertDrawable2BitmapByCanvas(drawable);
		// The dialog is reused on later calls on the same instance, while the layout and its
		// button listener are created anew each time.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext).create();
		}
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.red_packet_dialog_layout, null);
		Button bt = (Button) layout.findViewById(R.id.btn);
		mDialog.setCanceledOnTouchOutside(false);

		mDialog.setOnKeyListener(onKeyListener);
		if (mContext != null) {
			mDialog.show();
			mDialog.getWindow().setContentView(layout);
		}
		Log.i("sz", "===mdilog.show===");
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = Utils.getPrintPhone(mContext);
				try {
					// If encryption throws, the plain stored phone goes into the link.
					phone = CrmHttpRequest.Encrypt(phone, CrmHttpRequest.cKey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mIwxapi = WXAPIFactory.createWXAPI(mContext, APP_ID, true);

				Log.e("test", "mIwxapi==" + mIwxapi);
				mIwxapi.registerApp(APP_ID);
				int wxSdkVersion1 = mIwxapi.getWXAppSupportAPI();
				Log.i("Tao", " WebChat vesion : " + wxSdkVersion1);
				if (wxSdkVersion1 >= TIMELINE_SUPPORTED_VERSION) {
					// The link is the url prefix, the phone, a '|' and the 17-character value from
					// getDateTime.
					String rpUrl = url + phone + "|" + getDateTime();
					Log.i("RedPackage", rpUrl);
					sendToWeb(true, rpUrl, "用打印工场，畅打手机文件，无尽畅爽", "打印工场",
							thumb);
					mDialog.dismiss();
					PrintLUtils.saveFirst(mContext, false);
					if (PrintLUtils.getShareRed(mContext)) {
						PrintLUtils.setShareRed(mContext, false);
						((Activity) mContext).finish();
						Log.i("info", "===finish===");
					}
				} else {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.download_wechat), Toast.LENGTH_LONG)
							.show();
				}

			}
		});
	}

	private String getDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		String date = new StringBuilder(sdf.format(new Date())) + "";
		// Math.random()*900 truncates to 0..899, so randNum is 100..999 and always has three
		// digits; it follows the 14-digit yyyyMMddHHmmss time.
		int randNum = (int) (Math.random() * 900) + 100;
		return date + randNum;
	}

	private void sendToWeb(boolean isFriend, String url, String title,
			String content, Bitmap thumb) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.thumbData = Utils.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "redPacket_Shared" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// isFriend true posts to the timeline and false to a single chat; showChooseDialog always
		// passes true.
		req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		Log.i("sz", "req===" + req);
		// A rejected request is only logged; the caller still dismisses the dialog.
		if (!mIwxapi.sendReq(req)) {
			Log.i("review", " webchat send req failed ... ");
		}
	}
}
