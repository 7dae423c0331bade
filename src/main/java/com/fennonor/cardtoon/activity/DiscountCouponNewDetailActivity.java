/*
 * Shows one coupon's details: a header with its image, price, used/available/expired counts, type
 * badge and shop, above a list of its SNs. The coupon comes either serialized in the intent or,
 * when that is absent, fetched by tid through DiscountCouponService. Both paths end in
 * prepareData, which fills datas and the header. Tapping an SN's button pops up a QR dialog for
 * that SN. Give-to passes the still-usable SNs to DiscountCouponNewGiveToActivity and, on its
 * result, swaps them in datas for the ones it sends back. Shop taps open either the online card
 * screen directly or the offline card screen after a fetch.
 */
package com.fennonor.cardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.DiscountCouponNewSNListAdapter;
import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.entity.DiscountCouponNewListResp;
import com.fennonor.app.entity.DiscountCouponNewSnInfoResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.DiscountCouponQRDialog;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.ItemBtnOnClickListener;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * 优惠券明细
 */
public class DiscountCouponNewDetailActivity extends BaseActivity implements OnClickListener  {

	private static final String TAG = "DiscountCouponNewDetailActivity";
	
	/**
	 * Request codes: both card-detail screens use 1 and give-to uses 2. onActivityResult acts only
	 * on 2, so results from the card screens go no further than super.
	 */
	private static int INTENT_ACTION_OPEN_CARD_DETAIL = 1;
	private static int INTENT_ACTION_OPEN_NOT_CARD_DETAIL = 1;
	private static int INTENT_ACTION_OPEN_GIVE_TO = 2;
	
	private DiscountCouponService discountCouponService;

	private DiscountCouponNewListResp discountCouponNewListResp;
	private DiscountCouponNewSNListAdapter adapter;
	private Account account;
	
	/**
	 * The list handed to the adapter when it is built. Every change here is made in place and
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<DiscountCouponNewSnInfoResp> datas = new ArrayList<DiscountCouponNewSnInfoResp>();
	/**
	 * Rebuilt by getAvailableData just before give-to starts, then read again in onActivityResult
	 * to know which SNs to replace. It must stay unchanged between those two points.
	 */
	private ArrayList<DiscountCouponNewSnInfoResp> availableDatas = new ArrayList<DiscountCouponNewSnInfoResp>();// 可用的数据
	/**
	 * Created on the first QR popup and reused for every later one.
	 */
	private DiscountCouponQRDialog largeDialog;
	private DisplayImageOptions options;

	private Button btnBack;
	private ListView listview;
	private Button btn_giveto;
	private boolean isSuccess = false;// 优惠券是否成功转赠了
	private ImageView iv_coupon_image;
	private ImageView iv_coupon_type;
	private TextView tv_price;
	private TextView tv_already_use;// 已用
	private TextView tv_available;// 可用
	private TextView tv_expire;// 过期
	private TextView tv_coupon_title;
	private TextView tv_coupon_memo;
	private TextView tv_shop_name;
	private TextView txt_address;
	
