/*
 * Shows a row (or column) of dot images that marks which page of a pager is current.
 * buildIndicator adds one ImageView per page, all using the normal drawable, then marks the first
 * as selected. select repaints every dot as normal and then only the given one as selected.
 * viewPageChangeListener calls select on each page change, so it should be registered on a
 * ViewPager after buildIndicator has run. The two drawables come from XML attributes or the
 * setters.
 */
package com.talvevio.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrero.printer.R;
import com.talvevio.utils.AndroidUtils;

public class LinearLayoutForCircleIndicator extends LinearLayout {

	private static final String LOG_TAG = LinearLayoutForCircleIndicator.class.getSimpleName();
	private int bgNoraml = R.drawable.bg_indicator_normal;
	private int bgSelected = R.drawable.bg_indicator_select;
	private Context context;
	public LinearLayoutForCircleIndicator(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		this.context = context;
	}
	
	/**
	 * Unlike the one-argument constructor, this one leaves orientation and gravity to the XML
	 * attributes or LinearLayout defaults.
	 */
	public LinearLayoutForCircleIndicator(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		this.context = context;
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.LinearLayoutForCircleIndicator, 0, 0);
		try {
			
			// A missing attribute falls back to the same default drawable the field starts with.
			bgNoraml = a.getResourceId(R.styleable.LinearLayoutForCircleIndicator_bg_normal, R.drawable.bg_indicator_normal);
			bgSelected = a.getResourceId(R.styleable.LinearLayoutForCircleIndicator_bg_selected, R.drawable.bg_indicator_select);

		}finally{
			a.recycle();
		}
	}
	
	/**
	 * 创建指示器
	 * @param size  指示器的数目
	 */
	public void buildIndicator(int size) {


		// A size of 0 or 1 adds nothing. Existing children are not removed, so a second call
		// appends more dots.
		if(size>1) { //如果多余1个指示器才显示

			int padding = AndroidUtils.dip2px(context, 5);
			for (int i = 0; i < size; i++) {

				ImageView ivIndicator = new ImageView(context);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Orientation is read here, so setVertical must come before buildIndicator to get
				// vertical spacing. For example, 5dp on each side leaves 10dp between neighbouring
				// dots.
				if(getOrientation() == LinearLayout.HORIZONTAL) {
					params.setMargins(padding, 0, padding, 0);
				}else {
					params.setMargins(0, padding, 0, padding);
				}
				ivIndicator.setLayoutParams(params);
				ivIndicator.setImageResource(bgNoraml);
				addView(ivIndicator);
			}
			if (getChildCount() > 0)
				((ImageView) getChildAt(0)).setImageResource(bgSelected);

			requestLayout();
		}
	}
	
	public void setVertical() {
		setOrientation(VERTICAL);
	}
	
	/**
	 * 切换指示器选中
	 * @param pos  刷新位置
	 */
	public void select(int pos) {

		int len = getChildCount();
		for(int i=0;i<len;i++){
			ImageView view = (ImageView)getChildAt(i);
			view.setImageResource(bgNoraml);
		}
	
		// An out-of-range pos, such as -1 or the child count, leaves every dot normal.
		if(pos<getChildCount() && pos >=0) {
			((ImageView) getChildAt(pos)).setImageResource(bgSelected);
		}
		
		}
		
	
	
	/**
	 * This only affects images set afterwards; dots already drawn keep their old drawable until
	 * the next select.
	 */
	public void setBgNoraml(int bgNoraml) {
		this.bgNoraml = bgNoraml;
	}
	public void setBgSelected(int bgSelected) {
		this.bgSelected = bgSelected;
	}
	
	public ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			select(position);

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
}
