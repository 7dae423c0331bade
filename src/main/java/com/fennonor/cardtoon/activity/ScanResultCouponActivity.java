/*
 * Shows a scanned coupon's details and lets the user receive it. The coupon id comes from the
 * "coupon" Intent extra. onCreate reads the id and binds the views, then asks
 * ScanResultCouponService for the details, and the callback hands the response to initializeData
 * to fill the screen. The receive button posts the same id through the same service instance,
 * which whichever call runs first creates and onDestroy cancels. ImageLoadingListener resizes the
 * coupon image once it loads, using the screen width taken in prepareView.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.ScanCouponResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.ScanResultCouponService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 扫描二维码显示优惠券详情
 */
public class ScanResultCouponActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btnBack;
	private TextView txt_nums,txt_already_receive,txt_shop_name,txt_address,
	txt_tel,txt_expire,txt_amount,txt_title,txt_content;
	
	private ImageView iv_couponbg;
	private RelativeLayout iv_layout;
	private Button btn_receive;
	/**
	 * Coupon id from the Intent, null if the extra is absent; both service calls get it unchanged.
	 */
	private String couponid;
	
	private ScanResultCouponService service;
	/**
	 * Screen width in pixels, set in prepareView and read by ImageLoadingListener to size the
	 * loaded image.
	 */
	private int width;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult_coupon_activity);
		// The id must be read and the views bound before getCouponDetails runs, because its
		// callback writes into those views.
		initData();
		prepareView();
		getCouponDetails();
	}
	
	private void initData(){
		couponid=getIntent().getStringExtra("coupon");
	}
	
	private void prepareView(){
		btnBack=(Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		iv_couponbg=(ImageView) findViewById(R.id.iv_couponbg);
		iv_layout=(RelativeLayout) findViewById(R.id.iv_layout);
		
		txt_title=(TextView)findViewById(R.id.txt_title);
		txt_nums=(TextView)findViewById(R.id.txt_nums);
		txt_already_receive=(TextView)findViewById(R.id.txt_already_receive);
		txt_amount=(TextView)findViewById(R.id.txt_amount);
		txt_expire=(TextView)findViewById(R.id.txt_expire);
		txt_content=(TextView)findViewById(R.id.txt_content);
		txt_shop_name=(TextView)findViewById(R.id.txt_shop_name);
		txt_address=(TextView)findViewById(R.id.txt_address);
		txt_tel=(TextView)findViewById(R.id.txt_tel);
		
		btn_receive=(Button)findViewById(R.id.btn_receive);
		btn_receive.setOnClickListener(this);
		
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		// Each of the loading, empty-URL and failure states shows the same placeholder, and loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}
	
	
	private void initializeData(ScanCouponResp scanCouponResp){
		// With an image URL the title is white text on a translucent dark strip over the picture.
		// Without one the image view is removed and the title is dark text on the plain background
		// colour.
		if(StringUtils.isNotEmpty(scanCouponResp.getCouponInfoResp().getImageurl())){
			imageLoader.displayImage(scanCouponResp.getCouponInfoResp().getImageurl(), iv_couponbg,options, new ImageLoadingListener());
			txt_title.setTextColor(getResources().getColor(R.color.white));
			txt_title.setBackgroundColor(getResources().getColor(R.color.transparent80_black));
			iv_layout.setBackgroundColor(getResources().getColor(R.color.white));
		}else{
			iv_couponbg.setVisibility(View.GONE);
			txt_title.setTextColor(getResources().getColor(R.color.black));
			txt_title.setBackgroundColor(getResources().getColor(R.color.bg));
			iv_layout.setBackgroundColor(getResources().getColor(R.color.bg));
		}
		txt_title.setText(scanCouponResp.getCouponInfoResp().getTitle());
		
		// nums arrives as a string and is parsed here. A positive count is shown as received, so
		// "20" displays 20, while "0" shows the qr_no_confine text instead.
		if(Integer.parseInt(scanCouponResp.getCouponInfoResp().getNums())>0){
			txt_nums.setText(scanCouponResp.getCouponInfoResp().getNums());
		}else{
			txt_nums.setText(getResources().getString(R.string.qr_no_confine));
		}
		// Built by concatenation: the laugh_already_had text, then use_nums, then the
		// qr_people_receive text.
		txt_already_receive.setText(getResources().getString(R.string.laugh_already_had)+scanCouponResp.getCouponInfoResp().getUse_nums()+getResources().getString(R.string.qr_people_receive));
		txt_amount.setText(scanCouponResp.getCouponInfoResp().getAmount());
		
		// A positive expire is shown as a day count with the qr_day suffix, so "30" becomes 30
		// followed by that suffix. Zero or less falls back to the fixed end date.
		if(Integer.parseInt(scanCouponResp.getCouponInfoResp().getExpire())>0){
			txt_expire.setText(scanCouponResp.getCouponInfoResp().getExpire()+getResources().getString(R.string.qr_day));
		}else{
			txt_expire.setText(scanCouponResp.getCouponInfoResp().getEnd_date());
		}
		txt_content.setText(scanCouponResp.getCouponInfoResp().getContents());
		txt_shop_name.setText(scanCouponResp.getBizInfoResp().getName());
		txt_address.setText(scanCouponResp.getBizInfoResp().getAddress());
		txt_tel.setText(scanCouponResp.getBizInfoResp().getTel());
	}
	
	private void getCouponDetails(){
		// The service is created lazily and shared with pushCoupon, so both requests go through
		// one instance that onDestroy can cancel.
		if(service==null){
			service=new ScanResultCouponService(getApplicationContext());
		}
		
		service.getCouponDetails(couponid, new GetOneRecordListener<ScanCouponResp>() {
			
			@Override
			public void onFinish(ScanCouponResp data) {
				// A null result leaves the views at their layout defaults, with no message.
				if(data!=null){
					initializeData(data);
				}
			}
			
			@Override
			public void onFailed(String Message) {
				ToastHelper.showMsg(getApplicationContext(),
						Message, false);
			}
		});
	}
	
	
	private void pushCoupon(){
		if(service==null){
			service=new ScanResultCouponService(getApplicationContext());
		}
		
		// On success the message is toasted, the coupon list screen opens and this screen
		// finishes, so back does not return here. On failure the user stays on the screen and can
		// press receive again.
		service.pushCoupon(couponid, new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				ToastHelper.showMsg(getApplicationContext(),
						succString, false);
				Intent intent=new Intent(ScanResultCouponActivity.this, DiscountCouponActivity.class);
				startActivity(intent);
				ScanResultCouponActivity.this.finish();
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(getApplicationContext(),
						failString,
						false);
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_receive:
			pushCoupon();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Replaces the image the loader set with one exactly as wide as the screen, keeping the
	 * bitmap's aspect ratio.
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			if (loadedImage != null) {
				float bmHeight = loadedImage.getHeight();
				float bmWidth = loadedImage.getWidth();
				// width is an int and bmWidth a float, so this is float division. A 600x300 bitmap
				// on a 1080-pixel screen gives 300 * (1080 / 600) = 540 pixels high.
				float ivHeight = bmHeight * (width / bmWidth);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, (int) ivHeight);
				iv_couponbg.setLayoutParams(params);
				// FIT_XY does not distort here, because the layout size already matches the
				// bitmap's proportions.
				iv_couponbg.setScaleType(ImageView.ScaleType.FIT_XY);
				iv_couponbg.setImageBitmap(loadedImage);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a service that was never created.
		if (service != null) {
			service.cancel();
		}
	}

	@Override
	void reloadData() {
		
	}

	@Override
	void backClicked() {
		finish();
	}

}
