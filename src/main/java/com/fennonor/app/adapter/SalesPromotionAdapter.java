/*
 * Builds the member-centre message list, where each row shows a type icon and title, content,
 * creation time, an optional image and a participation badge. getView binds the fields that every
 * message has and passes the type-specific icon, title and badge to isJoin. isJoin branches on the
 * message type string "msg", "vote" or "events". Images load through the injected ImageLoader and
 * options, and rows are recycled via a holder stored in the view tag.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.cardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 营销促销(会员中心-消息) 列表适配器
 * 
 * @ClassName:SalesPromotionAdapter
 */
public class SalesPromotionAdapter extends CTHAdapter<SalesPromotionListResp> {

	/**
	 * Display settings passed with every displayImage request this adapter makes.
	 */
	private DisplayImageOptions options;

	/**
	 * Loader supplied by the caller; this adapter only issues display requests to it.
	 */
	private ImageLoader imageLoader;

	public SalesPromotionAdapter(Context context,
			List<SalesPromotionListResp> data, DisplayImageOptions options,
			ImageLoader imageLoader) {
		super(context, data);
		this.options = options;
		this.imageLoader = imageLoader;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得当前数据
		SalesPromotionListResp salseTemplate = data.get(position);
		HolderViewStatic viewContent = null;
		View view = null;
		// 判断当前视图是否为空
		if (null == convertView) {
			viewContent = new HolderViewStatic();
			// 渲染页面
			view = mInflater.inflate(R.layout.salespromotion_item_view, null);
			// iv_icon
			viewContent.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			// tv_title
			viewContent.tv_title = (TextView) view.findViewById(R.id.tv_title);
			// tv_content
			viewContent.tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			// tv_creationtime
			viewContent.tv_creationtime = (TextView) view
					.findViewById(R.id.tv_creationtime);
			// iv_image
			viewContent.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			// 是否参加
			viewContent.is_join = (TextView) view.findViewById(R.id.is_join);
			view.setTag(viewContent);
		} else {
			view = convertView;
			viewContent = (HolderViewStatic) view.getTag();
		}
		// 加载图片路径
		if (StringUtils.isImageUrl(salseTemplate.getImageurl())) {
			// Visibility is set in both branches, so a recycled row that previously hid its image
			// shows it again.
			viewContent.iv_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(salseTemplate.getImageurl(),
					viewContent.iv_image, options);
		} else {
			// GONE collapses the image's space, so text-only messages get a shorter row.
			viewContent.iv_image.setVisibility(View.GONE);
		}
		// The per-type icon, title and badge are set first; the content and time below are filled
		// the same way for every type.
		isJoin(viewContent, salseTemplate);
		// 设置内容
		viewContent.tv_content.setText(salseTemplate.getContent());
		// 设置真实时间
		viewContent.tv_creationtime.setText(DateUtils.phpToTimeString(
				salseTemplate.getCreationtime()));
		return view;
	}

	/**
	 * For "msg" the badge is hidden. For "vote" the badge reads voted when is_join is "1",
	 * compared case-insensitively, and not voted for any other value. For "events" the values "1",
	 * "0" and "3" each get their own colour and text. A type matching none of the three changes
	 * none of these views.
	 */
	private void isJoin(HolderViewStatic viewContent,
			SalesPromotionListResp salseTemplate) {
		// 如果为msg显示msg_msg图标和ad_msg_btn_msg标题
		if (salseTemplate.getMsg_type().equals("msg")) {
			viewContent.iv_icon.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.msg_msg));
			viewContent.tv_title.setText(context
					.getResources().getString(R.string.ad_msg_btn_msg));
			viewContent.is_join.setVisibility(View.GONE);
		} else if (salseTemplate.getMsg_type().equals("vote")) {
			viewContent.iv_icon.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.msg_vote));
			viewContent.tv_title.setText(context
					.getResources()
					.getString(R.string.ad_msg_btn_vote));
			viewContent.is_join.setVisibility(View.VISIBLE);
			// Unlike events, any is_join value other than "1" counts as not voted, so the badge is
			// never hidden for votes.
			if (salseTemplate.getMsg_extinfo().getIs_join()
					.equalsIgnoreCase("1")) {
				// 已经参与
				viewContent.is_join.setBackgroundColor(context
						.getResources().getColor(R.color.rank_text));
				viewContent.is_join
						.setText(context.getResources()
								.getString(
										R.string.vote_activity_already_vote));
			} else {
				// 没有参与
				viewContent.is_join.setBackgroundColor(context
						.getResources().getColor(
								R.color.form_text_required));
				viewContent.is_join.setText(context.getResources()
						.getString(R.string.vote_activity_not_vote));
			}
		} else if (salseTemplate.getMsg_type().equals("events")) {
			viewContent.iv_icon.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.msg_active));
			viewContent.tv_title.setText(context
					.getResources()
					.getString(R.string.event_activity_active));
			viewContent.is_join.setVisibility(View.VISIBLE);

			// For events, "1" means joined, "0" not joined, and "3" not allowed to join. Any other
			// value hides the badge.
			if (salseTemplate.getMsg_extinfo().getIs_join()
					.equalsIgnoreCase("1")) {
				// 已经参与
				viewContent.is_join.setBackgroundColor(context
						.getResources().getColor(R.color.rank_text));
				viewContent
						.is_join
						.setText(context
								.getResources()
								.getString(
										R.string.discount_coupon_details_activity_alredy_participate_in));

			} else if (salseTemplate.getMsg_extinfo().getIs_join()
					.equalsIgnoreCase("0")) {
				// 没有参与
				viewContent.is_join.setBackgroundColor(context
						.getResources().getColor(
								R.color.form_text_required));
				viewContent
						.is_join
						.setText(context
								.getResources()
								.getString(
										R.string.discount_coupon_details_activity_not_participate_in));
			} else if (salseTemplate.getMsg_extinfo().getIs_join()
					.equalsIgnoreCase("3")) {
				// 不可参与
				viewContent.is_join.setBackgroundColor(context
						.getResources().getColor(R.color.not_join_bg));
				viewContent
						.is_join
						.setText(context
								.getResources()
								.getString(
										R.string.discount_coupon_details_activity_non_participate_in));
			} else {
				// This overrides the VISIBLE set at the start of the events branch.
				viewContent.is_join.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches the six child views of an inflated message row; isJoin writes to the icon, title and
	 * badge, and getView writes to the rest.
	 */
	static class HolderViewStatic {
		// 图标
		ImageView iv_icon;
		// 标题
		TextView tv_title;
		// 内容
		TextView tv_content;
		// 创建时间
		TextView tv_creationtime;
		// 图片
		ImageView iv_image;
		// 是否参加
		TextView is_join;
	}

}
