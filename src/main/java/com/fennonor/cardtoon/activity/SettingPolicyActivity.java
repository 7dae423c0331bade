/*
 * Shows a web page in a WebView: the "addr" extra is loaded with "title" as the heading, and
 * without it the policy text from resources is shown. Extras are read first because prepareView
 * sets up the WebView from isShop and isLoading. The WebViewClient keeps navigation inside the
 * view and ties the loading box to page loads: it is shown on start only when isLoading is set,
 * and hidden on every finish.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.helper.StringUtils;

/**
 * 网页界面：extra addr 为要打开的网址，title 为标题。没有 addr 时显示用户协议。
 * isshop="true"（商户网站、小票）按屏幕宽度缩放网页；isloading=1（商品列表）在网页加载时显示加载框。
 */
public class SettingPolicyActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SettingPolicyActivity";

	private Button btn_back;
	private TextView tv_title;
	private WebView webView;

	private String addr;
	private String title;
	private boolean isShop;
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_policy_activity);
		// The order matters: initData fills the flags that prepareView reads, and prepareView sets
		// up the WebView before prepareData loads a page into it.
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		Intent intent = getIntent();
		addr = intent.getStringExtra("addr");
		title = intent.getStringExtra("title");
		// Any value other than the exact string "true", including a missing extra, leaves isShop
		// false.
		isShop = "true".equals(intent.getStringExtra("isshop"));
		// A missing extra defaults to 0, so only an explicit 1 turns the loading box on.
		isLoading = intent.getIntExtra("isloading", 0) == 1;
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		if (isShop) {
			// A wide view port with overview mode lays the page out at its full width and zooms
			// out to fit the screen, and built-in zoom lets the user zoom back in.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setBuiltInZoomControls(true);
		}
		// Links open inside this WebView instead of leaving the app for a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (isLoading) {
					showLoading(getResources().getString(R.string.loading));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
			}
		});
	}

	private void prepareData() {
		if (StringUtils.isEmpty(addr)) {
			tv_title.setText(getResources().getString(R.string.setting_policy_title));
			// The policy HTML comes from a string resource, so no network address is needed when
			// addr is empty.
			webView.loadDataWithBaseURL(null, getResources().getString(R.string.setting_policy_content),
					"text/html", "utf-8", null);
		} else {
			Log.i(TAG, "addr = " + addr);
			tv_title.setText(title);
			webView.loadUrl(addr);
		}
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// While the loading box is up, back only closes it and stops the page.
		if (isShowingLoading()) {
			hideLoading();
			webView.stopLoading();
		} else {
			isBackAllowed = true;
		}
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
