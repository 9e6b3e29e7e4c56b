/*
 * Shows a custom two-button choice dialog with a title and a close button, and reports which
 * button was pressed, 1 or 2, to a registered listener. The caller sets the listener and then
 * calls showChooseDialog; each call builds a new dialog and replaces mDialog, which
 * dismissChooseDialog closes. The close button dismisses without notifying the listener.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class ChooseDialogHelper {
	private final static String TAG = "LePrint";

	public static interface ChooseDialogListener {
		public void onDialogChoose(int choosen);
	}

	private Activity mContext;
	private AlertDialog mDialog;

	private ChooseDialogListener mChooseListener;

	public ChooseDialogHelper(Activity context) {
		mContext = context;
	}

	public void setChooseDialogListener(ChooseDialogListener listener) {
		mChooseListener = listener;
	}

	/**
	 * Resolves the two string resources and delegates to the String overload.
	 */
	public void showChooseDialog(int btn_1_resId, int btn_2_resId, String title) {
		showChooseDialog(mContext.getString(btn_1_resId),
				mContext.getString(btn_2_resId), title);
	}

	public void showChooseDialog(String btn_1_text, String btn_2_text,
			String title) {
		mDialog = new AlertDialog.Builder(mContext).create();
		final AlertDialog dialog = mDialog;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.choose_dialog_layout, null);
		TextView text = (TextView) layout.findViewById(R.id.title);
		text.setText(title);
		Button bt1 = (Button) layout.findViewById(R.id.bt1);
		Button bt2 = (Button) layout.findViewById(R.id.bt2);
		Button bt3 = (Button) layout.findViewById(R.id.close);
		bt1.setText(btn_1_text);
		bt2.setText(btn_2_text);

		mDialog.show();
		Log.i(TAG, "----------- Dialog create --------------");

		// Set after show(), because showing an AlertDialog installs its own content view, which
		// would otherwise replace this layout.
		mDialog.getWindow().setContentView(layout);

		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener can open
				// another dialog; nothing is reported when no listener is set.
				dialog.dismiss();
				if (mChooseListener != null)
					mChooseListener
							.onDialogChoose(1);
			}
		});

		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mChooseListener != null)
					mChooseListener
							.onDialogChoose(2);

			}
		});
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Acts on the most recent dialog only, so showChooseDialog must have been called first.
	 */
	public void dismissChooseDialog() {
		mDialog.dismiss();
	}

}