	private Button btn_shop_tel;
	private Button btn_shop_detail;
	private LinearLayout linearlayout_shop_detail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_details_activity);
		// prepareView must run first, because getIntentData may call prepareData at once, and that
		// needs the adapter and the header views.
		prepareView();
		getIntentData();
	}
	
	private void getIntentData() {
		Intent intent=getIntent();
		discountCouponNewListResp = (DiscountCouponNewListResp) intent.getSerializableExtra("discountCouponNewListResp");
		String tid=intent.getStringExtra("tid");
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		Display display = getWindowManager().getDefaultDisplay();

		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		// Built before prepareData, which passes it to displayImage. The same placeholder covers
		// loading, an empty URI and failure, and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder2)
		.showImageForEmptyUri(R.drawable.placeholder2)
		.showImageOnFail(R.drawable.placeholder2)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		
		// With no serialized coupon, the screen loads one by tid. If tid is empty too, nothing is
		// filled and the list stays empty.
		if(discountCouponNewListResp==null){
			if(StringUtils.isNotEmpty(tid)){
				getSNInfo(tid);
			}
		}else{
			prepareData();
		}
		
		
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btn_giveto = (Button) findViewById(R.id.btn_giveto);
		btn_giveto.setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is inflated without a parent and added as the list's header view, so it
		// scrolls together with the SN rows.
		View header = inflater.inflate(R.layout.discount_coupon_new_details_header, null);
		iv_coupon_image = (ImageView) header.findViewById(R.id.iv_coupon_image);
		iv_coupon_image.setOnClickListener(this);
		tv_price = (TextView) header.findViewById(R.id.tv_price);
		tv_already_use = (TextView) header.findViewById(R.id.tv_already_use);
		tv_available = (TextView) header.findViewById(R.id.tv_available);
		tv_expire = (TextView) header.findViewById(R.id.tv_expire);
		tv_coupon_title = (TextView) header.findViewById(R.id.tv_coupon_title);
		tv_coupon_memo = (TextView) header.findViewById(R.id.tv_coupon_memo);
		iv_coupon_type = (ImageView) header.findViewById(R.id.iv_coupon_type);
		tv_shop_name = (TextView) header.findViewById(R.id.tv_shop_name);
		txt_address = (TextView) header.findViewById(R.id.txt_address);
		
		btn_shop_tel = (Button) header.findViewById(R.id.btn_shop_tel);
		btn_shop_tel.setOnClickListener(this);
		
		linearlayout_shop_detail = (LinearLayout) header.findViewById(R.id.linearlayout_shop_detail);
		linearlayout_shop_detail.setOnClickListener(this);
		
		btn_shop_detail = (Button) header.findViewById(R.id.btn_shop_detail);
		btn_shop_detail.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		listview.addHeaderView(header);

		adapter = new DiscountCouponNewSNListAdapter(this, datas);
		// An SN row's button shows that SN's QR. The position is checked against datas, so an
		// index past the end does nothing.
		adapter.setItemBtnOnClickListener(new ItemBtnOnClickListener() {
			
			@Override
			public void clickFinish(int position) {
				if (position < datas.size()) {
					DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = datas.get(position);
					popupLargeQR(discountCouponNewSnInfoResp);
				}
			}
		});
		listview.setAdapter(adapter);
	}

	/**
	 * Fills datas and the header from discountCouponNewListResp. SNs are appended rather than
	 * replaced, and each path through the screen reaches this once.
	 */
	private void prepareData(){
		if (discountCouponNewListResp != null) {
			List<DiscountCouponNewSnInfoResp> data = discountCouponNewListResp.getSns();
			if (data != null && data.size() > 0) {
				datas.addAll(data);
				adapter.notifyDataSetChanged();
			}

			// An empty image URL hides the image view instead of showing the placeholder.
			if(StringUtils.isNotEmpty(discountCouponNewListResp.getImageurl())){
				imageLoader.displayImage(discountCouponNewListResp.getImageurl(), iv_coupon_image, options);
			}else{
				iv_coupon_image.setVisibility(View.GONE);
			}
			tv_price.setText(discountCouponNewListResp.getAmount());
			tv_already_use.setText("已用(" + discountCouponNewListResp.getUsed() + ")");
			tv_available.setText("可用(" + discountCouponNewListResp.getUnuse() + ")");
			tv_expire.setText("过期(" + discountCouponNewListResp.getExpire() + ")");
			tv_coupon_title.setText(discountCouponNewListResp.getTitle());
			tv_coupon_memo.setText(discountCouponNewListResp.getContents());
			String isalliance = discountCouponNewListResp.getIsalliance();
			// isalliance picks the type badge: "0", "1" and "2" map to the common, alliance and
			// ticket drawables. Any other value leaves the badge unset.
			if ("0".equals(isalliance)) {
				iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_common);
			} else if ("1".equals(isalliance)) {
				iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_alliance);
			} else if ("2".equals(isalliance)) {
				iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_ticket);
			}

			tv_shop_name.setText(discountCouponNewListResp.getName());
			txt_address.setText("地址：" + discountCouponNewListResp.getAddress());
			
		}
	}
	
	/*
	 * 获取优惠券码信息
	 */
	private void getSNInfo(String tid){
		// The service is created on first use and shared with getOfflineCardInfo.
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.loading));
		discountCouponService.getSNNewInfo(tid,new GetOneRecordListener<DiscountCouponNewListResp>() {

			@Override
			public void onFinish(DiscountCouponNewListResp object) {
				hideLoading();
				// A null result only hides the loading indicator, leaving the screen empty with no
				// message.
				if (object != null) {
					discountCouponNewListResp=object;
					prepareData();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(DiscountCouponNewDetailActivity.this, Message, false);
			}
		});
	}
	
	
	/*
	 * 获取线下卡信息
	 */
	private void getOfflineCardInfo(String bid) {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}

		showLoading("");
		// The offline card screen opens only after the card is fetched by bid. A null result opens
		// nothing and shows no message.
		discountCouponService.getOfflineCardInfo(bid, new GetOneRecordListener<CardStoreResp>() {

			@Override
			public void onFinish(CardStoreResp cardStoreResp) {
				hideLoading();
				if (cardStoreResp != null) {
					Intent intent = new Intent(DiscountCouponNewDetailActivity.this, NotCardDetailsActivity.class);// NOT卡详情
					intent.putExtra("CardStoreResp", cardStoreResp);
					intent.putExtra("CardType", "CardStore");
					startActivityForResult(intent, INTENT_ACTION_OPEN_NOT_CARD_DETAIL);
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(DiscountCouponNewDetailActivity.this, Message, false);
			}
		});
	
	}
	
	/**
	 * Builds the QR payload from the coupon's bid, the account's cid and the SN. Ticket coupons
	 * (isalliance "2") also carry a TYPE parameter. It relies on account being set in
	 * getIntentData and does nothing if the coupon or the SN is null.
	 */
	private void popupLargeQR(DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp) {

		if(discountCouponNewListResp != null && discountCouponNewSnInfoResp != null){			
			String code = "";
			if(discountCouponNewListResp != null && "2".equals(discountCouponNewListResp.getIsalliance())){
				code = "http://www.coupon-host.example/?B=" + discountCouponNewListResp.getBid() + "&C=" + account.getCid() + "&SN=" + discountCouponNewSnInfoResp.getSn()+"&TYPE="+discountCouponNewListResp.getIsalliance();
			}else{
				code = "http://www.coupon-host.example/?B=" + discountCouponNewListResp.getBid() + "&C=" + account.getCid() + "&SN=" + discountCouponNewSnInfoResp.getSn();
			}
			
					
			// The first call creates and shows the dialog, fills its SN text and QR image, and
			// makes a tap on the image dismiss it.
			if (largeDialog == null) {
				Log.e("fake member", "show first");
				largeDialog = new DiscountCouponQRDialog(this, R.style.qr_dialog);
				largeDialog.show();
				ImageView imageView = (ImageView) largeDialog.findViewById(R.id.qrimg);
				TextView tv_coupon_sn = (TextView) largeDialog.findViewById(R.id.tv_coupon_sn);
				tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());
				
				Bitmap qrCodeBitmap = null;
	
				try {
					// The bitmap is QRImageWidth wide. On an encoding error it stays null and the
					// image view is left unset.
					qrCodeBitmap = EncodingHandler.createQRCode(code, largeDialog.QRImageWidth);
				} catch (WriterException e) {
					Log.e(TAG, e.toString());
				}
	
				if (qrCodeBitmap != null) {
					imageView.setImageBitmap(qrCodeBitmap);
				}
	
				imageView.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						largeDialog.dismiss();
					}
				});
			} else {
				// Later calls reuse the dialog and its dismiss listener. On an encoding error the
				// previous QR image stays in place.
				Log.e("fake member", "show again");
				largeDialog.show();
				// the kept dialog takes the code and number of the SN tapped now
				((TextView) largeDialog.findViewById(R.id.tv_coupon_sn)).setText(discountCouponNewSnInfoResp.getSn());
				try {
					((ImageView) largeDialog.findViewById(R.id.qrimg)).setImageBitmap(EncodingHandler.createQRCode(code, largeDialog.QRImageWidth));
				} catch (WriterException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			onBackPressed();
			break;
		case R.id.btn_giveto:// 转赠
			// Only SNs that are unused and not past their end date are offered. If there are none,
			// a toast is shown instead of opening the screen.
			getAvailableData();
			if (availableDatas.size() > 0) {
				Intent intent = new Intent(this, DiscountCouponNewGiveToActivity.class);
				intent.putExtra("datas", availableDatas);
				startActivityForResult(intent, INTENT_ACTION_OPEN_GIVE_TO);
			} else {
				ToastHelper.showMsg(this, "没有优惠券可以转增", false);
			}
			break;
		case R.id.iv_coupon_image:
			// The zoom screen opens only when the stored URL passes isImageUrl.
			if(discountCouponNewListResp != null && StringUtils.isImageUrl(discountCouponNewListResp.getImageurl())){
				Intent intent1 = new Intent(this, ImageViewZoomActivity.class);
				intent1.putExtra("imageurl", discountCouponNewListResp.getImageurl());
				startActivity(intent1);
			}
			break;
			
		case R.id.btn_shop_detail:
		case R.id.linearlayout_shop_detail://查看店详情
		if(discountCouponNewListResp != null){
			// cardnum must be a decimal integer string, because Integer.valueOf throws otherwise.
			// A value above zero opens the online card screen with coupons hidden; zero or below
			// fetches the offline card by bid.
			int cardnum = Integer.valueOf(discountCouponNewListResp.getCardnum());
				Intent intent1 = new Intent();
				
				if(cardnum > 0){//线上卡详情
					intent1.setClass(this, CardNewDetailsActivity.class);// 卡详情
					intent1.putExtra("hiddencoupon", true);// 隐藏电子折扣券
					intent1.putExtra("cardid", discountCouponNewListResp.getCardid());
					startActivityForResult(intent1, INTENT_ACTION_OPEN_CARD_DETAIL);
				}else{//线下卡详情
					getOfflineCardInfo(discountCouponNewListResp.getBid());
				}
			}
		break;
	
			
		case R.id.btn_shop_tel:// 拨打电话
			// No call is placed when the coupon or its tel is missing.
			String tel="";
			if(discountCouponNewListResp != null){
				tel =discountCouponNewListResp.getTel();
			}
			
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel, this);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collects SNs with status "0" whose end date has not passed. The end date gets " 23:59:59"
	 * appended and its milliseconds are divided by 1000 (for example 86400000 ms becomes 86400),
	 * so an SN stays available through the whole of its last day when compared with
	 * DateUtils.getCurrentDate().
	 */
	private void getAvailableData(){		
		availableDatas.clear();
		String end_date;
		long end_time = 0;
		long current_time;
		for(DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp:datas){
			if("0".equals(discountCouponNewSnInfoResp.getStatus())){
				end_date = discountCouponNewSnInfoResp.getEnd_date();
				end_time = DateUtils.getDateString(end_date + " 23:59:59", null).getTime()/1000;
				current_time = DateUtils.getCurrentDate();
				if(end_time >= current_time){
					availableDatas.add(discountCouponNewSnInfoResp);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The give-to screen returns the SNs it still holds. The offered ones are removed and the
		// returned ones added back, so given SNs drop out. For example, with 5 SNs of which 3 were
		// offered and 1 comes back, datas ends with 2 + 1 = 3 and the available count reads 1.
		if(requestCode==INTENT_ACTION_OPEN_GIVE_TO && resultCode==Activity.RESULT_OK && data!=null){
			isSuccess = true;
			ArrayList<DiscountCouponNewSnInfoResp> dataList = (ArrayList<DiscountCouponNewSnInfoResp>)data.getSerializableExtra("datas");
		
			datas.removeAll(availableDatas);
			datas.addAll(dataList);
			
			discountCouponNewListResp.setUnuse(dataList.size()+"");
			// The stored coupon is updated as well, so its unuse count and SN list match what is
			// shown.
			discountCouponNewListResp.setSns(datas);
			
			tv_available.setText("可用(" + discountCouponNewListResp.getUnuse() + ")");
			adapter.notifyDataSetChanged();
			
			// With no SNs left, the screen closes and reports RESULT_OK to its caller.
			if(datas.size()==0){
				 setResult(Activity.RESULT_OK);
				 finish();
			}
		}
	}
	
	@Override
	void backClicked() {
		// Back first only dismisses a loading indicator. After that, back reports RESULT_OK if any
		// give-to succeeded and sets isBackAllowed.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
			
		}else{
			if(isSuccess) setResult(Activity.RESULT_OK);
			isBackAllowed=true;
		}
	}
	
	@Override
	void reloadData() {
	}



}
