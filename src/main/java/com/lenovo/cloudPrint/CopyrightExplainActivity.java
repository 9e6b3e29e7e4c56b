package com.lenovo.cloudPrint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class CopyrightExplainActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyright_layout);
		
		WebView webView  = (WebView) findViewById(R.id.copyright_webview);
		ImageView back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CopyrightExplainActivity.this.finish();
			}
		});
		
		WebSettings webSettings = webView.getSettings();
		//    设置WebView属性，能够执行javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this,"someThing");
		webView.setFocusable(false);
		
		WebSettings webset = webView.getSettings();  
        // Raises the page text size one step, to LARGER.
        webset.setTextSize(WebSettings.TextSize.LARGER);
		webView.loadUrl("file:///android_asset/lenovoprint.htm");
		
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    protected void onPause() {
		super.onPause();
		// The tracker is told of each pause here and each resume below, so both transitions of
		// this screen are reported.
		AnalyticsTracker.getInstance().trackPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackResume(this);
	}
}
