package com.lenovo.cloudPrint.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The thumbnails of an album's pictures, newest first. They are made off the UI thread, and the
 * listener is told on the UI thread each time more are ready; a picture without its thumbnail
 * yet shows as null.
 */
public class ImageCacheService {
	private static final int THUMB_SIZE = 200;

	public interface BitmapDataUpdate {
		void onUpdate();
	}

	private final File[] mPictures;
	private final Bitmap[] mThumbs;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BitmapDataUpdate mListener;

	public ImageCacheService(Context context, String albumPath) {
		mPictures = LocalMediaSet.pictures(albumPath);
		Arrays.sort(mPictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		mThumbs = new Bitmap[mPictures.length];
		new Thread("thumbnails") {
			@Override
			public void run() {
				for (int i = 0; i < mPictures.length; i++) {
					Bitmap thumb = DecodeUtils.decodeThumbnail(mPictures[i].getPath(), new BitmapFactory.Options(),
							THUMB_SIZE);
					synchronized (mThumbs) {
						mThumbs[i] = thumb;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onUpdate();
							}
						}
					});
				}
			}
		}.start();
	}

	public void setUpdateListener(BitmapDataUpdate listener) {
		mListener = listener;
	}

	public int getImageCount() {
		return mPictures.length;
	}

	public Bitmap getImageByPosition(int position) {
		synchronized (mThumbs) {
			return mThumbs[position];
		}
	}

	public String getStringByIndex(int index) {
		return mPictures[index].getPath();
	}
}
