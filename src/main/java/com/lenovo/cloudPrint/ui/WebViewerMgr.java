/*
 * Singleton that builds a WebView for each loadUrl call and forwards load progress, completion and
 * errors to one listener. Call loadUrl before getWebViewer, which returns null until then; each
 * later call replaces the previous view. The listener is read when each callback fires, so it can
 * be set before or after loading starts.
 */
package com.lenovo.cloudPrint.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewerMgr {

	private static WebViewerMgr mWvMgr;
	private WebView mWv;
	private OnWebViewerLoadListener mListener;

	private WebViewerMgr() {

	}

	public static synchronized WebViewerMgr getInstantce() {
		if (mWvMgr == null) {
			mWvMgr = new WebViewerMgr();
		}
		return mWvMgr;
	}

	/**
	 * Creates a fresh WebView on every call, so a view obtained earlier from getWebViewer is no
	 * longer the one being loaded.
	 */
	public void loadUrl(Context context, String url) {
		mWv = new WebView(context);
		initWebSettings(mWv);
		mWv.loadUrl(url);
	}

	public View getWebViewer() {
		return mWv;
	}

	public void setLoadingListener(OnWebViewerLoadListener listener) {
		mListener = listener;
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebSettings(WebView wv) {

		if (wv != null) {
			WebSettings wSettings = wv.getSettings();
			wSettings.setJavaScriptEnabled(true);
			wSettings.setSupportZoom(true);
			wSettings.setUseWideViewPort(true);
			wSettings.setLoadWithOverviewMode(true);
			wSettings.setLoadsImagesAutomatically(true);

			// Progress values from the WebView, typically 0 to 100, pass straight to the listener.
			wv.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					if (mListener != null) {
						mListener.onLoadProgress(newProgress);
					}
				}
			});
			
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if(mListener != null){
						mListener.onLoadComplete(url);
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Loading is stopped before the error is reported, so a failed page does not
					// keep loading after onLoadError runs.
					view.stopLoading();
					if(mListener != null){
						mListener.onLoadError(failingUrl, errorCode, description);
					}
				}

			});
		
		}
	}

	public interface OnWebViewerLoadListener {
		void onLoadComplete(String url);

		void onLoadProgress(int progress);
		
		void onLoadError(String failingUrl, int errcode,String descriptioni);
	}
}
