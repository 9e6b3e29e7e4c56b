/*
 * Each row is built from two lists kept in step by position: mItems gives the shown text and the
 * marker strings, and mPaths gives the file whose icon is chosen; getCount follows mItems only, so
 * mPaths must be at least as long.
 */
package com.lenovo.cloudPrint.filemaneger;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The file manager's rows: " b1" goes back to the root and " b2" up one folder; the others show
 * the entry's type icon and name. textSize (pixels) sizes the text when it is above 0.
 */
public class FlieManagerAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final List<String> mItems;
	private final List<String> mPaths;
	private final int mTextSize;

	public FlieManagerAdapter(Context context, List<String> items, List<String> paths, int textSize) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mPaths = paths;
		mTextSize = textSize;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Checks run in order and the first match wins: a directory always gets the folder icon, then
	 * come the chooseFileMode codes and the image check, and any other file falls back to the
	 * folder icon as well.
	 */
	private static int icon(String path) {
		// Only the type checks see the lower-cased path; isDirectory uses the path as given.
		String name = path.toLowerCase(Locale.ENGLISH);
		if (new File(path).isDirectory()) {
			return R.drawable.trf_icon;
		} else if (Utils.chooseFileMode(1, name)) {
			return R.drawable.word_new;
		} else if (Utils.chooseFileMode(2, name)) {
			return R.drawable.excle_new;
		} else if (Utils.chooseFileMode(3, name)) {
			return R.drawable.ppt_new;
		} else if (Utils.chooseFileMode(4, name)) {
			return R.drawable.pdf_new;
		} else if (Utils.chooseFileMode(6, name)) {
			return R.drawable.txt_new;
		} else if (Utils.checkImageFile(name)) {
			return R.drawable.image_new;
		}
		return R.drawable.trf_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.filemanager_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon);
		TextView text = (TextView) convertView.findViewById(R.id.file_name);
		// With 0 or less the text size from the layout is kept.
		if (mTextSize > 0) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}
		String item = mItems.get(position);
		if (" b1".equals(item)) {
			icon.setVisibility(View.GONE);
			text.setText(mContext.getString(R.string.file_root));
		} else if (" b2".equals(item)) {
			icon.setVisibility(View.GONE);
			text.setText(mContext.getString(R.string.file_up));
		} else {
			// Rows are reused, so an icon hidden for a marker row must be shown again here.
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(icon(mPaths.get(position)));
			text.setText(item);
		}
		return convertView;
	}
}
