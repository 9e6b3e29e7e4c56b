/*
 * Shows a three-option chooser dialog and reports the pressed button to the listener as 1, 2 or 3.
 * The close button only dismisses it, without a callback. Each show replaces mDialog, and every
 * button dismisses before notifying, so the listener runs with the dialog already closed.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SdCardChooseDialogHelper {

	private static final String TAG = "LePrint";

	public interface SdCardChooseDialogListener {
		public void onDialogChoose(int chooseIndex);
	}

	private AlertDialog mDialog;
	private Activity mContext;
	private SdCardChooseDialogListener mChooseListener;

	public SdCardChooseDialogHelper(Activity context) {
		mContext = context;
	}

	public void setChooseDialogListener(SdCardChooseDialogListener listener) {
		mChooseListener = listener;
	}

	/**
	 * Resolves the string resources through the Activity and delegates to the String overload.
	 */
	public void showChooseDialog(int btn_1_resId, int btn_2_resId,
			int btn_3_resId) {
		showChooseDialog(mContext.getString(btn_1_resId),
				mContext.getString(btn_2_resId),
				mContext.getString(btn_3_resId));
	}

	public void showChooseDialog(String btn_1_text, String btn_2_text,
			String btn_3_text) {

		mDialog = new AlertDialog.Builder(mContext).create();
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.sdcard_choose_dialog_layout, null);
		TextView text = (TextView) layout.findViewById(R.id.title);
		text.setText(mContext.getResources().getString(R.string.choose_files));
		Button bt1 = (Button) layout.findViewById(R.id.bt1);
		Button bt2 = (Button) layout.findViewById(R.id.bt2);
		// The variable names do not follow the view ids: bt3 is the close button, while bt4 (id
		// bt3) shows the third text and reports 3.
		Button bt3 = (Button) layout.findViewById(R.id.close);
		Button bt4 = (Button) layout.findViewById(R.id.bt3);

		bt1.setText(btn_1_text);
		bt2.setText(btn_2_text);
		bt4.setText(btn_3_text);

		mDialog.show();
		Log.i(TAG, "----------- Dialog create --------------");
		// The content view is set after show(), because showing an AlertDialog installs its own
		// content.
		mDialog.getWindow().setContentView(layout);

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (null != mChooseListener)
					mChooseListener.onDialogChoose(1);
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (null != mChooseListener)
					mChooseListener.onDialogChoose(2);
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		bt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (null != mChooseListener)
					mChooseListener.onDialogChoose(3);
			}
		});
	}

	/**
	 * Requires an earlier showChooseDialog call; otherwise mDialog is null.
	 */
	public void dismissChooseDialog() {
		mDialog.dismiss();
	}

}
