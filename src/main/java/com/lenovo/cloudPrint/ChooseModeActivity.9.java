package com.lenovo.cloudPrint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ChooseModeActivity extends Activity implements View.OnClickListener {

	private Uri imageUri_new;

	private Uri id_card_one;
	private Uri id_card_two;
	//新注打印
	@SuppressLint("UseValueOf")
	private void saveBitmap3(boolean allbg,boolean idOrPic,int idCardSave,int k) {
		Bitmap mBitmap = null;
		if(idOrPic){
			// Only 1 selects the first card image; any other value selects the second.
			if(idCardSave == 1){
				if (id_card_one != null) {
					mBitmap = decodeUriAsBitmap(id_card_one);
				}
			}else{
				if (id_card_two != null) {
					mBitmap = decodeUriAsBitmap(id_card_two);
				}
			}
		}else{
			if (imageUri_new != null) {
				mBitmap = decodeUriAsBitmap(imageUri_new);
			}
		}
		FileOutputStream fos = null;
		String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		String path = getExternalCacheDir() + "/photo/" + time;
		try {
			// FileOutputStream does not create folders, so the photo directory under the external
			// cache must already exist. Otherwise this throws FileNotFoundException.
			fos = new FileOutputStream(path);

			if (mBitmap == null) {
				return;
			}

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩写入文件，100表示不压缩
			// k chooses the stored slot: 1, 2 and 3 map to their own slots, and any other value
			// goes to slot four.
			if(k==1){
				SharePerUtils.saveOneID(path, this);
			}else if(k==2){
				SharePerUtils.saveTwoID(path, this);
			}else if(k==3){
				SharePerUtils.saveThreeID(path, this);
			}else{
				SharePerUtils.saveFourID(path, this);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (mBitmap != null) {
					mBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	//更换打印
	@SuppressLint("UseValueOf")
	private void saveBitmap4(boolean first) {
		Bitmap mBitmap_one = null;
		Bitmap mBitmap_two = null;
		// When first is true, slots one and three are used as stored. Otherwise slots two and four
		// are used, each turned a quarter turn, and they are drawn in swapped positions below.
		if(SharePerUtils.getOneID(this) != null && first){
			mBitmap_one = BitmapFactory.decodeFile(SharePerUtils.getOneID(this));
		}else if(SharePerUtils.getTwoID(this) != null && !first){
			mBitmap_one = BitmapFactory.decodeFile(SharePerUtils.getTwoID(this));
			mBitmap_one = rotateBitmap(mBitmap_one);
		}
		if(SharePerUtils.getThreeID(this) != null && first){
			mBitmap_two = BitmapFactory.decodeFile(SharePerUtils.getThreeID(this));
		}else if(SharePerUtils.getFourID(this) != null && !first){
			mBitmap_two = BitmapFactory.decodeFile(SharePerUtils.getFourID(this));
			mBitmap_two = rotateBitmap(mBitmap_two);
		}
		// Both images are required. If either path is unset or fails to decode, nothing is
		// written.
		if(mBitmap_two == null || mBitmap_one == null){
			return;
		}
		// The page is 1024x1448 on white. The upper image goes at y 224 and the lower at y 948,
		// both at x 293.
		Bitmap gBitmap = Bitmap.createBitmap(1024, 1448,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gBitmap);
		canvas.drawColor(Color.WHITE);
		if(!first){
			canvas.drawBitmap(mBitmap_two, 293, 224, null);
			canvas.drawBitmap(mBitmap_one, 293, 948, null);
		}else{
			canvas.drawBitmap(mBitmap_one, 293, 224, null);
			canvas.drawBitmap(mBitmap_two, 293, 948, null);
		}
		FileOutputStream fos = null;
		String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_ID.jpg";
		String path = getExternalCacheDir() + "/photo/" + time;
		try {
			fos = new FileOutputStream(path);

			gBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩写入文件，100表示不压缩
			Utils.saveIDCardImg(path,this);
		} catch (FileNotFoundException e) {
			// Drops the saved combined image path, so a failed write leaves no earlier result
			// recorded.
			Utils.clearIDCardImg(this);
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (mBitmap_one != null) {
					mBitmap_one.recycle();
				}
				if ( gBitmap != null) {
					gBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}
	@SuppressLint("UseValueOf")
	private void saveBitmap4_new() {
		Bitmap mBitmap_one = BitmapFactory.decodeFile(SharePerUtils.getOneID(this));
		Bitmap mBitmap_two = BitmapFactory.decodeFile(SharePerUtils.getTwoID(this));
		if(mBitmap_two == null || mBitmap_one == null){
			return;
		}
		Bitmap gBitmap;
		// Below API 11, RGB_565 halves the page's memory. At 1024x1448 that is 2,965,504 bytes
		// instead of 5,931,008 with ARGB_8888.
		if(Build.VERSION.SDK_INT < 11){
			gBitmap = Bitmap.createBitmap(1024, 1448,Bitmap.Config.RGB_565);
		}else{
			gBitmap = Bitmap.createBitmap(1024, 1448,Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(gBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(mBitmap_one, 293, 224, null);
		canvas.drawBitmap(mBitmap_two, 293, 948, null);
		FileOutputStream fos = null;
		String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_ID.jpg";
		String path = getExternalCacheDir() + "/photo/" + time;
		try {
			fos = new FileOutputStream(path);

			gBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩写入文件，100表示不压缩
			Utils.saveIDCardImg(path,this);
		} catch (FileNotFoundException e) {
			Utils.clearIDCardImg(this);
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (mBitmap_one != null) {
					mBitmap_one.recycle();
				}
				if (gBitmap != null) {
					gBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	@SuppressLint("UseValueOf")
	private void saveCalendar() {
		Bitmap mBitmap_one = BitmapFactory.decodeFile(SharePerUtils.getOneID(this));
		Bitmap mBitmap_two = BitmapFactory.decodeFile(Utils.getCalendarImage(this));
		if(mBitmap_two == null || mBitmap_one == null){
			return;
		}
		Bitmap gBitmap;
		if(Build.VERSION.SDK_INT < 11){
			gBitmap = Bitmap.createBitmap(1260, 1800,Bitmap.Config.RGB_565);
		}else{
			gBitmap = Bitmap.createBitmap(1260, 1800,Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(gBitmap);
		canvas.drawColor(getResources().getColor(R.color.calendar_all_bg));
		if(Utils.isSystemVersionGINGERBREADMR1()){
		canvas.drawBitmap(mBitmap_one, 130, 100, null);//原来的大小
		// The second image is centred on the 1260 px canvas and starts 150 px below the first
		// image's height; the first starts at y 100, so 50 px separate them. Example: widths 1000
		// and 900 give x 130 and 180.
		canvas.drawBitmap(mBitmap_two, (261+mBitmap_one.getWidth()-mBitmap_two.getWidth())/2, mBitmap_one.getHeight()+150, null);//原来的大小
		}else{
			canvas.drawBitmap(mBitmap_one, (1280-mBitmap_one.getWidth())/2, 100, null);//原来的大小
			canvas.drawBitmap(mBitmap_two, (1260-mBitmap_two.getWidth())/2, mBitmap_one.getHeight()+150, null);//原来的大小
		}
		if(!mBitmap_one.isRecycled()){
			mBitmap_one.recycle();
		}
		if(!mBitmap_two.isRecycled()){
			mBitmap_two.recycle();
		}
		Bitmap mBitmap_three = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.calendar_bg));
		Bitmap mBitmap_four = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.calendar_headers));
		Bitmap mBitmap_five = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.calendar_header_bg));
		
		// Layers are drawn in order: header background, then headers, then the calendar frame.
		// Each one covers what came before where they overlap.
		Rect dstRect = new Rect();
		dstRect.left = 0;
		dstRect.top = 0;
		dstRect.right = gBitmap.getWidth();
		// The header background is stretched to the full canvas width at its own height.
		dstRect.bottom = mBitmap_five.getHeight();
		canvas.drawBitmap(mBitmap_five, null, dstRect, null);
		if(!mBitmap_five.isRecycled()){
			mBitmap_five.recycle();
		}
		dstRect = new Rect();
		// Bottom is the image's height, not 20 plus it, so the headers are squeezed into 20 px
		// less than their height. Their width is 1220 px on a 1260 px canvas.
		dstRect.left = 20;
		dstRect.right = gBitmap.getWidth()-20;
		dstRect.bottom = mBitmap_four.getHeight();
		dstRect.top = 20;
		canvas.drawBitmap(mBitmap_four, null, dstRect, null);
		if(!mBitmap_four.isRecycled()){
			mBitmap_four.recycle();
		}
		if(Utils.isSystemVersionGINGERBREADMR1()){
			canvas.drawBitmap(mBitmap_three, 140, 110, null);//原来的大小
		}else{
			canvas.drawBitmap(mBitmap_three, (1280-mBitmap_one.getWidth())/2+20, 120, null);//原来的大小
		}
		if(!mBitmap_three.isRecycled()){
			mBitmap_three.recycle();
		}
		
		FileOutputStream fos = null;
		String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_cale_ndar_p.jpg";
		String path = getExternalCacheDir() + "/photo/" + time;
		try {
			fos = new FileOutputStream(path);

			gBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩写入文件，100表示不压缩
			Utils.saveIDCardImg(path,this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (mBitmap_one != null) {
					mBitmap_one.recycle();
				}
				if (mBitmap_two != null) {
					mBitmap_two.recycle();
				}
				if (mBitmap_three != null) {
					mBitmap_three.recycle();
				}
				if (mBitmap_four != null) {
					mBitmap_four.recycle();
				}
				if (mBitmap_five != null) {
					mBitmap_five.recycle();
				}
				if (gBitmap != null) {
					gBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	// Rotates the bitmap by 90 degrees counter-clockwise
	private Bitmap rotateBitmap(Bitmap mBitmap) {
		if (mBitmap == null) {
			return null;
		}
		// Rotating by -90 swaps width and height, so a 600x400 image becomes 400x600. The source
		// bitmap is left for the caller to recycle.
		Matrix matrix = new Matrix();
		matrix.postRotate(-90);
		Bitmap rotaBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
		return rotaBitmap;
	}

}
