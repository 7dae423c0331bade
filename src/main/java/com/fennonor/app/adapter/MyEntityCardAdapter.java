/*
 * Binds each entity membership card to a list row that shows its name, number and front image,
 * loading the image through the ImageLoader and display options passed to the constructor. getView
 * reuses a recycled row by reading its holder from the row tag. It wires a tap on the image to the
 * ImageViewOnClickListener set through addImageViewOnClickListener, passing the row position.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.MyEntityCardResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.wcf.listener.ImageViewOnClickListener;
import com.fennonor.cardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的实体会员卡信息容器
 * 
 * @ClassName:MyEntityCardAdapter
 */
public class MyEntityCardAdapter extends CTHAdapter<MyEntityCardResp> {
	/**
	 * Holds the three child views found once per inflated row, so a recycled row is bound without
	 * calling findViewById again.
	 */
	static class HolderViewStatic {

		TextView tv_card_num;

		TextView tv_card_name;

		ImageView iv_image;

	}

	public MyEntityCardAdapter(Context context, List<MyEntityCardResp> data,
			DisplayImageOptions options, ImageLoader imageLoader) {
		super(context, data);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		View view = null;
		MyEntityCardResp entityResp = data.get(position);
		if (convertView == null) {
			view = mInflater.inflate(R.layout.my_entitycard_item_list, null);
			// 获取卡名
			viewContent.tv_card_name = (TextView) view
					.findViewById(R.id.tv_card_name);
			// 获取卡号
			viewContent.tv_card_num = (TextView) view
					.findViewById(R.id.tv_card_num);
			// 实体卡头像
			viewContent.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			// Storing the holder as the tag lets the else branch recover the child views when the
			// list hands this row back as convertView.
			view.setTag(viewContent);
		} else {
			view = convertView;
			viewContent = (HolderViewStatic) view.getTag();
		}
		// 加载头像图片路径，相对路径时补全上传目录前缀
		if (StringUtils.isImageUrl(entityResp.getFrontimageurl())) {
			String url = "";
			// A path that already contains the upload prefix is used unchanged; any other path
			// gets the prefix prepended, so a relative "a.jpg" becomes the prefix followed by
			// "a.jpg".
			if (entityResp.getFrontimageurl().contains("http://api.sample-host.example/upload/")) {
				url = entityResp.getFrontimageurl();
			} else {
				url = "http://api.sample-host.example/upload/" + entityResp.getFrontimageurl();
			}
			imageLoader.displayImage(url, viewContent.iv_image, options);
		} else {
			// Clearing the drawable keeps a recycled row from showing the previous card's image
			// when this card has no image URL.
			viewContent.iv_image.setImageDrawable(null);
		}
		viewContent.iv_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener field is read when the tap happens, not when the row is bound, and
				// position is the final parameter captured for this bind.
				listener.imageViewOnClick(position);

			}
		});
		// A focusable child inside a ListView row can take focus and clicks from the row itself,
		// so the image is kept unfocusable.
		viewContent.iv_image.setFocusable(false);
		// Each label is the localized prefix string joined directly to the raw value, with no
		// separator added.
		viewContent.tv_card_name.setText(context.getResources().getString(
				R.string.my_entity_card_form_cardname)
				+ entityResp.getCardname());
		viewContent.tv_card_num.setText(context.getResources().getString(
				R.string.my_entity_card_form_cardno)
				+ entityResp.getCardnum());
		return view;
	}

	private ImageViewOnClickListener listener;

	/**
	 * 添加图片的点击事件
	 * 
	 * @param listener
	 */
	public void addImageViewOnClickListener(ImageViewOnClickListener listener) {
		this.listener = listener;
	}

}
