/*
 * Shows a message screen whose text comes from the JPush alert extra of the launching intent or
 * the newest intent. The text falls back to a string resource when that extra is empty, and the
 * close button finishes the activity.
 */
package com.lenovo.cloudPrint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lenovo.cloudPrint.R;

public class TopActivity extends Activity {

	private TextView mTextView;
	private Button mButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_layout);
		mTextView = (TextView) findViewById(R.id.title);
		mButton = (Button) findViewById(R.id.close);
		
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		getBrower(intent);	
	}
	
	private void getBrower(Intent intent){
		if (intent != null) {
			// Reads getIntent() rather than the parameter, so onNewIntent must call setIntent
			// first. With no extras, the text is left unchanged.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String string = bundle.getString(JPushInterface.EXTRA_ALERT);
				Log.i("sz", "string="+string);
				if(!TextUtils.isEmpty(string))
					mTextView.setText(string);
				else
					mTextView.setText(getResources().getString(R.string.please_attention_printworks));
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		getBrower(intent);
		super.onNewIntent(intent);
	}
}
