/*
 * Shows a card's front image and a QR code for the card's bid, both taken from the CardStoreResp
 * of the host NotCardDetailsActivity. prepareData runs inside onCreateView, records the screen
 * size, starts the asynchronous image load and draws the first, small code. Each tap on the code
 * calls generateCode again, which alternates between a small code sized from the screen width and
 * a large one sized to the card image, with scaleflag as the shared toggle. A right-slide hint is
 * hidden when tapped or through slideIsvisibility.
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

import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.helper.BitmapHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.cardtoon.activity.NotCardDetailsActivity;
import com.fennonor.cardtoon.activity.R;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zxing.encoding.EncodingHandler;

/**
 * 显示名片的二维码
 */
public class NotCardQRcodeFragment extends Fragment implements
		View.OnClickListener {
	private TextView tv_right_slide;// 向右滑动暗示
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageView iv_cardbg;
	private ImageView iv_qrcode;
	private CardStoreResp cardResp;
	private String frontimageurl;
	/**
	 * When true, the next generateCode call draws the large code; every call flips it.
	 */
	private boolean scaleflag;// 默认为false
	/**
	 * Read from the default display in prepareData; width sets the small code size.
	 */
	private int width;// 屏幕宽度
	private int height;// 屏幕高度
	private static final String TAG = "NotCardQRcodeFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.card_qrcode_fragment, container, false);
		iv_cardbg = (ImageView) view.findViewById(R.id.iv_cardbg);
		iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);
		iv_qrcode.setTag("iv_qrcode");

		tv_right_slide = (TextView) view.findViewById(R.id.tv_right_slide);
		tv_right_slide.setOnClickListener(this);
		prepareData();
		return view;
	}

	private void prepareData() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		Log.i(TAG, "width = " + width + ", height = " + height);
		cardResp = ((NotCardDetailsActivity) getActivity()).getCardResp();
		if (cardResp != null) {
			// Only the front image URL is kept; with a null card it stays null, and the image load
			// is attempted only if the URL passes isImageUrl.
			frontimageurl = cardResp.getBizcard().getFrontimageurl();
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		if (StringUtils.isImageUrl(frontimageurl)) {
			// The listener swaps in a processed copy once loading ends; until then placeholder2
			// covers the loading, empty and failed states.
			imageLoader.displayImage(frontimageurl, iv_cardbg, options,
					new ImageLoadingListener());
		}

		// Each new view starts with the small code.
		scaleflag = false;
		if (cardResp != null) {
			generateCode("http://www.cardshop.example/?B=" + cardResp.getBid());// bid of card
		}
	}

	// 监听图片
	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// With no bitmap nothing is replaced, leaving whatever the loader displayed.
			if (loadedImage == null)
				return;
			// 圆角并旋转90度
			Bitmap bitmap = BitmapHelper.getRoundedCornerAndRotateBitmap(
					loadedImage, 90);
			iv_cardbg.setImageBitmap(bitmap);
			Log.i("image", "LoadImageListener.onFinished");
		}
	}

	// 向右滑动暗示
	public void slideIsvisibility() {
		tv_right_slide.setVisibility(View.GONE);
	}

	/**
	 * 根据设置的URL内容生成ZXcode
	 * 
	 * @param uri
	 *            需要生成zxcode的URL内容
	 */
	private void generateCode(String uri) {
		Bitmap mBitmap = null;
		// The small code has a side of one sixth of the screen width, so a 1080-pixel-wide screen
		// gives 180 pixels; the large one uses the current width of iv_cardbg.
		if (!scaleflag) {// 小
			try {
				mBitmap = EncodingHandler.createQRCode(uri, width / 6);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = true;
		} else {// 大
			int cardbg_width = iv_cardbg.getWidth();
			try {
				mBitmap = EncodingHandler.createQRCode(uri, cardbg_width);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = false;
		}
		// After a WriterException the bitmap stays null and the previous code stays on screen,
		// although scaleflag has still flipped.
		if (mBitmap != null) {
			iv_qrcode.setImageBitmap(mBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_slide:// 向右滑动暗示
			tv_right_slide.setVisibility(View.GONE);
			break;
		case R.id.iv_qrcode:// 生成二维码
			if (cardResp != null) {
				// Encodes the same content as prepareData, so a tap only switches the size.
				generateCode("http://www.cardshop.example/?B=" + cardResp.getBid());// bid of card
			}
			break;
		default:
			break;
		}
	}

}
