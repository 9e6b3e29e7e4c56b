package com.lenovo.cloudPrint.mcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.cloudPrint.R;

/**
 * Shows the picture that CameraActivity took ("name"). Accepting tells the flow that started the
 * camera to go on ("com.lenovo.success" with its "code"); retaking goes back to the camera.
 */
public class PreviewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity);
		ImageView image = (ImageView) findViewById(R.id.preview_image);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("name")));
		findViewById(R.id.preview_accept).setOnClickListener(this);
		findViewById(R.id.preview_retake).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.preview_accept) {
			Intent intent = new Intent("com.lenovo.success");
			intent.putExtra("code", getIntent().getIntExtra("code", -1));
			sendBroadcast(intent);
		} else {
			startActivity(new Intent(this, CameraActivity.class));
		}
		finish();
	}
}
