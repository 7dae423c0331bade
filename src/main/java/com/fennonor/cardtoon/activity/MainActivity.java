/*
 * Hosts the app's three-tab main screen and coordinates login, QR scanning and background account
 * checks. onCreate builds the WebView and the tabs, then registers a local broadcast receiver. If
 * an account is logged in it runs the device, version and message checks; otherwise it opens the
 * login screen, and a successful login result later runs push registration and the version check.
 * The center scan button opens the scanner, and handleScan sorts the scanned string by its host
 * and query parameters into one of several result screens; most are started for a result that
 * onActivityResult turns into a local broadcast. onStop sets shouldDoubleCheckValid when the whole
 * app leaves the foreground, which makes backendBecomeActive rerun the checks once.
 */
package com.fennonor.cardtoon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.fennonor.app.constant.Constant;
import com.fennonor.app.entity.TransactionBizCardResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.entity.TransactionCardInfoResp;
import com.fennonor.app.helper.AnimCommon;
import com.fennonor.app.helper.AppOnForegroundHelper;
import com.fennonor.app.helper.DialogHelper;
import com.fennonor.app.helper.NetworkUtil;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.helper.UpdateVersionHelper;
import com.fennonor.app.helper.VersionHelper;
import com.fennonor.app.helper.WIFIHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.DeviceService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.WebsiteService;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tab host activity that owns the WebView, the scan entry points and the local broadcast receiver;
 * most flows return here through onActivityResult using the request codes below.
 */
public class MainActivity extends TabActivity implements Serializable {
	/**
	 * Request code for the scanner; an OK result that carries an intent has its "result" extra
	 * passed to handleScan.
	 */
	private static final int INTENT_ACTION_OPENCAMERA = 2;
	private static final String TAG = "MainActivity";
	private static final long serialVersionUID = -4568210993917664234L;

	/**
	 * Request code for the login screen; RESULT_OK runs the post-login setup and RESULT_CANCELED
	 * finishes this activity.
	 */
	private static final int INTENT_ACTION_OPEN_LOGIN = 1;
	/**
	 * The temporary-card, member and transaction scan screens each report RESULT_OK by triggering
	 * sendNotification.
	 */
	private static final int INTENT_ACTION_OPEN_SCAN_TEMP = 3;
	private static final int INTENT_ACTION_OPEN_SCAN_MEMBER = 4;

	private LinearLayout li_center;
	private ImageButton centerButton;

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	private CheckMsgService checkMsgService;
	private DeviceService deviceService;
	private UpdateVersionHelper updateVersionHelper;
	private WebView webView;
	NotificationManager notiManager;
	public TabHost tabHost;

	private TransactionService transactionService;

	private static final int INTENT_ACTION_OPEN_SCAN_TRANSACTION = 5;
	private WebsiteService websiteService;

	private static final int INTENT_ACTION_OPEN_SCAN_RESULT = 6;

	/**
	 * Page loaded into the WebView when WIFIHelper.checkWIFI returns 0, both at startup and after
	 * login or on returning to the foreground.
	 */
	private String website = "http://portal1.591wifi.com/openapi/editRedict?uid=YOUR_UID&aid=YOUR_AID";

	/**
	 * Set in onStop when the app goes to the background and cleared once backendBecomeActive has
	 * rerun the checks, so they run once per return to the foreground.
	 */
	public Boolean shouldDoubleCheckValid = false;
	public static final int INTENT_ACTION_OPEN_COUPON = 7;
    private ImageView iv_guidance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Pushes this activity onto the ScreenManager stack, which popupLogin, the force-logout
		// receiver and finish all rely on.
		ScreenManager.getScreenManager().pushActivity(this);
		Log.e(TAG, "onCreate");
		// Only the first instance is stored as the application's mainActivity; a later instance
		// does not replace it.
		if(CardToonApplication.getInstance().mainActivity==null) CardToonApplication.getInstance().mainActivity = this;
		
		SharePreferenceHelper.setIntValue(getApplicationContext(), "ShareType", 97);
		
