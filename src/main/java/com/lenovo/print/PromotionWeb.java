/*
 * A single shared WebView loads a promotion page and reports the result by broadcast: SUCCESS when
 * progress reaches 100, TIMEOUT when 10 seconds pass without that. Callers get the view from
 * getWevInstance and then call setLoad. They may also register the receiver with setInfiter, so
 * that an ACT broadcast is answered with SUCCESS or SEND based on the last recorded progress.
 * setLoad posts the load, and a handler message then installs fresh page and progress clients.
 */
package com.lenovo.print;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class PromotionWeb extends WebView {
	/**
	 * This static singleton, not this, is the object that setLoad, the handler and the timer act
	 * on.
	 */
	public static PromotionWeb web = null;
	/**
	 * Holds the last value from onProgressChanged or setProgress; getProgress returns it in place
	 * of the WebView's own progress.
	 */
	public int progress;
	public boolean timeOut;

	private Context mContext;
	private static final long TIMEOUT = 10000;
	private Timer timer;
	private boolean isStop;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PrintLUtils.PROMTION_ACTION_ACT)) {
				if (progress == 100) {
					Intent i1 = new Intent();
					i1.setAction(PrintLUtils.PROMTION_ACTION_SUCCESS);
					context.sendBroadcast(i1);
				} else {
					Intent i1 = new Intent();
					i1.setAction(PrintLUtils.PROMTION_ACTION_SEND);
					context.sendBroadcast(i1);
				}
			}
		}
	};

	/**
	 * Only this constructor stores mContext, which the SUCCESS and TIMEOUT broadcasts use;
	 * getWevInstance builds the singleton through it.
	 */
	public PromotionWeb(Context context) {
		super(context);
		mContext = context;
	}

	public PromotionWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PromotionWeb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static PromotionWeb getWevInstance(Context context) {
		if (web == null) {
			web = new PromotionWeb(context);
			WebSettings mSettings = web.getSettings();
			mSettings.setUseWideViewPort(true);
			mSettings.setSupportZoom(true);
			mSettings.setJavaScriptEnabled(true);
		}
		return web;
	}

	/**
	 * Registers against the given context, so unRisterReceiver must get that same context;
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public void setInfiter(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PrintLUtils.PROMTION_ACTION_ACT);
		context.registerReceiver(receiver, filter);
	}

	public void unRisterReceiver(Context cotext) {
		cotext.unregisterReceiver(receiver);
	}

	public void setLoad(final String url) {
		Log.e("du", "---setLoad---");
		// The message is sent only after loadUrl has been called, so the clients for this load are
		// installed when the handler processes it, and each setLoad replaces the previous clients.
		web.post(new Runnable() {

			@Override
			public void run() {
				web.clearCache(true);
				web.clearHistory();
				web.loadUrl(url);
				mHandler.sendEmptyMessage(0);
			}
		});
		Log.e("du", "===setLoad===");
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			web.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					Log.e("du", "errorCode==" + errorCode);
					// Marks any load error for getTimeout; only setTimeout clears it.
					timeOut = true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap icon) {
					super.onPageStarted(view, url, icon);
					// A new timer is created on every page start. After 10000 ms below progress
					// 100 it stops loading and broadcasts TIMEOUT. It also sets isStop, so a later
					// progress of 100 sends no SUCCESS until the next page start.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					isStop = false;
					timer = new Timer();
					TimerTask tt = new TimerTask() {

						@Override
						public void run() {
							// Runs on the Timer's own thread, so stopLoading is posted to the view
							// while the TIMEOUT broadcast is sent directly from here.
							if (web != null && web.getProgress() < 100) {
								Log.d("Tod", "webview is timeout");
								isStop = true;
								final PromotionWeb w = web;
								w.post(new Runnable() {

									@Override
									public void run() {
										w.stopLoading();
									}
								});
								timer.cancel();
								timer.purge();
								Intent intent = new Intent();
								intent.setAction(PrintLUtils.PROMTION_ACTION_TIMEOUT);
								mContext.sendBroadcast(intent);

							}
						}
					};
					timer.schedule(tt, TIMEOUT);

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// A finished page cancels the pending timeout, so no TIMEOUT is sent for it.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
				}
			});
			web.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					Log.e("du", "newProgress--" + newProgress);
					progress = newProgress;
					if (newProgress == 100) {
						if (!isStop) {
							Intent intent = new Intent();
							intent.setAction(PrintLUtils.PROMTION_ACTION_SUCCESS);
							mContext.sendBroadcast(intent);
						}
					}
				}
			});
		}
	};

	@Override
	public int getProgress() {
		return progress;
	}

	public boolean getTimeout() {
		return timeOut;
	}

	public void setProgress(int p) {
		progress = p;
	}

	public void setTimeout(boolean set) {
		timeOut = set;
	}

	/**
	 * Only drops the static reference, so the next getWevInstance builds a new view; the receiver
	 * and timer of this view are not touched.
	 */
	public void setPmw() {
		if (web != null) {
			web = null;
		}
	}
}
