/*
 * Builds the settings screen hosted inside the MainActivity tab host. Each row either opens
 * another screen or, for the version row, runs an update check. The logout button asks for
 * confirmation, then unregisters the device token, clears the saved account and token, and asks
 * the parent to show login. A coupon badge shows the sum of the C13 counts in the shared
 * BadgeHelper map. The badge is redrawn on resume, when the coupon screen (request code 2)
 * returns, and after an ACTION_C13 local broadcast triggers a message check while this screen is
 * current. Back must be pressed twice to leave.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.constant.Constant;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.LanguageHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.helper.UpdateVersionHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.DeviceService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Map;

public class MoreActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "MoreActivity";
	private Button loginOutButton;
	/**
	 * Reused by every row click in onClick; it only holds the most recently started intent.
	 */
	private Intent intent;
	/**
	 * Created lazily in the logout confirmation, and cancelled by backClicked while a loading
	 * dialog is showing.
	 */
	private DeviceService deviceService;
	private BadgeHelper badgeHelper;
	/**
	 * Badge attached to txt_badge_coupon; showBadgeView sets its text and visibility.
	 */
	private BadgeView bv_coupon;
	private RelativeLayout account_information_layout;
	private RelativeLayout my_entity_card_layout;
	private RelativeLayout my_coupons_layout;
	private RelativeLayout passcode_lock_layout;
	private RelativeLayout change_password_layout;
	private RelativeLayout language_layout;
	private RelativeLayout contact_us_layout;
	private RelativeLayout user_agreement_layout;
	private RelativeLayout testing_newversion_layout;
	/**
	 * Kept in a field so onDestroy unregisters the same instance that registerNotice registered.
	 */
	private BroadcastReceiver mReceiver;		
	private CheckMsgService checkMsgService;
	/**
	 * 用来存放接收广播的管理事件
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		ScreenManager.getScreenManager().removeActivity(this);
		initView();
		isShowGuidancePage();
		registerNotice();
	}
	private void isShowGuidancePage()
	{
		// Assumes the parent is a MainActivity; any other parent fails the cast, and a null parent
		// throws on the call below.
		MainActivity tabActivity = (MainActivity) this.getParent();
		tabActivity.isShowGuidancePage(2);
	}
	private void initView()
	{
		account_information_layout = (RelativeLayout) findViewById(R.id.account_information_layout);
		account_information_layout.setOnClickListener(this);
		my_entity_card_layout = (RelativeLayout) findViewById(R.id.my_entity_card_layout);
		my_entity_card_layout.setOnClickListener(this);
		my_coupons_layout = (RelativeLayout) findViewById(R.id.my_coupons_layout);
		my_coupons_layout.setOnClickListener(this);
		passcode_lock_layout = (RelativeLayout) findViewById(R.id.passcode_lock_layout);
		passcode_lock_layout.setOnClickListener(this);
		change_password_layout = (RelativeLayout) findViewById(R.id.change_password_layout);
		change_password_layout.setOnClickListener(this);
		language_layout = (RelativeLayout) findViewById(R.id.language_layout);
		language_layout.setOnClickListener(this);
		contact_us_layout = (RelativeLayout) findViewById(R.id.contact_us_layout);
		contact_us_layout.setOnClickListener(this);
		user_agreement_layout = (RelativeLayout) findViewById(R.id.user_agreement_layout);
		user_agreement_layout.setOnClickListener(this);
		testing_newversion_layout = (RelativeLayout) findViewById(R.id.testing_newversion_layout);
		testing_newversion_layout.setOnClickListener(this);
		
		TextView txt_badge_coupon = (TextView) findViewById(R.id.txt_badge_coupon);
		bv_coupon = new BadgeView(this, txt_badge_coupon);
		
		loginOutButton = (Button) findViewById(R.id.login_out_Button);
		// Captured once for the logout callback; it may be null, so the callback checks it before
		// asking for the login popup.
		final MainActivity main = (MainActivity) getParent();
		loginOutButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Dialog popupDialog = new AlertDialog.Builder(MoreActivity.this).setMessage(getResources().getString(R.string.more_are_you_sure_exit)).setTitle(getResources().getString(R.string.more_warning))
						.setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// 退出登录方法 清除本地记录信息
								if (deviceService == null)
									deviceService = new DeviceService(getApplicationContext());
								// The unregister call is asynchronous and its outcome is only
								// logged; the local account and token below are cleared at once,
								// without waiting for it.
								deviceService.unregisterDeviceToken(new PostRecordResponseListener()
								{									
									@Override
									public void onFinish(String succString)
									{
										Log.i("Logout", "un register device suc");
									}
									
									@Override
									public void onFailed(String failString)
									{
										Log.e("Logout", "un register device failed");										
									}
								});
								// Passing null to both helpers wipes the stored account and token,
								// so later requests run as logged out.
								SharePreferenceHelper.saveAccount(getApplicationContext(), null);
								SharePreferenceHelper.updateToken(null, getApplicationContext());
								if (main != null)
									main.popupLogin();
							}
						}).setNegativeButton(getResources().getString(R.string.btn_Cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).create();
				// The dialog must be shown before the title lookup below, because the dialog
				// builds its internal title view only when it is first shown.
				popupDialog.show();
				// 通过反射将对话框标题居中
				try
				{
					// Reads AlertDialog's private mAlert field and then its mTitleView field to
					// centre the title text. If either field is missing or has another type, the
					// exception is logged and the title keeps its default alignment.
					Field field = AlertDialog.class.getDeclaredField("mAlert");
					field.setAccessible(true);
					Object obj = field.get(popupDialog);
					Field field1 = obj.getClass().getDeclaredField("mTitleView");
					field1.setAccessible(true);
					TextView tv = (TextView) field1.get(obj);
					tv.setGravity(Gravity.CENTER);
				}
				catch (Exception e)
				{
					Log.e(TAG, e.toString());
				}
			}
		});
	}
	/**
	 * '注册消息'提醒广播接收器
	 */
	private void registerNotice()
	{

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.fennonor.cardtoon.notice.ACTION_C13");

		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{

				// Broadcasts that arrive while another activity is current are ignored entirely,
				// including the static flag below.
				if (!MoreActivity.this.equals(ScreenManager.getScreenManager().currentActivity()))
				{
					return;
				}else {
					// The filter admits only ACTION_C13, so the flag set to true here is always
					// reset to false before checkMsg runs.
					CheckMsgService.isNotMainActivityDownload = true;
					if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C13"))
					{
						CheckMsgService.isNotMainActivityDownload = false;
						checkMsg();
						Log.e(TAG, "ACTION_C13");
					}
				}
			}
		};

		mLocalBroadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * Creates the service lazily. On success the returned string is ignored and the badge is
	 * redrawn from BadgeHelper's map; on failure the message is only logged.
	 */
	private void checkMsg()
	{
		if(checkMsgService == null)
			checkMsgService = new CheckMsgService(getApplicationContext());
		checkMsgService.checkMsg(new PostRecordResponseListener()
		{
			
			@Override
			public void onFinish(String data)
			{
				showBadgeView();
			}
			
			@Override
			public void onFailed(String Message)
			{
				Log.e(TAG,Message);
			}
		});
	}
	/**
	 * Sums getC13 over every map entry. For example, entries with 3 and 0 give a badge reading
	 * "3"; a total of 0 or a null map hides the badge.
	 */
	public void showBadgeView()
	{
		if (badgeHelper == null)
			badgeHelper = BadgeHelper.getBadgeHelper();
		Map<String, CheckMsgResp> map = badgeHelper.getBadgeMap();
		if (map != null)
		{
			int count = 0;
			for (String key : map.keySet())
			{
				count += map.get(key).getC13();
			}
			
			if (count > 0)
			{
				bv_coupon.setText(count + "");
				bv_coupon.show();
			}
			else
			{
				bv_coupon.hide();
			}
		}
		else
		{
			bv_coupon.hide();
		}
	}
	
	/**
	 * The loading dialog is hidden on both outcomes. Only the failure path shows the
	 * present_new_version toast; success adds nothing here.
	 */
	public void checkNewVersion()
	{
		showLoading(getResources().getString(R.string.more_check_new_version));
		UpdateVersionHelper checkVersionHelper = new UpdateVersionHelper(MoreActivity.this);
		checkVersionHelper.checkUpdate(new PostRecordResponseListener()
		{
			@Override
			public void onFinish(String succString)
			{
				hideLoading();
			}

			@Override
			public void onFailed(String failString)
			{
				hideLoading();
				ToastHelper.showMsg(MoreActivity.this, getResources().getString(R.string.present_new_version), true);
			}
		});
	}
	
	/**
	 * Only request code 2, from the coupon list, redraws the badge. Code 6 from the language
	 * screen and every result code pass straight to super.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 2:
				showBadgeView();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each tap writes Constant.selectedLaguageIndex immediately, so cancelling still keeps the
	 * tapped index. On confirm, index 1 maps to "en" and any other index to "zh". The choice is
	 * saved under "Language", then the empty reloadData runs.
	 */
	private void chooseLanguage()
	{
		Dialog languageDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.more_contact_language_title)).setSingleChoiceItems(R.array.more_setLanguage_list, Constant.selectedLaguageIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Constant.selectedLaguageIndex = which;
			}
		}).setPositiveButton(getResources().getString(R.string.more_contact_language_set), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String language = "zh";
				if (Constant.selectedLaguageIndex == 1)
					language = "en";
				LanguageHelper.setLanguage(language, MoreActivity.this);
				SharePreferenceHelper.setStringValue(MoreActivity.this, "Language", language);
				reloadData();
			}
		}).setNegativeButton(getResources().getString(R.string.more_contact_language_cancel), null).create();

		languageDialog.show();
	}
	
	@Override
	protected void onResume()
	{
		// Refreshes the badge on each return to the tab, so counts changed on other screens show
		// up.
		showBadgeView();		
		super.onResume();
	}
	@Override
	void reloadData()
	{
	}
	@Override
	protected void onDestroy()
	{
		if (mLocalBroadcastManager != null && mReceiver != null)
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Remembers that one back press has already been seen; onStart clears it.
	 */
	private boolean doubleBackToExitPressedOnce=false;
	@Override
	protected void onStart()
	{
		super.onStart();
		doubleBackToExitPressedOnce=false; 
	}
	
	/**
	 * The first press only shows a toast. The next press performs the normal back action, unless
	 * onStart has reset the flag in between; there is no timeout.
	 */
	@Override  
    public void onBackPressed() {  
        if (doubleBackToExitPressedOnce) {  
            super.onBackPressed();  
        } else {  
            this.doubleBackToExitPressedOnce = true;  
            Toast.makeText(this, R.string.exit_press_back_twice_message, Toast.LENGTH_SHORT).show();  
        }  
    }
	/**
	 * While a loading dialog is showing, back only hides it and cancels any device request.
	 * Otherwise it sets the base-class isBackAllowed flag.
	 */
	@Override
	void backClicked()
	{
		if (isShowingLoading())
		{
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (deviceService != null)
				deviceService.cancel();
		}
		else
			isBackAllowed = true;
	}
	/**
	 * Every case first records an analytics event with its own event id, then acts.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.account_information_layout:
				MobclickAgent.onEvent(getApplicationContext(), "accountInfo");
				intent = new Intent(MoreActivity.this, SettingInfo.class);
				startActivity(intent);
				break;
			case R.id.my_entity_card_layout:
				MobclickAgent.onEvent(getApplicationContext(), "myEntityCard");
				intent = new Intent(MoreActivity.this, SettingMyEntityCardActivity.class);
				startActivity(intent);
				break;
			case R.id.my_coupons_layout:
				MobclickAgent.onEvent(getApplicationContext(), "couponList", "设置:我的优惠券");
				intent = new Intent(MoreActivity.this, DiscountCouponNewActivity.class);
				// Started for a result so onActivityResult can refresh the coupon badge when the
				// user returns.
				startActivityForResult(intent, 2);
				break;
			case R.id.passcode_lock_layout:
				MobclickAgent.onEvent(getApplicationContext(), "pwdLock");
				intent = new Intent(MoreActivity.this, SettingPaymentPwd.class);
				startActivity(intent);
				break;
			case R.id.change_password_layout:
				MobclickAgent.onEvent(getApplicationContext(), "pwdModify");
				intent = new Intent(MoreActivity.this, AccountForgetPswActivity.class);
				// Tells the password screen that it was opened from here.
				intent.putExtra("activity", "MoreActivity");
				startActivity(intent);
				break;
			case R.id.language_layout:
				MobclickAgent.onEvent(getApplicationContext(), "setLanguage");
				intent = new Intent(MoreActivity.this, MultiLanguageActivity.class);
				startActivityForResult(intent, 6);
				break;
			case R.id.contact_us_layout:
				MobclickAgent.onEvent(getApplicationContext(), "contactUs");
				intent = new Intent(MoreActivity.this, SettingContact.class);							
				startActivity(intent);
				break;
			case R.id.user_agreement_layout:
				MobclickAgent.onEvent(getApplicationContext(), "agreement", "用户协议");
				intent = new Intent(MoreActivity.this, SettingPolicyActivity.class);
				startActivity(intent);
				break;
			case R.id.testing_newversion_layout:
				MobclickAgent.onEvent(getApplicationContext(), "checkVersion");
				checkNewVersion();
				break;
		}
	}
}
