/*
 * Shows one image of the card held by OffLineCardDetailsActivity. onCreate takes the card and
 * builds the loading options, and onCreateView inflates the image view and starts loading.
 * getImageurl is the hook subclasses override to pick another image.
 */
package com.fennonor.app.views.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennonor.app.entity.MyEntityCardResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.cardtoon.activity.OffLineCardDetailsActivity;
import com.fennonor.cardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示线下卡正面图片
 * 
 */
public class OffLineCardFrontImageFragment extends Fragment {

	private ImageView iv_card_image;

	private MyEntityCardResp cardResp;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.offline_card_image_fragment, container, false);
		iv_card_image = (ImageView) view.findViewById(R.id.iv_card_image);

		prepareView();
		return view;
	}

	private void prepareData() {
		// The fragment must sit in OffLineCardDetailsActivity or this cast fails. The activity is
		// already attached when onCreate runs.
		cardResp = ((OffLineCardDetailsActivity) getActivity()).getCardResp();
		// The placeholder shows while loading, on an empty URL and on failure. Images are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	private void prepareView() {
		String imageurl = getImageurl(cardResp);
		// 相对路径时补全上传目录前缀, as the card list does
		if (StringUtils.isImageUrl(imageurl)) {
			// Relative paths get the upload prefix, while a full address that already holds it is
			// used as is. Text rejected by isImageUrl leaves the view as the layout draws it.
			if (!imageurl.contains("http://api.sample-host.example/upload/")) {
				imageurl = "http://api.sample-host.example/upload/" + imageurl;
			}
			imageLoader.displayImage(imageurl, iv_card_image, options);
		}
	}

	protected String getImageurl(MyEntityCardResp card) {
		return card.getFrontimageurl();
	}

}
