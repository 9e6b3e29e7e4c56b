/*
 * Shows a modal dialog from R.layout.redmin_share_redpackage whose only wired control, redmin_btn,
 * dismisses it. Touching outside the dialog does not cancel it.
 */
package com.lenovo.cloudPrint.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lenovo.cloudPrint.R;

public class RedminLayoutHelper {
	private Context mContext;
	private AlertDialog mDialog;
	
	public RedminLayoutHelper(Context context){
		this.mContext = context;
	}
	
	public void showChooseDialog(){
		mDialog = new AlertDialog.Builder(mContext).create();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.redmin_share_redpackage, null);
		
		Button mButton = (Button) layout.findViewById(R.id.redmin_btn);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// Set after show() so the inflated layout replaces the default dialog content. Each call
		// creates a new dialog and overwrites mDialog.
		mDialog.getWindow().setContentView(layout);
	}
}
