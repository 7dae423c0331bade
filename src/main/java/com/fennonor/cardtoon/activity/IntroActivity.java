/*
 * Three-page tutorial shown in a ViewPager, with a circle indicator bound to that pager. Opening
 * the screen stores 1 under the INTRO preference before the user does anything else. The skip
 * button shows only on the last page. Selecting the last page also makes the whole layout
 * tappable. Both the skip button and the layout tap start MainActivity and finish this screen.
 * Back is swallowed, so those two paths are the only ways out.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fennonor.android.widget.viewpagerindicator.CirclePageIndicator;
import com.fennonor.app.adapter.IntroAdapter;
import com.fennonor.app.helper.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: IntroActivity
 * @Description: 向导界面
 * 
 */
public class IntroActivity extends BaseActivity implements View.OnClickListener{

	private Button btnSkip;
	private RelativeLayout layout;
	private ViewPager viewPager;
	private IntroAdapter adapter;
	private CirclePageIndicator circlePageIndicator;
	private List<Integer> datas;

	private static final String TAG = "IntroActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		prepareView();
	}

	private void prepareView() {
		// Written on entry, so the flag is already set even if the user leaves the intro before
		// finishing it.
		SharePreferenceHelper.setIntValue(this.getApplicationContext(), SharePreferenceHelper.INTRO, 1);
		viewPager = (ViewPager) findViewById(R.id.viewpager);		
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator1);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnSkip.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.layout);
		
		// Page images in display order; the adapter builds one page per entry.
		datas = new ArrayList<Integer>();
		datas.add(R.drawable.tutorial_background_01);
		datas.add(R.drawable.tutorial_background_02);
		datas.add(R.drawable.tutorial_background_03);		
		adapter= new IntroAdapter(datas,this.getApplicationContext());
		viewPager.setAdapter(adapter);
		circlePageIndicator.setViewPager(viewPager);
		// 回调方法 设置PageListener 可以处理一些事件等

		circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				Log.w(TAG, "index:" + index);
				// Index 2 is the last of the three pages added above.
				if (index == 2) {
					btnSkip.setVisibility(View.VISIBLE);				
					// This listener is never removed in the else branch, so once the last page has
					// been reached, tapping the layout leads on from any page.
					layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
							startActivity(mainIntent);
							finish();
						}
					});

				} else {
					btnSkip.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * 返回上一页数据刷新.
	 */
	@Override
	void reloadData() {		
		
	}

	/**
	 * 返回按钮点击事件.
	 */
	@Override
	void backClicked() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
			Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
			startActivity(mainIntent);
			finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Not calling super keeps back from closing the intro.
	 */
	@Override
	public void onBackPressed() {
		Log.e(TAG, "Don't go back");
	}
}
