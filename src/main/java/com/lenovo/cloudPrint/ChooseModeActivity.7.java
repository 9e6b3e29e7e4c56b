package com.lenovo.cloudPrint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import com.lenovo.cloudPrint.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ChooseModeActivity extends Activity implements View.OnClickListener{


	private Uri id_card_one;
	private Uri imageUri_new;
	
	private int width_b;
	private WindowManager windowManager;

	private void saveIDCopy(int width, int height,String s) {
		Bitmap bm = null;
			if(null != id_card_one){
				bm = decodeUriAsBitmap(id_card_one);
			}
				int new_width = 1000;
				int new_height = 1400;
				if (null != bm) {
					Bitmap outBitmap = null;
					// Below API 11, RGB_565 halves memory. It has no alpha, which the white fill
					// makes moot.
					if (Build.VERSION.SDK_INT < 11) {
						outBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
					} else {
						outBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ARGB_8888);
					}
					Canvas c = new Canvas(outBitmap);
					c.drawColor(0xFFFFFFFF);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					// With no caption the photo is made grayscale, and the file gets the "ic"
					// suffix.
					if(TextUtils.isEmpty(s)) {
						ColorMatrix cm = new ColorMatrix();
						cm.setSaturation(0);//灰度调色矩阵
						ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
						paint.setColorFilter(f);
					}
					//图片绘制位置坐标
					int draw_width = (new_width - width) / 2;
					int draw_height = (new_height - height) / 2;
					c.drawBitmap(bm, draw_width, draw_height, paint);
					
					if(!TextUtils.isEmpty(s)){
						TextPaint textPaint = new TextPaint();
						s = s.replace(" ", "");
						float width_a=50;
						textPaint.setTextSize(width_a);
						textPaint.setColor(0xFFFFFFFF);
						textPaint.setAntiAlias(true);
						float textWidth = textPaint.measureText(s, 0, s.length());
						StaticLayout stl = new StaticLayout(s.trim(), textPaint, width,
								Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
						c.save();
						if (textWidth < width) {
							// A single short line is right-aligned to the photo's bottom-right
							// corner, 60 px above the bottom edge.
							c.translate(draw_width + width - textWidth, draw_height + height - 60);
						} else {
							int lineSum; // 行数
							// Rounds up to whole lines. For textWidth 1250 and width 500, 2.5
							// becomes 3 lines and the text block starts 180 px above the bottom
							// edge.
							if (textWidth % width == 0) {
								lineSum = (int) (textWidth / width);
							} else {
								lineSum = (int) (textWidth / width + 1);
							}
							// Sixty px per line matches text size 50 plus spacing. Lines wider
							// than width are wrapped by the StaticLayout.
							c.translate(draw_width, draw_height + height - lineSum * 60);// 计算间距,第一行起始
						}
						
						stl.draw(c);
						c.restore();
					}
					FileOutputStream fileOut = null;
					String fileName = null;
					if(!TextUtils.isEmpty(s)){
						fileName = DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))+".jpg";
					}else{
						fileName = DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))+"ic.jpg";
					}
					final String filepath = getExternalCacheDir() + "/photo/" + fileName;
					try {
						// If the photo folder under the external cache is missing, this throws.
						// The error is only printed, and saveOneImg is skipped.
						fileOut = new FileOutputStream(filepath);
						outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
						Utils.saveOneImg(filepath,ChooseModeActivity.this);/*我的照片（身份证）*/
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fileOut != null) {
								fileOut.flush();
								fileOut.close();
							}
							// The decoded source is recycled here, so it must not be used after
							// this method.
							if (bm != null) {
								bm.recycle();
							}
							if (outBitmap != null) {
								outBitmap.recycle();
								outBitmap = null;
							}
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	}
	/**
	 * Always grayscale with no caption, and always saved with the "ic" suffix.
	 */
	private void saveIDCopy_H(int width, int height) {
		Bitmap bm = null;
			if(null != id_card_one){
				bm = decodeUriAsBitmap(id_card_one);
			}
				int new_width = 1000;
				int new_height = 1400;
				if (null != bm) {
					Bitmap outBitmap = null;
					if (Build.VERSION.SDK_INT < 11) {
						outBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
					} else {
						outBitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ARGB_8888);
					}
					Canvas c = new Canvas(outBitmap);
					c.drawColor(0xFFFFFFFF);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					ColorMatrix cm = new ColorMatrix();
					cm.setSaturation(0);//灰度调色矩阵
					ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
					paint.setColorFilter(f);
					//图片绘制位置坐标
					int draw_width = (new_width - width) / 2;
					int draw_height = (new_height - height) / 2;
					c.drawBitmap(bm, draw_width, draw_height, paint);
					
					FileOutputStream fileOut = null;
						String fileName = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"ic.jpg";
						final String filepath = getExternalCacheDir() + "/photo/" + fileName;
					try {
							fileOut = new FileOutputStream(filepath);
							outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
							Utils.saveOneImg(filepath,ChooseModeActivity.this);/*我的照片（身份证）*/
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							try {
								if (fileOut != null) {
									fileOut.flush();
									fileOut.close();
								}
								if (bm != null) {
									bm.recycle();
								}
								if (outBitmap != null) {
									outBitmap.recycle();
								}
								
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
		}
	/**
	 * photo_width and photo_height set the output size. The photo is placed at (photo_x, photo_y)
	 * and repeated once below.
	 */
	private void saveBitmapUsa(int photo_x, int photo_y, int photo_width,
			int photo_height) {
		Bitmap bitmap = null;
		if (null != imageUri_new) {
		bitmap = decodeUriAsBitmap(imageUri_new);
		}
		Bitmap outBitmap = null;
		outBitmap = Bitmap.createBitmap(photo_width, photo_height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(outBitmap);
		c.drawColor(0xFFFFFFFF);
		// Without a decoded photo, nothing is saved and outBitmap is not recycled.
		if( null != bitmap ){
			//图片绘制位置坐标
			c.drawBitmap(bitmap, photo_x, photo_y, null);
			// The second copy starts at height + 2*photo_y, so the gap between the copies equals
			// the top margin photo_y.
			c.drawBitmap(bitmap, photo_x, bitmap.getHeight() + photo_y * 2, null);
			// 绘制图片完成
			FileOutputStream fileOut = null;
			String fileName = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"_usa_.jpg";
			final String filepath = getExternalCacheDir() + "/photo/" + fileName;
			try {
				fileOut = new FileOutputStream(filepath);
				outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
				Utils.saveOneImg(filepath,ChooseModeActivity.this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOut != null) {
						fileOut.flush();
						fileOut.close();
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (outBitmap != null) {
						outBitmap.recycle();
						outBitmap = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
		}
	/**
	 * Copies the image at its own size and, if a_s is non-empty after full-width conversion,
	 * overlays it as white text at the bottom.
	 */
	private void saveAuto(String a_s,String a_filepath) {
		windowManager = getWindowManager();
		convertToBitmap(a_filepath, 3, 3);
		Bitmap bitmap = null;
		// width_b is read right after convertToBitmap. Below 1400 the file is decoded directly,
		// otherwise it goes through ImageLoader.
		if (width_b<1400) {
			bitmap=decodeUriAsBitmap(Uri.fromFile(new File(a_filepath)));
		}else{
			bitmap=ImagePrintParamActivity.ImageLoader(a_filepath, windowManager,true);
		}
			if (null != bitmap) {
					Log.i("info", "bitmap.width=="+bitmap.getWidth()+"height===" + bitmap.getHeight());
					Bitmap outBitmap = null;
					if (Build.VERSION.SDK_INT < 11) {
						outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
					} else {
						outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					}
					Canvas c = new Canvas(outBitmap);
					c.drawColor(0xFFFFFFFF);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					// The copy is shifted 1 px right and 2 px down on a canvas of the same size.
					// That leaves a white strip at left and top and cuts as much from right and
					// bottom.
					int draw_width = 1;
					int draw_height = 2;
					c.drawBitmap(bitmap, draw_width, draw_height, paint);
					String s_DBC =ToDBC(a_s);
					if(!TextUtils.isEmpty(s_DBC)){
						TextPaint textPaint = new TextPaint();
						s_DBC = s_DBC.replace(" ", "");
						// Text size and line step grow with image width: up to 300 gives 20/30,
						// 301..849 gives 30/40, 850..1000 gives 40/50, and above that 50/60. The
						// three ladders below must keep the same bounds.
						if(bitmap.getWidth()<=300){
							float width_a=20;
							textPaint.setTextSize(width_a);
							Log.i("info", "textsize==10");
						}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
							float width_a=30;
							textPaint.setTextSize(width_a);
							Log.i("info", "textsize==20");
						}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
							float width_a=40;
							textPaint.setTextSize(width_a);
							Log.i("info", "textsize==30");
						}else{
							float width_a=50;
							textPaint.setTextSize(width_a);
							Log.i("info", "textsize==50");
						}
						textPaint.setColor(0xFFFFFFFF);
						textPaint.setAntiAlias(true);
						float textWidth = textPaint.measureText(s_DBC.trim(), 0, s_DBC.trim().length());
						StaticLayout stl = new StaticLayout(s_DBC.trim(), textPaint, bitmap.getWidth(),
								Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
						c.save();
						Rect rect = new Rect();
						Paint p = new Paint();
						// Translucent black backing, alpha 0x19, behind the white text.
						p.setColor(0x19000000);
						if (bitmap.getWidth() > textWidth) {
							// 文字不足一行，靠右下角绘制
							if(bitmap.getWidth()<=300){
								c.translate(bitmap.getWidth()+draw_width - textWidth, bitmap.getHeight()+ draw_height
										- 30);
							}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
								c.translate(bitmap.getWidth()+draw_width - textWidth, bitmap.getHeight()+ draw_height
										- 40);
							}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
								c.translate(bitmap.getWidth()+draw_width - textWidth, bitmap.getHeight()+ draw_height
										- 50);
							}else{
								c.translate(bitmap.getWidth()+draw_width - textWidth, bitmap.getHeight()+ draw_height
										- 60);
							}
							rect.top = 0;
							// Left reaches back by the unused width, so the band spans the whole
							// row. For 800 wide and 300 of text, x moves to 501 and the band
							// covers -500..300, which is 1..801 on the canvas.
							rect.left = -(int) (bitmap.getWidth()-textWidth);
							if(bitmap.getWidth()<=300){
								rect.bottom =30;
							}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
								rect.bottom =40;
							}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
								rect.bottom =50;
							}else{
								rect.bottom = 60;
							}
							
							rect.right = (int) textWidth;
							// The clip stays on until restore, so it also bounds the text drawn
							// next.
							c.clipRect(rect);
							c.drawRect(rect, p);
						} else {
							int lineSum; // 行数
							if (textWidth % bitmap.getWidth() == 0) {
								lineSum = (int) (textWidth / bitmap.getWidth());
							} else {
								lineSum = (int) (textWidth / bitmap.getWidth() + 1);
							}
							if(bitmap.getWidth()<=300){
								c.translate(draw_width, bitmap.getHeight() + draw_height - lineSum * 30);// 计算间距,第一行起始
							}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
								c.translate(draw_width, bitmap.getHeight() + draw_height - lineSum * 40);// 计算间距,第一行起始
							}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
								c.translate(draw_width, bitmap.getHeight() + draw_height - lineSum * 50);// 计算间距,第一行起始
							}else{
								c.translate(draw_width, bitmap.getHeight() + draw_height - lineSum * 60);// 计算间距,第一行起始
							}
							rect.top = 0;
							rect.left = 0;
							if(bitmap.getWidth()<=300){
								rect.bottom = 30*lineSum;
							}else if(bitmap.getWidth()<850&&bitmap.getWidth()>300){
								rect.bottom =40*lineSum;
							}else if(bitmap.getWidth()>=850&&bitmap.getWidth()<=1000){
								rect.bottom = 50*lineSum;
							}else{
								rect.bottom = 60*lineSum;
							}
							rect.right =bitmap.getWidth();
							c.clipRect(rect);
							c.drawRect(rect, p);
						}
						
						stl.draw(c);
						c.restore();
					}
					FileOutputStream fileOut = null;
					String fileName = null;
					if(!TextUtils.isEmpty(s_DBC)){
						fileName = DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))+"auto.jpg";
					}else{
						fileName = DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))+".jpg";
					}
					final String filepath = getExternalCacheDir() + "/photo/" + fileName;
					try {
						fileOut = new FileOutputStream(filepath);
						outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
						Utils.saveOneImg(filepath,ChooseModeActivity.this);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fileOut != null) {
								fileOut.flush();
								fileOut.close();
							}
							if (bitmap != null) {
								bitmap.recycle();
							}
							if (outBitmap != null) {
								outBitmap.recycle();
							}
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			}
		
	}

	// 全角字符转半角字符
	private String ToDBC(String input) {
		// A null input throws here. saveAuto calls this before its empty check, so a_s must not be
		// null.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Ideographic space U+3000 becomes an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
