/*
 * Builds the invitation text from three stored values, encodes it as a QR code bitmap and shows
 * it; the back button only closes the screen.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lenovo.cloudPrint.crm.VisitServicerData;
import com.lenovo.cloudPrint.util.Utils;

import java.util.Hashtable;

/**
 * Invite a friend: this user's invitation as a QR code, "channel$inviter$nickname", which the
 * friend's profile screen reads with its scan (EditInfomationActivity.getDimenCode).
 */
public class InviteActivity extends Activity {
	/**
	 * Width and height of the code in pixels; the matrix is asked for the same size, so each
	 * matrix cell maps to one bitmap pixel.
	 */
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_activity);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.invite_code)).setImageBitmap(qrCode(getInvitation()));
	}

	/**
	 * A missing value becomes empty, so a missing channel gives "$" + phone + "$" + name, and both
	 * separators are always there for the reader to split on.
	 */
	String getInvitation() {
		return nonNull(VisitServicerData.getAppFrom(this)) + "$" + nonNull(Utils.getPrintPhone(this)) + "$"
				+ nonNull(Utils.getPrinterName(this));
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static Bitmap qrCode(String text) {
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// UTF-8 lets non-ASCII names be encoded in the code.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
			Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.RGB_565);
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			return bitmap;
		} catch (WriterException e) {
			// On an encoding failure the image view gets null and shows no code.
			return null;
		}
	}
}