		checkLanguague();
		// prepareView must run before the login branch below, because that branch may call
		// webView.loadUrl.
		prepareView();
		setTabs();
		
		DialogHelper.showNoNetWorkDialog(this);

		// The receiver is registered before the checks start, so force-logout and
		// push-registration notices that arrive during them are handled.
		registerNotice();
		notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
			checkDevice();
			checkNewVersion();
			checkMsg();
			if(WIFIHelper.checkWIFI(getApplicationContext())==0)		webView.loadUrl(website);
			shouldDoubleCheckValid = false;
		} else {
			popupLogin();
			shouldDoubleCheckValid = false;
		}

	}
	@Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);
    }
	/**
	 * Shows a one-time prompt that sends the user to this app's system settings page. It only runs
	 * when the build fingerprint contains a particular vendor string. The dialog appears only if
	 * the stored ISFIRSTLOGING value is 0 and NetworkUtil does not report -1. The flag is set to 1
	 * whether or not the dialog was shown, so the prompt is offered at most once per install; on
	 * other devices the flag is never written.
	 */
	private void hintDialog() {
		int hint = SharePreferenceHelper.getIntValue(getApplicationContext(), "ISFIRSTLOGING");

		if (Build.FINGERPRINT.contains("Xiaomi")) {

			if (hint == 0 && NetworkUtil.isNetworkEnabled(MainActivity.this) != -1) {
				final Dialog dialog = new Dialog(MainActivity.this, R.style.qr_dialog);
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hint_dialog, null);
				Button dialog_button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
				dialog_button_ok.setOnClickListener(new OnClickListener() {
					@SuppressLint("InlinedApi")
					@Override
					public void onClick(View v) {
						dialog.cancel();

						// The package name is fixed in the URI, so the settings page opened is
						// always that package's details screen.
						Uri packageURI = Uri.parse("package:com.fennonor.cardtoon.activity");
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								packageURI);

						MainActivity.this.startActivity(intent);
					}
				});

				Button dialog_button_cancel = (Button) view.findViewById(R.id.dialog_button_cancel);
				dialog_button_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.show();

			}
			SharePreferenceHelper.setIntValue(getApplicationContext(), "ISFIRSTLOGING", 1);
		}

	}
	/**
	 * Not logged in: opens login. Logged in: reloads the WebView page when on Wi-Fi, and reruns
	 * the device, version and message checks only when onStop flagged a trip to the background,
	 * then clears the flag.
	 */
	public void backendBecomeActive() {
		if (!SharePreferenceHelper.IsLogin(getApplicationContext())) {
			popupLogin();
			shouldDoubleCheckValid = false;
		} else {
			if(WIFIHelper.checkWIFI(getApplicationContext())==0)		webView.loadUrl(website);

			if (shouldDoubleCheckValid) {
				Log.w(TAG, "shouldDoubleCheckValid");
				checkDevice();
				checkNewVersion();
				checkMsg();
				shouldDoubleCheckValid = false;

			}
		}
	}

	private void prepareView() {
		webView = (WebView) findViewById(R.id.webview);

		webView.requestFocusFromTouch();
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the loaded page; wide viewport plus overview mode makes the
		// page fit the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each finished page load, so the fixed Wi-Fi message appears every
				// time a page finishes loading.
				ToastHelper.showMsg(getApplicationContext(), "您已经连接到wifi网络！", false);
				super.onPageFinished(view, url);
			}
		});
		
		iv_guidance = (ImageView) findViewById(R.id.iv_guidance);
		// Tapping the guidance overlay hides it; isShowGuidancePage sets its image and shows it.
		iv_guidance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_guidance.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Tab index 0, 1 or 2 picks a guidance image, and any other index does nothing. Each image is
	 * marked as seen in preferences before it is shown, so it appears only once. For example, the
	 * first call with 1 shows the favorite guidance, and a second call with 1 finds the flag and
	 * does nothing.
	 */
	public void isShowGuidancePage(int currentTabId) {
		switch (currentTabId) {
		case 0:
			if (!SharePreferenceHelper.getGuidancePage(getApplicationContext(), "guidance_recommend")) {
				Log.i(TAG, "guidance_recommend");
				SharePreferenceHelper.setGuidancePage(getApplicationContext(), "guidance_recommend");
				iv_guidance.setBackgroundResource(R.drawable.guidance_recommend);
				iv_guidance.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			if(!SharePreferenceHelper.getGuidancePage(getApplicationContext(), "guidance_favorite")){
				Log.i(TAG, "guidance_favorite");
				SharePreferenceHelper.setGuidancePage(getApplicationContext(), "guidance_favorite");
				iv_guidance.setBackgroundResource(R.drawable.guidance_favorite);
				iv_guidance.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if(!SharePreferenceHelper.getGuidancePage(getApplicationContext(), "guidance_setting")){
				Log.i(TAG, "guidance_setting");
				SharePreferenceHelper.setGuidancePage(getApplicationContext(), "guidance_setting");
				iv_guidance.setBackgroundResource(R.drawable.guidance_setting);
				iv_guidance.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C6");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_LANGUAGE");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_PUSHMESSAGE_REG");

		// Handles three local actions: a forced logout, a language change that rebuilds the tabs,
		// and a push registration ID becoming available.
		mReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C6")) {
					Log.e(TAG, "force logout");
					// Read before the account is cleared; a value of 1 suppresses popupLogin
					// below.
					int isloginactivity = SharePreferenceHelper.getIntValue(getApplicationContext(), "ISLOGINACTIVITY");
					// When another activity is on top, every screen except MainActivity is closed
					// so that login opens over the main screen.
					if (!ScreenManager.getScreenManager().currentActivity().equals(MainActivity.this))
						ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
					// The account and token are cleared before popupLogin, so its IsLogin check
					// sees the user as logged out.
					SharePreferenceHelper.saveAccount(MainActivity.this,null);
					SharePreferenceHelper.updateToken(null, MainActivity.this);
					if(isloginactivity!=1) popupLogin();
				} else if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_LANGUAGE")) {
					if (tabHost.getTabContentView() != null) {
						// Switching to tab 0 before clearAllTabs, then calling setTabs, re-creates
						// all three tabs with labels read from resources in the new language.
						tabHost.setCurrentTab(0);
						tabHost.clearAllTabs();
					}
					setTabs();
				} else if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_PUSHMESSAGE_REG")) {
					Log.e(TAG, "~~~~~~~~~~~~~ GET PUSH REGID NOTICE");
					configPushMessage();
				}

			}
		};
		// Unregistered in onDestroy with the same manager and receiver.
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);

	}

	/**
	 * Runs only when logged in. It stores the installed version code under both LocalVersionNum
	 * and ServerVersionNum before asking UpdateVersionHelper to check. The helper is created once
	 * and reused. The isShowing guard stops a second check while one is already showing; both
	 * listener callbacks are empty.
	 */
	public void checkNewVersion() {
		if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
			SharePreferenceHelper.setStringValue(getApplicationContext(), "LocalVersionNum",
					VersionHelper.getVersionCode(getApplicationContext()) + "");
			SharePreferenceHelper.setStringValue(getApplicationContext(), "ServerVersionNum",
					VersionHelper.getVersionCode(getApplicationContext()) + "");
			if (updateVersionHelper == null)
				updateVersionHelper = new UpdateVersionHelper(this);
			if (!updateVersionHelper.isShowing) {
				updateVersionHelper.checkUpdate(new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {

					}

					@Override
					public void onFailed(String failString) {

					}
				});
			}
		}

	}

	/**
	 * Only a country that matches China's country code or language code stores LanguageType 1;
	 * every other locale, Japan included, stores 2. For example, zh_CN has country "CN" and stores
	 * 1, while en_US stores 2.
	 */
	private void checkLanguague() {
		Locale l = getResources().getConfiguration().locale;
		String country = l.getCountry();
		if (country.equalsIgnoreCase(Locale.JAPAN.getCountry())
				|| country.equalsIgnoreCase(Locale.JAPAN.getLanguage())) {
			SharePreferenceHelper.setIntValue(getApplicationContext(), "LanguageType", 2);
		} else if (country.equalsIgnoreCase(Locale.CHINA.getCountry())
				|| country.equalsIgnoreCase(Locale.CHINA.getLanguage())) {

			SharePreferenceHelper.setIntValue(getApplicationContext(), "LanguageType", 1);
		} else {
			SharePreferenceHelper.setIntValue(getApplicationContext(), "LanguageType", 2);
		}
	}

	/**
	 * Reads the JPush registration ID and does nothing if it is null or empty; the
	 * ACTION_PUSHMESSAGE_REG notice calls this method again later.
	 */
	public void configPushMessage() {

		String mDeviceID = JPushInterface.getRegistrationID(getApplicationContext());
		Log.e(TAG, "~~~~~~~~~~~~~~mDeviceID:" + mDeviceID);
		if (mDeviceID != null && !StringUtils.isEmpty(mDeviceID)) {
			// The global version name becomes "Android " plus the OS release, for example "Android
			// 4.4.2", and the ID is stored under mDeviceID before the registration call is made.
			Constant.app_versionName = "Android " + android.os.Build.VERSION.RELEASE;
			SharePreferenceHelper.setStringValue(getApplicationContext(), "mDeviceID", mDeviceID);
			if (deviceService == null)
				deviceService = new DeviceService(getApplicationContext());
			deviceService.registerDeviceToken(new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {
					Log.i("push message", succString);
				}

				@Override
				public void onFailed(String failString) {
					Log.i("push message", failString);
				}
			});
		}
	}

	/**
	 * Uses a lazily created DeviceService that configPushMessage also shares.
	 */
	private void checkDevice() {
		if (deviceService == null)
			deviceService = new DeviceService(getApplicationContext());
		deviceService.checkDevice(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				ToastHelper.showMsg(MainActivity.this, succString, false);
				SharePreferenceHelper.saveAccount(MainActivity.this.getApplicationContext(), null);
				SharePreferenceHelper.updateToken(null, MainActivity.this.getApplicationContext());
				popupLogin();
			}

			@Override
			public void onFailed(String failString) {
				  // A failed result shows the one-time settings prompt and logs the message.
				  hintDialog();
				Log.i("checkDevice", failString);
			}
		});
	}

	/**
	 * Called from onCreate and again after clearAllTabs on a language change; each call re-fetches
	 * the views and adds the three tabs again.
	 */
	private void setTabs() {

		tabHost = getTabHost();
		li_center = (LinearLayout) findViewById(R.id.li_center);
		centerButton = (ImageButton) findViewById(R.id.center);
		tabHost.setBackgroundResource(R.color.transparent);
		addTab(getResources().getString(R.string.main_laugh), R.drawable.tab_home, LaughCardActivitiy.class);
		// The middle tab has an empty label and sits under the center scan button.
		addTab("", R.drawable.tab_home, BaseActivity.class);
		addTab(getResources().getString(R.string.main_setting), R.drawable.tab_third, MoreActivity.class);

		// The center area and the center button both log the same analytics event and open the
		// scanner.
		li_center.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "qrScan");
				openCamera();
			}
		});
		centerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "qrScan");
				openCamera();
			}
		});

	}

	private void openCamera() {
		Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
		startActivityForResult(intent, INTENT_ACTION_OPENCAMERA);
	}

	private void addTab(String label, int drawableId, Class<?> c) {
		Intent tabIntent = new Intent(this, c);
		// The tab tag is "tab" plus its label, so the middle tab's tag is just "tab".
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + label);

		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageDrawable(getResources().getDrawable(drawableId));

		spec.setIndicator(tabIndicator);
		// Each tab's content is an activity started from this Intent.
		spec.setContent(tabIntent);
		tabHost.addTab(spec);
	}

	/**
	 * Does nothing when an account is logged in.
	 */
	public void popupLogin() {

		Activity aty = ScreenManager.getScreenManager().currentActivity();

		if (!SharePreferenceHelper.IsLogin(getApplicationContext())) {
			Class<?> currentClass = null;
			if (aty != null)
				currentClass = aty.getClass();
			// If the login screen is already on top, a second one is not stacked. A null current
			// activity leaves currentClass as null and the login is opened.
			if (AccountLoginActivity.class.equals(currentClass))
				return;
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, AccountLoginActivity.class);
			// Started for a result so that onActivityResult can run the post-login setup or close
			// the app.
			startActivityForResult(intent, INTENT_ACTION_OPEN_LOGIN);

		}
	}

	/**
	 * Runs only when logged in. On success, if the current tab's activity is LaughCardActivitiy,
	 * its adapter is told to refresh; a failure is only logged.
	 */
	private void checkMsg() {
		if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
			if (checkMsgService == null)
				checkMsgService = new CheckMsgService(getApplicationContext());
			checkMsgService.checkMsg(new PostRecordResponseListener() {

				@Override
				public void onFinish(String data) {
					Log.e(TAG, data);
					if (getCurrentActivity() instanceof LaughCardActivitiy)
						((LaughCardActivitiy) getCurrentActivity()).setAdapterNotify();
				}

				@Override
				public void onFailed(String Message) {
					Log.e(TAG, Message);
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent intent) {
		if (requestCode == INTENT_ACTION_OPEN_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				Log.e(TAG, "login completed");
				// After login: sets ISHOMELOCK to 1, registers for push, offers the settings
				// prompt, checks for updates and loads the Wi-Fi page.
				SharePreferenceHelper.setIntValue(getApplicationContext(), "ISHOMELOCK", 1);
				configPushMessage();
				hintDialog();
				checkNewVersion();
				if(WIFIHelper.checkWIFI(getApplicationContext())==0) webView.loadUrl(website);
				
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.e(TAG, "exit by login");
				// Cancelling login closes the app: finish also clears the ScreenManager stack.
				finish();
			}
		} else if (requestCode == INTENT_ACTION_OPENCAMERA) {
			// Needs both an OK result and an intent; the scanned text is read from the "result"
			// extra.
			if (resultCode == Activity.RESULT_OK && intent != null) {
				Bundle bundle = intent.getExtras();
				String result = bundle.getString("result");
				Log.e(TAG, "main scan:" + result);
				handleScan(result);
			}
		} else if (requestCode == INTENT_ACTION_OPEN_SCAN_TEMP) {
			if (resultCode == Activity.RESULT_OK) {
				sendNotification();
			}

		} else if (requestCode == INTENT_ACTION_OPEN_SCAN_MEMBER) {
			if (resultCode == Activity.RESULT_OK) {
				sendNotification();
			}

		} else if (requestCode == INTENT_ACTION_OPEN_SCAN_TRANSACTION) {
			if (resultCode == Activity.RESULT_OK) {
				sendNotification();
			}

		}
		// The superclass is called for every request code, including those without a branch here.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Tells local listeners that a card was added by broadcasting the addcardfromstore action; the
	 * broadcast manager is fetched here if it is not already set.
	 */
	private void sendNotification() {
		if (mLocalBroadcastManager == null)
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		Intent intent = new Intent();
		intent.setAction("com.fennonor.cardtoon.notice.addcardfromstore");
		mLocalBroadcastManager.sendBroadcast(new Intent(intent));

	}

	/**
	 * True only when the whole string is one or more ASCII digits: "123" matches, but "", "12a"
	 * and "-1" do not.
	 */
	public static boolean isNumeric(String cid) {
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(cid).matches();
	}

	private void openProductListWebsite(final String addr, UrlQuerySanitizer sanitizer) {

		if (sanitizer.getValue("sid") != null && sanitizer.getValue("bid") != null) {
			String sid = sanitizer.getValue("sid");
			String bid = sanitizer.getValue("bid");
			if (sid != null) {
				if (websiteService == null)
					websiteService = new WebsiteService(getApplicationContext());
				websiteService.getUid(bid, sid, new PostRecordResponseListener() {

					@Override
					public void onFinish(String uid) {
						if (uid != null) {
							String address = addr + "&uid=" + uid;
							String name = getResources().getString(R.string.qr_receipt);

							if (!StringUtils.isEmpty(address)) {
								if (!address.contains("http://"))
									address = "http://" + address;
								Intent intent = new Intent(getApplicationContext(), SettingPolicyActivity.class);
								intent.putExtra("addr", address);
								intent.putExtra("title", name);
								startActivity(intent);
							}

						}
					}

					@Override
					public void onFailed(String failString) {
						ToastHelper.showMsg(getApplicationContext(), failString, false);
					}
				});
			}
		} else {
			unrecognizedScanResult(addr);
		}
	}

	/**
	 * Shows a loading dialog while TransactionService fetches shop data for bid. The callback
	 * receives three values in this order: biz info, the user's card, and the biz card. With no
	 * card it opens the member screen with cid, biz and bizCard; otherwise it opens the detail
	 * screen for the existing card.
	 */
	private void getShopInfo(final String bid, final String cid) {
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		final Dialog loading = DialogHelper.createLoadingDialog(this,
				getResources().getString(R.string.txt_being_processed));
		loading.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// A single back press, ignoring key repeats, cancels the pending request and runs
				// onBackPressed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					if (transactionService != null)
						transactionService.cancel();
					onBackPressed();
				}

				// Returning false leaves the key to the dialog's own handling as well.
				return false;
			}
		});
		loading.show();

		transactionService.getBizInfo(bid, new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				if (loading != null)
					loading.dismiss();
				TransactionBizInfoResp biz = (TransactionBizInfoResp) params[0];
				TransactionCardInfoResp card = (TransactionCardInfoResp) params[1];
				TransactionBizCardResp bizCard = (TransactionBizCardResp) params[2];

				if (card == null) {

					Intent intent = new Intent(MainActivity.this, ScanResultMemberActivity.class);
					intent.putExtra("cid", cid);
					intent.putExtra("biz", biz);
					intent.putExtra("bizCard", bizCard);
					startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_MEMBER);
					return;
				} else {
					junmToOnlineCardDetail(card.getCardid());
				}

			}

			@Override
			public void onFailed(String Message) {
				if (loading != null)
					loading.dismiss();
				ToastHelper.showMsg(MainActivity.this, Message, true);
			}
		});
	}

	/**
	 * Opens the card detail screen for the given card id.
	 */
	private void junmToOnlineCardDetail(String cardid) {
		Intent intent = new Intent(MainActivity.this, CardNewDetailsActivity.class);
		intent.putExtra("cardid", cardid);
		startActivity(intent);
		Log.i(TAG, "bizcard cardid" + cardid);
	}

	/**
	 * Parses the scanned string as a URL with unregistered parameters allowed. It then picks a
	 * branch by the exact number of query parameters and their names, so any extra parameter falls
	 * through to the unrecognized screen.
	 */
	private void handleScan(String result) {
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
		sanitizer.setAllowUnregisteredParamaters(true);
		sanitizer.parseUrl(result);

		// Matching uses contains, so any scanned string that includes the card host goes into this
		// branch.
		if (result.contains("cards.example")) {
			// Example: "...?B=12" has one parameter, B, which is numeric, so it calls
			// getShopInfo("12", "-1"); "...?B=1x" shows the error toast and the raw string.
			if (sanitizer.getParameterList().size() == 1 && sanitizer.getValue("B") != null) {
				String bid = sanitizer.getValue("B");
				if (isNumeric(bid)) {
					getShopInfo(bid, "-1");
				} else {
					ToastHelper.showMsg(getApplicationContext(), "二维码识别错误", false);
					unrecognizedScanResult(result);
				}
			} else if (sanitizer.getParameterList().size() == 2 && sanitizer.getValue("B") != null
					&& sanitizer.getValue("C") != null) {
				String bid = sanitizer.getValue("B");
				String cid = sanitizer.getValue("C");
				Log.e(TAG, "bid = " + bid + " cid = " + cid);
				if (isNumeric(bid) && isNumeric(cid)) {
					getShopInfo(bid, cid);
				} else {
					ToastHelper.showMsg(getApplicationContext(), "二维码识别错误", false);
					unrecognizedScanResult(result);
				}
			} else if (sanitizer.getParameterList().size() == 1 && sanitizer.getValue("T") != null) {
				String tnum = sanitizer.getValue("T");
				Intent intent = new Intent(MainActivity.this, ScanResultTransactionActivity.class);
				intent.putExtra("tnum", tnum);
				intent.putExtra("isTransaction", true);
				startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_TRANSACTION);
			} else if (sanitizer.getParameterList().size() == 1 && sanitizer.getValue("P") != null) {
				String tnum = sanitizer.getValue("P");
				Intent intent = new Intent(MainActivity.this, ScanResultTransactionActivity.class);
				intent.putExtra("tnum", tnum);
				intent.putExtra("isTransaction", false);
				startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_TRANSACTION);
			} else if (sanitizer.getParameterList().size() == 1 && sanitizer.getValue("Q") != null) {
				String Code = sanitizer.getValue("Q");
				Intent intent = new Intent(MainActivity.this, ScanResultTransactionActivity.class);
				intent.putExtra("Code", Code);
				intent.putExtra("isTransaction", true);
				startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_TRANSACTION);
			} else if (sanitizer.getParameterList().size() == 2 && sanitizer.getValue("F") != null
					&& sanitizer.getValue("I") != null) {
				String bid = sanitizer.getValue("I");
				String tcid = sanitizer.getValue("F");
				if (isNumeric(bid) && isNumeric(tcid)) {
					Intent intent = new Intent(MainActivity.this, ScanResultTempActivity.class);
					intent.putExtra("bid", bid);
					intent.putExtra("tcid", tcid);
					startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_TEMP);
				} else {
					ToastHelper.showMsg(getApplicationContext(), "二维码识别错误", false);
					unrecognizedScanResult(result);
				}
			} else if (sanitizer.getParameterList().size() == 2 && sanitizer.getValue("B") != null
					&& sanitizer.getValue("COUPON") != null) {
				String bid = sanitizer.getValue("B");
				String coupon = sanitizer.getValue("COUPON");
				// If either value is empty, no screen is opened and no message is shown.
				if (StringUtils.isNotEmpty(bid) && StringUtils.isNotEmpty(coupon)) {
					Intent intent = new Intent(MainActivity.this, ScanResultCouponActivity.class);
					intent.putExtra("coupon", coupon);
					startActivityForResult(intent, INTENT_ACTION_OPEN_COUPON);
				}
			} else {
				unrecognizedScanResult(result);
			}

		} else if (result.startsWith("http://open.partner.example/magic.soft")) {
			openProductListWebsite(result, sanitizer);
		} else {
			unrecognizedScanResult(result);
		}

	}

	/**
	 * Hands the raw scanned text to ScanResultActivity for display.
	 */
	private void unrecognizedScanResult(String result) {

		Intent intent = new Intent(MainActivity.this, ScanResultActivity.class);
		intent.putExtra("result", result);
		startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_RESULT);

	}

	@Override
	protected void onRestart() {
		Log.e(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

		// When neither stored animation id equals 1, that transition pair is applied once and then
		// cleared.
		if (AnimCommon.in != 1 && AnimCommon.out != 1) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}

	}

	@Override
	public void finish() {
		Log.e(TAG, "finish");
		// Removes every activity tracked by ScreenManager before this one finishes, so closing the
		// main screen closes the whole app.
		ScreenManager.getScreenManager().removeAllActivity();

		super.finish();

	}

	@Override
	protected void onDestroy() {
		// Stops ShareSDK, cancels any pending uid lookup and unregisters the local receiver added
		// in registerNotice.
		ShareSDK.stopSDK(this);
		Log.e(TAG, "onDestroy");
		if (websiteService != null)
			websiteService.cancel();

		if (mLocalBroadcastManager != null && mReceiver != null)
			mLocalBroadcastManager.unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only sets the flag when the whole app is no longer in the foreground, not when another
		// of its own activities covers this one.
		if (!AppOnForegroundHelper.isAppOnForeground(this)) {
			Log.e(TAG, "onStop background");
			shouldDoubleCheckValid = true;
		}

	}
}
