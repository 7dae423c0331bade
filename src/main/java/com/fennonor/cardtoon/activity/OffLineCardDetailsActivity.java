/*
 * Shows an offline card passed in the intent as three swipeable pages (barcode, front image, back
 * image) with a dot indicator, and a menu to re-edit or delete it. onCreate runs initData before
 * prepareView because prepareView reads the card's name for the title. Re-edit opens
 * ModificationCardActivity with request code 1, and a RESULT_OK from it also closes this screen
 * with RESULT_OK. Delete calls CardService.deleteCard with the card's offline id; only on success
 * does it remove the local database row and finish with RESULT_OK.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.android.widget.viewpagerindicator.CirclePageIndicator;
import com.fennonor.app.adapter.ViewPagerAdapter;
import com.fennonor.app.db.MyEntityCardTableHelper;
import com.fennonor.app.entity.MyEntityCardResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.OffLineCardBackImageFragment;
import com.fennonor.app.views.ui.OffLineCardBarCodeFragment;
import com.fennonor.app.views.ui.OffLineCardFrontImageFragment;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线卡
 */
public class OffLineCardDetailsActivity extends BaseFragmentActivity implements
View.OnClickListener {
	private static final String TAG = "OffLineCardDetailsActivity";
	private Button btn_back, btn_modification;
	private TextView tv_card_title;
	private OffLineCardBackImageFragment cardBackImageFragment;
	private OffLineCardFrontImageFragment cardFrontImageFragment;
	private OffLineCardBarCodeFragment cardBarCodeFragment;
	/**
	 * Page order is barcode at 0, front image at 1 and back image at 2, set in prepareView.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;
	private CirclePageIndicator circlePageIndicator;
	private MyEntityCardResp cardResp;

	/**
	 * Created on the first delete and reused after that.
	 */
	private CardService cardService;
	/**
	 * Created on the first successful delete.
	 */
	private MyEntityCardTableHelper myEntityCardTableHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_card_details);
		// Order matters: prepareView uses the cardResp that initData loads.
		initData();
		prepareView();
	}

	private void initData() {
		// Read from the "MyEntityCardListResp" extra.
		cardResp = (MyEntityCardResp) getIntent().getSerializableExtra(
				"MyEntityCardListResp");
		Log.e(TAG, "cardResp");
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_modification = (Button) findViewById(R.id.btn_modification);
		btn_modification.setOnClickListener(this);
		tv_card_title = (TextView) findViewById(R.id.tv_card_title);
		// The intent must carry the card, because the title is read from it here with no null
		// check.
		tv_card_title.setText(cardResp.getCardname());

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator1);

		cardBarCodeFragment = new OffLineCardBarCodeFragment();
		cardFrontImageFragment = new OffLineCardFrontImageFragment();
		cardBackImageFragment = new OffLineCardBackImageFragment();

		list.add(cardBarCodeFragment);
		list.add(cardFrontImageFragment);
		list.add(cardBackImageFragment);

		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// Bound after the adapter is set, so the indicator can draw one dot per page.
		circlePageIndicator.setViewPager(viewPager);

	}

	private void popupSectionDialog() {
		String items[] = new String[] {
				getResources().getString(R.string.btn_re_edit),
				getResources().getString(R.string.btn_Del),
				getResources().getString(R.string.btn_Cancel) };

		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.card_details_modify_card))

				.setItems(items, new DialogInterface.OnClickListener() {
					// 点击列表选项方法处理
					public void onClick(DialogInterface dialog, int which) {
						// which is the index in items, so 0 is re-edit, 1 is delete and 2 is
						// cancel.
						switch (which) {
						case 0:
							modificationCard();
							break;
						case 1:
							deleteCard();
							break;
						case 2:
							dialog.dismiss();
							break;
						}
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 跳转修改卡片页面
	 */
	private void modificationCard() {
		Intent intent = new Intent(this, ModificationCardActivity.class);
		intent.putExtra("cardResp", cardResp);
		// Request code 1 is the value onActivityResult checks to close this screen after a
		// successful edit.
		startActivityForResult(intent,1);
	}
	/**
	 * 删除卡片，成功后同时删除本地记录
	 */
	private void deleteCard() {
		// With no card, only a toast is shown and no request is sent.
		if (cardResp != null) {
			if (cardService == null) {
				cardService = new CardService(getApplicationContext());
			}
			showLoading(getResources().getString(
					R.string.add_new_card_save_data));
			cardService.deleteCard(cardResp.getOffinecardid(),
					new GetOneRecordListener<String>() {

						@Override
						public void onFinish(String data) {
							hideLoading();
							// The local row is removed only after the server reports success; on
							// failure both copies stay and the screen remains open.
							deleteDB();
							//删除成功						
							ToastHelper.showMsg(OffLineCardDetailsActivity.this, data, false);
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(OffLineCardDetailsActivity.this,failString,false);
						}
					});
		} else {
			ToastHelper
					.showMsg(
							this,
							getResources()
									.getString(
											R.string.add_new_card_no_data_to_submit),
							false);
		}
	}
	private void deleteDB() {
		if (myEntityCardTableHelper == null) {
			myEntityCardTableHelper = new MyEntityCardTableHelper(
					getApplicationContext());
		}
		// Deletes the row that matches cardResp through the helper.
		myEntityCardTableHelper.deleteMyEntityCard(cardResp);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result leaves this screen open; the super call still runs in
		// both cases.
		if(requestCode==1 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back closes the screen without setting a result.
			finish();
			break;
		case R.id.btn_modification:
			popupSectionDialog();
			break;

		}
	}
	@Override
	void reloadData() {

	}
	public MyEntityCardResp getCardResp() {
		return cardResp;
	}
	
}
