/*
 * Asks the user for a number of print copies in a custom dialog and hands the entered text to a
 * registered CopiesDialogListener. The listener must be set before the confirm button is pressed
 * for the value to reach anyone. showCopiesDialog builds the dialog, shows it and prefills the
 * field with 1.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CopiesDialogHelper {

    private Activity mContext;
    private CopiesDialogListener mListener;
    private final String TAG = "Tao";
    
	public CopiesDialogHelper(Activity mContext) {
		super();
		this.mContext = mContext;
	}

	public void setCopiesDialogListener(CopiesDialogListener listener) {
		mListener = listener;
	}
	
	public void showCopiesDialog() {

		// The inflated layout is installed with setContentView after show, which replaces the
		// standard alert content.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
	    LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.print_fenshu_dialog, null);
	    TextView text = (TextView) layout.findViewById(R.id.title);
		text.setText(mContext.getString(R.string.input_count));
		final EditText edit = (EditText) layout.findViewById(R.id.edit_print);
		edit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Adjust-resize lets the dialog window shrink to make room for the soft keyboard.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});

		Button bt1 = (Button) layout.findViewById(R.id.bt1);
		Button bt3 = (Button) layout.findViewById(R.id.close);
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog closes whether or not a value is sent. Only the exact strings "0" and
				// "" are dropped, so "00" or "05" still reach the listener as text, and parsing is
				// left to it.
				dialog.dismiss();
				String str = edit.getText().toString();
				if(("0").equals(str) || "".equals(str)) {
					return; // do nothing
				}
				if(mListener != null) {
					mListener.onCopiesEnter(str);
				}
			}
		});
		dialog.show();
		dialog.getWindow().setContentView(layout);
		
		// the EditText is configured after dialog.show()
		int copiesDefault = 1;
        // IME_FLAG_NO_FULLSCREEN keeps the keyboard from taking over the screen with a full-screen
        // text editor.
        edit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setText(""+copiesDefault);
		// The cursor goes after the default "1" (length 1), so the user can delete or extend it
		// directly.
		edit.setSelection((""+copiesDefault).length());
	}
	
	public interface CopiesDialogListener {
		void onCopiesEnter(String copies);
	}
}
