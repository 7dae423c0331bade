/*
 * Shows an offline card's number, name, expiry and memo, taken from the MyEntityCardResp of the
 * host OffLineCardDetailsActivity. onCreate reads the card before onCreateView binds and fills the
 * views, so prepareView can use cardResp directly. Tapping the title or the bill row opens
 * MyBillActivity for that card.
 */
package com.fennonor.app.views.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.MyEntityCardResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.cardtoon.activity.MyBillActivity;
import com.fennonor.cardtoon.activity.OffLineCardDetailsActivity;
import com.fennonor.cardtoon.activity.R;

/**
 * 显示线下卡信息
 * 
 */
public class OffLineCardBarCodeFragment extends Fragment implements
		View.OnClickListener {

	private TextView tv_title;

	private TextView tv_cid;

	private TextView tv_cardname;

	private TextView tv_expriationtime;

	private TextView tv_memo;

	private MyEntityCardResp cardResp;

	private RelativeLayout my_bill_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must already hold the card; prepareView and onClick use cardResp without a null
		// check.
		prepareData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.offline_card_barcode_fragment, container, false);
		my_bill_layout = (RelativeLayout) view
				.findViewById(R.id.my_bill_layout);
		my_bill_layout.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.txt_title);
		tv_title.setOnClickListener(this);
		tv_cid = (TextView) view.findViewById(R.id.tv_cid);
		tv_cardname = (TextView) view.findViewById(R.id.tv_cardname);
		tv_expriationtime = (TextView) view.findViewById(R.id.tv_expriationtime);
		tv_memo = (TextView) view.findViewById(R.id.tv_memo);

		prepareView();
		return view;
	}

	private void prepareData() {
		// The cast requires the host to be OffLineCardDetailsActivity.
		cardResp = ((OffLineCardDetailsActivity) getActivity()).getCardResp();
	}

	private void prepareView() {
		tv_cid.setText(cardResp.getCardnum());
		tv_cardname.setText(cardResp.getCardname());
		// A null, empty or "0" expiry is shown blank; any other value goes through
		// DateUtils.phpToString with the day format.
		if (cardResp.getExpriationtime() != null
				&& cardResp.getExpriationtime().length() > 0
				&& !"0".equals(cardResp.getExpriationtime())) {
			tv_expriationtime.setText(DateUtils.phpToString(
					cardResp.getExpriationtime(), DateUtils.DATE_FORMAT_DAY));
		} else {
			tv_expriationtime.setText("");
		}
		tv_memo.setText(cardResp.getMemo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_title:
		// Both views lead to the same bill screen, which receives the card id and offline card id
		// as extras.
		case R.id.my_bill_layout:
			Intent intent = new Intent(getActivity(), MyBillActivity.class);
			intent.putExtra("cid", cardResp.getCid());
			intent.putExtra("offlinecardid", cardResp.getOffinecardid());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
