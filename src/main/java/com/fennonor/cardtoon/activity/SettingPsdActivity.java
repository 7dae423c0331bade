/*
 * Runs a four-digit on-screen keypad that, depending on the intent extras, sets a new pay code,
 * removes the current one, or checks it on re-login. prepareData reads payCode, isPayPswOpen and
 * isReLogin, and prepareView wires the keys and picks the first title. Each key press goes through
 * onClick to settingPswData, which fills the psw slots left to right. When the fourth slot fills,
 * the joined digits are either compared by MD5 hex with payCode or kept in firstCode/secondCode
 * for a confirm step, and then the slots are cleared. Changes on the server go through
 * SettingPaymentService and are reported to the caller with setResult before the screen finishes.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.SettingPaymentService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;

import java.security.MessageDigest;

public class SettingPsdActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "SettingPsdActivity";

	/**
	 * Entered digits, one per slot. A slot counts as free when it is null or empty, and the four
	 * slots joined form the code.
	 */
	private String[] psw;

	private String isPayPswOpen;

	private RelativeLayout layout;

	private Button btn_cancel;
	private TextView tv_title;
	private EditText et_number1;
	private EditText et_number2;
	private EditText et_number3;
	private EditText et_number4;

	private Button btn_cancel_paycode;

	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button;
	private Button button0;
	private Button buttonX;

	private String payCode;
	/**
	 * True after the first entry of a new code, so the next four digits are taken as the
	 * confirmation.
	 */
	private boolean isSecond;
	private String firstCode;
	private String secondCode;

	private boolean isReLogin;

	private SettingPaymentService settingService;

	public SettingPsdActivity() {
		// Slots start as null, which settingPswData treats as free.
		psw = new String[4];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_psd);
		prepareData();
		prepareView();
	}

	private void prepareData() {
		Intent intent = getIntent();
		payCode = intent.getStringExtra("payCode");
		isPayPswOpen = intent.getStringExtra("isPayPswOpen");
		isReLogin = intent.getBooleanExtra("isReLogin",
				false);
		Log.e(TAG, "isPayPswOpen = " + isPayPswOpen);
	}

	private void prepareView() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		// On re-login the top cancel button is hidden; settingPswData makes btn_cancel_paycode
		// visible after a wrong entry.
		if (isReLogin) {
			btn_cancel.setVisibility(View.GONE);
		} else {
			btn_cancel.setVisibility(View.VISIBLE);

		}

		layout = (RelativeLayout) findViewById(R.id.layout_center);
		tv_title = (TextView) layout.findViewById(R.id.tv_title);
		et_number1 = (EditText) layout.findViewById(R.id.et_number1);
		et_number2 = (EditText) layout.findViewById(R.id.et_number2);
		et_number3 = (EditText) layout.findViewById(R.id.et_number3);
		et_number4 = (EditText) layout.findViewById(R.id.et_number4);

		btn_cancel_paycode = (Button) findViewById(R.id.btn_cancel_paycode);
		btn_cancel_paycode.setOnClickListener(this);

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (Button) findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 = (Button) findViewById(R.id.button5);
		button5.setOnClickListener(this);
		button6 = (Button) findViewById(R.id.button6);
		button6.setOnClickListener(this);
		button7 = (Button) findViewById(R.id.button7);
		button7.setOnClickListener(this);
		button8 = (Button) findViewById(R.id.button8);
		button8.setOnClickListener(this);
		button9 = (Button) findViewById(R.id.button9);
		button9.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		button0 = (Button) findViewById(R.id.button0);
		button0.setOnClickListener(this);
		buttonX = (Button) findViewById(R.id.buttonX);
		buttonX.setOnClickListener(this);

		// Title 0 asks for the existing code (re-login or removal) and title 1 asks for a new
		// code. If isPayPswOpen is neither "0" nor "1", the title is left as the layout sets it.
		if (isReLogin) {
			settingTitle(0);
		} else if ("0".equals(isPayPswOpen)) {
			settingTitle(1);
		} else if ("1".equals(isPayPswOpen)) {
			settingTitle(0);
		}
	}

	private void setTextData() {
		et_number1.setText(psw[0]);
		et_number2.setText(psw[1]);
		et_number3.setText(psw[2]);
		et_number4.setText(psw[3]);
	}

	private void settingPswData(String data) {

		// Only the first free slot gets the digit, and the break stops after one fill. Example:
		// slots {"3","7",null,null} and key 5 give {"3","7","5",null}.
		for (int i = 0; i < psw.length; i++) {
			if (psw[i] == null || psw[i] == "") {
				psw[i] = data;
				setTextData();
				// The fourth digit was placed, so the code is complete and handled once per four
				// presses.
				if (i == psw.length - 1) {
					String temp = getNewCode();
					if (isReLogin) {
						firstCode = temp;
						Log.e(TAG, "verifying pay code");
						// payCode is compared with the 32-char hex from parseToMD5, so the typed
						// digits are hashed first; a match just closes the screen, and a null
						// payCode never matches.
						if (parseToMD5(firstCode).equals(payCode)) {
							finish();
						} else {
							firstCode = "";
							secondCode = "";
							settingTitle(0);
							isSecond = false;
							ToastHelper.showMsg(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.reset_psw_psw_wrong_remind),
									false);

							btn_cancel_paycode.setVisibility(View.VISIBLE);
						}
					} else {
						if ("0".equals(isPayPswOpen)) {
							// In the new-code flow the first pass stores firstCode and shows title
							// 2. The second pass must equal it; otherwise both entries are reset
							// and the flow restarts from title 1.
							if (isSecond) {
								secondCode = temp;
								if (firstCode.equals(secondCode)) {
									settingPsw();
								} else {
									firstCode = "";
									secondCode = "";
									settingTitle(1);
									isSecond = false;
									ToastHelper.showMsg(
											this,
											getResources()
													.getString(
															R.string.reset_psw_psw_wrong_remind),
											true);

								}
							} else {
								firstCode = temp;
								isSecond = true;
								settingTitle(2);
							}
						} else if ("1".equals(isPayPswOpen)) {
							firstCode = temp;
							Log.e(TAG, "verifying pay code");
							// This is the same hash check as on re-login, but a match calls
							// cancelPsw to remove the code on the server.
							if (parseToMD5(firstCode).equals(payCode)) {
								cancelPsw();
							} else {
								firstCode = "";
								secondCode = "";
								settingTitle(0);
								isSecond = false;
								ToastHelper.showMsg(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.reset_psw_psw_wrong_remind),
										true);
							}
						}
					}
					// Slots are cleared after every complete code, matched or not, so the next
					// press starts again at slot one.
					clearPswData(true);
				}
				break;
			}

		}
	}

	/**
	 * Description: 清楚密码数据
	 */
	private void clearPswData(boolean all) {

		// With all set, every slot is emptied. Otherwise only the last filled slot is emptied,
		// which makes buttonX act as a backspace.
		if (all) {
			for (int i = psw.length - 1; i >= 0; i--) {
				if (psw[i] != null && psw[i] != "") {
					psw[i] = "";
				}
			}
			setTextData();
		} else {
			for (int i = psw.length - 1; i >= 0; i--) {
				if (psw[i] != null && psw[i] != "") {
					psw[i] = "";
					setTextData();
					break;
				}
				// The loop reaches this check at i == 0 only if no slot held a digit, because a
				// filled slot breaks out earlier. On an empty entry outside re-login, the back
				// action runs instead.
				if (!isReLogin && i == 0) {
					onBackPressed();
				}
			}
		}
	}

	/**
	 * Description:显示标题 0 取消密码界面 1 新设置 2 二次设置
	 * 
	 * @param titleType
	 *            :標題類型
	 */
	private void settingTitle(int titleType) {

		switch (titleType) {
		case 0:
			tv_title.setText(getResources()
					.getString(R.string.setting_psd_title));
			break;
		case 1:
			tv_title.setText(getResources().getString(
					R.string.reset_psw_txt_psw_hint));
			break;
		case 2:
			tv_title.setText(getResources().getString(
					R.string.reset_psw_txt_psw2_hint));
			break;

		default:
			break;
		}

	}

	private String getNewCode() {
		// Only called once all four slots are filled, so the result is four digits such as "3751".
		return psw[0] + psw[1] + psw[2] + psw[3];
	}

	/**
	 * Description: 设置密码
	 */
	private void settingPsw() {
		if (settingService == null) {
			// Created lazily and shared by settingPsw and cancelPsw.
			settingService = new SettingPaymentService(this);
		}
		showLoading(getResources().getString(
				R.string.account_reg_is_submitted));
		// The plain confirmed code is sent to the server, while the caller receives its MD5 hex as
		// payCode so later checks compare like with like.
		settingService.settingPwd(secondCode,
				new GetOneRecordListener<String>() {

					@Override
					public void onFinish(String data) {
						hideLoading();
						Intent intent = new Intent();
						isPayPswOpen = "1";
						intent.putExtra("payCode", parseToMD5(secondCode));
						intent.putExtra("isPayPswOpen", isPayPswOpen);
						// Also stores ISHOMELOCK = 1 in shared preferences before returning
						// RESULT_OK with isPayPswOpen "1".
						SharePreferenceHelper.setIntValue(
								getApplicationContext(),
								"ISHOMELOCK", 1);
						setResult(RESULT_OK, intent);
						ToastHelper.showMsg(getApplicationContext(), data, true);
						finish();

					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						// On failure the new-code flow restarts from title 1 with both entries
						// cleared.
						firstCode = "";
						secondCode = "";
						settingTitle(1);
						isSecond = false;
						ToastHelper.showMsg(getApplicationContext(), Message,
								true);

					}
				});

	}

	/**
	 * Description: 取消密码
	 */
	private void cancelPsw() {
		if (settingService == null) {
			settingService = new SettingPaymentService(this);
		}
		showLoading(getResources().getString(
				R.string.account_reg_is_submitted));
		settingService.delPwd(new GetOneRecordListener<String>() {

			@Override
			public void onFinish(String data) {
				hideLoading();
				Intent intent = new Intent();
				// Returns RESULT_OK with isPayPswOpen "0" so the caller can update its state.
				isPayPswOpen = "0";
				intent.putExtra("payCode", secondCode);
				intent.putExtra("isPayPswOpen", isPayPswOpen);
				setResult(RESULT_OK, intent);
				ToastHelper.showMsg(getApplicationContext(), data, true);
				finish();

			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				firstCode = "";
				secondCode = "";
				// On failure the screen goes back to title 0 so the current code can be typed
				// again.
				settingTitle(0);
				isSecond = false;
				ToastHelper.showMsg(getApplicationContext(), Message, true);

			}
		});
	}

	/**
	 * Hashes str with MD5 and returns 32 lowercase hex chars. Returns an empty string if MD5
	 * cannot be obtained.
	 */
	public static String parseToMD5(String str) {
		// 参数类型： 待乱码的字符, 任意的非中文明文字串
		// 返回类型： MD5密码, 长度固定为 32 字符
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		// 为 str 的每个字符从 char 类型转换为 byte 类型， 结果保存到 b 中
		byte[] b = new byte[str.toCharArray().length];
		for (int i = 0; i < str.toCharArray().length; i++) {
			// The cast keeps the low 8 bits of each char, so the digit '5' becomes 0x35.
			b[i] = (byte) str.toCharArray()[i];
		}
		// 采用 MD5 算法实现对 b 中所有字符的乱码加密处理
		byte[] md5Bytes = md5.digest(b);
		// 将 md5Bytes 中每个 byte 型的数， 转换为 String 型的数
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns a negative byte such as -1 into 255, and the zero pad keeps
			// two chars per byte, so 10 becomes "0a".
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			onBackPressed();
			break;
		case R.id.btn_cancel_paycode:
			// Typed digits are cleared before CancelSetingPsdActivity opens. Request code 1 is
			// matched in onActivityResult.
			clearPswData(true);
			Intent intent = new Intent(SettingPsdActivity.this,
					CancelSetingPsdActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.button1:
			settingPswData("1");
			break;
		case R.id.button2:
			settingPswData("2");
			break;
		case R.id.button3:
			settingPswData("3");
			break;
		case R.id.button4:
			settingPswData("4");
			break;
		case R.id.button5:
			settingPswData("5");
			break;
		case R.id.button6:
			settingPswData("6");
			break;
		case R.id.button7:
			settingPswData("7");
			break;
		case R.id.button8:
			settingPswData("8");
			break;
		case R.id.button9:
			settingPswData("9");
			break;
		case R.id.button0:
			settingPswData("0");
			break;
		case R.id.buttonX:
			clearPswData(false);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from CancelSetingPsdActivity closes this screen as well.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();

		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// A back press while loading only hides the loading view. Otherwise, outside re-login it
		// sets isBackAllowed and resets CURRENT_PAGE_CANCEL_SETTING_PSD to 0; on re-login neither
		// happens.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			if (!isReLogin) {
				isBackAllowed = true;
				SharePreferenceHelper.setIntValue(getApplicationContext(),
						"CURRENT_PAGE_CANCEL_SETTING_PSD", 0);
			}

		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "showSoftInput");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "hideSoftInputFromWindow");
		super.onDestroy();
	}
}
