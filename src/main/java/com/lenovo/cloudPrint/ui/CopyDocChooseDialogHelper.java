/*
 * Shows a custom dialog with ten labelled choice buttons and a close button, and reports which
 * choice was tapped through CopyDocListener. The String overload of showChooseDialog builds a new
 * AlertDialog on each call and replaces its window content with an inflated layout. Each choice
 * button dismisses the dialog and then notifies the listener with an index from 1 to 10. mDialog
 * holds only the most recent dialog, and that is the one dismissChooseDialog closes.
 */
package com.lenovo.cloudPrint.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.cloudPrint.R;

public class CopyDocChooseDialogHelper {
	private Activity mContext;
	private AlertDialog mDialog;
	
	/**
	 * Read at click time; while it is null, choice buttons only dismiss the dialog.
	 */
	private CopyDocListener mChooseListener;
	
	public interface CopyDocListener{
		void onDialogChoose(int index);
	}
	public CopyDocChooseDialogHelper(Activity context){
		this.mContext = context;
	}
	
	public void setChooseDialogListener(CopyDocListener listener){
		this.mChooseListener = listener;
	}
	
	public void showChooseDialog(int btn_1_resId,int btn_2_resId,int btn_3_resId,int btn_4_resId,int btn_5_resId,
			int btn_6_resId,int btn_7_resId ,int btn_8_resId,int btn_9_resId,String title){
		
	}
	
	public void showChooseDialog(String btn_1_text,String btn_2_text,String btn_3_text,String btn_4_text,String btn_5_text,
			String btn_6_text,String btn_7_text ,String btn_8_text,String btn_9_text,String btn_10_text,String title){
		mDialog = new AlertDialog.Builder(mContext).create();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.copy_doc_choose_dialog_layout, null);
		
		TextView text = (TextView) layout.findViewById(R.id.title);
		text.setText(title);
		Button bt1 = (Button) layout.findViewById(R.id.bt1);
		Button bt2 = (Button) layout.findViewById(R.id.bt2);
		// The local names are offset from the layout ids: bt3 holds the close button, and bt4 to
		// bt11 hold R.id.bt3 to R.id.bt10. Each label and reported index still follow the
		// parameter number, so btn_3_text appears on R.id.bt3 and reports 3.
		Button bt3 = (Button) layout.findViewById(R.id.close);
		Button bt4 = (Button) layout.findViewById(R.id.bt3);
		Button bt5 = (Button) layout.findViewById(R.id.bt4);
		Button bt6 = (Button) layout.findViewById(R.id.bt5);
		Button bt7 = (Button) layout.findViewById(R.id.bt6);
		Button bt8 = (Button) layout.findViewById(R.id.bt7);
		Button bt9 = (Button) layout.findViewById(R.id.bt8);
		Button bt10 = (Button) layout.findViewById(R.id.bt9);
		Button bt11 = (Button) layout.findViewById(R.id.bt10);
		
		bt1.setText(btn_1_text);
		bt2.setText(btn_2_text);
		bt4.setText(btn_3_text);
		bt5.setText(btn_4_text);
		bt6.setText(btn_5_text);
		bt7.setText(btn_6_text);
		bt8.setText(btn_7_text);
		bt9.setText(btn_8_text);
		bt10.setText(btn_9_text);
		bt11.setText(btn_10_text);
		
		// The dialog is shown before its window content is set, so the inflated layout replaces
		// the default AlertDialog content.
		mDialog.show();
		mDialog.getWindow().setContentView(layout);
		
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(1);
			}
		});
		
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(2);
			}
		});
		
		// The close button dismisses the dialog without calling the listener, so no index is
		// reported for it.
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
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(3);
			}
		});
		
		bt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(4);
			}
		});
		
		bt6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(5);
			}
		});
		bt7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(6);
			}
		});
		
		bt8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(7);
			}
		});
		
		bt9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(8);
			}
		});
		
		bt10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(9);
			}
		});
		
		bt11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mChooseListener != null)
					mChooseListener.onDialogChoose(10);
			}
		});
	}
	/**
	 * Needs a prior call to the String overload of showChooseDialog, the only place mDialog is
	 * assigned; before that, mDialog is null and this call throws.
	 */
	public void dismissChooseDialog(){
		mDialog.dismiss();
	}
}
