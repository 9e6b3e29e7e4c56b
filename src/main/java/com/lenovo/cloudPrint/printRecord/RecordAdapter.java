/*
 * Binds each RecordBean to a row showing printer name, time and either a file label or a
 * thumbnail. getView reuses rows through ViewHolder and passes the path from Utils.getImagaePath
 * to onUpdateChooseItemUI. That method picks a text label for special or null paths and otherwise
 * hands off to InitPreviewDetail. InitPreviewDetail decodes a 150 by 150 thumbnail for local
 * images, writing the shared mFilePath and mBitmap fields on each call. When decoding yields null,
 * it falls back to a label chosen by file-name suffix.
 */
package com.lenovo.cloudPrint.printRecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.cloudPrint.ImagePrintParamActivity;
import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.BitMapUtil;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordAdapter extends BaseAdapter{
	
	private ArrayList<RecordBean> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Holds the last decoded thumbnail; each bound row overwrites it and mHandler reads it.
	 */
	private Bitmap mBitmap;
	private String mFilePath = null;
	
	
    /**
     * Soft references let the garbage collector reclaim the bitmaps under memory pressure.
     */
    private final Map<String, SoftReference<Bitmap>> cache;

	/**
	 * The list is kept by reference, so rows added to it later appear after notifyDataSetChanged.
	 */
	public RecordAdapter(ArrayList<RecordBean> list,Context mContext){
		this.mList=list;
		this.context=mContext;
		mInflater=LayoutInflater.from(mContext);
        cache = new HashMap<String, SoftReference<Bitmap>>();
	}
	
	public int getCount(){
		return mList.size();
	}

	public Object getItem(int id){
		return mList.get(id);
	}

	public long getItemId(int id){
		return id;
	}

 
	class ViewHolder{
		TextView printName;
		TextView fileName;
		TextView time;
		ImageView file_iv;
	}


	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		// A fresh row is inflated and its views looked up once; a recycled row reuses the holder
		// stored in its tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.record_item, null);
			holder.printName=(TextView) convertView.findViewById(R.id.record_print_name);
			// A TextView only scrolls marquee text while selected, so each label is marked
			// selected.
			holder.printName.setSelected(true);
			holder.fileName=(TextView) convertView.findViewById(R.id.record_file_name);
			holder.fileName.setSelected(true);
			holder.time=(TextView) convertView.findViewById(R.id.record_time);
			holder.time.setSelected(true);
			holder.file_iv = (ImageView)convertView.findViewById(R.id.record_file_content);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		RecordBean rBean=mList.get(position);
		holder.printName.setText(rBean.getmPrintName());
		holder.time.setText(rBean.getmTime());
		// The image view is tagged with the raw file name of the record currently bound to it.
		holder.file_iv.setTag(rBean.getmFileName());
		
		Log.i("sz", "file_iv="+position);
		// The file name column is not set from the bean directly; onUpdateChooseItemUI fills it
		// from the derived path.
		onUpdateChooseItemUI(Utils.getImagaePath(rBean.getmFileName()),holder.fileName,holder.file_iv,position);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private void onUpdateChooseItemUI( String Path,TextView tv,ImageView iv,int postion) {
		// With a null path the file column shows the unknown string.
		if(Path!=null){
  		// A path containing "_" and ending in "ce" is shown as its text before the first
  		// underscore, so "Report_ce" shows "Report". "_x_ce" shows the unknown string because its
  		// first part is empty.
  		if(Path.contains("_")&&Path.endsWith("ce")){
    		tv.setVisibility(View.VISIBLE);
    		iv.setVisibility(View.GONE);
    		String str = null;
    		if(Path.split("_")[0]==null || "".equals(Path.split("_")[0])){
    			str=context.getResources().getString(R.string.unknow);
    		}else{
    			str=Path.split("_")[0];
    		}
    		tv.setText(str);
    	}else{
    		File mfile = new File(Path);
    		 if(mfile.exists()){
    			int pos = Path.lastIndexOf('/');
    			// An existing file named PrintWorks.txt gets the generic text-file label instead
    			// of a preview.
    			if((Path.substring(pos+1)).equals("PrintWorks.txt")){
    				tv.setVisibility(View.VISIBLE);
    				iv.setVisibility(View.GONE);
    				tv.setText(context.getResources().getString(R.string.file_text));
    			}else{
    				InitPreviewDetail(Path,tv,iv,postion);
    			}
    			
    		 }else{
    			// For a path that does not exist, both results of getPathIsWebUrl lead to
    			// InitPreviewDetail.
    			if(PrintConfigUtils.getPathIsWebUrl(context)){

    				InitPreviewDetail(Path,tv,iv,postion);
    				
    			}else{
    				InitPreviewDetail(Path,tv,iv,postion);
    			}
    		 }
      	
    	}
  		}else{
  			tv.setVisibility(View.VISIBLE);
  			iv.setVisibility(View.GONE);
  			tv.setText(context.getResources().getString(R.string.unknow));
  		}
   }
    
  private void InitPreviewDetail(String Path,TextView tv,ImageView iv,int postion){
      // An image path starting with "http" is never decoded and is shown as text. The text is the
      // detail from ImagePrintParamActivity.getString when the path is not a web url and file
      // detail is enabled, and the path itself otherwise.
      if((Utils.checkImageFile(Path))&&(Path.startsWith("http"))){
    		
    		if(!(PrintConfigUtils.getPathIsWebUrl(context))&&(PrintConfigUtils.isShowFileDetail(context))){

    			tv.setVisibility(View.VISIBLE);
    			iv.setVisibility(View.GONE);
        		String content = ImagePrintParamActivity.getString(Path);
    			tv.setText(content);
    		}else{
    			
    			
    			tv.setVisibility(View.VISIBLE);
    			iv.setVisibility(View.GONE);
        		tv.setText(Path);
    		}
    		
    	}else if(Utils.checkImageFile(Path)){
    		// A local image is decoded to a thumbnail; the shared fields hold this row's values
    		// only until the next row is bound.
    		mFilePath = Path;
    		tv.setVisibility(View.GONE);
    		iv.setVisibility(View.VISIBLE);
    		
    		
    	    Log.i("sz", "cache==="+false+mFilePath);
    		mBitmap = BitMapUtil.getBitmap(mFilePath,150, 150);
    		if(mBitmap != null){
    			iv.setImageBitmap(mBitmap);
    		}else{
    			iv.setVisibility(View.GONE);
    			tv.setVisibility(View.VISIBLE);
    			
    			// When decoding fails, the label comes from the file-name suffix, checked in
    			// order, so "a_ID.jpg" gives record_id and any unmatched name gives record_o.
    			if(!TextUtils.isEmpty(mFilePath)&& mFilePath.endsWith("_ID.jpg")){
    				
    				tv.setText(context.getResources().getString(R.string.record_id) );
    			}else if(!TextUtils.isEmpty(mFilePath)&& mFilePath.endsWith("_one_.jpg")) {
    				tv.setText(context.getResources().getString(R.string.record_one) );
    				
    			}else if(!TextUtils.isEmpty(mFilePath)&& mFilePath.endsWith("_chm.jpg")) {
    				tv.setText(context.getResources().getString(R.string.record_pa) );
    				
    			}else if(!TextUtils.isEmpty(mFilePath)&& mFilePath.endsWith("_usa_.jpg")) {
    				tv.setText(context.getResources().getString(R.string.record_usa) );
    				
    			}else if(!TextUtils.isEmpty(mFilePath)&& mFilePath.endsWith("_cale_ndar_p.jpg")) {
    				tv.setText(context.getResources().getString(R.string.record_calen) );
    			}else if(!TextUtils.isEmpty(mFilePath)&& mFilePath.endsWith("_fo_ur_p.jpg")) {
    				tv.setText(context.getResources().getString(R.string.record_four) );
    			}else if(!TextUtils.isEmpty(mFilePath)&& mFilePath.endsWith("_ni_ne_p.jpg")) {
    				tv.setText(context.getResources().getString(R.string.record_nine) );
    			}else{
    				tv.setText(context.getResources().getString(R.string.record_o));
    			}
    		}
    	}else{
    				// Paths that are not image files are shown as plain text.
    				tv.setVisibility(View.VISIBLE);
    				iv.setVisibility(View.GONE);
    				tv.setText(Path);
    	}
  }
    
     private Handler mHandler = new Handler() {
 		public void handleMessage(Message msg) {
 			// Message 0 carries the ImageView in obj and applies whatever mBitmap holds at that
 			// moment, skipping a null bitmap.
 			if(msg.what==0){
 				ImageView iv = (ImageView)msg.obj;
 			if(mBitmap != null){
 				Log.i("sz", "mbitmap="+String.valueOf(mBitmap));
 				iv.setImageBitmap(mBitmap);
 			}
 		}
 }};
    
    /**
     * Scales the two axes independently to exactly newWidth by newHeight, so aspect ratio is not
     * kept; a 300 by 150 bitmap scaled to 150 by 150 uses factors 0.5 and 1.0.
     */
    private Bitmap getBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float)newWidth)/width;
		float scaleHeight = ((float)newHeight)/height;

		Matrix  matrix  =  new  Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}
    
    /**
     * Returns null for a null uri or when opening or reading the stream throws IOException;
     * try-with-resources closes the stream either way.
     */
    private Bitmap decodeUriAsBitmap( Uri uri){
        Bitmap bitmap = null;
        if(uri != null){
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
             bitmap  = BitmapFactory.decodeStream(in);
        }  catch  (IOException e)  {
        e.printStackTrace();
        return  null ;
        }
      }

        return   bitmap;
   }
    
}
