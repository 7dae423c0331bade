/*
 * Lets the user choose between Simplified Chinese and Japanese. Tapping a row or its button only
 * moves the selected state between btn_zh and btn_ja. The confirm button reads that state, stores
 * 1 or 2 under "LanguageType", switches the resources' locale, sends an ACTION_LANGUAGE local
 * broadcast and finishes. On opening, the stored value preselects the matching button, with 0
 * treated like 1.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fennonor.app.helper.SharePreferenceHelper;

import java.util.Locale;

public class MultiLanguageActivity extends BaseActivity implements View.OnClickListener
{
	private Button btn_back;
	private Button language_coupon;
	private RelativeLayout relayout_zh;
	private RelativeLayout relayout_ja;
	private Button btn_zh;
	private Button btn_ja;
	private LocalBroadcastManager mLocalBroadcastManager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_language_acrivity);
    	prepareView();
    	checkLanguague();
	}

	@Override
	void reloadData()
	{
	}
	private void prepareView()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		language_coupon = (Button) findViewById(R.id.language_coupon);
		language_coupon.setOnClickListener(this);
		relayout_zh = (RelativeLayout) findViewById(R.id.relayout_zh);
		relayout_zh.setOnClickListener(this);
		relayout_ja = (RelativeLayout) findViewById(R.id.relayout_ja);
		relayout_ja.setOnClickListener(this);
		btn_zh = (Button) findViewById(R.id.btn_zh);
		btn_zh.setOnClickListener(this);
		btn_ja = (Button) findViewById(R.id.btn_ja);		
		btn_ja.setOnClickListener(this);
	}
	
	/**
	 * Keeps exactly one of the two buttons selected; any index other than 1 or 2 changes nothing.
	 */
	private void isSelected(int index)
	{
		switch (index)
		{
		case 1:
			btn_zh.setSelected(true);
			btn_ja.setSelected(false);
			break;
		case 2:
			btn_zh.setSelected(false);
			btn_ja.setSelected(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.language_coupon:
				changeLanguague();
				break;
			case R.id.relayout_zh:
			case R.id.btn_zh:
				isSelected(1);
				break;
			case R.id.relayout_ja:
			case R.id.btn_ja:
				isSelected(2);
				break;
		}	
	}
	
	private void changeLanguague()
	{
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// If neither button is selected, the locale stays as it was, but the configuration is
		// still reapplied and the broadcast still sent.
		if (btn_zh.isSelected()) 
		{
			SharePreferenceHelper.setIntValue(getApplicationContext(), "LanguageType", 1);
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}
		else if (btn_ja.isSelected()) 
		{
			SharePreferenceHelper.setIntValue(getApplicationContext(), "LanguageType", 2);
			config.locale = Locale.JAPANESE;
		}
		// Changes the app's resources for strings loaded later. Views that are already inflated
		// keep their old text, which is why the broadcast follows.
		resources.updateConfiguration(config, dm);
		registerNotice();
		finish();
	}
	
	private void checkLanguague()
	{
		int id = SharePreferenceHelper.getIntValue(getApplicationContext(), "LanguageType");
		Log.d("MultiLanguageActivity", "LanguageType = "+id);
		// Values other than 0, 1 and 2 leave both buttons unselected.
		switch (id)
		{
		case 0:
			isSelected(1);
			break;
		case 1:
			isSelected(1);
			break;
		case 2:
			isSelected(2);
			break;
		
		}
	}
	
	/**
	 * '设置语言'消息广播发射器
	 */
	private void registerNotice()
	{
		// Gets the manager lazily with the application context. This method only sends the
		// broadcast; nothing is registered here.
		if(mLocalBroadcastManager == null)
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		Intent i = new Intent("com.fennonor.cardtoon.notice.ACTION_LANGUAGE");
		mLocalBroadcastManager.sendBroadcast(i);
	}

	@Override
	void backClicked()
	{
		// Back leaves without saving, keeping the previous language.
		finish();
	}
}
