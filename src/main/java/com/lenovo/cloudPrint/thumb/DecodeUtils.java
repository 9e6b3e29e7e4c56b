package com.lenovo.cloudPrint.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes pictures scaled down to about a target size, for previews and thumbnails. */
public class DecodeUtils {

	/** The sample size that keeps the shorter side at targetSize or above. */
	private static int sampleSize(int width, int height, int targetSize) {
		int sample = 1;
		while (Math.min(width, height) / (sample * 2) >= targetSize) {
			sample *= 2;
		}
		return sample;
	}

	/** Decodes the data only when its shorter side reaches targetSize; null otherwise. */
	public static Bitmap decodeIfBigEnough(byte[] data, BitmapFactory.Options options, int targetSize) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (Math.min(options.outWidth, options.outHeight) < targetSize) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, targetSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap decodeThumbnail(String filePath, BitmapFactory.Options options, int targetSize) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, targetSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
