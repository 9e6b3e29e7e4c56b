/*
 * On create it marks the activity tab, loads the phone's activity page only when a phone number is
 * stored, and gets the sensor service; the accelerometer listener lives only between onResume and
 * onPause, and each detected shake starts a background request whose result is posted back to the
 * text view.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.cloudPrint.crm.CrmRequestResultDataBean;
import com.lenovo.cloudPrint.crm.VisitDataService;
import com.lenovo.cloudPrint.crm.VisitServicerData;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lsf.account.PsAuthenServiceL;

/**
 * The activity tab ("hot activities"): the activity page of this user's phone, and a shake that
 * is sent with the last known location (yaoyiyao) and whose answer is shown.
 */
public class UserShakeActivity extends Activity implements SensorEventListener {
	/** A shake is an acceleration above this, in m/s², at most one per SHAKE_GAP_MS. */
	private static final float SHAKE_ACCELERATION = 19f;
	private static final long SHAKE_GAP_MS = 2000;

	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * there and may touch views.
	 */
	private final Handler mHandler = new Handler();
	private SensorManager mSensorManager;
	private TextView mResult;
	/**
	 * Starts at 0, so the first strong reading always counts as a shake.
	 */
	private long mLastShake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_shake_activity);
		new MainTab(findViewById(R.id.tab)).setTabSelected(MainTab.TAB_ACTIVITY);
		mResult = (TextView) findViewById(R.id.shake_result);
		String mobile = Utils.getPrintPhone(this);
		if (mobile != null) {
			((WebView) findViewById(R.id.shake_web)).loadUrl(VisitDataService.getHuodongUri(mobile));
		}
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so no shake is read while the screen is not in
		// front.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// The magnitude includes gravity, about 9.8 at rest; a reading of (12, 12, 9) gives the
		// square root of 369, about 19.2, which passes, while another within 2000 ms of the last
		// shake is ignored.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION && now - mLastShake > SHAKE_GAP_MS) {
			mLastShake = now;
			onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void onShake() {
		Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// With no last known network location both coordinates are sent as empty strings.
		final String lat = location == null ? "" : String.valueOf(location.getLatitude());
		final String lng = location == null ? "" : String.valueOf(location.getLongitude());
		mResult.setText(R.string.shake_sending);
		// The request runs off the main thread; only its result is handed back through mHandler.
		new Thread() {
			@Override
			public void run() {
				final CrmRequestResultDataBean result = new VisitServicerData().yaoYiYao(UserShakeActivity.this,
						Utils.getPrintPhone(UserShakeActivity.this), PsAuthenServiceL.getUserName(UserShakeActivity.this),
						lat, lng);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mResult.setText(result.getSuccess() ? getString(R.string.shake_done) : result.getMessage());
					}
				});
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and passed to Utils.returnDialog instead of the default finish.
			Utils.returnDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
