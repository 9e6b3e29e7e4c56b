/*
 * Feeds bitmaps from an ImageCacheService into list or grid cells, one image per position. The
 * item count comes from the service and is 0 while none is set, and each inflated cell keeps a
 * CacheImageCell holder in its tag so recycled views skip findViewById.
 */
package com.lenovo.cloudPrint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.cloudPrint.thumb.ImageCacheService;

public class CacheImageAdapter extends BaseAdapter {

	ImageCacheService mCacheService;
	LayoutInflater mInflater;

	public CacheImageAdapter(Context context, ImageCacheService service) {
		mInflater = LayoutInflater.from(context);
		mCacheService = service;
	}

	@Override
	public int getCount() {
		if (mCacheService == null)
			return 0;
		return mCacheService.getImageCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheImageCell cell;
		// Only a fresh cell is inflated and given a holder; a recycled convertView already carries
		// its holder as the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.album_show_table_cell,
					null);
			cell = new CacheImageCell();
			cell.mImage = (ImageView) convertView.findViewById(R.id.rahmen);
			convertView.setTag(cell);
		} else {
			cell = (CacheImageCell) convertView.getTag();
		}

		cell.mImage.setImageBitmap(mCacheService.getImageByPosition(position));
		return convertView;
	}

	public class CacheImageCell {
		ImageView mImage;
	}

}
