/*
 * Lets the user edit a card passed in as the serialized "cardResp" extra. It fills the form and
 * both face images, then lets the user replace either face from the gallery, the camera or the
 * template screen, rotate a new image in quarter turns, scan a card number and pick an expiry
 * date. Image results arrive in onActivityResult and update front_url and back_url.
 * prepareSubmitData copies those and the form text into cardResp, and submitCard sends it through
 * CardService. isFrontImage, set by tapping an image, decides which face each photo, pick or
 * rotation applies to; _path1 and _path2 hold the local file for each face.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.fennonor.app.db.MyEntityCardTableHelper;
import com.fennonor.app.entity.MyEntityCardResp;
import com.fennonor.app.helper.BitmapHelper;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.FileUtil;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ModificationCardActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Key under which _taken is kept in the saved instance state.
	 */
	protected static final String PHOTO_TAKEN = "photo_taken"; 
	protected String _path1; //存储 正面 图片
	protected String _path2; //存储 反面 图片
	/**
	 * Set by onPhotoTaken; after recreation it makes onRestoreInstanceState run onPhotoTaken again
	 * so the image is reloaded from the saved path.
	 */
	protected boolean _taken;
	/**
	 * True after launching the gallery and false after launching the camera; onActivityResult uses
	 * it to choose the handler for a RESULT_OK result.
	 */
	protected boolean isAlbum;
	
	private final String TAG = "ModificationCardActivity";
	/**
	 * Quarter-turn tap counters for each face, reset to 0 whenever a new image is loaded into that
	 * face.
	 */
	private int rotateCount1 = 0;
	private int rotateCount2 = 0;
	private Button btn_back,
				btn_scan,
				btn_select,
				btn_rotate1,
				btn_rotate2,
				btn_submit,
				btn_select_cacau;
	private EditText et_name,
				et_cardnum,
				et_timelimits,
				et_remark;
	private ImageView iv_front_image;
	private ImageView iv_back_image;
    /**
     * Stays true while both faces show server or template images, becomes false once a local photo
     * is decoded, and is passed to updateCard.
     */
    private Boolean isTemplate = true;
    /**
     * Holds either a server image name with the upload prefix stripped, or the local file path
     * returned by saveBitmap2file after a new image.
     */
    private String front_url = "";
    private String back_url = "";
    /**
     * Set when the chooser starts the gallery or camera; onResume clears it together with the
     * inherited isBackIntoTheFrontDesk flag.
     */
    private boolean isSelectPhoto = false;
    private boolean isFrontImage;
    private MyEntityCardResp cardResp;
	private ScrollView scrollView;
	private MyEntityCardTableHelper myEntityCardTableHelper;
	private CardService cardService;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_card);
		prepareView();
		// The form and images are filled only when a card came in with the intent.
		if(cardResp != null){
			prepareData();
		}
	}
	private void prepareView() {
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		cardResp = (MyEntityCardResp)this.getIntent().getSerializableExtra("cardResp");
		// The upload prefix is removed, so for example prefix + "a.jpg" is kept as "a.jpg";
		// prepareData adds the prefix back for display.
		front_url = cardResp.getFrontimageurl();
		front_url = front_url.replace("http://api.cardservice.example/upload/", "");
		back_url = cardResp.getBackimageurl();
		back_url = back_url.replace("http://api.cardservice.example/upload/", "");
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_rotate1 = (Button)findViewById(R.id.btn_rotate1);
		btn_rotate1.setOnClickListener(this);
		btn_rotate1.setVisibility(View.INVISIBLE);
		btn_rotate2 = (Button)findViewById(R.id.btn_rotate2);
		btn_rotate2.setOnClickListener(this);
		btn_rotate2.setVisibility(View.INVISIBLE);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_scan = (Button)findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(this);
		btn_select = (Button)findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);
		btn_select_cacau = (Button)findViewById(R.id.btn_select_cacau);
		btn_select_cacau.setOnClickListener(this);
		iv_front_image = (ImageView)findViewById(R.id.iv_front_image);
		iv_front_image.setOnClickListener(this);
		iv_back_image = (ImageView)findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);
		et_name = (EditText)findViewById(R.id.et_name);
		et_cardnum = (EditText)findViewById(R.id.et_cardId);
		et_timelimits = (EditText)findViewById(R.id.et_timelimits);
		et_remark = (EditText)findViewById(R.id.et_remark);

        // A touch that reaches the scroll view itself lets it intercept children again, undoing
        // the block set by the remark field.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.v(TAG, "PARENT TOUCH");
                scrollView.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Returning false lets the remark EditText still handle the event, so it can scroll its
        // own text while the parent is blocked.
        et_remark.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.v(TAG, "CHILD TOUCH");
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // One placeholder covers loading, empty and failed loads; images are cached in memory and
        // on disk and follow their EXIF orientation.
        options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true).build();
	}
	private void prepareData() {
		// imageLoader is inherited; when it is null the form stays empty as well, not only the
		// images.
		if(cardResp != null && imageLoader != null){
			imageLoader.displayImage("http://api.cardservice.example/upload/" + front_url, iv_front_image, options);
			imageLoader.displayImage("http://api.cardservice.example/upload/" + back_url, iv_back_image, options);
			et_name.setText(cardResp.getCardname());
			et_cardnum.setText(cardResp.getCardnum());
			et_remark.setText(cardResp.getMemo());
			// A null, empty or "0" expiry leaves the field blank; any other value goes through
			// DateUtils.phpToString with the day format.
			if(cardResp.getExpriationtime()!= null&&cardResp.getExpriationtime().length()>0&&!"0".equals(cardResp.getExpriationtime())){
				et_timelimits.setText(DateUtils.phpToString(cardResp.getExpriationtime(), DateUtils.DATE_FORMAT_DAY));
			}else{
				et_timelimits.setText("");
			}
		}
	}
	
	/**
	 * The service is created lazily and reused. Image values that StringUtils.isImageLayout
	 * accepts are rewritten by fileUrl before the update is sent. A failure only shows the message
	 * and keeps the screen open so the user can retry.
	 */
	private void submitCard() {
		
		if(cardResp != null){
			if(cardService == null){
				cardService = new CardService(getApplicationContext());
			}
			if(StringUtils.isImageLayout(cardResp.getBackimageurl())){
				cardResp.setBackimageurl(StringUtils.fileUrl(cardResp.getBackimageurl()));
			}
			if(StringUtils.isImageLayout(cardResp.getFrontimageurl())){
				cardResp.setFrontimageurl(StringUtils.fileUrl(cardResp.getFrontimageurl()));
			}
			showLoading(getResources().getString(R.string.add_new_card_save_data));
			// The card is identified by its offinecardid value, not by any other id field.
			String cardId = cardResp.getOffinecardid();
			Log.e("ModificationCardActivity", "cardId:" + cardId);
			cardService.updateCard(cardId,cardResp, isTemplate, new GetOneRecordListener<String>() {
				
				@Override
				public void onFinish(String data) {
					hideLoading();
					// The local table is written only after the server reports success, with the
					// same cardResp that was sent.
					updateDB(cardResp);
					ToastHelper.showMsg(ModificationCardActivity.this, data, false);
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onFailed(String Message) {
					hideLoading();
					ToastHelper.showMsg(ModificationCardActivity.this, Message, false);
				}
			});
		}else{
			ToastHelper.showMsg(this, "暂无数据需要提交", false);
		}
	}
	/**
	 * The table helper is created on first use and then reused.
	 */
	private void updateDB(MyEntityCardResp entityCardResp) {
		if(myEntityCardTableHelper == null){
			myEntityCardTableHelper = new MyEntityCardTableHelper(getApplicationContext());
		}
		myEntityCardTableHelper.saveMyEntityCard(entityCardResp);
	}
    /**
     * Handle photo related operation when photo is taken
     */
    protected void onPhotoTaken() {
        _taken = true; 
        Bitmap bitmap;
        // The camera wrote its output to _path1 or _path2, chosen by isFrontImage in
        // startCameraActivity; the decoded bitmap is written back through saveBitmap2file, and the
        // returned path becomes the face URL. If decoding fails the face is left as it was, but
        // isTemplate is still cleared.
        if(isFrontImage){
        	bitmap =BitmapHelper.getCardModeBitmap(_path1);
        	if(bitmap != null){
        		front_url = FileUtil.saveBitmap2file(bitmap, _path1);
                iv_front_image.setImageBitmap(bitmap);
                btn_rotate1.setVisibility(View.VISIBLE);
                rotateCount1 = 0;
        	}
        }else{
        	bitmap =BitmapHelper.getCardModeBitmap(_path2);
        	if(bitmap != null){
        		back_url = FileUtil.saveBitmap2file(bitmap, _path2);
        		iv_back_image.setImageBitmap(bitmap);
                btn_rotate2.setVisibility(View.VISIBLE);
                rotateCount2 = 0;
        	}
        }   
        isTemplate = false;
    }
    private void onImagePicked(Intent data) {
        Bitmap  bitmap;
        // The gallery URI is resolved to a file path through the DATA column; when the cursor is
        // null or empty, image_path stays null and is still passed to the decoder.
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String image_path = null;
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        		image_path = cursor.getString(columnIndex);
        	}
        	cursor.close();
        }
        bitmap = BitmapHelper.getCardModeBitmap(image_path);
        if(bitmap != null){
        	if (isFrontImage) {
        		// The picked image is copied into the face's own file, named fresh on first use,
        		// so a later rotation can reread it from _path1 or _path2.
        		if(StringUtils.isEmpty(_path1)){
        			_path1 = Environment.getExternalStorageDirectory()+ "/DCIM/Camera/" + getPhotoFileName();
            	}
        		front_url = FileUtil.saveBitmap2file(bitmap, _path1);
        		iv_front_image.setImageBitmap(bitmap);
        		btn_rotate1.setVisibility(View.VISIBLE);
        		rotateCount1 = 0;
			} else {
				if(StringUtils.isEmpty(_path2)){
					_path2 = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getPhotoFileName();
	        	}
				back_url = FileUtil.saveBitmap2file(bitmap, _path2);
        		iv_back_image.setImageBitmap(bitmap);
        		btn_rotate2.setVisibility(View.VISIBLE);
        		rotateCount2 = 0;
			}
        	// Only a successfully decoded pick switches the card away from template images.
        	isTemplate = false;
        }
    }
    private void popupSectionDialog(){
    	 // The item order must match the switch below: 0 is the gallery, 1 is the camera, 2
    	 // cancels.
    	 final String[] mItems =  new String[]{
    			 getResources().getString(R.string.add_new_card_take_from_photo), 
    			 getResources().getString(R.string.add_new_card_take_from_camera), 
    			 getResources().getString(R.string.btn_Cancel)};
    	 Dialog dialog = null;
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.btn_Select))
			.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startImagePickActivity();
					isSelectPhoto = true;
					dialog.dismiss();
					break;
				case 1:
					startCameraActivity();
					isSelectPhoto = true;
					dialog.dismiss();
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			}
		});
    	 dialog = builder.create();
    	 dialog.show();
    }
    private void setDateDialog() {
    	 // The picker opens on today's date; the listener writes the chosen date into the same
    	 // Calendar before formatting it.
    	 final Calendar cal = Calendar.getInstance();
    	 int year = cal.get(Calendar.YEAR); 
    	 int month = cal.get(Calendar.MONTH);    
    	 int day = cal.get(Calendar.DAY_OF_MONTH); 
    	 DatePickerDialog dateDlg = new DatePickerDialog(this,   new DatePickerDialog.OnDateSetListener() {   
    		 public void onDateSet(DatePicker dp, int year,   int month, int dayOfMonth) {             
    			 cal.set(Calendar.YEAR, year); 
    			 cal.set(Calendar.MONTH, month);             
    			 cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);   
    			 updateDate(cal);
    			 } 
    		 }, year, month, day);     
    	 dateDlg.show();
    }
    private void updateDate(Calendar cal) {
    	// Calendar months are zero-based, but the MM pattern prints them one-based, so the text is
    	// a normal calendar date.
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");    
    	et_timelimits.setText(df.format(cal.getTime()));
	}
	// 以上导入照片函数
    /**
     * 从卡模板里取图像
     */
    private void chooseFromTempalte() {
    	// Request code 0 is shared with the camera; onActivityResult tells the template result
    	// apart by its result code 99.
    	Intent intent = new Intent(this, CardTemplateActivity.class);
        startActivityForResult(intent, 0);
    }
    /**
     * Start image pick activity with the image pick request code.
     */
    private void startImagePickActivity() {
    	isAlbum = true;
    	
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // onActivityResult never checks request code 88; the isAlbum flag set above is what routes
        // the result to onImagePicked.
        startActivityForResult(i, 88);
    }
    /**
     * Get photo related file name
     * @return photo related file name
     */
    private String getPhotoFileName() {
        // The quoted literal gives a name like IMG_ followed by the date and time to the second
        // and .jpg, so two calls within the same second return the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Start camera activity to take photo.
     */
    protected void startCameraActivity() {
    	// An existing path for the face is reused, so retaking a photo overwrites that file. The
    	// file is created empty before launch, and a failure is only logged. The camera writes the
    	// full image into EXTRA_OUTPUT instead of returning it in the result intent.
    	isAlbum = false;
       File file;
       if(isFrontImage){
    	   if(StringUtils.isEmpty(_path1)){
    		   _path1 = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getPhotoFileName();
    	   }
    	   file = new File(_path1);
       }else{
    	   if(StringUtils.isEmpty(_path2)){
    		   _path2 = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getPhotoFileName();
    	   }
    	   file = new File(_path2);
       }
	   Uri outputFileUri = Uri.fromFile(file);
	   if (!file.exists()) {
	       try {
	           file.createNewFile();
	       } catch (Exception e) {
	           Log.i(TAG, "write image file failed");
	       }
	   }
       Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
       intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
       startActivityForResult(intent, 0);
    }
    /**
     * 扫描。
     * 取得扫描返回的内容，设置在卡号上。
     *
     * @param result 处理信息
     */
    private void handleScan(String result){
    	// A null result leaves the card number unchanged.
    	if(result!=null&&result!=""){
    		et_cardnum.setText(result);   		
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		// Request 1 is the scanner started from btn_scan; the code read from its "result" extra
		// fills the card number.
		if (requestCode == 1 && resultCode == RESULT_OK) {     
			if(null!=data){
				String scanResult = data.getExtras().getString("result");  
				Log.e(TAG, "scan:" + scanResult);
				handleScan(scanResult);
			}    
		}   
		else {
			// Other results are dispatched on the result code; 99 comes from the template screen.
			switch (resultCode) {
			case RESULT_CANCELED:
				Log.i(TAG, "User cancelled");            
				break; 
			case RESULT_OK:
				Log.i(TAG, "User choose");
				// For RESULT_OK, isAlbum decides between the gallery handler and the camera
				// handler, because the gallery and camera results are not separated by request
				// code.
				if (isAlbum) {
					if (resultCode == RESULT_OK && data != null) {
						onImagePicked(data);
					}
				}else {
					onPhotoTaken();
				}
				break;
			case 99:
				if(null!=data){
					String chooseUrl = data.getExtras().getString("frontimageurl"); 
					Log.e(TAG, "get bitmap from template:"+chooseUrl);
					// Only a URL longer than 5 characters is used. The same template image is
					// shown on both faces, and both URLs get its prefix-stripped name. The URLs
					// change only when imageLoader exists.
					if(chooseUrl!=null&&chooseUrl.length()>5){
						// Choosing a template marks the card as template-based again, even after
						// earlier local photos.
						isTemplate = true;
						String savePath = chooseUrl.replace("http://api.cardservice.example/upload/", "");
						if(imageLoader!=null){
							imageLoader.displayImage(chooseUrl, iv_front_image, options);
							imageLoader.displayImage(chooseUrl, iv_back_image, options);
							front_url = savePath;
							back_url = savePath;
						}
					}

				}
				break;
			}
		}
		// The superclass is called after local handling, for every request and result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The keyboard is hidden before finishing so it does not stay open over the previous
			// screen.
			inputMethod();
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_submit:
			prepareSubmitData();
			break;
			
		case R.id.btn_select:{
			setDateDialog();
			break;
		}
		case R.id.iv_front_image:	
			isFrontImage = true;
			popupSectionDialog();
			break;
		case R.id.iv_back_image:	
			isFrontImage = false;
			popupSectionDialog();
			break;
		case R.id.btn_rotate1://旋转正面按钮			
        	// The counter restarts with each new photo. Taken mod 4 it gives quarter turns, e.g. 5
        	// taps give 5 % 4 = 1, so 90°.
        	rotateCount1++;
        	// Each tap rotates from the face's decoded original, not from the last rotated image.
        	getRoundedCornerAndRotateBitmap(true);
			break;
		case R.id.btn_rotate2://旋转反面按钮		
    		rotateCount2++;
    		getRoundedCornerAndRotateBitmap(false);
			break;
			
		case R.id.btn_select_cacau://模板选择
			MobclickAgent.onEvent(getApplicationContext(), "cardTemplate");
			chooseFromTempalte();
			break;
		case R.id.btn_scan:
			Log.e(TAG, "btn_scan");
			Intent intent = new Intent(ModificationCardActivity.this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
	
	// 以上为查找控件实例并，添加相应事件响应.
	 private void getRoundedCornerAndRotateBitmap(boolean isFront){
	    	// The face file is decoded again on every call, so turns never add up across bitmaps.
	    	// The angle is count % 4 × 90, so 3 taps give 270°. A rotated image is saved to a new
	    	// timestamped file whose path becomes the face URL, while _path1 and _path2 keep
	    	// pointing at the unrotated file. A count that returns to 0 resets the URL to that
	    	// original path.
	    	Log.i("image", "---rotateBitmap----------");
	    	int rotate;
	    	Bitmap bitmap;
	    	if(isFront){
	    		bitmap = BitmapHelper.getCardModeBitmap(_path1);
	    		rotate = rotateCount1 % 4; 
	    		Log.i(TAG, "rotateCount1 : " + rotateCount1);
	    	}else{
	    		bitmap = BitmapHelper.getCardModeBitmap(_path2);
	    		rotate = rotateCount2 % 4; 
	    		Log.i(TAG, "rotateCount2 : " + rotateCount2);
	    	}
	    	Log.i(TAG, "rotate : " + rotate);
	        if(bitmap != null){
	        	if (rotate != 0) {
	    			Bitmap b = BitmapHelper.adjustPhotoRotation2(bitmap,rotate * 90);
	    			if (b != null){
	    				String path = Environment.getExternalStorageDirectory()+ "/DCIM/Camera/" + getPhotoFileName();
	                    if(isFront){
	                    	iv_front_image.setImageBitmap(b);
	                    	front_url = FileUtil.saveBitmap2file(b, path);
	                    }else{
	                    	iv_back_image.setImageBitmap(b);
	                    	back_url = FileUtil.saveBitmap2file(b, path);
	                    }
	    			}
	    		 } else {
	    			 if(isFront){
	 	            	iv_front_image.setImageBitmap(bitmap);
	 	            	front_url = _path1;
	 	            }else{
	 	            	iv_back_image.setImageBitmap(bitmap);
	 	            	back_url = _path2;
	 	            }
	    		 }
	        }  
	 }
		private void prepareSubmitData() {
			// The name is checked first and then the number, and each empty field shows its own
			// message. The expiry is stored as the text typed or picked, in yyyy-MM-dd form or
			// empty.
			String cardname = et_name.getText().toString();
			String cardnum = et_cardnum.getText().toString();
			String timelimits = et_timelimits.getText().toString();
			String memo = et_remark.getText().toString();
			if(!"".equals(cardname)&&cardname.length()>0){
				if(!"".equals(cardnum)&&cardnum.length()>0){
					if(cardResp == null){
						cardResp = new MyEntityCardResp();
					}
					cardResp.setCardname(cardname);
					cardResp.setCardnum(cardnum);
					cardResp.setExpriationtime(timelimits);
					cardResp.setMemo(memo);
					cardResp.setFrontimageurl(front_url);
					cardResp.setBackimageurl(back_url);
					Log.e(TAG, "cardResp" + cardResp.toString());
					submitCard();
				}else{
					ToastHelper.showMsg(ModificationCardActivity.this, getResources().getString(R.string.add_new_card_cardnum), false);
				}
			}else{
				ToastHelper.showMsg(ModificationCardActivity.this, getResources().getString(R.string.add_new_card_cardname), false);
			}
		}
	
	private void inputMethod() {
		//隐藏软键盘
    	InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	// The window token comes from the currently focused view.
    	im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 	InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The photo paths and the album and face flags are saved, so a result that arrives after
		// the activity is recreated goes to the same face and file.
		outState.putBoolean(PHOTO_TAKEN, _taken);
		outState.putString("path1", _path1);
		outState.putString("path2", _path2);
		outState.putBoolean("isAlbum", isAlbum);
		outState.putBoolean("isFrontImage", isFrontImage);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {  
	    // The paths and flags come back first, because onPhotoTaken needs isFrontImage and the
	    // paths to reload the right face; only that one face is redisplayed.
	    super.onRestoreInstanceState(savedInstanceState);
	    Log.i("MakeMachine", "onRestoreInstanceState()");  
	    _path1 = savedInstanceState.getString("path1");
	    _path2 = savedInstanceState.getString("path2");
	    isAlbum = savedInstanceState.getBoolean("isAlbum");
	    isFrontImage = savedInstanceState.getBoolean("isFrontImage");
	    if (savedInstanceState.getBoolean(PHOTO_TAKEN)) {  
	    	onPhotoTaken();
	    } 
	}
	@Override
	void reloadData() {
	}
	@Override
    protected void onResume() {
		 if (isSelectPhoto) {
	            isSelectPhoto = false;
	            isBackIntoTheFrontDesk = false;
	        }
	        super.onResume();
	}
	@Override
	void backClicked() {
		// While a request is running, back hides the loading view and cancels the service call
		// instead of leaving; otherwise it sets the inherited isBackAllowed flag.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(cardService != null){
				cardService.cancel();
			}
	    }else{
	    	isBackAllowed = true;
	    }
	}

}
