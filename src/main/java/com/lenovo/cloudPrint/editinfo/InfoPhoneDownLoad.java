/*
 * Downloads an image from path with an HTTP GET. On status 200 it decodes the body to a Bitmap,
 * hands it to the callback, and writes a PNG copy to userinfo/photo1.png in the external cache. If
 * the request throws, the callback receives false and null. The callback is set through
 * setCallBack before run.
 */
package com.lenovo.cloudPrint.editinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class InfoPhoneDownLoad implements Runnable {
	private String path;
	private Context context;
	private InfoPhoneDownLoadState state;

	public InfoPhoneDownLoad(String _path, Context _context) {
		this.path = _path;
		this.context = _context;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(path);
		try {
			HttpResponse response = httpClient.execute(get);
			// Any other status ends the run without calling the callback.
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.d("Qing", "-------== 200--------");
				byte[] bp = EntityUtils.toByteArray(response.getEntity());
				if (bp != null) {

					state.result(true, byteToBitMap(bp));
					// A failed save is only logged; the callback has already received the bitmap.
					try {
						saveBitmapToFile(context, bp);
					} catch (Exception e) {
						Log.d("Qing", "saveBitmapToFile: failed");
					}
					Log.d("Qing\t","bp!=null");
				}
				Log.d("Qing\t","bp==null");
				
			}
		} catch (Exception e) {
			if (state != null) {
				state.result(false, null);
			}
		} finally {
			// Shutting down in finally releases the connection whatever the outcome.
			httpClient.getConnectionManager().shutdown();
		}
	}

	private boolean saveBitmapToFile(Context context, byte[] bp) {
		Bitmap bmp = byteToBitMap(bp);
		// The userinfo directory must already exist; otherwise FileOutputStream throws and the
		// method returns false.
		File file = new File(context.getExternalCacheDir() + "/userinfo/photo1.png");
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		Log.d("Qing", "saveBitmapToFile:" );
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
		} catch (Exception e) {
			Log.d("Qing", "saveBitmapToFile: catch" );
			return false;
		}
		try {
			// The stream is closed in finally whether or not compress succeeds.
			return bmp.compress(format, quality, stream);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.d("Qing", "saveBitmapToFile: close failed" );
				}
			}
		}

	}

	private Bitmap byteToBitMap(byte[] data) {
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Gets true with the decoded bitmap on success, or false with null after an exception.
	 */
	interface InfoPhoneDownLoadState {
		void result(boolean result, Bitmap bp);
	}

	public void setCallBack(InfoPhoneDownLoadState state) {
		this.state = state;
	}
}
