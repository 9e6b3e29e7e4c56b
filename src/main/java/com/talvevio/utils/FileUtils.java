/*
 * Maps relative file names to paths in a fixed folder under the external storage root, creating
 * any missing directories along the way. Those paths feed plain text read and write helpers and an
 * image pipeline. The pipeline decodes a subsampled bitmap, crops its centre to an aspect ratio,
 * scales it to a target width and writes it back as JPEG under a size limit. Other helpers delete
 * files on a background task and read text from the app's assets.
 */
package com.talvevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * Resolving the path also creates its parent directory, so this check has that side effect. A
	 * directory at the path gives false.
	 */
	public static boolean isFileExist(Context context, String fileName){
		String path = getFullPath(context, fileName);
		File file = new File(path);
		return file.isFile();
	}
	
	/**
	 * Overwrites the file using the platform default charset. Returns false if opening, writing or
	 * closing throws.
	 */
	public static boolean writeToFile(Context context, String strFileName, String strBuffer) {

		File myFile = new File(getFullPath(context, strFileName));
		boolean result = false;
		try {

			FileOutputStream fOut = new FileOutputStream(myFile);
			try {
				fOut.write(strBuffer.getBytes());
			} finally {
				fOut.close();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	
	/**
	 * Returns null when the file is missing or cannot be read.
	 */
	public static String readFromFile(Context context, String strFileName) {

		File fl = new File(getFullPath(context, strFileName));

		String ret = null;

		try {
			FileInputStream fin = new FileInputStream(fl);
			try {
				ret = StringUtils.convertStreamToString(fin);
			} finally {
				fin.close();
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		return ret;
	}

	
	/**
	 * A name such as "a.txt" becomes root/com_torrero_printer/a.txt. A name that already contains
	 * that folder followed by a separator only gets the root prefixed. A name that already starts
	 * with the root is kept as it is.
	 */
	public static String getFullPath(Context context, String filename) {

		String fileRoot = getFileRoot();

		if (!filename.startsWith(fileRoot)) {
			String folderName = "com_torrero_printer";
			if (!filename.contains(folderName + File.separator)) {
				makeDir(folderName);
				filename = folderName + File.separator + filename;
			}
			filename = fileRoot + File.separator + filename;
		}

		// make dir if it does not exist
		int lastIndex = filename.lastIndexOf("/");
		// The parent directory is everything before the last '/', and it is created if it is
		// absent so that later writes can open the file.
		String dir = filename.substring(0, lastIndex);
		File f = new File(dir);
		if(!f.exists())
		{
			makeDir(dir);
		}
		
		return filename;
	}

	public static String getFileRoot() {
		String path = Environment.getExternalStorageDirectory().toString();
		return path;
	}

	/**
	 * Relative paths are placed under the storage root. mkdirs also creates missing intermediate
	 * directories, and its result is ignored.
	 */
	public static void makeDir(String directoryPath) {
		String path = Environment.getExternalStorageDirectory().toString();
		if (!directoryPath.startsWith(path)) {
			directoryPath = path + File.separator + directoryPath;
		}

		File dir = new File(directoryPath);
		dir.mkdirs();
	}
	
	/**
	 * Uses the app-specific pictures directory rather than the shared storage root.
	 */
	public static File getStorageDir(Context context, String albumName){
		File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), albumName);
        file.mkdirs();
        return file;
	}
	
	
	public static void cropImage(Context context, String fileName,
			int maxWidth) {
		// A ratio of 0 skips cropping, so the image is only scaled to maxWidth.
		cropImageForRatio(context, fileName, maxWidth, 0);
	}

	/**
	 * The ratio is width divided by height. The file is overwritten in place with the cropped,
	 * scaled JPEG.
	 */
	public static void cropImageForRatio(Context context, String fileName,
			int maxWidth, double ratio) {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		
		String path = getFullPath(context, fileName);

		Bitmap bmp = getBitmapFromImage(context, path, maxWidth);

		Bitmap resizeBitmap;

		int outHeight = bmp.getHeight();
		int outWidth = bmp.getWidth();

		int cropWidth = outWidth;
		int cropHeight = outHeight;
		if (ratio > 0) {
			double currentRatio = outWidth * 1.0 / outHeight;
			// Example: a 1000x500 bitmap with ratio 1.0 has currentRatio 2, so cropWidth is 500,
			// left is 250 and top is 0.
			if (currentRatio < ratio) {
				cropHeight = (int) Math.floor(outWidth / ratio);
			} else {
				cropWidth = (int) Math.floor(outHeight * ratio);
			}
		}

		// Halving the leftover space centres the crop window.
		int left = Math.max(0, outWidth - cropWidth) / 2;
		int top = Math.max(0, outHeight - cropHeight) / 2;
		
		int width = Math.min(outWidth - left, cropWidth);
		int height = Math.min(outHeight - top, cropHeight);

		// The scale is based on the cropped width, so the output is maxWidth wide, and the height
		// scales by the same factor.
		float scaleWidth = ((float) maxWidth) / width;
		float scaleHeight = scaleWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		resizeBitmap = Bitmap.createBitmap(bmp, left, top, width,
				height, matrix, false);
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}
		compressImage(resizeBitmap, path);
	}
	
	public static void cropImageForRatio(Context context, String fileName, double ratio) {
		cropImageForRatio(context, fileName, 640, ratio);
	}

	/**
	 * Returns at once because deletion runs on an AsyncTask. Names whose resolved file is absent
	 * are skipped.
	 */
	public static void deleteFiles(final Context context, final String[] filenames) {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {

				for (String file : filenames) {

					String path = getFullPath(context, file);

					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
				}

				return null;
			}
		}.execute("");
	}
	
	/**
	 * The first decode reads only the bounds. For example, a 2000-pixel-wide image with maxWidth
	 * 640 gives an inSampleSize of 3, and anything narrower than maxWidth gives 1.
	 */
	public static Bitmap getBitmapFromImage(Context context, String path,
			int maxWidth) {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, bmpFactoryOptions);
		
		Bitmap bmpSrc;

		int inSampleSize = Math.max(bmpFactoryOptions.outWidth / maxWidth, 1);
		bmpFactoryOptions.inSampleSize = inSampleSize;
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmpSrc = BitmapFactory.decodeFile(path, bmpFactoryOptions);

		return bmpSrc;
	}

	public static Bitmap getBitmapExactImage(Context context, String path,
			int maxWidth) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, bmpFactoryOptions);
		
		Bitmap bitmap, resizeBitmap;

		int inSampleSize = Math.max(bmpFactoryOptions.outWidth / maxWidth, 1);
		bmpFactoryOptions.inSampleSize = inSampleSize;
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);

		// outWidth still holds the width from the bounds-only pass, so scaling by
		// maxWidth/outWidth aims the result at maxWidth pixels wide.
		float scaleWidth = ((float) maxWidth) / bmpFactoryOptions.outWidth;
		float scaleWHeight = scaleWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWHeight);

		resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bmpFactoryOptions.outWidth,
				bmpFactoryOptions.outHeight, matrix, false);
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return resizeBitmap;
	}
	
	public static void compressImage(Bitmap image, String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		int options = 100;
		// if the size of the output stream is too large, reduce its quality
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}

		try {
			FileOutputStream fos = new FileOutputStream(path);
			try {
				baos.writeTo(fos);
				baos.flush();
				fos.flush();
				baos.close();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lines are joined with no separator between them. Returns an empty string if the asset cannot
	 * be opened or read.
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			try {
				String line = "";
				String Result = "";
				while ((line = bufReader.readLine()) != null)
					Result += line;
				return Result;
			} finally {
				bufReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
