/*
 * Drives the refresh (device search) controls on the ChoosePrinterActivity screen and is extended
 * by concrete models that implement isOnline and OnNetworkChanged. The constructor binds the
 * activity's views; a click on the refresh layout then either starts a search through onRefresh or
 * cuts it short through endRefresh. onRefresh clears the device list, starts the spinning icon and
 * progress views, and schedules END_REFRESH on mMainHandler so that endRefresh runs after 50
 * seconds if nothing else ends the search first. The mRefreshing flag is shared by these methods
 * and decides whether the next click starts or stops a search.
 */
package com.lenovo.cloudPrint;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.cloudPrint.util.EthernetServer;
import com.lenovo.cloudPrint.util.Utils;

abstract public class AbstractVersionModel implements android.view.View.OnClickListener {
	protected ChoosePrinterActivity mActivity;

	protected TextView mPrintListTitle;
	protected ImageView mRefreshBtn, mMoreBtn;

	protected ProgressBar mProgressBar;
	protected View mSearchingNotify;

	protected PopupWindow popWindow;

	protected TextView mSwitchIdCapiton;

	private Animation mOperatingAnim;

	private boolean mRefreshing;

	public boolean isAp;

	public boolean isHot;
	private RelativeLayout mRefresh_layout, mHot_layout;
	public ImageView mHotSearch;
	protected ImageView mRefreshAction;
	public TextView mWifiSearch;
	private WifiAp wifiManager = null;
	public WifiManager ap = null;
	protected boolean isSwitch = false;
	public boolean IsRefresh = false;

