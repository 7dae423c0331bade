/*
 * Shows the signed-in account's profile, read from shared preferences, and lets the user edit and
 * save it through AccountService. The text of btnSubmit holds the current mode: onClick compares
 * it with the edit and save strings to decide between entering edit mode, saving, cancelling or
 * leaving. Changing the avatar takes several activity results in turn: album pick or camera
 * capture (request 2), then crop (CROP_PICTURE), then submitIcon writes the bitmap to _path,
 * uploads it and stores the returned URL in the cached account. Request 1 returns from the
 * mobile-change screen and refreshes the mobile field. The admin account, _path, the picker date
 * fields and the photo flags are shared across these callbacks.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.AccountUpdateRequest;
import com.fennonor.app.helper.FileUtil;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Also handles its own clicks. The mode label of btnSubmit is the only record of whether the form
 * is editable.
 */
public class SettingInfo extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SettingInfo";

	private Button btnBack, btnSubmit, btnModified;
	private ImageView iv_account_icon;
	private EditText txtRealName, txtMobile, txtEmail, txtIdentityNo, txtAddr, txtBirthday, txtSex;
	private TextView txtAdmin, tv_prompt;

	private Account admin;
	private AccountService accountService;
	private AccountUpdateRequest accountInfo;
	/**
	 * Set true by startImagePickActivity and false by startCameraActivity. onActivityResult uses
	 * it to take the picked URI from the result intent or from the _path file.
	 */
	protected boolean isAlbum;
	/**
	 * Assigned once per creation in prepareData. The camera writes its capture here, and
	 * submitIcon later overwrites it with the cropped bitmap.
	 */
	protected String _path;
	protected final static String PHOTO_TAKEN = "photo_taken";
	/**
	 * Whatever FileUtil.saveBitmap2file returns; this is the path handed to updateAccountIcon.
	 */
	private String savePath = "";
	/**
	 * Must differ from request codes 1 (mobile change) and 2 (photo source) so that
	 * onActivityResult can tell the three apart.
	 */
	protected int CROP_PICTURE = 3;// 请求码 模板（裁剪图片）
	/**
	 * Set when an external photo or crop screen is launched, and cleared one at a time by
	 * onResume.
	 */
	private boolean isSelectPhoto = false, isCropPhoto = false;

	/**
	 * Initial picker date. MONTH is zero-based as in Calendar, so it can be passed straight to
	 * DatePickerDialog.
	 */
	private int YEAR, MONTH, DAY_OF_MONTH;

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before prepareView looks up views, and prepareView must run
		// before prepareData writes into them.
		setContentView(R.layout.setting_info);

		prepareView();
		prepareData();

	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		
		// 修改手机号码块
		btnModified=(Button)findViewById(R.id.btnModify);
		btnModified.setOnClickListener(this);
		
		tv_prompt=(TextView) findViewById(R.id.tv_prompt);
		// The prompt is shown only while in edit mode; see setEditView.
		tv_prompt.setVisibility(View.GONE);

		txtAdmin = (TextView) findViewById(R.id.txt_adminname);
		txtRealName = (EditText) findViewById(R.id.txt_realname);
		txtMobile = (EditText) findViewById(R.id.txt_mobile);
		txtEmail = (EditText) findViewById(R.id.txt_email);
		txtIdentityNo = (EditText) findViewById(R.id.txt_identityid);
		txtAddr = (EditText) findViewById(R.id.txt_addr);
		txtSex = (EditText) findViewById(R.id.txt_sex);
		txtSex.setOnClickListener(this);
		txtBirthday = (EditText) findViewById(R.id.txt_birthday);
		txtBirthday.setOnClickListener(this);

		iv_account_icon = (ImageView) findViewById(R.id.iv_account_icon);
		iv_account_icon.setOnClickListener(this);

	}

	private void prepareData() {

		// The timestamp is taken once here, so every capture made during this screen's life reuses
		// the same file name.
		this._path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getPhotoFileName();

		// If preferences hold no account, every field stays blank and YEAR, MONTH and DAY_OF_MONTH
		// stay 0.
		if (admin == null) {
			admin = SharePreferenceHelper.GetAccount(this.getApplicationContext());
		}

		if (admin != null) {

			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_header)
					.showImageForEmptyUri(R.drawable.default_header).showImageOnFail(R.drawable.default_header)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

			// An icon URL that is not an image URL shows the default header as the view background
			// rather than loading it.
			if (StringUtils.isImageUrl(admin.getIconurl())) {
				imageLoader.displayImage(admin.getIconurl(), iv_account_icon, options);
			} else {
				iv_account_icon.setBackgroundResource(R.drawable.default_header);
			}

			txtAdmin.setText(admin.getLoginname());
			txtRealName.setText(admin.getRealname());
			txtMobile.setText(admin.getMobile());
			txtEmail.setText(admin.getEmail());
			txtIdentityNo.setText(admin.getIdentityid());
			txtAddr.setText(admin.getAddress());
			txtBirthday.setText(admin.getBirthday());

			// Gender code "1" maps to the man label and "2" to the woman label. Any other code
			// leaves the field as the layout set it.
			if (null != admin.getGender()) {
				Log.e("sex", admin.getGender());
				if (admin.getGender().equals("1")) {
					txtSex.setText(this.getResources().getString(R.string.setting_info_txt_man));
				} else if (admin.getGender().equals("2")) {
					txtSex.setText(this.getResources().getString(R.string.setting_info_txt_woman));
				}
			} else {
				txtSex.setText("");
			}

			// Birthday is split as yyyy-MM-dd. For example, "1990-05-17" gives YEAR 1990, MONTH 4
			// (zero-based) and DAY_OF_MONTH 17.
			if (admin.getBirthday() != null && admin.getBirthday().trim().length() > 0) {
				Log.e("Birthday", admin.getBirthday());
				String[] data = admin.getBirthday().split("-");
				if (data != null && data.length > 0) {
					YEAR = Integer.parseInt(data[0]);
					MONTH = Integer.parseInt(data[1]) - 1;
					DAY_OF_MONTH = Integer.parseInt(data[2]);
				}
			} else {

				// With no stored birthday, the picker opens on today's date.
				final Calendar calendar = Calendar.getInstance();
				YEAR = calendar.get(Calendar.YEAR);
				MONTH = calendar.get(Calendar.MONTH);
				DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}
	}

	/**
	 * Reuses one AccountUpdateRequest across saves and fills it from the trimmed field text. The
	 * local admin string shadows the account field inside this method.
	 */
	private void submitData() {
		if (accountInfo == null) {
			accountInfo = new AccountUpdateRequest();
		}
		String admin = txtAdmin.getText().toString().trim();
		String realname = txtRealName.getText().toString().trim();
		String mobile = txtMobile.getText().toString().trim();
		String email = txtEmail.getText().toString().trim();
		String identityno = txtIdentityNo.getText().toString().trim();
		String addr = txtAddr.getText().toString().trim();
		String birthday = txtBirthday.getText().toString().trim();
		String txtsex = txtSex.getText().toString().trim();
		String gender = "";

		// Turns the displayed label back into its code, the reverse of prepareData. A blank or
		// unknown label sends an empty gender.
		if (txtsex.equals(this.getResources().getString(R.string.setting_info_txt_man))) {
			gender = "1";
		} else if (txtsex.equals(this.getResources().getString(R.string.setting_info_txt_woman))) {
			gender = "2";
		}

		// Mobile is the only required field. When it is empty, only a toast is shown and no
		// request is made.
		if (mobile.trim().length() == 0) {

			ToastHelper.showMsg(SettingInfo.this, this.getResources().getString(R.string.setting_info_phone_not_null),
					false);
		} else {
			accountInfo.setUsername(admin);
			accountInfo.setRealname(realname);
			accountInfo.setMobile(mobile);
			accountInfo.setEmail(email);
			accountInfo.setIdentityid(identityno);
			accountInfo.setAddress(addr);
			accountInfo.setBirthday(birthday);
			accountInfo.setGender(gender);

			System.out.println("acc" + accountInfo.getGender());

			if (accountService == null) {
				accountService = new AccountService(this.getApplicationContext());
			}

			// Both callbacks hide this loading state. While it is showing, backClicked can cancel
			// the request instead.
			this.showLoading(this.getResources().getString(R.string.account_reg_is_submitted));

			accountService.update(accountInfo, new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {
					hideLoading();
					ToastHelper.showMsg(SettingInfo.this, succString, false);
					// After a successful save the screen closes, so the form does not return to
					// read-only mode here.
					SettingInfo.this.onBackPressed();
				}

				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(SettingInfo.this, failString, false);
				}
			});
		}
	}

	/**
	 * The cropped image is read from the result URI's file path first. If that gives no bitmap, it
	 * comes from the "data" extra, which the crop request asks for with return-data. If neither
	 * yields a bitmap, nothing is uploaded.
	 */
	private void submitIcon(Intent data) {

		Bitmap photo = null;

		ByteArrayOutputStream baos = null;
		Uri photoUri = data.getData();
		if (photoUri != null) {
			photo = BitmapFactory.decodeFile(photoUri.getPath());
		}

		// Fall back to the bitmap returned in the result extras
		if (photo == null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = (Bitmap) extras.get("data");
				baos = new ByteArrayOutputStream();
				if (photo != null) {
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				}
			}
		}

		final Bitmap bitmap = photo;

		Log.e(TAG, "image select _path:" + _path);

		// A null bitmap ends the flow without showing a loading state or uploading.
		if (bitmap != null) {
			// 保存到文件
			savePath = FileUtil.saveBitmap2file(bitmap, _path);
		} else {
			return;
		}

		Log.e(TAG, "image select path:" + savePath);

		if (accountService == null) {
			accountService = new AccountService(this.getApplicationContext());
		}

		this.showLoading(this.getResources().getString(R.string.account_reg_is_submitted));
		accountService.updateAccountIcon(savePath, new GetOneRecordListener<String>() {

			@Override
			public void onFinish(final String iconurl) {
				hideLoading();

				// The preview is replaced only after the upload succeeds, so a failed upload keeps
				// the old image.
				if (bitmap != null) {
					iv_account_icon.setImageBitmap(bitmap);
				}

				// Saving the returned URL into the cached account lets the next prepareData and
				// the zoom view show the new icon.
				if (admin != null) {
					admin.setIconurl(iconurl);
					SharePreferenceHelper.saveAccount(getApplicationContext(), admin);
				}
				ToastHelper.showMsg(SettingInfo.this,
						getResources().getString(R.string.setting_info_icon_update_success), false);
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(SettingInfo.this, Message, false);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1 rereads the account from preferences and refreshes only the login name and
		// mobile. Other fields keep any text the user has edited.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			admin = SharePreferenceHelper.GetAccount(this.getApplicationContext());
			txtAdmin.setText(admin.getLoginname());
			txtMobile.setText(admin.getMobile());
		} else if (requestCode == 2) {
			switch (resultCode) {
			case RESULT_CANCELED:
				Log.i(TAG, "User cancelled");
				break;
			case RESULT_OK:
				Log.i(TAG, "User choose");
				Uri uri = null;
				// An album pick returns its URI in the intent. The camera was given EXTRA_OUTPUT,
				// so its image is read back from _path.
				if (isAlbum && data != null) {
					uri = data.getData();
				} else {
					File file = new File(_path);
					uri = Uri.fromFile(file);
				}
				// Asks for a 300x300 square crop. The result comes back with CROP_PICTURE and goes
				// to submitIcon.
				cropImage(uri, 300, 300, CROP_PICTURE);
				SharePreferenceHelper.setIntValue(getApplicationContext(), "ISHOMELOCK", 1);
				break;
			default:
				break;
			}
		} else if (requestCode == CROP_PICTURE) {
			// resultCode is not checked for the crop. Any result that carries an intent is passed
			// to submitIcon, which returns early if no bitmap can be found.
			if (data != null) {
				submitIcon(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			// In edit mode, Back leaves edit mode but keeps the edited text in the fields. In
			// read-only mode it closes the screen.
			if (btnSubmit.getText().toString().equals(this.getResources().getString(R.string.btn_save))) {
				setEditView(false);
			} else {
				onBackPressed();
			}
			break;
		case R.id.btn_submit:

			// The edit label means read-only mode, so the click enters edit mode. Any other label
			// saves the form and logs an analytics event.
			if (this.getResources().getString(R.string.btn_edit).equals(btnSubmit.getText().toString())) {
				setEditView(true);
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "accountInfoSave");
				submitData();
			}
			break;
		case R.id.iv_account_icon:
			// In edit mode a tap on the avatar offers new photo sources. Otherwise it opens a zoom
			// view, but only when the icon URL is an image URL.
			if (btnSubmit.getText().equals(this.getResources().getString(R.string.btn_save))) {
				this.popupSectionDialog();
			} else {
				if (StringUtils.isImageUrl(admin.getIconurl())) {
					intent = new Intent(SettingInfo.this, ImageViewZoomActivity.class);
					intent.putExtra("imageurl", admin.getIconurl());
					startActivity(intent);
				}
			}
			break;
		case R.id.txt_sex:
			setSexText();
			break;
		case R.id.txt_birthday:
			setBirthdayDate();
			break;
		case R.id.btnModify:
			intent = new Intent(SettingInfo.this, AccountChangeMobileActivity.class);
			// Its result is handled in onActivityResult under request code 1.
			startActivityForResult(intent, 1);
			break;
		}

	}

	/**
	 * Preselects index 1 when the field shows the woman label and index 0 in every other case,
	 * including an empty field. Choosing an item writes its label and closes the dialog.
	 */
	private void setSexText() {
		int sexIndex = 0;
		if (null != txtSex.getText().toString().trim()
				&& txtSex.getText().toString().trim().equals(this.getResources().getString(R.string.setting_info_txt_man))) {
			sexIndex = 0;
		} else if (null != txtSex.getText().toString().trim()
				&& txtSex.getText().toString().trim().equals(this.getResources().getString(R.string.setting_info_txt_woman))) {
			sexIndex = 1;
		}
		final String[] strArray = new String[2];
		strArray[0] = this.getResources().getString(R.string.setting_info_txt_man);
		strArray[1] = this.getResources().getString(R.string.setting_info_txt_woman);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(strArray, sexIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					txtSex.setText(SettingInfo.this.getResources().getString(R.string.setting_info_txt_man));
					break;

				case 1:
					txtSex.setText(SettingInfo.this.getResources().getString(R.string.setting_info_txt_woman));
					break;
				}
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);

		dialog.show();
	}

	private void setBirthdayDate() {

		// YEAR, MONTH and DAY_OF_MONTH are set only in prepareData, so each opening starts from
		// the loaded birthday or from today.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				final Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(calendar);
			}
		}, YEAR, MONTH, DAY_OF_MONTH);
		datePickerDialog.setCanceledOnTouchOutside(true);
		datePickerDialog.show();
	}

	private void updateDate(final Calendar cal) {
		// Uses the same pattern that prepareData splits. For example, year 2001, month 0, day 9
		// gives "2001-01-09".
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		txtBirthday.setText(df.format(cal.getTime()));
	}

	/**
	 * Switches the button labels, backgrounds and enabled state between the two modes. Mobile is
	 * never enabled here; it changes only through btnModify, which is visible just in edit mode.
	 */
	private void setEditView(boolean isEdit) {

		if (isEdit) {
			txtBirthday.setHint(this.getResources().getString(R.string.setting_info_txt_birthday_hint));
			btnBack.setText(this.getResources().getString(R.string.btn_Cancel));
			btnSubmit.setText(this.getResources().getString(R.string.btn_save));
			txtRealName.setBackgroundResource(R.drawable.cell_bg_edit);
			txtEmail.setBackgroundResource(R.drawable.cell_bg_edit);
			txtIdentityNo.setBackgroundResource(R.drawable.cell_bg_edit);
			txtAddr.setBackgroundResource(R.drawable.cell_bg_edit);
			// Mobile gets a non-edit background even in edit mode because it stays disabled.
			txtMobile.setBackgroundResource(R.drawable.cell_bg_unedit_short);
			txtBirthday.setBackgroundResource(R.drawable.cell_bg_edit);
			txtSex.setBackgroundResource(R.drawable.cell_bg_edit);
			btnModified.setVisibility(View.VISIBLE);
			tv_prompt.setVisibility(View.VISIBLE);
		} else {
			btnBack.setText(this.getResources().getString(R.string.btn_Back));
			btnSubmit.setText(this.getResources().getString(R.string.btn_edit));
			txtRealName.setBackgroundResource(R.color.bg);
			txtMobile.setBackgroundResource(R.color.bg);
			txtEmail.setBackgroundResource(R.color.bg);
			txtIdentityNo.setBackgroundResource(R.color.bg);
			txtAddr.setBackgroundResource(R.color.bg);
			txtBirthday.setBackgroundResource(R.color.bg);
			txtSex.setBackgroundResource(R.color.bg);
			btnModified.setVisibility(View.GONE);
			tv_prompt.setVisibility(View.GONE);
		}
		txtRealName.setEnabled(isEdit);
		txtEmail.setEnabled(isEdit);
		txtBirthday.setEnabled(isEdit);
		txtSex.setEnabled(isEdit);
		txtIdentityNo.setEnabled(isEdit);
		txtAddr.setEnabled(isEdit);
		iv_account_icon.setClickable(true);
	}

	/**
	 * The quoted IMG is a literal, so the name looks like IMG_yyyyMMdd_HHmmss.jpg with the current
	 * time filled in.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 头像 修改
	 */
	private void popupSectionDialog() {

		// Item order matters: position 0 opens the album, 1 the camera and 2 cancels, matching the
		// switch below.
		String[] sections = {
				this.getResources().getString(R.string.add_new_card_take_from_photo),
				this.getResources().getString(R.string.add_new_card_take_from_camera),
				this.getResources().getString(R.string.btn_Cancel)};
		Dialog dialog = new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.btn_Select))
				.setItems(sections, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int position) {
						switch (position) {
						case 0: // 从手机相册
							startImagePickActivity();
							// Marks that an external screen is being opened, so the next onResume
							// clears the base class's isBackIntoTheFrontDesk flag.
							isSelectPhoto = true;
							di.dismiss();
							break;
						case 1:
							startCameraActivity();
							isSelectPhoto = true;
							di.dismiss();
							break;
						case 2:
							di.dismiss();
							break;
						}
					}
				}).create();
		dialog.show();
	}

	private void startImagePickActivity() {
		isAlbum = true;
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 2);
	}

	/**
	 * Creates the target file first if it is missing. If creation fails, it is only logged and the
	 * capture is still started.
	 */
	protected void startCameraActivity() {
		isAlbum = false;
		File file = new File(_path);
		Uri outputFileUri = Uri.fromFile(file);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				Log.i(TAG, "write image file failed");
			}
		}
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// With EXTRA_OUTPUT set, the capture is written to _path, and onActivityResult reads it
		// back from that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 2);
	}

	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		isCropPhoto = true;
		// The crop is a 1:1 square of the requested size. return-data puts the bitmap in the
		// "data" extra, which submitIcon falls back to.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true);// 关闭面部识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		if (this.isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (accountService != null) {
				accountService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}

	@Override
	protected void onResume() {
		// Because of the else-if, at most one flag is cleared per resume. This happens before
		// super.onResume so the base class sees isBackIntoTheFrontDesk already cleared.
		if (isSelectPhoto) {
			this.isSelectPhoto = false;
			this.isBackIntoTheFrontDesk = false;
		} else if (isCropPhoto) {
			this.isCropPhoto = false;
			this.isBackIntoTheFrontDesk = false;
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
