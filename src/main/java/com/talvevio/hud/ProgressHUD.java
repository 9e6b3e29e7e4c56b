/*
 * Builds, shows and returns a dialog in one call: the message view is hidden for a null or empty
 * message, the spinner turns only when indeterminate, and cancelListener runs when the user
 * cancels a cancelable dialog.
 */
package com.talvevio.hud;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrero.printer.R;

/** A small waiting dialog: a turning spinner and an optional message. */
public class ProgressHUD extends android.app.Dialog {

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setContentView(R.layout.progress_hud);
		TextView text = (TextView) dialog.findViewById(R.id.message);
		if (message == null || message.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(message);
		}
		ImageView spinner = (ImageView) dialog.findViewById(R.id.spinnerImageView);
		if (indeterminate) {
			spinner.startAnimation(AnimationUtils.loadAnimation(context, R.anim.spinner));
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The dialog is already showing on return, so the caller keeps the result only to dismiss
		// it later.
		dialog.show();
		return dialog;
	}
}
