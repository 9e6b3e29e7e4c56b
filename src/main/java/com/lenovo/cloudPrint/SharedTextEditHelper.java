/*
 * Lets the user edit a message of up to 140 characters and reposts it with a picture through
 * WeiboAPI. init must run first. It reads the saved ACCESS_TOKEN and finishes the activity with a
 * toast if the token is absent; otherwise it stores the picture path and builds api.
 * showEidtDialog builds the editor with a live remaining-characters counter. Confirm calls
 * reAddWeibo, and mCallBack reports the result and closes the dialog.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class SharedTextEditHelper {
	private String contentStr = ""; // 微博内容
	private String videoPath = "";// 视频路径
	private String picPath = "";
	private String musicPath = "";// 音频路径
	private String musicTitle = "";// 音频名称
	private String musicAuthor = "";// 音频演唱者/演奏者
	private WeiboAPI api;
	private Activity mContext;
	private Dialog d;
	private EditText mContent;
	private Button mBtn_cancle;
	private Button mBtn_confrim;
	private TextView mTv;

	public SharedTextEditHelper(Activity activity) {
		mContext = activity;

	}

	public void init(String path) {
		// 获取微博授权时保存的accessToken
		String accessToken = Util.getSharePersistent(
				mContext.getApplicationContext(), "ACCESS_TOKEN");
		if (accessToken == null || "".equals(accessToken)) {
			Toast.makeText(mContext, "请先授权", 0).show();
			mContext.finish();
		} else {
			mContext.getIntent().getExtras();
			// 分享文件地址路径
			picPath = path;
			// 配置authV2的API接口实体
			AccountModel account = new AccountModel(accessToken);
			// 初始化API
			api = new WeiboAPI(account);
		}
	}

	public void showEidtDialog(String str, String titleRes) {
		d = new Dialog(mContext, R.style.profilesStyle);
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.shared_text_edit_dialog_layout, null);
		TextView text = (TextView) layout.findViewById(R.id.shared_dialog_title);
		// title为dialog的标题
		text.setText(titleRes);
		mTv = (TextView) layout.findViewById(R.id.shared_dialog_text);
		// The counter starts at 140 minus the initial text length; "hello" gives 135, and null
		// gives 140 with an empty field. Text longer than 140 yields a negative count.
		mTv.setText(str == null ? "140" : String.valueOf(140 - str.length()));

		mContent = (EditText) layout
				.findViewById(R.id.shared_edit_print);
		if (str != null) {
			mContent.setText(str);
		}

		mContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mContent.getSelectionStart();
				selectionEnd = mContent.getSelectionEnd();
				// Over 140 with the cursor past the start, a toast shows and the range from one
				// character before the cursor to the selection end is deleted. The counter only
				// updates on the other branch.
				if (temp.length() > 140 && selectionStart > 0) {
					Toast.makeText(
							mContext,
							mContent.getResources().getString(
									R.string.most_input_140), 0).show();

					// Example: with 141 characters and the cursor at 141, delete(140, 141) removes
					// the last typed character. setText re-enters this watcher with 140
					// characters, so the else branch sets the counter to 0. setSelection then
					// restores the cursor.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mContent.setText(s);
					mContent.setSelection(tempSelection);
				} else {
					mTv.setText(String.valueOf(140 - s.length()));
				}
			}
		});
		Button bt1 = (Button) layout.findViewById(R.id.shared_dialog_confirm);
		Button bt2 = (Button) layout.findViewById(R.id.shared_dialog_close);
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Depends on api from init; if init found no token, api was never assigned.
				reAddWeibo();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.getWindow().setContentView(layout);
		d.show();
	}

	protected void reAddWeibo() {
		contentStr = mContent.getText().toString();
		// Video and music fields stay empty strings; only the edited text and the picture path
		// vary per call.
		api.reAddWeibo(mContext.getApplicationContext(), contentStr, picPath,
				videoPath, musicPath, musicTitle, musicAuthor, mCallBack, null,
				4);
	}

	// 微博回调函数
	private HttpCallback mCallBack = new HttpCallback() {
		@Override
		public void onResult(Object object) {
			// An expired result shows its error and leaves the dialog open. Both success and
			// failure dismiss it.
			ModelResult result = (ModelResult) object;
			if (result.isExpires()) {
				Toast.makeText(mContext, result.getError_message(), 0).show();
			} else {
				if (result.isSuccess()) { // 判断回调结果是否是请求成功的状态
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.share_success), 0).show();
					d.dismiss();
				} else { // 请求失败
					Toast.makeText(mContext, result.getError_message(), 0)
							.show();
					d.dismiss();
				}
			}
		}
	};

}