	/**
	 * Views, the WifiManager and the handler are bound only when the activity is non-null; the
	 * other methods use mActivity and these views without checks, so they need a real activity.
	 */
	public AbstractVersionModel(ChoosePrinterActivity activity) {
		mActivity = activity;
		if (mActivity != null) {
			mPrintListTitle = (TextView) mActivity
					.findViewById(R.id.printer_list_title);
			mRefreshBtn = (ImageView) mActivity.findViewById(R.id.refresh);
			mRefreshBtn.setOnClickListener(this);

			mRefresh_layout = (RelativeLayout) activity
					.findViewById(R.id.refresh_layout);
			mRefresh_layout.setOnClickListener(this);

			mRefreshAction = (ImageView) activity
					.findViewById(R.id.refresh_action);
			mProgressBar = (ProgressBar) mActivity.findViewById(R.id.progress);
			mSearchingNotify = mActivity.findViewById(R.id.progress_notify);
			mOperatingAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.sfwidget_music_cd_animation);

			// Every new model resets the stored "is_have_this_print" flag to false.
			Utils.setIsDefaultPrint(mActivity, "is_have_this_print", false);

			mRefreshing = false;

			mHot_layout = (RelativeLayout) activity
					.findViewById(R.id.hot_layout);
			mHot_layout.setOnClickListener(this);
			mHotSearch = (ImageView) activity.findViewById(R.id.hot_print);
			mHotSearch.setOnClickListener(this);
			mWifiSearch = (TextView) activity.findViewById(R.id.wifi_searcher);

			ap = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

			wifiManager = WifiAp.getInstance(mActivity);

			mHandler = new Handler();
		}

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		// While idle, a click starts a user search; during a search, the same click ends it early.
		// Both cases set IsRefresh and send the refresh_dev broadcast.
		case R.id.refresh_layout :
			IsRefresh = true;
			if (!mRefreshing) {

				onRefresh(true);
			} else {
				endRefresh();
			}
			Intent intent_send3 = new Intent();
			intent_send3.setAction("com.lenovo.cloudPrint.refresh_dev");
			mActivity.sendBroadcast(intent_send3);
			break;
		default :
			break;
		}
	}

	public void onRefresh(boolean fromUser) {
		Log.i("info", "onRefresh===");
		EthernetServer.closeServerSocket();
		// When the net type is 2 and no login is found, the search is not started: the list is
		// cleared, the progress views are removed with GONE, a login hint is shown, and
		// mRefreshing stays unchanged.
		if (Utils.getCurrentNetType(mActivity) == 2
				&& !Utils.checkLenovoLogin(mActivity)) {
			// 未登录
			Intent intent = new Intent();
			intent.setAction("com.lenovo.cloudPrint.swich");
			mActivity.sendBroadcast(intent);
			mActivity.clearDeviceList();
			mProgressBar.setVisibility(View.GONE);
			mSearchingNotify.setVisibility(View.GONE);
			Toast.makeText(mActivity,
					mActivity.getResources().getString(R.string.login_lenovoid),
					Toast.LENGTH_LONG).show();

		} else {
			// 登录后

			mRefreshing = true;
			mActivity.clearDeviceList();
			startRefreshAnimation();// 转菊花数据源
			hideNofoundDeviceLabel();
			// Dropping any END_REFRESH still pending keeps the timeout of an earlier search from
			// ending this one early; the new timeout is queued below.
			mMainHandler.removeMessages(END_REFRESH);
			// Only a user-started search broadcasts the printworks refresh action; programmatic
			// refreshes skip it.
			if (fromUser) {

				Intent intent = new Intent();
				intent.setAction("lenovo.printworks.action_refresh");
				mActivity.sendBroadcast(intent);
			}
			if (mActivity.mAdapter != null) {
				mActivity.mAdapter.notifyDataSetChanged();
			}
			// After 50000 ms mMainHandler calls endRefresh, so a search that nobody stops ends on
			// its own after 50 seconds.
			mMainHandler.sendEmptyMessageDelayed(END_REFRESH, 50000);
		}
	}

	public void endRefresh() {
		// Closing the Ethernet server socket here matches the close at the start of onRefresh, so
		// no socket is left open between searches.
		EthernetServer.closeServerSocket();
		stopRefreshAnimation();
		mActivity.isDeviceEmpty();
		/* must be the last */
		mRefreshing = false;
	}

	protected void startRefreshAnimation() {
		// The animation is loaded again only if it is missing; the linear interpolator keeps the
		// rotation speed even instead of easing in and out.
		if (mOperatingAnim == null) {
			mOperatingAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.sfwidget_music_cd_animation);
		}
		mOperatingAnim.setInterpolator(new LinearInterpolator());
		mRefreshAction.startAnimation(mOperatingAnim);
		mProgressBar.setVisibility(View.VISIBLE);
		mSearchingNotify.setVisibility(View.VISIBLE);
	}

	/**
	 * Same spinner as startRefreshAnimation, but the progress bar and searching notice are left as
	 * they are.
	 */
	protected void startHotRefreshAnimation() {
		if (mOperatingAnim == null) {
			mOperatingAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.sfwidget_music_cd_animation);
		}
		mOperatingAnim.setInterpolator(new LinearInterpolator());
		mRefreshAction.startAnimation(mOperatingAnim);
	}

	protected void stopRefreshAnimation() {
		if (mRefreshAction != null) {
			mRefreshAction.clearAnimation();
		}
		hideProgressBar();
		hideHotProgressBar();
	}

	public void hideProgressBar() {
		// INVISIBLE keeps the views' layout space, unlike the GONE used when login is missing.
		if (mProgressBar.getVisibility() != View.INVISIBLE) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		if (mSearchingNotify.getVisibility() != View.INVISIBLE) {
			mSearchingNotify.setVisibility(View.INVISIBLE);
		}
	}

	public void hideHotProgressBar() {
	}

	public static final int END_REFRESH = 0;
	/**
	 * Built at field initialisation with the no-argument Handler, so it is tied to the looper of
	 * the thread that creates the model.
	 */
	Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case END_REFRESH :
				endRefresh();
				break;
			}
		}
	};

	private Handler mHandler;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			endRefresh();
		}

	};

	public abstract boolean isOnline();

	public abstract void OnNetworkChanged(int networkState);

	public void hideNofoundDeviceLabel() {
	}

	/**
	 * 网络丢失时调用
	 */
	public void onLostNetwork() {
		// Both device lists are emptied before endRefresh so that its isDeviceEmpty check sees no
		// devices; the progress views are then hidden with null checks.
		mActivity.clearDeviceList(); // 清除设备列表
		mActivity.clearHotDeviceList(); // 清除maplist 设备列表
		endRefresh();
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		if (mSearchingNotify != null) {
			mSearchingNotify.setVisibility(View.INVISIBLE);
		}
		if (mActivity.mAdapter != null) {
			mActivity.mAdapter.notifyDataSetChanged();
		}
	}
}
