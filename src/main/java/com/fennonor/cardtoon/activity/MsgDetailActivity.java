/*
 * Shows one promotional message: an optional image above its text. When the intent carries a
 * "tid", the message is fetched from the server. Otherwise a SalesPromotionListResp passed as the
 * "resp" extra is shown and marked read locally with type "8". Leaving returns result 8 with the
 * tid and isread=true only after a server fetch has succeeded. Tapping the image opens a zoom
 * screen.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.helper.MessageCenterReadHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.MessagePopularizeService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MsgDetailActivity";
	private TextView textView;
	private int width;
	private int height;
	private String MsgId;
	private Button btnBack;
	private ImageView imageView;
	private DisplayImageOptions options;
	private MessagePopularizeService service;
	private MessageCenterService messageCenterService;
	private SalesPromotionListResp msgResp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail_activity);
		prepareView();
		initData();
	}

	private void initData()
	{
		// With no tid, the message must arrive as the "resp" serializable extra; prepareData then
		// reads it directly.
		MsgId = getIntent().getStringExtra("tid");
		if(MsgId != null)
		{
			getMsg();
		}else 
		{
			msgResp = (SalesPromotionListResp) getIntent().getSerializableExtra("resp");
			prepareData();
			MessageCenterReadHelper.setisRead(this, msgResp.getTid(), "8");
		}
	}
	
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.iv_image);
		imageView.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.tv_content);
	}
	
	private void prepareData()
	{
		// The screen width is stored for ImageLoadingListener, which sizes the loaded image from
		// it.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2).showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		// Only URLs accepted by isImageUrl are loaded; otherwise the image view is removed from
		// the layout.
		if(StringUtils.isImageUrl(msgResp.getImageurl()))
		{
			imageLoader.displayImage(msgResp.getImageurl(), imageView, options, new ImageLoadingListener());
			imageView.setVisibility(View.VISIBLE);
		}else
			imageView.setVisibility(View.GONE);
		
		textView.setText(msgResp.getContent());
	}

	private void getMsg() {
		if(service == null)
			service = new MessagePopularizeService(getApplicationContext());
		showLoading(getResources().getString(R.string.loading));
		service.getMsgInfo(MsgId, new GetOneRecordListener<SalesPromotionListResp>()
		{
			@Override
			public void onFinish(SalesPromotionListResp data)
			{
				hideLoading();
				if (data != null)
				{
					msgResp = data;
					// Set only when the fetch returns data, so a failed or empty fetch leaves the
					// caller's result untouched.
					isread = true;
					prepareData();
				}
			}
			
			@Override
			public void onFailed(String Message)
			{
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}
	private boolean isread = false;
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_back:
				// A message passed in as "resp" has no MsgId, so closing it sets no result here.
				if(MsgId != null)
				{
					if (isread) 
					{
						Intent i = new Intent();
						i.putExtra("tid", MsgId);
						i.putExtra("isread", isread);
						setResult(8, i);
					}
				}
				finish();
				break;
			case R.id.iv_image:		
				if(msgResp != null && StringUtils.isImageUrl(msgResp.getImageurl()))
				{
					Intent intent = new Intent();
					intent.setClass(MsgDetailActivity.this, ImageViewZoomActivity.class);
					intent.putExtra("imageurl", msgResp.getImageurl());
					startActivity(intent);
				}		
				break;
		}
	}

	/**
	 * Scales the bitmap to the full screen width while keeping its aspect ratio. For example, with
	 * a 720-pixel screen and a 360x200 bitmap, the height is 200 * (720 / 360) = 400, giving a
	 * 720x400 view. The division is done in float because bmwidth is a float.
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// 计算缩放比例
				float bmheigh = loadedImage.getHeight();
				float bmwidth = loadedImage.getWidth();
				float bm;
				bm = bmheigh * (width / bmwidth);
				// 新的Layout
				RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(width, (int) bm);
				imageView.setLayoutParams(newLayout);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(loadedImage);
			}
		}
	}
	@Override
	void reloadData() {
		
	}
	/**
	 * Cancels any request still running, so its callbacks do not touch the destroyed views.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(service != null)
			service.cancel();	
		if(messageCenterService != null)
			messageCenterService.cancel();
	}
	/**
	 * A result is always set, 8 with the tid after a successful fetch and 66 otherwise. If a
	 * loading dialog is showing, back only hides it and does not yet allow leaving.
	 */
	@Override
	void backClicked()
	{
		Intent i = new Intent();
		i.putExtra("isread", isread);
		if (MsgId != null && isread) 
		{
			i.putExtra("tid", MsgId);
			setResult(8, i);
		}
		else
			setResult(66, i);
		if (isShowingLoading()) 
		{
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else
			isBackAllowed = true;
	}
}
