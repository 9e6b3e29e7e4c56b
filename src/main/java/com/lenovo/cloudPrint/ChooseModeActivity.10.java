package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.lenovo.cloudPrint.util.SharePerUtils;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

public class ChooseModeActivity extends Activity implements View.OnClickListener{

		
	private Toast mToast;
	private int width_b;
	private int height_b;
	private Uri four_one_p,four_two_p,four_three_p,four_four_p;
	

	private void saveFour(boolean isPhoto){
		Bitmap bp,bitmap_one,bitmap_two,bitmap_three,bitmap_four;
		String filepath,name2;
		FileOutputStream fos=null;
		// 2x2 layout on a white page
		bp = Bitmap.createBitmap(768,1168, Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(bp);
		c.drawColor(Color.WHITE);

		if(isPhoto){
			bitmap_one = decodeUriAsBitmap(four_one_p);
			bitmap_two = decodeUriAsBitmap(four_two_p);
		}else{
			bitmap_one = BitmapFactory.decodeFile(SharePerUtils.getFourOne(ChooseModeActivity.this));
			bitmap_two = BitmapFactory.decodeFile(SharePerUtils.getFourTwo(ChooseModeActivity.this));
		}
		// If either tile of a pair fails to decode, the method returns before anything is written,
		// and no saved path is recorded.
		if(bitmap_one == null || bitmap_two == null){return;}
		c.drawBitmap(bitmap_one,92,155,null);
		// The second column starts at the tile's own width plus 132. With 300-pixel-wide tiles it
		// lands at x=432, leaving a 40-pixel gap after the first column, which ends at 92+300=392.
		// Tiles must already be sized so both columns fit the 768-pixel page.
		c.drawBitmap(bitmap_two,bitmap_two.getWidth()+132,155,null);
		// Each pair's pixels are already copied onto the page by this point, so recycling it here
		// keeps only the page and at most two tiles in memory at once.
		if(!bitmap_one.isRecycled()){
			bitmap_one.recycle();
		}
		if(!bitmap_two.isRecycled()){
			bitmap_two.recycle();
		}

		if(isPhoto){
			bitmap_three = decodeUriAsBitmap(four_three_p);
			bitmap_four = decodeUriAsBitmap(four_four_p);
		}else{
			bitmap_three = BitmapFactory.decodeFile(SharePerUtils.getFourThree(ChooseModeActivity.this));
			bitmap_four = BitmapFactory.decodeFile(SharePerUtils.getFourFour(ChooseModeActivity.this));
		}
		if(bitmap_three == null || bitmap_four == null){return;}
		// The second row starts at the tile's own height plus 195. With 450-pixel-high tiles it
		// lands at y=645, 40 below the first row, which ends at 155+450=605.
		c.drawBitmap(bitmap_three,92,bitmap_three.getHeight()+195,null);
		c.drawBitmap(bitmap_four,bitmap_four.getWidth()+132,bitmap_four.getHeight()+195,null);
		if(!bitmap_three.isRecycled()){
			bitmap_three.recycle();
		}
		if(!bitmap_four.isRecycled()){
			bitmap_four.recycle();
		}

		// Names have one-second resolution on a 12-hour clock, so saves in the same second, or
		// exactly 12 hours apart, share one path.
		name2 = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"_fo_ur_p"+".jpg";
		filepath = getExternalCacheDir() + "/photo/"+name2;
		try {
			fos = new FileOutputStream(filepath); 
			bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			SharePerUtils.saveFour_s(filepath, ChooseModeActivity.this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos!=null){
					fos.flush(); 
					fos.close();
				}
				if (bp != null) {
					bp.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} 
	}
	
	private Bitmap decodeUriAsBitmap(Uri uri){  
	    Bitmap bitmap = null;  
	    try {  
	        // Returns null when the URI cannot be opened or the stream does not decode.
	        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));  
	    } catch (FileNotFoundException e) { 
	    	Log.i("info", "decoderUri is failure");
	        e.printStackTrace();  
	    }  
	    return bitmap;  
	} 
	
