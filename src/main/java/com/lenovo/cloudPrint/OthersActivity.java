/*
 * Secondary menu screen with login, share, printing, about and help rows, plus a bottom tab bar
 * shown through MainTab with tab 5 selected. Each row tap starts its target screen from a newly
 * created thread. Back is consumed and shows the dialog from Utils.returnDialog instead of leaving
 * the screen.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lsf.account.PsAuthenServiceL;

public class OthersActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mLoginLayout,mShareLayout,mAboutLayout,mHelpLayout,mPrintLayout;
	private TextView mLogin_tv;
	/**
	 * Realm string passed to PsAuthenServiceL.showAccountPage when the login row is tapped.
	 */
	private static final String REALM = "realm.example";
	private MainTab mTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_list);
		initView();
		// Wraps the included tab view; setTabSelected(5) marks this screen's tab as the current
		// one.
		mTab = new MainTab(findViewById(R.id.other_tab));
		mTab.setTabSelected(5);
	}

	private void initView() {
		mLoginLayout = (RelativeLayout)findViewById(R.id.login_layout);
		mLoginLayout.setOnClickListener(this);
		mShareLayout = (RelativeLayout)findViewById(R.id.share_layout);
		mShareLayout.setOnClickListener(this);
		mPrintLayout = (RelativeLayout)findViewById(R.id.print_layout);
		mPrintLayout.setOnClickListener(this);
		mAboutLayout = (RelativeLayout)findViewById(R.id.about_layout);
		mAboutLayout.setOnClickListener(this);
		mHelpLayout = (RelativeLayout)findViewById(R.id.help_layout);
		mHelpLayout.setOnClickListener(this);
		mLogin_tv = (TextView)findViewById(R.id.login_label);
	}
	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped row's view ID; every row was given this activity as its
		// listener in initView.
		switch (v.getId()) {
		case R.id.login_layout:
			new Thread(){
				public void run() {
					PsAuthenServiceL.showAccountPage(OthersActivity.this, 
							REALM); 
				};
			}.start();
			break;
		case R.id.share_layout:
			new Thread(){
				public void run() {
					Intent Inviteintent = new Intent(OthersActivity.this,InviteActivity.class);
					startActivity(Inviteintent);
				};
			}.start();
			break;
		case R.id.print_layout:
			new Thread(){
				public void run() {
					Intent intent = new Intent();
					// The printer login screen is named by a string through setClassName, so it is
					// resolved by name when started rather than through a class reference in this
					// code.
					intent.setClassName(OthersActivity.this,
							"cn.lenovoprinter.app.ui.LoginActivity");
					startActivity(intent);
				};
			}.start();
			break;
		case R.id.about_layout:
			new Thread(){
				public void run() {
					Intent aboutIntent = new Intent(OthersActivity.this,CopyrightExplainActivity.class);
					startActivity(aboutIntent);
				};
			}.start();
			break;
		case R.id.help_layout:
			new Thread(){
				public void run() {
					Intent helpIntent = new Intent(OthersActivity.this,HelpActivity.class);
					helpIntent.putExtra("choose", "showPrint");
					startActivity(helpIntent);
				};
			}.start();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Consumes the key, so the default Back handling does not run after the dialog is
			// requested.
			Utils.returnDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
