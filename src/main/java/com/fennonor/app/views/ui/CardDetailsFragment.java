/*
 * Shows the merchant details of the card that the hosting CardDetailsActivity holds, and turns the
 * logo, website, phone, map and share controls into actions. onCreateView binds the views first,
 * and prepareData then fills them from the activity's card. prepareData keeps the card and its
 * business info in fields, and every click handler reads those fields, so no action runs when
 * either one is missing. Phone, website, map and share taps each record an analytics event before
 * checking for data, while the logo tap records none.
 */
package com.fennonor.app.views.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fennonor.app.entity.BusinessInfoResp;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.cardtoon.activity.CardDetailsActivity;
import com.fennonor.cardtoon.activity.ChooseLoactionActivity;
import com.fennonor.cardtoon.activity.ImageViewZoomActivity;
import com.fennonor.cardtoon.activity.R;
import com.fennonor.cardtoon.activity.SettingPolicyActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 压缩后一卡通的详情
 *
 */

public class CardDetailsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Log tag used by the map handler to report parse failures and the chosen coordinates.
	 */
	private static final String TAG = "CardDetailsFragment";

	private TextView txt_shop_bid;
	private TextView txt_shop_rankname;
	private TextView txt_shop_website;
	private TextView txt_shop_tel;
	private TextView txt_shop_addr;
	private TextView txt_shop_intro;
	private TextView txt_shop_name;
	private ImageView iv_shop_logo;
	private Button btn_share;
	
	private Button btn_address_map; // 地图

	/**
	 * Set once in prepareData; when it is null, every view keeps its layout defaults and the
	 * actions do nothing.
	 */
	private CardResp cardResp;
	private BusinessInfoResp businessInfoResp;

	// imageLoader初始化化
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built only when a card exists, and used only to display the logo.
	 */
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.card_details_fragment, container, false);

		// prepareView must run first because prepareData writes into the view fields that it
		// assigns; swapping the two calls would dereference null fields.
		prepareView(view);
		prepareData();

		return view;
	}

	/**
	 * Finds each view and registers this fragment as the click listener for the logo, website,
	 * phone, share and map controls; onClick tells them apart by view id.
	 */
	private void prepareView(View view) {
		iv_shop_logo = (ImageView) view.findViewById(R.id.iv_shop_logo);
		iv_shop_logo.setOnClickListener(this);
		txt_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		txt_shop_bid = (TextView) view.findViewById(R.id.tv_shop_bid);
		txt_shop_rankname = (TextView) view.findViewById(R.id.tv_shop_rankname);
		txt_shop_website = (TextView) view.findViewById(R.id.txt_shop_website);
		txt_shop_website.setOnClickListener(this);
		txt_shop_tel = (TextView) view.findViewById(R.id.txt_shop_tel);
		txt_shop_tel.setOnClickListener(this);
		btn_share = (Button) view.findViewById(R.id.btn_share);
		// The share button is always made visible; onClick still skips sharing when there is no
		// business info.
		btn_share.setVisibility(View.VISIBLE);
		btn_share.setOnClickListener(this);
		txt_shop_addr = (TextView) view.findViewById(R.id.txt_shop_addr);
		txt_shop_intro = (TextView) view.findViewById(R.id.txt_shop_intro);

		btn_address_map = (Button) view.findViewById(R.id.btnMap);
		btn_address_map.setOnClickListener(this);
	}

	private void prepareData() {
		// The cast assumes the host is a CardDetailsActivity; any other host throws
		// ClassCastException.
		cardResp = ((CardDetailsActivity) getActivity()).getCardResp();

		if (cardResp != null) {

			// 图片显示选项
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_header) // 加载过程中显示的图片
					.showImageForEmptyUri(R.drawable.default_header) // URL地址为空时显示的图片
					.showImageOnFail(R.drawable.default_header) // 加载失败时显示的图片
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).build();

			businessInfoResp = cardResp.getBusinessinfo();
			if (businessInfoResp != null) {
				if (StringUtils.isImageUrl(businessInfoResp.getLogourl())) {
					imageLoader.displayImage(businessInfoResp.getLogourl(),
							iv_shop_logo, options);
				} else {
					// When the logo URL fails the image check, the default picture is set as the
					// background rather than loaded into the image.
					iv_shop_logo.setBackgroundResource(R.drawable.default_header);
				}
				txt_shop_name.setText(businessInfoResp.getName());
				txt_shop_bid.setText(businessInfoResp.getBid());
				txt_shop_rankname.setText(businessInfoResp.getRankname());
				txt_shop_intro.setText(businessInfoResp.getIntro());

				String website = businessInfoResp.getWebsite();
				// Website and phone are styled as blue buttons only when non-empty; otherwise they
				// keep their layout look, yet taps still reach handlers that check again.
				if (website != null && website.length() > 0) {
					txt_shop_website.setBackgroundResource(R.drawable.global_blue_btn);
					txt_shop_website.setText(website);
				}
				String tel = businessInfoResp.getTel();
				if (tel != null && tel.length() > 0) {
					txt_shop_tel.setBackgroundResource(R.drawable.global_blue_btn);
					txt_shop_tel.setText(tel);
				}
				txt_shop_addr.setText(businessInfoResp.getAddress());
			}
		}

	}

	private void openWebsite() {
		if (businessInfoResp != null) {
			String addr = businessInfoResp.getWebsite();
			String name = businessInfoResp.getName();
			if (!StringUtils.isEmpty(addr)) {
				if (!addr.contains("http://") && !addr.contains("https://")) {
					addr = "http://" + addr;
				}
				Intent intent = new Intent(getActivity(),
						SettingPolicyActivity.class); // 程序将跳转到哪个Intent
				intent.putExtra("addr", addr);
				intent.putExtra("title", name);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Each case first checks its own data, so a tap made before prepareData found a card does
		// nothing beyond the analytics event.
		switch (v.getId()) {
		case R.id.iv_shop_logo:
			if (businessInfoResp != null && StringUtils.isImageUrl(businessInfoResp.getLogourl())) {
				Intent intent = new Intent(getActivity().getApplicationContext(), ImageViewZoomActivity.class);
				intent.putExtra("imageurl", businessInfoResp.getLogourl());
				startActivity(intent);
			}
			break;
		case R.id.btn_share:
			// 统计
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "cardDetailShare");

			if (businessInfoResp != null) {
				// 打开分享
				showShare(false, null);
			}
			break;
		case R.id.txt_shop_tel:
			// 统计
            MobclickAgent.onEvent(getActivity().getApplicationContext(), "cardDetailCall");
            
            // Starting from an empty string means a missing business skips the call, and a null
            // number from getTel is guarded as well.
            String tel = "";
            if (businessInfoResp != null) {
            	tel = businessInfoResp.getTel();
            }
            if (tel != null && !StringUtils.isEmpty(tel)) {
            	//拨打电话
            	PhoneCallHelper.makePhoneCall(tel, getActivity());
            }
            
			break;
		case R.id.txt_shop_website:
			// 统计
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "cardDetailWebsite");
			
			openWebsite();
			
			break;
		case R.id.btnMap:
			// 统计
		    MobclickAgent.onEvent(getActivity().getApplicationContext(), "cardDetailMap");
		    
			// Reads the business info again from cardResp; this is the same object that
			// prepareData stored.
			BusinessInfoResp biz = null;
			if (cardResp != null) {
				biz = cardResp.getBusinessinfo();
			}
			if (biz != null) {
				// Fallback coordinates, used when a value is empty, not above zero, or unparsable.
				// For example, latitude "39.9" with an empty longitude gives Lat 39.9 and the
				// fallback Lon. Negative values also fall back.
				double Lat = 40.128181;
				double Lon = 116.009533;
				// Each coordinate is parsed twice, once for the test and once for the value. A bad
				// latitude throws before the longitude is read, so both keep their fallbacks. A
				// bad longitude keeps the latitude that was already parsed.
				try{
					
					if (StringUtils.isNotEmpty(biz.getLatitude())
							&& Double.parseDouble(biz.getLatitude()) > 0) {
						Lat = Double.parseDouble(biz.getLatitude());
					} else {
						Lat = 40.128181;
					}
					if (StringUtils.isNotEmpty(biz.getLongitude())
							&& Double.parseDouble(biz.getLongitude()) > 0) {
						Lon = Double.parseDouble(biz.getLongitude());
					} else {
						Lon = 116.009533;
					}
				} catch (Exception e) {
					Log.i(TAG, "Double.parseDouble Exception");
				}
				Log.i(TAG, "Lat = " + Lat + " Lon = " + Lon);
				Intent intent = new Intent(getActivity(),
						ChooseLoactionActivity.class); // 程序将跳转到哪个Activity;
				// Both coordinates are passed as doubles, and the shop name and address go with
				// them for display.
				intent.putExtra("Lat", Lat);
				intent.putExtra("Lon", Lon);
				intent.putExtra("shop", biz.getName());
				intent.putExtra("address", biz.getAddress());
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Builds the share sheet from businessInfoResp and cardResp, which must both be non-null; the
	 * only caller checks businessInfoResp, which comes from cardResp. A null platform leaves no
	 * platform preset.
	 */
	private void showShare(boolean silent, String platform) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setAddress("");
		// The title is the shop name followed by a shared copy string, and the body text below
		// repeats it with more copy and the shop link.
		oks.setTitle(businessInfoResp.getName() + getResources().getString(R.string.social_share_copy1));// 标题
		// titleUrl是标题的网络链接，仅在Linked-in,QQ和QQ空间使用
		oks.setTitleUrl(getResources().getString(R.string.social_share_link)+businessInfoResp.getBid()+ "/"+ cardResp.getCid());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(businessInfoResp.getName() + getResources().getString(R.string.social_share_copy1)
				+ "！" + getResources().getString(R.string.social_share_copy2)
				+ businessInfoResp.getName()
				+ getResources().getString(R.string.social_share_copy3)
				+ getResources().getString(R.string.social_share_link)
				+ businessInfoResp.getBid());
		oks.setComment(getResources().getString(R.string.share)); // 我对这条分享的评论，仅在
																	// QZone使用
		oks.setSite(getResources().getString(R.string.app_name)); // QZone分享完之后返回应用时提示框上显示的名称
		// The site URL is the share link plus the bid only, while the title URL also adds "/" and
		// the card's cid.
		oks.setSiteUrl(getResources().getString(R.string.social_share_link)+businessInfoResp.getBid());

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// Shows the sheet against the host activity.
		oks.show(getActivity());
	}

}
