/*
 * Activity for a shared file: onCreate resolves the incoming Intent to a File and then shows a
 * print confirmation dialog. share prefers the Intent's data URI and falls back to the
 * EXTRA_STREAM Uri. toFile maps content URIs through the MediaStore DATA column and otherwise uses
 * the URI path. The result is kept in mFile.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

public class PrintActivity extends Activity {

	/**
	 * Set by share(); stays null when the Intent has neither a data URI nor a non-null
	 * EXTRA_STREAM.
	 */
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// share runs before showDialog, so mFile is already resolved when the dialog appears.
		share();
		showDialog();
	}

	public void showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(getResources().getString(R.string.printing));
		dialog.setProgress(100);
		dialog.setIndeterminate(false);
		dialog.setButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		dialog.show();
	}

	// 其他应用程序分享文件业务处理
	public void share() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			// A data URI takes precedence; EXTRA_STREAM is read only when it is absent.
			Uri mUri = intent.getData();

			if (mUri != null) {
				Log.d("TAG", "onCreate mUri " + mUri);
				mFile = toFile(mUri);
			} else {
				if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
					Log.i("TAG", "uri++=" + extras.get(Intent.EXTRA_STREAM));
					Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
					Log.d("TAG", "onCreate uri " + uri);
					if (uri != null) {
						mFile = toFile(uri);
					}
				}
			}
		}
	}

	private File toFile(Uri uri) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
						return new File(cursor.getString(index));
					}
				} finally {
					// Runs on both the early return and the fall-through, so the cursor is never
					// left open.
					cursor.close();
				}
			}
		}
		return new File(uri.getPath());
	}

	// 打印确定对话框
	public void showDialog() {
		new AlertDialog.Builder(PrintActivity.this)
				.setTitle(getResources().getString(R.string.print_file))
				.setMessage(getResources().getString(R.string.is_print_file))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
