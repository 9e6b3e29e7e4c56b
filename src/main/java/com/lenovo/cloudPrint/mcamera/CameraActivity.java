/*
 * Runs a full-screen capture screen: it opens camera 0 when the preview surface is created, and on
 * each surface change a worker thread reads the camera parameters. The worker picks a preview size
 * and a picture size whose width/height ratios appear in both supported lists. Message 1 then
 * sends the result to the main-thread handler, which resizes and centres the SurfaceView and
 * starts a preview rotated 90 degrees. Accelerometer motion triggers autofocus, and a tap or the
 * camera key takes a shot. The JPEG is scaled to the surface, rotated, optionally cropped to the
 * drawn frame, saved, and its path is passed to PreviewActivity through message 0.
 */
package com.lenovo.cloudPrint.mcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.SharePerUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback,
		SensorEventListener, Camera.AutoFocusCallback {

	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;
	private Camera mCamera;
	private DrawImageView mDrawIV;
	private ImageView mImageView;
	private SensorManager mSensorManager;// 传感器管理器
	private Sensor mAccelerometer; // 传感器
	/**
	 * isPreview gates focusing and capture; isFocusing keeps only one autoFocus request
	 * outstanding; isTakingPhoto blocks a second capture until jpegCallback resets it.
	 */
	private boolean isPreview, isFocusing, isTakingPhoto, stopAutoFocus,
			portrait;
	/**
	 * Last accelerometer reading, compared with each new event to detect movement.
	 */
	float motionX = 0.0f, motionY = 0.0f, motionZ = 0.0f;
	private String jpegName, savePath, photoName;
	private int code;
	private Parameters parameters;
	private List<Camera.Size> mPreviewSizeList, mPictureSizeList;
	/**
	 * Ratios found in both the preview and picture size lists, filled by getSameRatio and used as
	 * the only candidates in myDeterminePreviewSize.
	 */
	private List<Float> mSameRatio;
	private Camera.Size mPreviewSize;
	private Camera.Size myPictureSize;
	private long time;
	private float deltaRatioMin;

	/**
	 * Frame rectangle in screen pixels, set in surfaceChanged when isHasDrawFrame is on and later
	 * used to crop the photo.
	 */
	private int x, y, width, height;

	/**
	 * Divisor for the frame's left offset: x is the screen width divided by x_part.
	 */
	private int x_part = 5;
	private int y_part = 5;
	int needW, needH;
	private boolean layoutSizeChanged;
	private Bitmap finalBitmap;
	/**
	 * Offsets of the centred SurfaceView from the screen's top-left corner, set in
	 * adjustSurfaceLayoutSize. They convert frame coordinates into bitmap coordinates when
	 * cropping.
	 */
	private int x_margin, y_margin;
	private int strokeWidth;
	private int w, h;
	/**
	 * Filled from DisplayMetrics.widthPixels/heightPixels, so these hold pixels.
	 */
	private int screenWidthDip, screenHeightDip;// 屏幕宽,高

	private boolean isHasDrawFrame = false;

	private int idWidth, idHeight;

	/**
	 * Scaling policy for adjustSurfaceLayoutSize: FitToParent takes the smaller scale factor,
	 * NoBlank the larger.
	 */
	public enum LayoutMode {
		FitToParent, // Scale to be the largest size within its parent layout
						// 按照比例缩放至父布局以内，会有空白部分
		NoBlank
		// Scale uniformly so that both dimensions are equal to or larger
		// than the corresponding dimension of the view, leaving no blank space
		// 按照比例放大填充整个布局，部分边长可能超出布局
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window myWindow = this.getWindow();
		// 隐藏状态栏
		myWindow.setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_activity_main);

		// Save folder, code, frame switch and frame size are read once here, before any surface
		// callback uses them.
		savePath = SharePerUtils.getCameraPath(this);
		photoName = SharePerUtils.getPhotoName(this);
		code = SharePerUtils.getCode(this);
		isHasDrawFrame = SharePerUtils.getCutCamera(this);
		idWidth = SharePerUtils.getIDWidth(this);
		idHeight = SharePerUtils.getIDHight(this);

		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		// 初始化SurfaceHolder
		holder = mSurfaceView.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		// 设置SurfaceView 的事件监听
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 设置SensorManager及传感器感应添加监听
		mSensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Paired with unregisterListener in onDestroy; until then every accelerometer event
		// reaches onSensorChanged.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

		mImageView = (ImageView) findViewById(R.id.mtakephone);
		mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 两次拍照间隔至少 1 秒
				if (System.currentTimeMillis() - SharePerUtils.getTimer_p(CameraActivity.this) >= 1000) {
					takePicture();
					SharePerUtils.saveTimer_p(CameraActivity.this, System.currentTimeMillis());
				}
			}
		});

		/**
		 * 获取分辨率
		 */
		DisplayMetrics dm = new DisplayMetrics();
		CameraActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// Used to centre the SurfaceView; margins are computed against these values.
		screenWidthDip = dm.widthPixels;
		screenHeightDip = dm.heightPixels;

		// 注册 关闭相机的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.cloudPrint.close_camera");
		// Unregistered in onDestroy; the action string must match the one checked in receiver.
		this.registerReceiver(receiver, filter);

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w,
			int h) {

		if (isHasDrawFrame) {
			// 调整画布X,Y坐标
			x = screenWidthDip / x_part;
			y = x;

			width = idWidth;
			height = idHeight;
			Log.e("zyfz", "截取点的 x=" + x + "; y=" + y + ";width + x =" + (width + x)
					+ ";heigth=" + (height + y));

			mDrawIV = (DrawImageView) findViewById(R.id.mDrawIV);

			strokeWidth = 3;// 宽度

			mDrawIV.setSize(x, y, width, height, strokeWidth);

			Canvas mCanvas = new Canvas();
			mDrawIV.draw(mCanvas);
		}
		// Runs on every surface change, so the camera is reconfigured each time the surface is
		// resized, including the resize that adjustSurfaceLayoutSize causes.
		initCamera(surfaceholder, format, w, h);

	}

	private void initCamera(final SurfaceHolder surfaceholder, final int format,
			final int width, final int height) {

		// Parameter work runs off the main thread. The result goes back through handler message 1
		// because the layout and preview start are done there.
		new Thread() {
			public void run() {
				if (mCamera != null) {
					// Preview is stopped first so a new preview size can be applied later in the
					// handler.
					if (isPreview) {
						mCamera.stopPreview();
						isPreview = false;
					}
					try {
						// The surface size is kept in fields because the handler needs it for
						// adjustSurfaceLayoutSize.
						needW = width;
						needH = height;
						// 获取到相机参数
						parameters = mCamera.getParameters();
						parameters.setJpegQuality(100);
						// 获取到支持的格式
						List<Integer> pixelformats = parameters
								.getSupportedPreviewFormats();
						// The JPEG check is made against the supported preview formats; the
						// picture format is left unchanged when the list is null or lacks JPEG.
						if (pixelformats != null
								&& pixelformats.contains(ImageFormat.JPEG)) {
							parameters.setPictureFormat(ImageFormat.JPEG);
						}

						List<String> focusModes = parameters
								.getSupportedFocusModes();
						if ((focusModes != null)
								&& focusModes
										.contains(Parameters.FOCUS_MODE_AUTO)) {
							parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
						}

						// Orientation decides whether width and height are swapped when matching
						// the camera's landscape sizes.
						portrait = isPortrait();// 屏幕是否是 vertical

						mPreviewSizeList = parameters
								.getSupportedPreviewSizes();// 预览大小集合
						mPictureSizeList = parameters.getSupportedPictureSizes();// 拍照大小集合

						Log.e("zyfz", "需要的 width=" + width + ";heigth=" + height
								+ "比例：" + (float) height / width);

						/**
						 * 预览、拍照 相同比例的 mSameRatio
						 */
						mSameRatio = getSameRatio(mPreviewSizeList,
								mPictureSizeList);

						// Both selectors read mPreviewSizeList, mPictureSizeList and mSameRatio,
						// so the three lines above must run first.
						mPreviewSize = myDeterminePreviewSize(portrait, width,
								height);
						myPictureSize = myDeterminePictureSize(mPreviewSize);

						Log.e("zyfz", "匹配到的 mPreviewSize,mPreviewSize.width="
								+ mPreviewSize.width + "; mPreviewSize.height="
								+ mPreviewSize.height);
						Log.e("zyfz", "匹配到的 myPictureSize,myPictureSize.width="
								+ myPictureSize.width
								+ "; myPictureSize.height="
								+ myPictureSize.height);

						// Preview is only started once this message is handled; the camera
						// parameters are applied there, not here.
						handler.sendEmptyMessage(1);

					} catch (Exception e) {
						// If anything here fails, including a null size from the selectors, the
						// error is only logged and message 1 is never sent, so no preview starts.
						e.printStackTrace();
						Log.e("zyf", "异常了呗。。。qqqq:" + e.getMessage());
					}
				}
			};
		}.start();

	}

	/**
	 * 找预览图片合适的大小，只考虑预览与拍照都支持的比例
	 * 
	 * @param portrait
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	protected Camera.Size myDeterminePreviewSize(boolean portrait,
			int reqWidth, int reqHeight) {
		// Meaning of width and height is switched for preview when portrait,
		// while it is the same as user's view for surface and metrics.
		// That is, width must always be larger than height for setPreviewSize.
		int reqPreviewWidth; // requested width in terms of camera hardware
		int reqPreviewHeight; // requested height in terms of camera hardware
		// Camera sizes are always landscape (width > height), so a portrait view's width is
		// compared with the preview's height.
		if (portrait) {
			reqPreviewWidth = reqHeight;
			reqPreviewHeight = reqWidth;
		} else {
			reqPreviewWidth = reqWidth;
			reqPreviewHeight = reqHeight;
		}

		/**
		 * Iterate over supported camera video sizes to see which one best fits
		 * the dimensions of the given view while maintaining the aspect ratio
		 * as closely as possible.
		 */
		// 计算需要的 宽高比，并与当前的宽高比作差，找到绝对值最小的，若找到一样的 取高度更大的
		float reqRatio = ((float) reqPreviewWidth) / reqPreviewHeight;
		float curRatio, deltaRatio;
		// Uses the field deltaRatioMin, not a local, so its final value stays on the instance
		// after each call.
		deltaRatioMin = Float.MAX_VALUE;
		Size retSize = null;
		for (Size size : mPreviewSizeList) {
			curRatio = ((float) size.width) / size.height;
			// Float ratios are compared exactly, so a size counts only if its ratio equals a
			// shared one bit for bit.
			if (mSameRatio.contains(curRatio)) {
				Log.e("zyfz", ".......mPreviewSizeList,size.width=" + size.width
						+ "; size.height=" + size.height + " === 比例：" + curRatio);
				deltaRatio = Math.abs(reqRatio - curRatio);

				// A size replaces the current pick when its ratio is no farther off and it is
				// taller, strictly closer, or its height equals reqWidth. Example, portrait
				// 1080x1920 view: reqRatio = 1920/1080 ≈ 1.778, so 1280x720 is taken first. Then
				// 1920x1080 (same delta 0, height 1080 > 720) replaces it, while 640x480 (delta ≈
				// 0.444) is skipped.
				if (deltaRatio <= deltaRatioMin) {
					if (retSize == null) {
						deltaRatioMin = deltaRatio;
						retSize = size;
					} else {
						if ((retSize.height < size.height || (deltaRatio < deltaRatioMin))
								|| size.height == reqWidth) {
							deltaRatioMin = deltaRatio;
							retSize = size;
							continue;
						}
					}
				}
			}
		}

		// Null when no preview size has a shared ratio.
		return retSize;
	}

	/**
	 * 比较preview支持的尺寸， 和 Picture 的尺寸， 比例相同的
	 * 
	 * @param mPreviewSizeList
	 * @param mPictureSizeList
	 * @return
	 */
	private List<Float> getSameRatio(List<Size> mPreviewSizeList,
			List<Size> mPictureSizeList) {
		mSameRatio = new ArrayList<Float>();
		List<Float> temPreList = new ArrayList<Float>();
		float ratio;
		for (Size size : mPreviewSizeList) {
			ratio = ((float) size.width) / size.height;
			// Duplicates are dropped, so 640x480 and 1024x768 add a single 4/3 entry.
			if (!temPreList.contains(ratio)) {
				temPreList.add(ratio);
				Log.i("zyftong", "temPreList=" + ratio);
			}
		}

		for (Size size : mPictureSizeList) {

			ratio = ((float) size.width) / size.height;
			// Example: preview ratios {4/3, 16/9} with picture sizes 2592x1944 and 1600x1200 give
			// [4/3] only. Both divide to the same float because each exact quotient is 4/3.
			if (temPreList.contains(ratio)) {
				if (!mSameRatio.contains(ratio)) {
					mSameRatio.add(ratio);
					Log.i("zyftong", "ratio=" + ratio);
				}
			}
		}
		return mSameRatio;
	}

	/**
	 * 找拍照合适的大小 , 可能会有相同得比例
	 */
	protected Camera.Size myDeterminePictureSize(Size previewSize) {

		float curRatio, deltaRatio;
		float deltaRatioMin;
		Size retSize = null;
		// An identical size in the picture list wins outright, keeping preview and photo the same
		// resolution.
		for (Size size : mPictureSizeList) {
			// 找到与预览相同的尺寸
			if (size.equals(previewSize)) {
				return size;
			}
		}

		float reqRatio = ((float) previewSize.width) / previewSize.height;// 计算需要的
																			// 宽高比
		deltaRatioMin = Float.MAX_VALUE;
		for (Size size : mPictureSizeList) {

			curRatio = ((float) size.width) / size.height;
			deltaRatio = Math.abs(reqRatio - curRatio);
			Log.e("zyfz", ".......mPictureSizeList,retSize.width=" + size.width
					+ "; msize.height=" + size.height + " === 比例：" + curRatio);

			// Ties on ratio go to the height nearest the preview's. Example, preview 1920x1080 and
			// pictures 3840x2160 then 1280x720, both delta 0: the first is taken, then 720 (off by
			// 360) beats 2160 (off by 1080).
			if (deltaRatio <= deltaRatioMin) {
				if (retSize == null) {
					deltaRatioMin = deltaRatio;
					retSize = size;
					continue;
				} else {

					if ((Math.abs(size.height - previewSize.height) < Math
							.abs(retSize.height - previewSize.height))
							|| (deltaRatio < deltaRatioMin)) {
						deltaRatioMin = deltaRatio;
						retSize = size;
						continue;
					}
				}
			}
		}

		return retSize;
	}

	/**
	 * 根据相机的预览尺寸，调节SurfaceView的布局大小
	 * 
	 * @param previewSize
	 * @param portrait
	 * @param availableWidth
	 * @param availableHeight
	 * @return 布局是否改变
	 */
	private boolean adjustSurfaceLayoutSize(Camera.Size previewSize,
			boolean portrait, int availableWidth, int availableHeight) {
		float tmpLayoutHeight, tmpLayoutWidth;
		// In portrait the landscape preview is shown rotated, so its width becomes the layout
		// height.
		if (portrait) {
			tmpLayoutHeight = previewSize.width;
			tmpLayoutWidth = previewSize.height;
		} else {
			tmpLayoutHeight = previewSize.height;
			tmpLayoutWidth = previewSize.width;
		}

		// 缩放因子
		float factH = availableHeight / (float) tmpLayoutHeight;
		float factW = availableWidth / (float) tmpLayoutWidth;
		LayoutMode mLayoutMode = LayoutMode.FitToParent;
		float fact;
		Log.e("zyf", "---------factH " + factH + " ; " + availableHeight + "/"
				+ tmpLayoutHeight);
		Log.e("zyf", "---------factW " + factW + " ; " + availableWidth + "/"
				+ tmpLayoutWidth);
		if (mLayoutMode == LayoutMode.FitToParent) {
			// Select smaller fact, because the larger will over fill.
			// If w and h are larger than availableW and availableH,
			// the fact is less than 1;
			// otherwise, fact is larger than 1, scale up.
			if (factH < factW) {
				fact = factH;
			} else {
				fact = factW;
			}
		} else {
			// NoBlank takes the larger factor so the preview covers the whole area and may
			// overflow one side.
			if (factH < factW) {
				fact = factW;
			} else {
				fact = factH;
			}
		}
		Log.e("zyf", "---------fact" + fact);
		boolean layoutChanged;
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		// The cast needs the SurfaceView's parent to be a FrameLayout; the margins below depend on
		// it.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lp;
		int layoutHeight = (int) (tmpLayoutHeight * fact);
		int layoutWidth = (int) (tmpLayoutWidth * fact);
		// If the computed size already matches the view, nothing is set and false is returned,
		// which lets the handler go on to start the preview.
		if ((layoutWidth != mSurfaceView.getWidth())
				|| (layoutHeight != mSurfaceView.getHeight())) {
			layoutParams.height = layoutHeight;
			layoutParams.width = layoutWidth;

			// 居中显示
			x_margin = (screenWidthDip - layoutWidth) / 2;
			layoutParams.leftMargin = x_margin;

			y_margin = (screenHeightDip - layoutHeight) / 2;
			layoutParams.topMargin = y_margin;

			Log.e("zyf", "---------screenWidthDip =" + screenWidthDip
					+ " ; screenHeightDip = " + (layoutHeight));
			Log.e("zyf", "---------layoutWidth =" + layoutWidth
					+ " ; layoutHeight = " + (layoutHeight));

			Log.e("zyf", "---------x_margin =" + x_margin + " ; y_margin = "
					+ (y_margin));
			Log.e("zyf", "---------w =" + w + " ; h = " + (h));
			mSurfaceView.setLayoutParams(layoutParams);
			layoutChanged = true;
		} else {
			layoutChanged = false;
		}
		return layoutChanged;
	}

	private void takePicture() {

		// Capture needs a running preview and no capture in progress; isTakingPhoto stays true
		// until jpegCallback finishes.
		if ((isTakingPhoto == false) && (isPreview)
				&& (mCamera != null)) {
			isTakingPhoto = true;
			// Stops any pending focus before capture; a cancelled focus gets no callback.
			mCamera.cancelAutoFocus();
			isFocusing = false;

			new Thread() {
				public void run() {
					mCamera.takePicture(shutterCallback, rawCallback,
							jpegCallback);
					Log.i("info", "takePicture=====");
				}
			}.start();

		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Log.i("zyf", "Math.abs(event.values[0] - motionX)="
				+ Math.abs(event.values[0] - motionX)
				+ "; Math.abs(event.values[1] - motionY)="
				+ Math.abs(event.values[1] - motionY)
				+ "; Math.abs(event.values[2] - motionZ)="
				+ Math.abs(event.values[2] - motionZ));

		// 手机移动时自动对焦
		if (((Math.abs(event.values[0] - motionX) > 0.3) || (Math
				.abs(event.values[1] - motionY) > 0.3))
				|| (Math.abs(event.values[2] - motionZ) > 0.3)) {
			if ((stopAutoFocus == false) && (mCamera != null)
					&& (isPreview)) {
				try {
					// A new autoFocus is only requested after onAutoFocus, takePicture or
					// surfaceDestroyed has cleared isFocusing.
					if (!isFocusing) {
						mCamera.autoFocus(this);
						isFocusing = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// The reading is stored on every event, so movement is measured between consecutive
		// events, not from a fixed rest position.
		motionX = event.values[0];
		motionY = event.values[1];
		motionZ = event.values[2];
		Log.d("zyf", "onSensorChanged :  --- motionX:" + motionX + " motionY:"
				+ motionY + " motionZ:" + motionZ);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d("zyfsurface", "surfaceDestroyed:");
		if (mCamera != null) {
			// Releasing and nulling the camera makes the null check in initCamera's thread and in
			// the handlers skip camera work afterwards.
			mCamera.stopPreview();
			isPreview = false;
			isFocusing = false;
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.d("zyfsurface", "surfaceCreated:");
		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				int curCameraId = Camera.getNumberOfCameras() - 1; // 0(后置),1(前置)
				Log.d("zyf", "Build.VERSION_CODES.GINGERBREAD:" + curCameraId);
				// Camera 0 is opened on API 9 and later; older releases use the no-argument open.
				mCamera = Camera.open(0);
			} else {
				Log.d("zyf", " < Build.VERSION_CODES.GINGERBREAD:");
				mCamera = Camera.open();
			}
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}

		} catch (Exception exception) {
			Log.d("zyf", "surfaceCreated exception:" + exception.getMessage());
			// On failure the screen finishes and any partly opened camera is released.
			Toast.makeText(CameraActivity.this, "请检查相机", Toast.LENGTH_SHORT)
					.show();
			finish();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("zyf", "onDestroy:");
		if (mCamera != null) {
			mCamera.stopPreview();
			isPreview = false;
			mCamera.release();
			mCamera = null;
		}
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
		if (mAccelerometer != null) {
			mAccelerometer = null;
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();

	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Log.d("zyf", "focused:" + success);

		// Cleared whether or not focus succeeded, so onSensorChanged may request focus again.
		isFocusing = false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The camera key shoots directly, handling the event itself, with no one-second check.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			takePicture();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 
	 * @param portrait
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	protected Camera.Size determinePreviewSize(boolean portrait, int reqWidth,
			int reqHeight) {
		// Meaning of width and height is switched for preview when portrait,
		// while it is the same as user's view for surface and metrics.
		// That is, width must always be larger than height for setPreviewSize.
		int reqPreviewWidth; // requested width in terms of camera hardware
		int reqPreviewHeight; // requested height in terms of camera hardware
		// Same orientation swap as myDeterminePreviewSize.
		if (portrait) {
			reqPreviewWidth = reqHeight;
			reqPreviewHeight = reqWidth;
		} else {
			reqPreviewWidth = reqWidth;
			reqPreviewHeight = reqHeight;
		}

		/**
		 * Iterate over supported camera video sizes to see which one best fits
		 * the dimensions of the given view while maintaining the aspect ratio
		 * as closely as possible.
		 */
		// 只考虑 4:3 和 16:9，计算需要的 宽高比，并与当前的宽高比作差，找到绝对值最小的
		float reqRatio = ((float) reqPreviewWidth) / reqPreviewHeight;
		float curRatio, deltaRatio;
		float deltaRatioMin = Float.MAX_VALUE;
		float pic1 = 4 / (float) 3;
		float pic2 = 16 / (float) 9;
		Size retSize = null;
		for (Size size : mPreviewSizeList) {
			curRatio = ((float) size.width) / size.height;
			// Only exact 4:3 and 16:9 float ratios are considered; with a strict comparison the
			// first size at the smallest delta is kept.
			if (curRatio == pic1 || curRatio == pic2) {
				Log.e("zyfz", ".......mPreviewSizeList,size.width=" + size.width
						+ "; size.height=" + size.height + " === 比例：" + curRatio);
				deltaRatio = Math.abs(reqRatio - curRatio);
				if (deltaRatio < deltaRatioMin) {
					deltaRatioMin = deltaRatio;
					retSize = size;
				}
			}

		}

		return retSize;
	}

	/**
	 * 拍照大小
	 * 
	 * @param previewSize
	 * @return
	 */
	protected Camera.Size determinePictureSize(Size previewSize) {

		float curRatio, deltaRatio;
		float deltaRatioMin;
		Size retSize = null;
		for (Size size : mPictureSizeList) {
			// Same exact-match shortcut as myDeterminePictureSize; otherwise the first size with
			// the smallest ratio difference wins, with no height tie-break.
			if (size.equals(previewSize)) {
				return size;
			}
		}

		float reqRatio = ((float) previewSize.width) / previewSize.height;
		deltaRatioMin = Float.MAX_VALUE;
		for (Size size : mPictureSizeList) {
			curRatio = ((float) size.width) / size.height;
			deltaRatio = Math.abs(reqRatio - curRatio);
			Log.e("zyfz", ".......mPictureSizeList,retSize.width=" + size.width
					+ "; msize.height=" + size.height + " === 比例：" + curRatio);
			if (deltaRatio < deltaRatioMin) {
				deltaRatioMin = deltaRatio;
				retSize = size;
			}
		}

		return retSize;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 0 arrives after saveJpeg has set jpegName and written the file, so the name
			// passed on is the saved path.
			if (msg.what == 0) {
				// The bitmap is freed here because this screen finishes right after starting the
				// next one.
				if (!finalBitmap.isRecycled()) {
					finalBitmap.recycle();
				}

				Intent intent = new Intent(CameraActivity.this,
						com.lenovo.cloudPrint.mcamera.PreviewActivity.class);

				intent.putExtra("name", jpegName);
				intent.putExtra("x", x);
				intent.putExtra("y", y);
				intent.putExtra("code", code);

				CameraActivity.this.startActivity(intent);
				CameraActivity.this.finish();

			} else if (msg.what == 1) {
				// On the first pass the surface may be resized. If it is, the handler returns and
				// expects the resize to call surfaceChanged again, rerunning initCamera; the flag
				// is then true, so that pass applies parameters and starts the preview.
				if (!layoutSizeChanged) {
					layoutSizeChanged = adjustSurfaceLayoutSize(mPreviewSize,
							portrait, needW, needH);// 调节显示
					Log.e("zyfz", "layoutSizeChanged = " + layoutSizeChanged);
					if (layoutSizeChanged) {
						return;
					}
				}

				parameters.setPreviewSize(mPreviewSize.width,
						mPreviewSize.height);
				parameters.setPictureSize(myPictureSize.width,
						myPictureSize.height);

				mCamera.setParameters(parameters);
				// Rotation for the portrait display; the captured JPEG is rotated separately in
				// jpegCallback.
				mCamera.setDisplayOrientation(90);
				mCamera.startPreview();
				isPreview = true;

				time = System.currentTimeMillis();
			}

		}
	};

	private PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			Log.e("zyfjpegCallback", "PictureCallback.jpegCallback.onPictureTaken:");
			Bitmap bm, sizeBitmap;
			// Null data skips processing but still restarts the preview and clears the capture
			// flags below.
			if (data != null) {
				try {
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);

					Log.e("zyfz", "拍照得到的  bm=" + bm + "  bm.getWidth():" + bm.getWidth()
							+ "--bm.getHeight():" + bm.getHeight());

					// 压缩拍照后的照片，压缩至 SurfaceView 的大小（宽高互换）
					sizeBitmap = Bitmap.createScaledBitmap(bm,
							mSurfaceView.getHeight(), mSurfaceView.getWidth(),
							false);

					Log.e("info",
							"mSurfaceView.Height=" + mSurfaceView.getHeight()
									+ "mSurfaceView.Width="
									+ mSurfaceView.getWidth());
					Log.e("zyf1", "sizeBitmap.getWidth():"
							+ sizeBitmap.getWidth() + "--sizeBitmap.getHeight():"
							+ sizeBitmap.getHeight());

					// 旋转得到的 照片
					Matrix matrix = new Matrix();
					matrix.setRotate(90, sizeBitmap.getWidth() / 2f,
							sizeBitmap.getHeight() / 2f);
					// finalBitmap is shared with the save thread and handler message 0, which
					// recycles it.
					finalBitmap = Bitmap.createBitmap(sizeBitmap, 0, 0,
							sizeBitmap.getWidth(), sizeBitmap.getHeight(),
							matrix, true);
					Log.e("zyfz",
							"压缩旋转后的  rotaBitmap="
									+ finalBitmap
									+ "  rotaBitmap.getWidth():"
									+ finalBitmap.getWidth()
									+ "--rotaBitmap.getHeight():"
									+ finalBitmap.getHeight());
					Log.e("zyfz", "偏差： " + " w=" + w + "  h:" + h);
					// Frame coordinates are screen-based, so the surface margins are subtracted
					// and the stroke is skipped. Example: x = 216, x_margin = 0, strokeWidth = 3
					// gives a left edge of 219.
					if (isHasDrawFrame) {
						// 截取边框内的部分，跳过边框宽度
						finalBitmap = Bitmap.createBitmap(finalBitmap, x
								- x_margin + strokeWidth, y - y_margin + strokeWidth,
								width - strokeWidth, height - strokeWidth);
					}
					new Thread() {
						public void run() {
							saveJpeg(finalBitmap);
							// Sent only after saveJpeg returns, so the handler sees the finished
							// file and jpegName.
							handler.sendEmptyMessage(0);
						}
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			Log.d("zyf", "startPreview----");
			// The preview is restarted after each shot so the screen stays live if the hand-off
			// does not happen.
			mCamera.startPreview();
			isPreview = true;

			stopAutoFocus = false;
			// Re-enables capture; until here takePicture ignores further requests.
			isTakingPhoto = false;
		}
	};

	private void saveJpeg(Bitmap bm) {
		long dataTake = System.currentTimeMillis();

		File folder = new File(savePath);
		// mkdir creates only the last folder level, and its result is not checked.
		if (!folder.exists()) // 如果指定路径下文件夹不存在则新建
			folder.mkdir();

		// The name is savePath followed directly by the current milliseconds, so savePath must end
		// with a separator to land inside the folder.
		jpegName = savePath + dataTake + ".jpg";
		Log.i("info", "saveJpeg:jpegName--" + jpegName);

		FileOutputStream fout = null;
		BufferedOutputStream bos = null;
		try {
			fout = new FileOutputStream(jpegName);
			// BufferedOutputStream为其添加一些功能，如对流进行缓冲处理等。是一个输出流
			bos = new BufferedOutputStream(fout);
			// Quality 100; the saved path is also stored through SharePerUtils.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			SharePerUtils.savePhotoPath(jpegName, this);
			bos.flush();
			bos.close();
			Log.i("zyf", "saveJpeg：存储完毕！");
		} catch (IOException e) {
			Log.i("zyf", "saveJpeg:存储失败！");
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
			Log.d("zyf", "ShutterCallback.onShutter:");
		}
	};

	private PictureCallback rawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d("zyf", "PictureCallback.rawCallback.onPictureTaken:");
		}
	};

	// 关闭相机的广播接收器
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action delivered to this receiver is ignored.
			if (intent.getAction().equals("com.lenovo.cloudPrint.close_camera")) {
				CameraActivity.this.finish();
			}
		}
	};

	/**
	 * Only changes the field; the frame rectangle is set up only when surfaceChanged runs.
	 */
	public void setIsHasDrawFrame(boolean isHasDrawFrame) {
		this.isHasDrawFrame = isHasDrawFrame;
	}

	/**
	 * Read from the current configuration on the worker thread in initCamera.
	 */
	public boolean isPortrait() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
}
