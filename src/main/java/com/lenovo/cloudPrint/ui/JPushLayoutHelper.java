/*
 * Shows a modal dialog built from R.layout.top_layout with the given text in its title view. It
 * closes by its close button or back, since touches outside do not cancel it.
 */
package com.lenovo.cloudPrint.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.cloudPrint.R;

public class JPushLayoutHelper {
	private Context mContext;
	private AlertDialog mDialog;
	
	public JPushLayoutHelper(Context context){
		this.mContext = context;
	}
	
	public void showChooseDialog(String content){
		mDialog = new AlertDialog.Builder(mContext).create();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.top_layout, null);
		
		TextView mTextView = (TextView) layout.findViewById(R.id.title);
		mTextView.setText(content);
		
		Button mButton = (Button) layout.findViewById(R.id.close);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// Content is set after show() so the inflated layout replaces the window's default dialog
		// content.
		mDialog.getWindow().setContentView(layout);
	}
}
