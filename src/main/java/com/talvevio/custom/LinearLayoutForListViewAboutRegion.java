/*
 * Builds a region picker as a plain LinearLayout of adapter rows, each with a radio-style flag.
 * fillLinearLayout creates every row, attaches the shared click listener and tags the row with its
 * index. selectRow repaints the flags so that one is checked, storing the state as tag "1" or "0"
 * on the flag. getRow reads those tags back, and RegionAdaper supplies district-title rows with
 * one preselected index.
 */
package com.talvevio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrero.printer.R;
import com.talvevio.bean.AreaBean;

import java.util.ArrayList;

public class LinearLayoutForListViewAboutRegion extends LinearLayoutForListView {

	public LinearLayoutForListViewAboutRegion(Context context) {
		super(context);
	}
	
	public LinearLayoutForListViewAboutRegion(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public void fillLinearLayout() {
		removeAllViews();
		int count = adapter.getCount();

		for(int i = 0; i< count; i++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			View v = adapter.getView(i, null, null);
			if(onClickListener!=null)
			{
				v.setOnClickListener(onClickListener);
			}
			addView(v,i);
			// The index tag lets the shared listener learn from v.getTag() which row was clicked.
			v.setTag(i);
		}
	}

	//切换按钮选中
	public void selectRow(int pos) {

		// Children must match the adapter count, so fillLinearLayout has to run again after the
		// adapter's list changes. A pos outside the range leaves every flag unchecked.
		int count = adapter.getCount();

		for(int i = 0; i< count; i++) {
			View vi = this.getChildAt(i);
			ImageView ivFlg = (ImageView)vi.findViewById(R.id.ivFlg);

			if(i!=pos) {
				ivFlg.setImageResource(R.drawable.radio_unchecked);
				ivFlg.setTag("0");

			}else {
				ivFlg.setImageResource(R.drawable.radio_checked);
				ivFlg.setTag("1");
			}

		}
	}

	public int getRow() {
		int count = adapter.getCount();

		for(int i = 0; i< count; i++) {
			View vi = this.getChildAt(i);
			ImageView ivFlg = (ImageView)vi.findViewById(R.id.ivFlg);
			// Every flag must carry a String tag, since it is cast and compared here. The first
			// row tagged "1" wins, and -1 means none.
			if(((String) ivFlg.getTag()).equals("1")) {
				return i;
			}
		}
		return -1;
	}


	public static class RegionAdaper extends BaseAdapter{
		public ArrayList<AreaBean.DistrictBean> listItems = new ArrayList<AreaBean.DistrictBean>();
		Context context;
		/**
		 * With the default 0, the first row starts checked. An index past the end checks none.
		 */
		int index = 0;  //默认选中

		public RegionAdaper(Context context,ArrayList<AreaBean.DistrictBean> listItems) {
			this.context = context;
			this.listItems = listItems;
		}
		public RegionAdaper(Context context,ArrayList<AreaBean.DistrictBean> listItems,int index) {
			this.context = context;
			this.listItems = listItems;
			this.index = index;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if(convertView==null)
				vi = LayoutInflater.from(context).inflate(R.layout.list_item_region, null);
			AreaBean.DistrictBean b = listItems.get(position);
			ImageView ivFlg = (ImageView)vi.findViewById(R.id.ivFlg);
			TextView tvTitle = (TextView)vi.findViewById(R.id.tvTitle);
			
			// The tag is set on both branches so that getRow can read it, even for rows never
			// touched by selectRow.
			if(position == index) {  
				ivFlg.setImageResource(R.drawable.radio_checked);
				ivFlg.setTag("1");
			}
			else
				ivFlg.setTag("0");
			
			tvTitle.setText(b.title);
			return vi;
		}

	}
}
