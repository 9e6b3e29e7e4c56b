package com.lenovo.cloudPrint.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lenovo.cloudPrint.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/** Draws the month grid of the calendar sheet and keeps it where the sheet builder reads it. */
public class CalendarUtil {

	/**
	 * columns x rows months from this month on, each a title and a grid of its days (weeks
	 * starting on Sunday), in a bitmap width pixels wide.
	 */
	public Bitmap getBitmap(Context context, int width, int columns, int rows) {
		int monthWidth = width / columns;
		int cell = monthWidth / 7;
		int monthHeight = cell * 8;
		Bitmap bitmap = Bitmap.createBitmap(width, monthHeight * rows, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(cell * 0.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int left = c * monthWidth;
				int top = r * monthHeight;
				canvas.drawText(month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1), left + monthWidth / 2f,
						top + cell * 0.7f, paint);
				int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
				int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int day = 1; day <= days; day++) {
					int slot = offset + day - 1;
					canvas.drawText(String.valueOf(day), left + (slot % 7 + 0.5f) * cell,
							top + (slot / 7 + 2) * cell, paint);
				}
				month.add(Calendar.MONTH, 1);
			}
		}
		return bitmap;
	}

	/** The picture on a background of the colour. */
	public static Bitmap drawCupBitmap(int color, Bitmap bitmap) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(color);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return result;
	}

	/** Stores the grid as the file that Utils.getCalendarImage names. */
	public static void saveBitmap(Context context, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(Utils.getCalendarImage(context));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
