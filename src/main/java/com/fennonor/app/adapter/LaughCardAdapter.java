/*
 * Binds stored business cards to items showing the name, the front image, an optional delete icon,
 * a saved marker for search results and an unread message badge. Display flags are public fields
 * read on every bind, so a change shows up when rows are next bound. Delete taps are reported by
 * position to the listener set through addFavOrDel. Badge counts come from the shared BadgeHelper,
 * keyed by card id.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.wcf.listener.FavBtnOnClickListener;
import com.fennonor.cardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LaughCardAdapter extends CTHAdapter<CardStoreResp> {

	private static final String TAG = "LaughCardAdapter";
	private DisplayImageOptions options;
	private BadgeHelper badgeHelper;
	private ImageLoader imageLoader;
	public boolean isDelIconShow;
	private FavBtnOnClickListener addOrRemoveFavCardListener;
	public boolean isSearchDatas;

	public LaughCardAdapter(Context context, List<CardStoreResp> data,
			DisplayImageOptions options, ImageLoader imageLoader) {
		super(context, data);
		this.options = options;
		// Badge data comes from the helper returned by getBadgeHelper and is read again on every
		// bind.
		badgeHelper = BadgeHelper.getBadgeHelper();
		this.imageLoader = imageLoader;
	}

	static class HolderViewStatic {
		ImageView frontImage;
		ImageView delIcon;
		TextView lblName;

		TextView ismember;
		BadgeView badgeView;

	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();

		CardStoreResp cardTemplate = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.laughtcard_item_view, null);
			TextView tmp = (TextView) convertView.findViewById(R.id.txt_badge);
			// The badge is attached to the txt_badge view once per inflated row and then reused
			// with the holder.
			viewContent.badgeView = new BadgeView(context, tmp);
			viewContent.frontImage = (ImageView) convertView
					.findViewById(R.id.frontimage);
			viewContent.frontImage.setTag(position);
			viewContent.delIcon = (ImageView) convertView
					.findViewById(R.id.iv_del_icon);
			viewContent.lblName = (TextView) convertView
					.findViewById(R.id.txt_name);
			viewContent.ismember = (TextView) convertView
					.findViewById(R.id.ismember);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		viewContent.lblName.setText(cardTemplate.getName());
		// The image is requested only when the front image URL passes isImageUrl. Otherwise the
		// ImageView shows the options' empty-URI image.
		if (StringUtils.isImageUrl(cardTemplate.getBizcard().getFrontimageurl())) {
			imageLoader.displayImage(cardTemplate.getBizcard().getFrontimageurl(),
					viewContent.frontImage, options);
		} else {
			imageLoader.displayImage(null, viewContent.frontImage, options);
		}
		// Attached on every bind so that a recycled icon reports the position it currently shows.
		viewContent.delIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOrRemoveFavCardListener.delIconOnClick(position);
			}
		});

		if (isDelIconShow) {
			viewContent.delIcon.setVisibility(View.VISIBLE);
		} else {
			viewContent.delIcon.setVisibility(View.GONE);
		}

		if (isSearchDatas) {// 若当前显示的是搜索收集到的名片数据，则需要显示已保存的图标标识，否则不显示
			// cardnum is parsed from a string. Any count above zero marks the card as already
			// saved; zero or less hides the marker.
			int cardnum = Integer.valueOf(cardTemplate.getCardnum());
			if (cardnum > 0) {
				viewContent.ismember.setVisibility(View.VISIBLE);
			} else {
				viewContent.ismember.setVisibility(View.GONE);
			}
		} else {
			viewContent.ismember.setVisibility(View.GONE);
		}

		// 未读消息数（红点）
		CheckMsgResp info = badgeHelper.getBadge(cardTemplate.getBizcard()
				.getCardid());
		// A missing badge entry and a total of zero both hide the badge, so a recycled row never
		// keeps an old count; e.g. a total of 3 shows "3".
		if (info != null) {
			if (info.getTotal() > 0) {
				viewContent.badgeView.setText(String.valueOf(info.getTotal()));
				viewContent.badgeView.show();
			} else {
				viewContent.badgeView.hide();
			}
		} else {
			viewContent.badgeView.hide();
		}

		return convertView;
	}

	/**
	 * Sets the listener that receives delete icon taps by row position.
	 */
	public void addFavOrDel(FavBtnOnClickListener addOrRemoveFavCardListener) {
		this.addOrRemoveFavCardListener = addOrRemoveFavCardListener;
	}
}
