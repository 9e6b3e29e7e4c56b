/*
 * Paints its whole area white on every draw and returns early while no image drawable is set.
 * setPrinterPaperSize stores a paper width and height, and measuring is left to the default View
 * behaviour.
 */
package com.lenovo.cloudPrint.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

public class AndliPaperView extends View {
	private static final String TAG = "Tao";

	public static final int ORIENT_VERTICAL = 1;
	public static final int ORIENT_HORIZONTAL = 2;

	private Drawable mImageDrawable;
	private int mDPI = 600;
	private short mPaperHeight; 
	private short mPaperWidth;
	private int mOrientation = ORIENT_VERTICAL;

	public AndliPaperView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		
		//initiate background with white color
		canvas.drawColor(Color.WHITE);
		
		if (mImageDrawable == null)
			return;
		

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

	/**
	 * Stores both values as given, with no range check, so zero or negative shorts are kept.
	 */
	public void setPrinterPaperSize(short width, short height) {
		mPaperWidth = width;
		mPaperHeight = height;
	}

}