	private Bitmap decodeUriFNBitmap(Uri uri){  
	    Bitmap bitmap = null;  
	    try {  
	        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));  
	    } catch (FileNotFoundException e) { 
	        e.printStackTrace();
	        return null;  
	    }  
	    // Landscape images are rotated so the result is portrait. Square images pass through
	    // unchanged.
	    return bitmap.getWidth() > bitmap.getHeight() ? rotateBitmap(bitmap) : bitmap;	    
	} 
	
	private Bitmap decodeUriFNBitmap_new(Uri uri){  
	    Bitmap bitmap = null;  
	    try {  
	        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));  
	    } catch (FileNotFoundException e) { 
	        e.printStackTrace();
	        return null;  
	    }  
	    // This is the reverse of decodeUriFNBitmap: portrait images are rotated to landscape.
	    return bitmap.getWidth() < bitmap.getHeight() ? rotateBitmap(bitmap) : bitmap;	    
	} 
	/**
	 * Indices match getPagerItemStringId one for one and must stay aligned. Index 13 and anything
	 * outside 0-21 return -1.
	 */
	private int getTopDrawableId(int index){
		int drawable_id = -1; 
		switch(index) {
		 	case 0:
		 		drawable_id = R.drawable.all_m_selector;
				break;
		 	case 1:
		 		drawable_id = R.drawable.word_m_selector;
		 		break;
		 	case 2: 
		 		drawable_id = R.drawable.excel_m_selector;
		 		break;
		 	case 3:
		 		drawable_id = R.drawable.ppt_m_selector;
		 		break;
		 	case 4:
		 		drawable_id = R.drawable.pdf_m_selector;
		 		break;
		 	case 5:
		 		drawable_id = R.drawable.image_m_selector;
		 		break;
		 	case 6: 
		 		drawable_id = R.drawable.txt_m_selector;
		 		break;
		 	case 7:
		 		drawable_id = R.drawable.scn_m_selector;
		 		break;
		 	case 8:
		 		drawable_id = R.drawable.edit_m_selector;
		 		break;
		 	case 9: 
		 		drawable_id = R.drawable.attn_m_selector;
		 		break;
		 	case 10:
		 		drawable_id = R.drawable.web_m_selector;
		 		break;
		 	case 11:
		 		drawable_id = R.drawable.web_file_selector;
		 		break;
		 	case 12: 
		 		drawable_id = R.drawable.sfz_m_selector;
		 		break;
		 	case 13:
			 	break;
		 	case 14:
		 		drawable_id = R.drawable.two_m_selector;
		 		break;
		 	case 15:
		 		drawable_id = R.drawable.calendar_m_selector;
		 		break;
		 	case 16:
		 		drawable_id = R.drawable.four_file_selector;
		 		break;
		 	case 17:
		 		drawable_id = R.drawable.many_file_selector;
		 		break;
		 	case 18:
		 		drawable_id = R.drawable.two_m_selector;
		 		break;
		 	case 19:
		 		drawable_id = R.drawable.pdf_m_selector;
		 		break;
		 	case 20:
		 		drawable_id = R.drawable.copy_doc_file_selector;
		 		break;
		 	case 21:
		 		drawable_id = R.drawable.auto_file_selector;
		 		break;
		}
		return drawable_id;
	}
	
	/**
	 * Index 13 and anything outside 0-21 return -1.
	 */
	private int getPagerItemStringId(int index){
		int s_id = -1; 
		switch(index) {
		 	case 0:
		 		s_id = R.string.all_format;
				break;
		 	case 1:
		 		s_id = R.string.word_document;
		 		break;
		 	case 2:
		 		s_id = R.string.excel_document;
		 		break;
		 	case 3:
		 		s_id = R.string.ppt_document;
		 		break;
		 	case 4:
		 		s_id = R.string.paf_document;
		 		break;
		 	case 5:
		 		s_id = R.string.pictures_photos;
		 		break;
		 	case 6:
		 		s_id = R.string.txt_document;
		 		break;
		 	case 7:
		 		s_id = R.string.screen_shot_format;
		 		break;
		 	case 8:
		 		s_id = R.string.text_eidt;
		 		break;
		 	case 9:
		 		s_id = R.string.contact;
		 		break;
		 	case 10:
		 		s_id = R.string.web_page;
		 		break;
		 	case 11:
		 		s_id = R.string.web_file;
		 		break;
		 	case 12:
		 		s_id = R.string.card_print;
		 		break;
		 	case 13:
			 	break;
		 	case 14:
		 		s_id = R.string.two;
		 		break;
		 	case 15:
		 		s_id = R.string.calendar;
		 		break;
		 	case 16:
		 		s_id = R.string.four;
		 		break;
		 	case 17:
		 		s_id = R.string.nine;
		 		break;
		 	case 18:
		 		s_id = R.string.id_photo;
		 		break;
		 	case 19:
		 		s_id = R.string.paf_document;
		 		break;
		 	case 20:
		 		s_id = R.string.copy_doc;
		 		break;
		 	case 21:
		 		s_id = R.string.autograp_photo;
		 		break;
		}
		return s_id;
	}
	private Bitmap getBitmap(Bitmap bm,int i,Context conte){
		String filepath,name2;
		FileOutputStream fos=null;
		if(bm == null){return null;}
		try {			
			name2 = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"_.jpg";
			filepath = getExternalCacheDir() + "/photo/"+name2;
			fos = new FileOutputStream(filepath); 
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// Only slots 1 and 2 record the path. The input is returned as is and is not recycled.
			if(i == 1){
				SharePerUtils.saveOneID(filepath, conte);
			}else if(i == 2){
				SharePerUtils.saveTwoID(filepath, conte);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos!=null){
					fos.flush(); 
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} 
		return bm;
	}
	private Bitmap getBitmap(Bitmap bm,int newWidth,int newHeight,boolean isFour,int i,Context conte){
		Bitmap newbm = null;
		String filepath,name2;
		FileOutputStream fos=null;
		if(bm == null){return null;}
		try {			
			int width = bm.getWidth();  
			int height = bm.getHeight();
			Log.i("info", "w="+width+"="+height);
			// Width and height scale independently, so aspect is not kept. 1000x800 into 300x400
			// scales by 0.3 and 0.5.
			float scaleWidth=((float)newWidth/width);    
			float scaleHeight=((float)newHeight/height);
			Matrix matrix=new Matrix();    
			matrix.postScale(scaleWidth,scaleHeight); 
			newbm=Bitmap.createBitmap(bm,0,0,width,height, matrix,true);  
			name2 = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+"_.jpg";
			filepath = getExternalCacheDir() + "/photo/"+name2;
			fos = new FileOutputStream(filepath); 
			newbm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// Only slots 1-4 (four) or 1-9 (nine) record the path. Other values still write the
			// file but record nothing.
			if(isFour){
				if(i == 1){
					SharePerUtils.saveFourOne(filepath, conte);
				}else if(i == 2){
					SharePerUtils.saveFourTwo(filepath, conte);
				}else if(i == 3 ){
					SharePerUtils.saveFourThree(filepath, conte);
				}else if(i == 4){
					SharePerUtils.saveFourFour(filepath, conte);
				}
			}else{
				if(i == 1){
					SharePerUtils.saveNineOne(filepath, conte);
				}else if(i == 2){
					SharePerUtils.saveNineTwo(filepath, conte);
				}else if(i == 3){
					SharePerUtils.saveNineThree(filepath, conte);
				}else if(i == 4){
					SharePerUtils.saveNineFour(filepath, conte);
				}else if(i == 5){
					SharePerUtils.saveNineFive(filepath, conte);
				}else if(i == 6){
					SharePerUtils.saveNineSix(filepath, conte);
				}else if(i == 7){
					SharePerUtils.saveNineSeven(filepath, conte);
				}else if(i == 8){
					SharePerUtils.saveNineEight(filepath, conte);
				}else if(i == 9){
					SharePerUtils.saveNineNine(filepath, conte);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos!=null){
					fos.flush(); 
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The input bitmap is recycled even when writing fails, so callers must not use it
			// after this call.
			if(!bm.isRecycled()){
				bm.recycle();
			}
		} 
		return newbm;
	}

	private Bitmap convertToBitmap(String path, int w, int h) {  
		Bitmap bitmap = null;
		if(TextUtils.isEmpty(path)){return null;}
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        // 设置为true,decodeFile先不创建内存,只获取一些解码边界信息即图片大小信息  
        opts.inJustDecodeBounds = true;  
        // 设置显示图片的像素格式,ARGB_8888指每个像素占四个字节  
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opts);  
        // 得到图片的宽度、高度；  
        width_b = opts.outWidth;  
        height_b = opts.outHeight;
        Log.i("sz", "width="+width_b+"height=="+height_b);
        //根据图片的大小按比例计算缩放因子  
        float scaleWidth = 0;  
        float scaleHeight= 0;  
        float scale;  
        if (width_b > w || height_b > h) {  
            scaleWidth = ((float) width_b) / w;  
            scaleHeight = ((float) height_b) / h;  
        }
        opts.inJustDecodeBounds = false;
        // 使用最大的缩放因子  
        scale = Math.max(scaleWidth, scaleHeight);
        // inSampleSize takes the larger ratio, truncated. For a 3000x2000 file into 600x800 the
        // ratios are 5.0 and 2.5, giving 5. The decoder applies a power of two, so it decodes at
        // 1/4 scale. An image that already fits leaves 0, which decodes at full size.
        opts.inSampleSize = (int) scale;  
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));  
        // The result is stretched to exactly w by h, so the aspect ratio is not kept.
        bitmap = Bitmap.createScaledBitmap(weak.get(), w, h, true);
        return bitmap;  
    }
	/**
	 * True when any character takes more than one UTF-8 byte, which covers all non-ASCII text, not
	 * only Chinese. str must be non-null.
	 */
	private boolean isCN(String str){
		boolean hasMultiByte =false;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			if(bytes.length == str.length()){
				hasMultiByte = false;
			}else{
				hasMultiByte= true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hasMultiByte;
	}
	private void sendToat(String str){
		// One Toast is reused, so a new message replaces the visible text instead of queueing
		// behind it.
		if(null == mToast){
			mToast = Toast.makeText(ChooseModeActivity.this, str, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(str);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	private void getImage(int code){
		Intent intent = new Intent(Intent.ACTION_PICK,null);  
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  "image/*");  
		// code comes back as the requestCode in onActivityResult.
		startActivityForResult(intent,code); 
	}
	private  void SetToastLong(String string){
		 	Toast.makeText(ChooseModeActivity.this, string, Toast.LENGTH_LONG).show();
		}
}
