/*
 * Shows a scan result with a close button and reports taps to the host activity through
 * FragmentListioner, as code 1 for close and code 2 for a tap on the result text.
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

import com.fennonor.cardtoon.activity.R;

public class ScanResultFragment extends Fragment implements android.view.View.OnClickListener {

	private static final String TAG = "ScanResultFragment";
	
	FragmentListioner listioner;
	Button btnCancel;
	TextView tv_result;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement FragmentListioner the cast fails, the error is logged
			// and listioner stays null, so clicks then do nothing.
			listioner = (FragmentListioner)activity;
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.scan_result_fragment, container, false);
		btnCancel = (Button)contentView.findViewById(R.id.btn_close);
		btnCancel.setOnClickListener(this);
		tv_result = (TextView)contentView.findViewById(R.id.tv_result);
		tv_result.setOnClickListener(this);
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
		case R.id.tv_result:
			if (listioner != null){
				listioner.buttonClicked(this, 2);
			}
			break;
		}
	}

	/**
	 * Works only after onCreateView has bound tv_result.
	 */
	public void showResult(String result){
		tv_result.setText(result);
	}
	
}
