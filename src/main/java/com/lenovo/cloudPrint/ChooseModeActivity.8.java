package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import com.lenovo.cloudPrint.mcamera.CameraActivity;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ChooseModeActivity extends Activity implements View.OnClickListener {

	private Uri four_one_p, four_two_p, four_three_p, four_four_p, five_p, six_p, seven_p, eight_p, nine_p;
	private Uri imageUri_new;
	
	/**
	 * Builds a 3x3 sheet from nine images, then writes it as a JPEG and records its path with
	 * saveNine_s. The images come from the URI fields when isPo is true and from paths held in
	 * SharePerUtils otherwise.
	 */
	private void saveNine(boolean isPo){
		Bitmap bitmap_one, bitmap_two, 
		bitmap_three, bitmap_four, bitmap_five, bitmap_six, 
		bitmap_seven, bitmap_eight, bitmap_nine;
		String name, name2 , path;
		Bitmap bp;
		
		// Cells sit 42 px apart horizontally and 82 px vertically, and every position assumes all
		// nine images are the same size. With 200x280 cells the grid fills the canvas exactly:
		// 3*200 + 4*42 = 768 and 3*280 + 4*82 = 1168.
		bp = Bitmap.createBitmap(768, 1168, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		
		if(isPo){
			bitmap_one = decodeUriAsBitmap(four_one_p);
			bitmap_two = decodeUriAsBitmap(four_two_p);
		}else{
			bitmap_one = BitmapFactory.decodeFile(SharePerUtils.getNineOne(ChooseModeActivity.this));
			bitmap_two = BitmapFactory.decodeFile(SharePerUtils.getNineTwo(ChooseModeActivity.this));
		}
		// If any image fails to decode, the method returns here or at a later check like it. In
		// that case no file is written and saveNine_s is not called.
		if(bitmap_one == null || bitmap_two == null) return;
		
		c.drawBitmap(bitmap_one, 42, 82, null);
		c.drawBitmap(bitmap_two, bitmap_two.getWidth() + 2 * 42, 82, null);
		// Each pair is recycled before the next pair is decoded, so at most two source bitmaps are
		// held at once.
		if(!bitmap_one.isRecycled())
			bitmap_one.recycle();
		bitmap_one = null;
		if(!bitmap_two.isRecycled())
			bitmap_two.recycle();
		bitmap_two = null;
			
		if(isPo){
			bitmap_three = decodeUriAsBitmap(four_three_p);
			bitmap_four = decodeUriAsBitmap(four_four_p);
		}else{
			bitmap_three = BitmapFactory.decodeFile(SharePerUtils.getNineThee(ChooseModeActivity.this));
			bitmap_four = BitmapFactory.decodeFile(SharePerUtils.getNineFour(ChooseModeActivity.this));
		}
		if(bitmap_three == null || bitmap_four == null) return;
		
		c.drawBitmap(bitmap_three, 2 * bitmap_three.getWidth() + 3 * 42, 82, null);
		c.drawBitmap(bitmap_four, 42, bitmap_four.getHeight() + 82 * 2, null);
		if(!bitmap_three.isRecycled())
			bitmap_three.recycle();
		bitmap_three = null;
		if(!bitmap_four.isRecycled())
			bitmap_four.recycle();
		bitmap_four = null;
		
		if(isPo){
			bitmap_five = decodeUriAsBitmap(five_p);
			bitmap_six = decodeUriAsBitmap(six_p);
		}else{
			bitmap_five = BitmapFactory.decodeFile(SharePerUtils.getNineFive(ChooseModeActivity.this));
			bitmap_six = BitmapFactory.decodeFile(SharePerUtils.getNineSix(ChooseModeActivity.this));
		}
		if(bitmap_five == null || bitmap_six == null) return;
		
		c.drawBitmap(bitmap_five, bitmap_five.getWidth() + 2 * 42, bitmap_five.getHeight() + 82 * 2, null);
		c.drawBitmap(bitmap_six, 2 * bitmap_five.getWidth() + 3 * 42, bitmap_six.getHeight() + 82 * 2, null);
		if(!bitmap_five.isRecycled())
			bitmap_five.recycle();
		bitmap_five = null;
		if(!bitmap_six.isRecycled())
			bitmap_six.recycle();
		bitmap_six = null;
			
		if(isPo){
			bitmap_seven = decodeUriAsBitmap(seven_p);
			bitmap_eight = decodeUriAsBitmap(eight_p);
		}else{
			bitmap_seven = BitmapFactory.decodeFile(SharePerUtils.getNineSeven(ChooseModeActivity.this));
			bitmap_eight = BitmapFactory.decodeFile(SharePerUtils.getNineEight(ChooseModeActivity.this));
		}
		if(bitmap_seven == null || bitmap_eight == null) return;
		
		c.drawBitmap(bitmap_seven, 42, 3 * 82 + 2 * bitmap_seven.getHeight(), null);
		c.drawBitmap(bitmap_eight, bitmap_eight.getWidth() + 2 * 42, 3 * 82 + 2 * bitmap_eight.getHeight(), null);
		if(!bitmap_seven.isRecycled())
			bitmap_seven.recycle();
		bitmap_seven = null;
		if(!bitmap_eight.isRecycled())
			bitmap_eight.recycle();
		bitmap_eight = null;
			
		if(isPo)
			bitmap_nine = decodeUriAsBitmap(nine_p);
		else{
			bitmap_nine = BitmapFactory.decodeFile(SharePerUtils.getNineNine(ChooseModeActivity.this));
		}
		if(bitmap_nine == null) return;
		
		c.drawBitmap(bitmap_nine, 2 * bitmap_nine.getWidth() + 3 * 42, 3 * 82 + 2 * bitmap_nine.getHeight(), null);
		if(!bitmap_nine.isRecycled())
			bitmap_nine.recycle();
		bitmap_nine = null;
		// The name is built from the current time to the second. The file goes under the "photo"
		// folder of the external cache directory.
		name = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_ni_ne_p.jpg";
		name2 = name;
		FileOutputStream fos = null;
		path = getExternalCacheDir()+"/photo/";
		String filepath = path + name2;
		try {
			fos = new FileOutputStream(filepath);
			bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// Runs only after the stream has opened. A FileNotFoundException skips it, so no path
			// is recorded.
			SharePerUtils.saveNine_s(filepath, ChooseModeActivity.this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    /**
     * Stores the capture settings through SharePerUtils and starts CameraActivity with no extras.
     * saveCutCamera is false here and true in getIntent_new.
     */
    private void getIntent(int code, String cameraPath, String url) {
    	SharePerUtils.saveCameraPath(cameraPath, ChooseModeActivity.this);
    	SharePerUtils.savePhotoName(url, ChooseModeActivity.this);
    	SharePerUtils.saveCode(code, ChooseModeActivity.this);
    	SharePerUtils.saveCutCamera(false, ChooseModeActivity.this);
    	Intent cameratintent = new Intent(ChooseModeActivity.this, CameraActivity.class);
    	startActivity(cameratintent);
    }
    
    /**
     * Same as getIntent, but it also stores width and hight for the cut.
     */
    private void getIntent_new(int code, String cameraPath, String url, boolean isid, int width, int hight) {
    	SharePerUtils.setIDWidth(width, ChooseModeActivity.this);
    	SharePerUtils.setIDHight(hight, ChooseModeActivity.this);
    	SharePerUtils.saveCameraPath(cameraPath, ChooseModeActivity.this);
    	SharePerUtils.savePhotoName(url, ChooseModeActivity.this);
    	SharePerUtils.saveCode(code, ChooseModeActivity.this);
    	SharePerUtils.saveCutCamera(true, ChooseModeActivity.this);
    	Intent cameratintent = new Intent(ChooseModeActivity.this, CameraActivity.class);
    	startActivity(cameratintent);
    }
    
    /**
     * The result comes back through onActivityResult under the request code code.
     */
    private void cropImageUriCamera(Uri uri, Uri desUri_crop, int x, int y, int width, int height, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", x);
		intent.putExtra("aspectY", y);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri_crop);
		// With return-data false, the cropped image is written to desUri_crop instead of coming
		// back inside the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, code);
    }
    
    /**
     * Tiles the image at imageUri_new 4 across and 2 down. Going by the code, aheight is the
     * horizontal gap and awidth the vertical gap. For a w x h image the tiles fill the sheet when
     * width = 5*aheight + 4*w and height = 3*awidth + 2*h.
     */
    private void saveOneImage(int aheight, int awidth, int width, int height) {
    	Bitmap bitmap1 = null;
 		Bitmap bp = null;
 		String name, name2 , path;
 		if(imageUri_new != null)
 			bitmap1 = decodeUriAsBitmap(imageUri_new);
 		Bitmap.Config config;
 		// Below API 11, RGB_565 is used, which takes 2 bytes per pixel instead of 4 and has no
 		// alpha. The sheet is filled with opaque white either way.
 		if(android.os.Build.VERSION.SDK_INT < 11){
 			config = Bitmap.Config.RGB_565;
 		}else{
 			config = Bitmap.Config.ARGB_8888;
 		}
 		
 		bp = Bitmap.createBitmap(width, height, config);
 		Canvas c = new Canvas(bp);
 		c.drawColor(Color.WHITE);
 		// If the image cannot be decoded, nothing is drawn and no file is saved.
 		if(bitmap1 != null){
 			c.drawBitmap(bitmap1, aheight, awidth, null);
 			c.drawBitmap(bitmap1, 2*aheight + bitmap1.getWidth(), awidth, null);
 			c.drawBitmap(bitmap1, 3*aheight + 2*bitmap1.getWidth(), awidth, null);
 			c.drawBitmap(bitmap1, 4*aheight + 3*bitmap1.getWidth(), awidth, null);
 			c.drawBitmap(bitmap1, aheight, 2*awidth + bitmap1.getHeight(), null);
 			c.drawBitmap(bitmap1, 2*aheight + bitmap1.getWidth(), 2*awidth + bitmap1.getHeight(), null);
 			c.drawBitmap(bitmap1, 3*aheight + 2*bitmap1.getWidth(), 2*awidth + bitmap1.getHeight(), null);
 			c.drawBitmap(bitmap1, 4*aheight + 3*bitmap1.getWidth(), 2*awidth + bitmap1.getHeight(), null);
 			
 			name = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_one_.jpg";
 			name2 = name;
 			FileOutputStream fos = null;
 			path = getExternalCacheDir()+"/photo/";
 			String filepath = path + name2;
 			try {
 				fos = new FileOutputStream(filepath);
 				bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
 				
 				Utils.saveOneImg(filepath, ChooseModeActivity.this);
 			} catch (FileNotFoundException e) {
 				e.printStackTrace();
 			}finally {
 				try {
 					if (fos != null) {
 						fos.flush();
 						fos.close();
 					}
 					if(null != bitmap1) {
 						bitmap1.recycle();
 					 	bitmap1 = null;
 					}
 					if(null != bp){
 						bp.recycle();
 						bp = null;
 					}
 				} catch (IOException e) {
 					e.printStackTrace();
 				}
 			}
 		}
    }
    
    /**
     * Same as saveOneImage, but the grid is 2x2. The tiles fill the sheet when width = 3*aheight +
     * 2*w and height = 3*awidth + 2*h.
     */
    private void saveBitmap2(int aheight, int awidth, int width, int height) {
    	//aheigh点阵x
    	//awidth点阵y轴
    	//width是宽度
    	//height是高度
		Bitmap bp = null;
		Bitmap bitmap1 = null;
		String name, name2 , path;
		if(imageUri_new != null)
			bitmap1 = decodeUriAsBitmap(imageUri_new);
		Bitmap.Config config;
		if(android.os.Build.VERSION.SDK_INT < 11){
			config = Bitmap.Config.RGB_565;
		}else{
			config = Bitmap.Config.ARGB_8888;
		}
		
		bp = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		if(bitmap1 != null){
			c.drawBitmap(bitmap1, aheight, awidth, null);
			c.drawBitmap(bitmap1, 2*aheight + bitmap1.getWidth(), awidth, null);
			c.drawBitmap(bitmap1, aheight, 2*awidth + bitmap1.getHeight(), null);
			c.drawBitmap(bitmap1, 2*aheight + bitmap1.getWidth(), 2*awidth + bitmap1.getHeight(), null);
			
			name = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_chm.jpg";
			name2 = name;
			FileOutputStream fos = null;
			path = getExternalCacheDir()+"/photo/";
			String filepath = path + name2;
			try {
				fos = new FileOutputStream(filepath);
				bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				Utils.saveTwoImg(filepath, ChooseModeActivity.this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if(null != bitmap1) {
						bitmap1.recycle();
					 	bitmap1 = null;
					}
					if(null != bp){
						bp.recycle();
						bp = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
}
