/*
 * Shows a card's front image and a QR code for the hosting CardNewDetailsActivity. The code is
 * visible only when the business switch's p2p value is "1". onCreateView binds the views, and
 * prepareData then reads the screen size, the stored account, and the activity's card and switch.
 * prepareData loads the front image through a listener that rounds and rotates it, and draws the
 * first code. Taps on the code redraw it at alternating sizes through scaleflag. A tap on the
 * guide hint, or a call to slideIsvisibility, hides that hint.
 */
package com.fennonor.app.views.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.BizSwitchResp;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.helper.BitmapHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.cardtoon.activity.CardNewDetailsActivity;
import com.fennonor.cardtoon.activity.R;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zxing.encoding.EncodingHandler;

/**
 * 二维码扫描及卡的正面背景
 * 
 */
public class CardQRCodeNewFragment extends Fragment implements View.OnClickListener  {

	private static final String TAG = "CardQRCodeFragment";

	private Account account;

	private CardResp cardResp;

	private String frontimageurl;

	private ImageView iv_cardbg;

	private ImageView iv_qrcode; // 二维码

	/**
	 * False means the next generateCode draws the small code; true means the next one draws it at
	 * the card image's width.
	 */
	private boolean scaleflag; // 匹配单击次数

	/**
	 * Once hidden by a tap or by slideIsvisibility, nothing in this class shows the hint again.
	 */
	private TextView tv_right_slide; // 开启关闭指引动画

	/**
	 * Screen size in pixels, read in prepareData; only width is used, as the source of the small
	 * code's size.
	 */
	private int width;

	private int height;

	// imageLoader初始化化
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	private CardNewDetailsActivity cardNewDetailsActivity;

	private BizSwitchResp bizSwitchResp;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View cardbg_layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.card_qrcode_fragment, container, false);
		
		// These lookups must come before prepareData, which sets visibility and draws into these
		// views.
		tv_right_slide = (TextView) cardbg_layout.findViewById(R.id.tv_right_slide);
		tv_right_slide.setOnClickListener(this);

		iv_cardbg = (ImageView) cardbg_layout.findViewById(R.id.iv_cardbg);
		iv_cardbg.setTag("iv_cardbg");
		iv_qrcode = (ImageView) cardbg_layout.findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);
		iv_qrcode.setTag("iv_qrcode");

		prepareData();

		return cardbg_layout;
	}

	private void prepareData() {

		// 获取屏幕宽高
		Display dis = getActivity().getWindowManager().getDefaultDisplay();
		width = dis.getWidth();
		height = dis.getHeight();
		Log.i(TAG, "width = " + width + ", height = " + height);

		// 获取用户SharePreference
		account = SharePreferenceHelper.GetAccount(getActivity()
				.getApplicationContext());

		// The cast assumes the host is a CardNewDetailsActivity; any other host throws
		// ClassCastException.
		cardNewDetailsActivity = (CardNewDetailsActivity) getActivity();
		cardResp = cardNewDetailsActivity.getCardResp();
		bizSwitchResp = cardNewDetailsActivity.getBizSwitchResp();

		if (cardResp != null) {

			frontimageurl = cardResp.getFrontimageurl();
		}

		//二维码开关 仅为"1"时显示
		if (bizSwitchResp != null && StringUtils.isNotEmpty(bizSwitchResp.getP2p())
				&& "1".equals(bizSwitchResp.getP2p())) {
			// Only the exact string "1" shows the code; null, empty, "0" or any other value hides
			// it. generateCode still runs below whatever the switch says.
			iv_qrcode.setVisibility(View.VISIBLE);
		} else {
			iv_qrcode.setVisibility(View.GONE);
		}

		// 图片显示选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder) // 加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.placeholder) // URL地址为空时显示的图片
				.showImageOnFail(R.drawable.placeholder) 
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();

		// A null or non-image URL skips loading, so iv_cardbg keeps its layout image and the
		// placeholder options never apply.
		if (StringUtils.isImageUrl(frontimageurl)) {
			imageLoader.displayImage(frontimageurl, iv_cardbg, options,
					new ImageLoadingListener());
		}

		// The code joins the card's bid with the cid from the stored account, so it is built only
		// when both exist. Each new view starts with the small code.
		scaleflag = false;
		if (cardResp != null && account != null) {
			// 生成二维码
			generateCode("http://www.qrcard.example/?B="+ cardResp.getBid() + "&C=" + account.getCid());
		}

	}
	
	/**
	 * 开启关闭指引动画
	 */
	public void slideIsvisibility() {
		// Has the same effect as tapping the hint.
		tv_right_slide.setVisibility(View.GONE);
	}

	/**
	 * 生成二维码，每次调用在小图与卡片宽度之间切换
	 * 
	 * @param uri
	 *            链接地址
	 */
	private void generateCode(String uri) {

		// Stays null when encoding throws; the flag still flips, so the next tap tries the other
		// size.
		Bitmap codeBitmap = null;
		// prepareData clears scaleflag, so the first call, made before layout, uses a sixth of the
		// screen width: 1080 px gives 180 px. The card width is read only on later taps, because
		// getWidth is still 0 before layout. Each call flips the flag.
		if (!scaleflag) {
			try {
				codeBitmap = EncodingHandler.createQRCode(uri, width / 6);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = true;
		} else {
			// Taps happen after layout, so this width is the card image's measured width in
			// pixels.
			int iv_cardbg_width = iv_cardbg.getWidth();
			try {
				codeBitmap = EncodingHandler.createQRCode(uri,
						iv_cardbg_width);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = false;
		}

		if (codeBitmap != null) {
			// On failure the previous code stays on screen.
			iv_qrcode.setImageBitmap(codeBitmap);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qrcode:
			// A tap rebuilds the same URL; only the size changes.
			if (cardResp != null && account != null) {
				// 生成二维码
				generateCode("http://www.qrcard.example/?B="
						+ cardResp.getBid() + "&C=" + account.getCid());
			}
			break;
		case R.id.tv_right_slide:
			tv_right_slide.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 图片加载监听器 圆角显示
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The loaded bitmap is replaced by a copy rotated by 90 with rounded corners.
			if (loadedImage != null) {
				Bitmap selectedImage = BitmapHelper
						.getRoundedCornerAndRotateBitmap(loadedImage, 90);

				iv_cardbg.setImageBitmap(selectedImage);
				Log.i("image", "LoadImageListener.onFinished");
			}
		}
	}

}
