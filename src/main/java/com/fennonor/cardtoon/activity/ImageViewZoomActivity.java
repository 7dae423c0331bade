/*
 * Shows one image, passed as the intent extra "imageurl", in a zoomable drag view that fills the
 * screen width; tapping the surrounding layout closes the screen. onCreate reads the extra before
 * prepareView runs. prepareView measures the display, starts the load through imageLoader with
 * placeholder and caching options, and hands this activity to the view. When loading finishes,
 * ImageLoadingListener resizes the view to the window width while keeping the bitmap's aspect
 * ratio, then sets the bitmap.
 */
package com.fennonor.cardtoon.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennonor.android.DragImageView.DragImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageViewZoomActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layout;

	private DragImageView dragImageView;

	private int window_width, window_height;// 窗口宽度和高度

	private int state_height;// 状态栏的高度

	private ViewTreeObserver viewTreeObserver;

	private DisplayImageOptions options;

	private String imageUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageviewzoom_activity);
		// Must run before prepareView, which decides from imageUrl whether to start a load at all.
		getForIntent();
		prepareView();
	}

	/**
	 * 返回上一页数据刷新.
	 */
	@Override
	void reloadData() {

	}

	/**
	 * 返回按钮点击事件.
	 */
	@Override
	void backClicked() {
		finish();
	}

	private void prepareView() {

		Display display = getWindowManager().getDefaultDisplay();// 取得窗口属性
		window_width = display.getWidth();
		window_height = display.getHeight();

		dragImageView = (DragImageView) findViewById(R.id.div_main);
		layout = (LinearLayout) findViewById(R.id.linearlayout);
		layout.setOnClickListener(this);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2).showImageForEmptyUri(R.drawable.placeholder2).showImageOnFail(R.drawable.placeholder2).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		// If the extra is missing (null) or only spaces, no load is started and the view stays
		// empty.
		if (imageUrl!=null&&imageUrl.trim().length()>0) {
			imageLoader.displayImage(imageUrl, dragImageView, options, new ImageLoadingListener());
		} 
		dragImageView.setmActivity(this);
	}

	private class ImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				float bmHeight, fixedHeight;
				float bmWidth;
				bmHeight = loadedImage.getHeight();
				bmWidth = loadedImage.getWidth();
				// Scales the height so the width fills the window: an 800x600 bitmap on a 480-wide
				// window gives 600 * 480 / 800 = 360.
				fixedHeight = bmHeight * (((float) window_width) / bmWidth);
				dragImageView.setLayoutParams(new LinearLayout.LayoutParams(window_width, (int) fixedHeight));

				// Passes the window size, not the bitmap size.
				dragImageView.setImageBitMapWh(window_width, window_height);
				dragImageView.setmActivity(ImageViewZoomActivity.this);
				dragImageView.setImageBitmap(loadedImage);
			}
		}
	}

	/**
	 * 取得传入参数
	 */

	private void getForIntent() {
		imageUrl = getIntent().getStringExtra("imageurl");		
	}

	/**
	 * button 事件处理
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the outer layout closes the viewer, like the back button.
		case R.id.linearlayout:
			finish();
			break;
		}
	}
}
