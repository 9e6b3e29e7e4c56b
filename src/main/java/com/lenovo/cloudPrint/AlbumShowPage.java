/*
 * Shows the thumbnails of one album in a grid and returns the path of the image the user taps. The
 * caller passes the album location under ALBUM_PATH; an ImageCacheService built for it feeds a
 * CacheImageAdapter and calls onUpdate whenever its data changes, which redraws the grid. A tap
 * returns the matching path under SELECT_PATH with RESULT_OK, and the back button finishes without
 * a result.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.cloudPrint.thumb.ImageCacheService;

public class AlbumShowPage extends Activity implements ImageCacheService.BitmapDataUpdate,
		android.widget.AdapterView.OnItemClickListener {
	private static final String TAG = "AlbumShowPage";
	CacheImageAdapter mDataper;
	private GridView mShowView;
	private ImageCacheService mCacheService;

	/** 向相册选择展示页面传递参数 曾经访问过的相册地址 */
	public static final String ALBUM_PATH = "album-path";
	/** 向相册选择展示页面传递参数 选择的图片的地址 */
	public static final String SELECT_PATH = "select-image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_show_page);

		mShowView = (GridView) this.findViewById(R.id.thumb_show_table);
		mShowView.setOnItemClickListener(this);
		initData();
		ImageView backBtn = (ImageView) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

	}

	/***
	 * 初始化本地缓存的图片
	 */
	private void initData() {
		String albumFilePath = getIntent().getStringExtra(ALBUM_PATH);
		// Without an ALBUM_PATH extra no service or adapter is made, so the grid stays empty.
		if (albumFilePath != null) {
			mCacheService = new ImageCacheService(getApplicationContext(),
					albumFilePath);
			mCacheService.setUpdateListener(this);
			mDataper = new CacheImageAdapter(this.getApplicationContext(),
					mCacheService);
			mShowView.setAdapter(mDataper);

		}

	}

	@Override
	public void onUpdate() {
		// Called by the cache service once it has new bitmap data; notifying the adapter makes the
		// grid re-read it.
		mDataper.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int index,
			long arg3) {
		Intent mIntent = new Intent();
		// The tapped grid position is used as an index into the cache service, which also backs
		// the adapter.
		String s = mCacheService.getStringByIndex(index);

		mIntent.putExtra(SELECT_PATH, s);
		this.setResult(RESULT_OK, mIntent);
		// 返回數據給主界面，結束自己的activity

		this.finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
