/*
 * setSize stores the frame's position, size and stroke width and asks for a redraw; onDraw then
 * outlines the rectangle in green on top of the image.
 */
package com.lenovo.cloudPrint.mcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Draws the crop frame over the camera preview: a rectangle at x, y of w by h. */
public class DrawImageView extends ImageView {
	private final Paint mPaint = new Paint();
	private int mX;
	private int mY;
	private int mWidth;
	private int mHeight;

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN);
		// STROKE draws only the outline, so the preview stays visible inside the frame.
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setSize(int x, int y, int w, int h, int stroke) {
		mX = x;
		mY = y;
		mWidth = w;
		mHeight = h;
		mPaint.setStrokeWidth(stroke);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a positive size is set; setSize(10, 20, 100, 50, 4) outlines the
		// box from 10,20 to 110,70.
		if (mWidth > 0 && mHeight > 0) {
			canvas.drawRect(mX, mY, mX + mWidth, mY + mHeight, mPaint);
		}
	}
}
