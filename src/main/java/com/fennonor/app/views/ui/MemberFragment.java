/*
 * Shows a business's name, phone, address and rank, and reports close and join taps to the host
 * activity through FragmentListioner. onAttach takes the host as the listener, and onCreateView
 * binds the buttons and labels. The host fills the labels through UpdateBiz.
 */
package com.fennonor.app.views.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.cardtoon.activity.R;

public class MemberFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "MemberFragment";

	FragmentListioner listioner;

	Button btnCancel;
	Button btnConfirm;

	TextView lblName;
	TextView lblTel;
	TextView lblAddr;
	TextView lblRank;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface throws ClassCastException, which is
			// logged; listioner stays null and taps are then ignored.
			listioner = (FragmentListioner) activity;
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.member_fragment, container, false);
		
		btnCancel = (Button) view.findViewById(R.id.btn_close);
		btnCancel.setOnClickListener(this);

		btnConfirm = (Button) view.findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		lblName = (TextView) view.findViewById(R.id.lbl_name);
		lblTel = (TextView) view.findViewById(R.id.lbl_tel);
		lblAddr = (TextView) view.findViewById(R.id.lbl_addr);
		lblRank = (TextView) view.findViewById(R.id.lbl_rank);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			if (listioner != null) {
				// Close is reported as id 1 and join as id 2.
				listioner.buttonClicked(this, 1);
			}
			break;
		case R.id.btn_join:
			if (listioner != null) {
				listioner.buttonClicked(this, 2);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The labels exist only after onCreateView, so call this after the view is created; a null
	 * argument leaves the labels unchanged.
	 */
	public void UpdateBiz(TransactionBizInfoResp bizInfoResp) {
		if (bizInfoResp!=null) {
			lblName.setText(bizInfoResp.getName());
			lblTel.setText(bizInfoResp.getTel());
			lblAddr.setText(bizInfoResp.getAddress());
			lblRank.setText(bizInfoResp.getRankname());
		}		
	}
}
