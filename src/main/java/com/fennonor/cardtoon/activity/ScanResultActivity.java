/*
 * Shows the scanned text from the "result" extra as it is, with a back button that finishes the
 * screen.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 扫描结果：不是本应用二维码的内容，原样显示
 */
public class ScanResultActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private TextView tv_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_activity);
		prepareView();
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_result = (TextView) findViewById(R.id.tv_result);

		Intent intent = getIntent();
		// If the extra is missing the value is null, and the text view is left empty.
		tv_result.setText(intent.getStringExtra("result"));
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// Nothing loads on this screen, so system back is always allowed.
		isBackAllowed = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
