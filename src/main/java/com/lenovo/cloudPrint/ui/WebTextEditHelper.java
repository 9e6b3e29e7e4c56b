/*
 * Shows a dialog that asks for text to print and a copy count, checks that both are filled in, and
 * hands the result to a StoreFileListener. The mode set by setStoreFileModel decides what the
 * listener gets. In file mode the text is first written to a cache file and onStoreFileComplete
 * gets its path; otherwise onInputStringComplete gets the text itself. The listener and the mode
 * are read only when confirm is pressed, so they can be set before or after the dialog is shown.
 * Each call to showEidtDialog rebinds mTextInput and mCopiesInput to the new dialog's fields.
 */
package com.lenovo.cloudPrint.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.PrintHelper;
import com.lenovo.cloudPrint.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class WebTextEditHelper {

	private Activity mContext;
	public EditText mTextInput;
	private EditText mCopiesInput;
	private StoreFileListener mListener;
	/**
	 * When true, confirm writes the text through storeInputToTempFile and reports a file path;
	 * when false, it reports the text unchanged.
	 */
	private boolean mStoreFileMode;

	public WebTextEditHelper(Activity context) {
		mContext = context;
	}

	public void setListener(StoreFileListener listener) {
		mListener = listener;
	}

	public void setStoreFileModel(boolean mode) {
		mStoreFileMode = mode;
	}

	public void showEidtDialog() {
		showEidtDialog(null);
	}

	public void showEidtDialog(String defaultValue) {
		showEidtDialog(defaultValue, R.string.input_content);
	}

	/**
	 * The title comes from resTitle, the text field is prefilled only when defaultValue is
	 * non-null, and the copies field always starts at "1".
	 */
	public void showEidtDialog(String defaultValue, int resTitle) {
		final Dialog d = new Dialog(mContext, R.style.profilesStyle);
		LayoutInflater factory = LayoutInflater.from(mContext);
		View custom = factory.inflate(R.layout.web_text_edit_dialog_layout,
				null);
		TextView text = (TextView) custom.findViewById(R.id.title);
		text.setText(mContext.getResources().getString(resTitle));
		mTextInput = (EditText) custom.findViewById(R.id.edit_print);

		if (defaultValue != null) {
			mTextInput.setText(defaultValue);
		}

		// Switching the dialog window to resize mode when either field is tapped lets the window
		// shrink above the soft keyboard, so the field being edited stays in view.
		mTextInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});
		mCopiesInput = (EditText) custom.findViewById(R.id.copies_input);
		mCopiesInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});
		
		String defVal = "1";
		mCopiesInput.setImeOptions(0x2000000);
		mCopiesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		mCopiesInput.setText(defVal);
		// Places the cursor after the "1", so typing appends to it and backspace removes it.
		mCopiesInput.setSelection(defVal.length());
		
		
		Button bt1 = (Button) custom.findViewById(R.id.confirm);
		Button bt2 = (Button) custom.findViewById(R.id.close);
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String printString = mTextInput.getText().toString();
				String copies = mCopiesInput.getText().toString();

				// The both-blank case is tested first so the user gets one combined message
				// instead of just the first missing field. Copies is passed on as text and is not
				// parsed here.
				if (checkStringEmpty(printString) && checkStringEmpty(copies)) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.please_input_content_count),
							Toast.LENGTH_SHORT).show();
				} else if (checkStringEmpty(printString)) {
					Toast.makeText(mContext,
							R.string.input_content,
							Toast.LENGTH_SHORT).show();
				} else if (checkStringEmpty(copies)) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.input_count),
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is closed before the file is written, so a write failure shows a
					// toast with the dialog already gone.
					d.dismiss();
					if (mStoreFileMode) {
						String storeFile = storeInputToTempFile(printString);
						if (storeFile != null) {
							if (mListener != null) {
								mListener
										.onStoreFileComplete(storeFile, copies);
							}
						} else {
							Toast.makeText(
									mContext,
									R.string.create_temp_file_error,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						if (mListener != null) {
							mListener.onInputStringComplete(printString,
									copies);
						}
					}

				}

			}
		});

		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.getWindow().setContentView(custom);
		d.show();

	}

	/**
	 * Blank means empty or made only of the space character: "" and "   " give true, while " a"
	 * gives false. Tabs or newlines count as content.
	 */
	public static boolean checkStringEmpty(String s) {
		if (s.isEmpty()) {
			return true;
		}
		int l = s.length();
		for (int i = 0; i < l; i++) {
			if (s.charAt(i) != ' ') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every call writes to the same PrintWorks.txt, deleting any previous copy first, and encodes
	 * the text as GB2312. It returns the file's path, or null if the cache directory cannot be
	 * made or the write throws.
	 */
	public static String storeInputToTempFile(String str) {
		String cachePath = getLeprintCachePath();
		if (cachePath != null) {
			PrintHelper.makeRootDirectory(cachePath);
			File txtFile = new File(cachePath + "/PrintWorks.txt");
			if (txtFile.exists()) {
				txtFile.delete();
			}
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(cachePath
								+ "/PrintWorks.txt"), "GB2312")));

				out.print(str);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return cachePath + "/PrintWorks.txt";
		}
		return null;
	}
	
	/**
	 * Creates PrintWorks/Cache under external storage one level at a time and returns its absolute
	 * path, or null if either level can neither be found nor created.
	 */
	private static String getLeprintCachePath() {
		File printDir = new File(Environment.getExternalStorageDirectory()
				+ "/PrintWorks");
		if (printDir.exists() || printDir.mkdirs()) {
			File cacheDir = new File(printDir.getAbsolutePath() + "/Cache");
			if (cacheDir.exists() || cacheDir.mkdirs()) {
				return cacheDir.getAbsolutePath();
			}
		}
		return null;
	}

	public interface StoreFileListener {
		void onStoreFileComplete(String filePath, String copies);

		void onInputStringComplete(String str, String copies);
	}
}
