/*
 * Compares a card's old and new points, discounts and amounts and offers close and join buttons,
 * reporting taps to the host through FragmentListioner as code 1 for close and code 2 for join.
 * The host fills the labels by calling UpdateTemp once the view exists.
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

import com.fennonor.app.entity.TransactionCardInfoResp;
import com.fennonor.app.entity.TransactionTempResp;
import com.fennonor.cardtoon.activity.R;

public class TempFragment extends Fragment implements android.view.View.OnClickListener {

	private static final String TAG = "TempFragment";
	
	FragmentListioner listioner;
	Button btnCancel;
	Button btnConfirm;
	TextView lblName;
	TextView lblPoints;
	TextView lblDiscounts;
	TextView lblAmount;
	TextView lblNewPoints;
	TextView lblNewDiscounts;
	TextView lblNewAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without FragmentListioner is logged and leaves listioner null, which makes
			// both buttons do nothing.
			listioner = (FragmentListioner)activity;
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.temp_fragment, container, false);
		btnCancel = (Button)contentView.findViewById(R.id.btn_close);
		btnCancel.setOnClickListener(this);
		btnConfirm = (Button)contentView.findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		lblName = (TextView)contentView.findViewById(R.id.lbl_tempname);
		lblNewPoints = (TextView)contentView.findViewById(R.id.lbl_newpoints);
		lblNewAmount = (TextView)contentView.findViewById(R.id.lbl_newamounts);
		lblNewDiscounts = (TextView)contentView.findViewById(R.id.lbl_newdiscounts);
		lblDiscounts = (TextView)contentView.findViewById(R.id.lbl_discounts);
		lblPoints = (TextView)contentView.findViewById(R.id.lbl_points);
		lblAmount = (TextView)contentView.findViewById(R.id.lbl_amounts);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_close:
			if (listioner != null){
				listioner.buttonClicked(this, 1);
			}
			break;
		case R.id.btn_join:
			if (listioner != null){
				listioner.buttonClicked(this, 2);
			}
			break;
		}
	}
	
	/**
	 * Needs onCreateView to have run first, since it writes to the bound labels.
	 */
	public void UpdateTemp(TransactionCardInfoResp oldCard, TransactionCardInfoResp tempCard, TransactionTempResp tempResp){
		if (tempCard != null){
			Log.e(TAG, String.valueOf(tempCard.getCardname()));
		}
		// The member name and new values are written only when both tempCard and tempResp are
		// present, and the old values only if oldCard is also non-null; otherwise those labels
		// keep their earlier text.
		if (tempCard != null && tempResp != null){
			lblName.setText(tempResp.getMembername());
			lblNewAmount.setText(tempCard.getAmounts());
			lblNewDiscounts.setText(tempCard.getDiscounts());
			lblNewPoints.setText(tempCard.getPoints());
			if (oldCard != null){
				lblDiscounts.setText(oldCard.getDiscounts());
				lblPoints.setText(oldCard.getPoints());
				lblAmount.setText(oldCard.getAmounts());
			}
		}
	}
	
}
