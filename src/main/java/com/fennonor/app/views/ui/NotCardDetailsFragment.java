/*
 * Shows a shop's card details, reading the CardStoreResp from the host NotCardDetailsActivity once
 * the view is inflated. onCreateView binds the views in prepareView, then prepareData fills the
 * logo, name, bid, intro, website button, phone and address, and adds one row per sub-branch. The
 * click handlers for the logo, phone, map and website read the same cardResp to start the zoom
 * viewer, dialler, location screen or web page. A left-slide hint is hidden three seconds after
 * the fragment becomes visible, or at once through slideIsvisibility.
 */
package com.fennonor.app.views.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.entity.SubBranchListResp;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.cardtoon.activity.ChooseLoactionActivity;
import com.fennonor.cardtoon.activity.ImageViewZoomActivity;
import com.fennonor.cardtoon.activity.NotCardDetailsActivity;
import com.fennonor.cardtoon.activity.R;
import com.fennonor.cardtoon.activity.SettingPolicyActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人名片根据名片状态，显示不同内容
 *
 */
public class NotCardDetailsFragment extends Fragment implements
		View.OnClickListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Set in prepareData and may stay null, so every click handler checks it before use.
	 */
	private CardStoreResp cardResp;// 从activity获取

	private LinearLayout linearlayout;
	private RelativeLayout relativeLayout_branch;// 分店
	private RelativeLayout relativeLayout_intro;// 介绍
	private TextView txt_shop_intro;
	private TextView txt_shop_name;
	private TextView txt_shop_bid;
	private Button btn_shop_website;// 打开网站
	private TextView txt_shop_tel;// 拨号
	private TextView txt_shop_addr;
	private Button btn_address_map;// 地图
	private ImageView iv_shop_logo;

	private CountDownTimer countDownTimer;// 倒计时
	private static final String TAG = "NotCardDetailsFragment";

	/**
	 * Copy of the card's branch list that addSubBranchView walks; recreated empty on each
	 * prepareData.
	 */
	private ArrayList<SubBranchListResp> subbranchDatas;
	private TextView tv_left_slide;// 向左滑动暗示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.not_card_details_fragment,
				container, false);
		// prepareView must run first, because prepareData writes into the views it looks up.
		prepareView(rootView);
		prepareData();
		return rootView;
	}

	private void prepareView(View view) {
		linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		iv_shop_logo = (ImageView) view.findViewById(R.id.iv_shop_logo);
		iv_shop_logo.setOnClickListener(this);
		txt_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		txt_shop_bid = (TextView) view.findViewById(R.id.tv_shop_bid);
		btn_shop_website = (Button) view.findViewById(R.id.btn_shop_website);
		btn_shop_website.setOnClickListener(this);
		txt_shop_tel = (TextView) view.findViewById(R.id.txt_shop_tel);
		txt_shop_tel.setOnClickListener(this);
		txt_shop_addr = (TextView) view.findViewById(R.id.txt_shop_addr);
		relativeLayout_intro = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_intro);
		txt_shop_intro = (TextView) view.findViewById(R.id.txt_shop_intro);
		tv_left_slide = (TextView) view.findViewById(R.id.tv_left_slide);
		btn_address_map = (Button) view.findViewById(R.id.btnMap);
		btn_address_map.setOnClickListener(this);

		relativeLayout_branch = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_branch);
		// Three-second timer with one-second ticks that do nothing; onFinish hides the slide hint,
		// so the timer only acts as a delay started from setUserVisibleHint.
		countDownTimer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				tv_left_slide.setVisibility(View.GONE);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_shop_logo:// 头像显示
			// The logo opens the zoom screen only when its URL passes isImageUrl; a null card
			// passes a null URL to that check.
			String imageurl = cardResp != null ? cardResp.getLogourl() : null;
			if (StringUtils.isImageUrl(imageurl)) {
				Intent intent = new Intent(getActivity().getApplicationContext(),
						ImageViewZoomActivity.class);
				intent.putExtra("imageurl", cardResp.getLogourl());
				startActivity(intent);
			}
			break;
		case R.id.btnMap:
			if (cardResp != null) {
				// Fixed default coordinates are used when the card has no latitude or longitude,
				// and a value that fails to parse also keeps the default because the exception is
				// ignored.
				double Lat = 40.128181;// 默认坐标
				double Lon = 116.009533;
				if (cardResp.getLatitude() != null
						&& !StringUtils.isEmpty(cardResp.getLatitude())) {
					try {
						Lat = Float.parseFloat(cardResp.getLatitude());
					} catch (Exception ignored) {
					}
				} else {
					Lat = 40.128181;
				}
				if (cardResp.getLongitude() != null
						&& !StringUtils.isEmpty(cardResp.getLongitude())) {
					try {
						Lon = Float.parseFloat(cardResp.getLongitude());
					} catch (Exception ignored) {
					}
				} else {
					Lon = 116.009533;
				}
				// The location screen receives the coordinates as double extras plus the shop name
				// and address.
				Intent intent = new Intent(getActivity(),
						ChooseLoactionActivity.class);
				intent.putExtra("Lat", Lat);// 存储纬度
				intent.putExtra("Lon", Lon);// 存储经度
				intent.putExtra("shop", cardResp.getName());// 店名
				intent.putExtra("address", cardResp.getAddress());// 地址
				startActivity(intent);
			}
			break;
		case R.id.btn_shop_website:// 取向网站
			openWebsite();
			break;
		case R.id.txt_shop_tel:// 拨号
			String tel = cardResp != null ? cardResp.getTel() : null;
			// The dialler is started only for a non-empty number.
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel, getActivity());
			}
			break;
		default:
			break;
		}
	}

	private void prepareData() {
		subbranchDatas = new ArrayList<SubBranchListResp>();
		// The cast requires the host to be NotCardDetailsActivity. A null card leaves every view
		// as inflated.
		cardResp = ((NotCardDetailsActivity) getActivity()).getCardResp();
		if (cardResp != null) {
			// Loading, empty-URI and failed states all show the default header; images are cached
			// in memory and on disc.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_header)
					.showImageForEmptyUri(R.drawable.default_header)
					.showImageOnFail(R.drawable.default_header)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).build();
			String logourl = cardResp.getLogourl();
			if (StringUtils.isImageUrl(logourl)) {
				imageLoader.displayImage(logourl, iv_shop_logo, options);
			} else {
				// A URL that is not an image URL starts no load, and the default header is set as
				// the background instead.
				iv_shop_logo.setBackgroundResource(R.drawable.default_header);
			}
			txt_shop_name.setText(cardResp.getName());// 名片对应的shopName
			txt_shop_bid.setText(cardResp.getBid());
			// 名片介绍
			String intro = cardResp.getIntro();
			if (StringUtils.isNotEmpty(intro)) {
				txt_shop_intro.setText(intro);
				relativeLayout_intro.setVisibility(View.VISIBLE);
			} else {
				relativeLayout_intro.setVisibility(View.GONE);
			}
			// 网站
			if (StringUtils.isNotEmpty(cardResp.getWebsite())) {
				// The button is only ever switched to visible here; openWebsite repeats the
				// emptiness check on click.
				btn_shop_website.setVisibility(View.VISIBLE);
			}
			// 电话
			String tel = cardResp.getTel();
			if (StringUtils.isNotEmpty(tel)) {
				// A number gets the blue button background and becomes the label; with an empty
				// number the inflated text stays and the click handler does nothing.
				txt_shop_tel.setBackgroundResource(R.drawable.global_blue_btn);
				txt_shop_tel.setText(tel);
			}
			txt_shop_addr.setText(cardResp.getAddress());
			// 分店
			List<SubBranchListResp> datas = cardResp.getBranch();
			// The branch section is shown only for a non-empty list, and rows are built after the
			// list is copied into subbranchDatas.
			if (datas != null && datas.size() > 0) {
				relativeLayout_branch.setVisibility(View.VISIBLE);
				subbranchDatas.addAll(datas);
				addSubBranchView();
			} else {
				relativeLayout_branch.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This can be called before onCreateView, so the null check keeps the unbound views and
		// timer from being touched; the timer starts only while the hint is still showing.
		if (tv_left_slide != null && isVisibleToUser) {
			if (tv_left_slide.getVisibility() == View.VISIBLE) {
				countDownTimer.start();
			}
		}
	}

	// 隐藏左侧提示
	public void slideIsvisibility() {
		// Hides the hint at once, without the timer; needs the view to have been created.
		tv_left_slide.setVisibility(View.GONE);
	}

	// 添加分店
	private void addSubBranchView() {
		// One subbranch_list_item row per branch is appended to linearlayout in list order. The
		// locals below shadow the header fields of the same names, so the header views are not
		// changed.
		for (final SubBranchListResp subBranchListResp : subbranchDatas) {
			View addView = LayoutInflater.from(getActivity()).inflate(
					R.layout.subbranch_list_item, null);
			TextView txt_shop_name = (TextView) addView
					.findViewById(R.id.txt_shop_name);
			TextView txt_shop_tel = (TextView) addView
					.findViewById(R.id.txt_shop_tel);
			TextView txt_shop_addr = (TextView) addView
					.findViewById(R.id.txt_shop_addr);
			Button btnMap = (Button) addView.findViewById(R.id.btnMap);
			txt_shop_name.setText(subBranchListResp.getName());

			String tel = subBranchListResp.getTel();
			if (StringUtils.isNotEmpty(tel)) {
				txt_shop_tel.setBackgroundResource(R.drawable.global_blue_btn);
				txt_shop_tel.setText(tel);
			}
			txt_shop_addr.setText(subBranchListResp.getAddr());

			// Reads the branch's number at click time and dials only if it is non-empty.
			txt_shop_tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tel = subBranchListResp.getTel();
					if (StringUtils.isNotEmpty(tel)) {
						PhoneCallHelper.makePhoneCall(
								subBranchListResp.getTel(), getActivity());
					}
				}
			});
			btnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					double Lat = 40.128181;// 默认坐标
					double Lon = 116.009533;
					// Empty, zero or negative values fall back to the defaults. A parse failure is
					// logged and skips the remaining checks, so values already set stay: latitude
					// "39.9" with longitude "abc" gives Lat 39.9 and the default Lon.
					try {
						if (StringUtils.isNotEmpty(subBranchListResp
								.getLatitude())
								&& Double.parseDouble(subBranchListResp
										.getLatitude()) > 0) {
							Lat = Double.parseDouble(subBranchListResp
									.getLatitude());
						} else {
							Lat = 40.128181;
						}
						if (StringUtils.isNotEmpty(subBranchListResp
								.getLongitude())
								&& Double.parseDouble(subBranchListResp
										.getLongitude()) > 0) {
							Lon = Double.parseDouble(subBranchListResp
									.getLongitude());
						} else {
							Lon = 116.009533;
						}
					} catch (Exception e) {
						Log.i(TAG, e.toString());
					}
					Log.i(TAG, "Lat = " + Lat + " Lon = " + Lon);
					Intent intent = new Intent(getActivity(),
							ChooseLoactionActivity.class);
					intent.putExtra("Lat", Lat);// 存储纬度
					intent.putExtra("Lon", Lon);// 存储经度
					intent.putExtra("shop", subBranchListResp.getName());// 店名
					intent.putExtra("address", subBranchListResp.getAddr());// 地址
					startActivity(intent);
				}
			});
			linearlayout.addView(addView);
		}
	}

	private void openWebsite() {
		if (cardResp != null) {
			// addr需带协议前缀，没有的话需要添加一下
			String addr = cardResp.getWebsite();
			String name = cardResp.getName();
			if (!StringUtils.isEmpty(addr)) {
				if (!addr.contains("http://") && !addr.contains("https://")) {
					addr = "http://" + addr;
				}
				// The page opens in SettingPolicyActivity with the address and the shop name as
				// its title.
				Intent intent = new Intent(getActivity(),
						SettingPolicyActivity.class);
				intent.putExtra("addr", addr);
				intent.putExtra("title", name);
				startActivity(intent);
			}
		}
	}
}
