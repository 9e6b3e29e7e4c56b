/*
 * Shows a dialog that asks for text to print and a copy count, checks both, and passes the result
 * to a StoreFileListener. In store-file mode the listener gets the path of a text file written to
 * external storage; otherwise it gets the text itself. Each showEidtDialog call builds a new
 * dialog and reassigns mTextInput and mCopiesInput, so those fields refer to the most recently
 * shown dialog. storeInputToTempFile gets its folder from getLeprintCachePath and returns null if
 * either step fails.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.cloudPrint.util.PrintHelper;
import com.lenovo.cloudPrint.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class TextEditHelper {
	private static final String TAG = "TextEditHelper";

	private Activity mContext;

	private StoreFileListener mListener;

	/**
	 * Read when confirm is clicked, not when the dialog opens, so a change made while a dialog is
	 * showing still applies to it.
	 */
	private boolean mStoreFileMode;

	public EditText mTextInput;

	private EditText mCopiesInput;

	public TextEditHelper(Activity activity) {
		mContext = activity;
	}

	public void setListener(StoreFileListener listener) {
		mListener = listener;
	}

	/** 是否需要将文本内容保存成一份文件 */
	public void setStoreFileModel(boolean mode) {
		mStoreFileMode = mode;
	}

	public void showEidtDialog() {
		showEidtDialog(null);
	}

	public void showEidtDialog(String text) {
		showEidtDialog(text, R.string.input_content);
	}

	public void showEidtDialog(String text, int titleId) {
		final Dialog d = new Dialog(mContext, R.style.profilesStyle);
		View layout = LayoutInflater.from(mContext).inflate(R.layout.text_edit_dialog_layout, null);

		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(mContext.getResources().getString(titleId));

		// Stays null until the first showEidtDialog call.
		mTextInput = (EditText) layout.findViewById(R.id.edit_print);
		if (text != null) {
			mTextInput.setText(text);
		}

		mTextInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adjust-resize makes the dialog window shrink to the area above the soft keyboard
				// instead of being covered by it.
				d.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});

		mCopiesInput = (EditText) layout.findViewById(R.id.copies_input);
		mCopiesInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});
		mCopiesInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		// The keyboard is limited to digits, but the count still reaches the listener as an
		// unparsed String.
		mCopiesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		String defaultValue = "1"; // 默认打印份数
		mCopiesInput.setText(defaultValue);
		mCopiesInput.setSelection(defaultValue.length());

		Button confirm = (Button) layout.findViewById(R.id.confirm);
		Button close = (Button) layout.findViewById(R.id.close);

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = mTextInput.getText().toString();
				String copies = mCopiesInput.getText().toString();
				// Only spaces counts as missing for both fields; the combined toast is checked
				// first, then the per-field ones. A duration of 0 is Toast.LENGTH_SHORT.
				if (checkStringEmpty(input) && checkStringEmpty(copies)) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(R.string.please_input_content_count),
							0).show();
				} else if (checkStringEmpty(input)) {
					Toast.makeText(mContext, R.string.input_content, 0).show();
				} else if (checkStringEmpty(copies)) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.input_count), 0).show();
				} else {
					// The dialog closes before the file is written, so a write failure is reported
					// only by a toast and the typed text is lost.
					d.dismiss();

					// 是否需要将文本内容保存为一个文件
					if (mStoreFileMode) {
						String file = storeInputToTempFile(input);
						if (file == null) {
							Toast.makeText(mContext, R.string.create_temp_file_error,
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (mListener != null) {
							mListener.onStoreFileComplete(file, copies);
						}
					} else {
						if (mListener != null) {
							mListener.onInputStringComplete(input, copies);
						}
					}
				}
			}
		});

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.getWindow().setContentView(layout);
		d.show();
	}

	/**
	 * 判断字符串是否为空（含空格）
	 * 
	 * @param str
	 * @return
	 */
	public static boolean checkStringEmpty(String str) {
		// Only the space character counts as blank: "" and "   " return true, while "\t" or " a "
		// return false; a null str throws NullPointerException.
		if (str.isEmpty()) {
			return true;
		}

		int length = str.length();
		for (int i = 0; i < length; i++) {
			if (str.charAt(i) != ' ') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 将需要打印的文本内容保存为文本文件
	 * 
	 * @return 返回保存后的文件路径
	 */
	public static String storeInputToTempFile(String input) {
		// The file name is fixed as PrintWorks.txt, so each call replaces the previous file; the
		// path is returned only after a successful write.
		String path = null;
		String cache = getLeprintCachePath();
		if (cache != null) {
			PrintHelper.makeRootDirectory(cache);
			File tempFile = new File(cache + "/" + "PrintWorks" + ".txt");
			if (tempFile.exists()) {
				tempFile.delete();
			}

			try {
				// The text is encoded as GB2312, so characters outside that charset are replaced
				// by the encoder's substitute.
				PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(cache + "/" + "PrintWorks" + ".txt"), "GB2312")));
				writer.print(input);
				writer.close();
				// PrintWriter swallows IOExceptions, so checkError after close is the only place a
				// failed write shows up; it makes the method return null.
				if (writer.checkError()) {
					return path;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return path;
			}
			path = cache + "/" + "PrintWorks" + ".txt";
		}

		return path;
	}

	/**
	 * 获取外部存储上的PrintWorks/Cache文件夹路径，不存在则自动创建
	 * 
	 * @return null:创建失败
	 */
	private static String getLeprintCachePath() {
		String cache = null;
		// Builds <external storage>/PrintWorks/Cache, creating each level that is missing; if
		// either mkdirs fails the result is null.
		String path = Environment.getExternalStorageDirectory() + "/" + "PrintWorks";
		File file = new File(path);
		if (file.exists() || file.mkdirs()) {
			cache = file.getAbsolutePath() + "/" + "Cache";
			file = new File(cache);
			if (file.exists() || file.mkdirs()) {
				cache = file.getAbsolutePath();
			} else {
				cache = null;
			}
		}

		return cache;
	}

	/**
	 * At most one callback fires per confirm, chosen by store-file mode; copies is the raw text of
	 * the copies field.
	 */
	public interface StoreFileListener {

		/** 文本内容保存为一份文件后回调 */
		void onStoreFileComplete(String file, String copies);

		/** 文本内容提取完成后回调 不保存文件 */
		void onInputStringComplete(String input, String copies);
	}

}
