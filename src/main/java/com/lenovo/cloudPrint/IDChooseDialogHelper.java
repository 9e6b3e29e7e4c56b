/*
 * Builds and shows a custom choice dialog with a title, four labelled option buttons and a close
 * button, and reports the chosen option to a single registered listener. Each option button
 * dismisses the dialog before calling onDialogChoose with 1 to 4; the close button only dismisses.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class IDChooseDialogHelper
{
	private static final String TAG = "LePrint";

	private Activity mContext = null;
	private AlertDialog mDialog = null;
	/**
	 * May stay null, in which case clicks only dismiss the dialog.
	 */
	private IDChooseDialogListener mChooseListener = null;

	public interface IDChooseDialogListener
	{
		public void onDialogChoose(int j);
	}

	public IDChooseDialogHelper(Activity context)
	{
		mContext = context;
	}

	public void setChooseDialogListener(IDChooseDialogListener listener)
	{
		mChooseListener = listener;
	}

	/**
	 * Resolves the four string resources through the activity, then delegates to the text
	 * overload.
	 */
	public void showChooseDialog(int btn_1_resId, int btn_2_resId, int btn_3_resId, int btn_4_resId, String title)
	{
		showChooseDialog(mContext.getString(btn_1_resId), mContext.getString(btn_2_resId), mContext.getString(btn_3_resId), mContext.getString(btn_4_resId), title);
	}

	public void showChooseDialog(String btn_1_text, String btn_2_text, String btn_3_text, String btn_4_text, String title)
	{
		// A new dialog is made on every call, so mDialog and dismissChooseDialog refer only to the
		// most recent one.
		mDialog = new AlertDialog.Builder(mContext).create();
		View layout = LayoutInflater.from(mContext).inflate(R.layout.id_choose_dialog_layout, null);
		TextView text = (TextView)layout.findViewById(R.id.title);
		text.setText(title);

		final Button bt1 = (Button)layout.findViewById(R.id.bt1);
		final Button bt2 = (Button)layout.findViewById(R.id.bt2);
		final Button bt3 = (Button)layout.findViewById(R.id.close);
		// Variable names do not follow the layout ids: bt4 is the view with id bt3 and bt5 the one
		// with id bt4, and they report 3 and 4.
		final Button bt4 = (Button)layout.findViewById(R.id.bt3);
		final Button bt5 = (Button)layout.findViewById(R.id.bt4);

		bt1.setText(btn_1_text);
		bt2.setText(btn_2_text);
		bt4.setText(btn_3_text);
		bt5.setText(btn_4_text);

		mDialog.show();
		Log.i(TAG, "----------- Dialog create --------------");
		// The custom layout is set on the window after show(), because the dialog builds its
		// default content when first shown and would otherwise replace it.
		mDialog.getWindow().setContentView(layout);

		bt1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mDialog.dismiss();
				if (mChooseListener != null)
				{
					mChooseListener.onDialogChoose(1);
				}
			}
		});

		bt2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mDialog.dismiss();
				if (mChooseListener != null)
				{
					mChooseListener.onDialogChoose(2);
				}
			}
		});

		bt3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});

		bt4.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mDialog.dismiss();
				if (mChooseListener != null)
				{
					mChooseListener.onDialogChoose(3);
				}
			}
		});

		bt5.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mDialog.dismiss();
				if (mChooseListener != null)
				{
					mChooseListener.onDialogChoose(4);
				}
			}
		});
	}

	/**
	 * Throws if no dialog has been shown yet, since mDialog is still null.
	 */
	public void dismissChooseDialog()
	{
		mDialog.dismiss();
	}
}
