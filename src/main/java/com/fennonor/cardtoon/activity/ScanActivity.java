/*
 * Reads a QR code, either from a capture activity or from a local broadcast, and sends each
 * recognized query shape to one of four service lookups: shop info, transaction info, QR-mode
 * transaction info or transfer info. Each lookup's callback stores the returned responses in
 * fields. It then reveals one of four panel fragments with a drop-down animation and disables the
 * scan button. The panels report their buttons through buttonClicked, which either hides the panel
 * and re-enables scanning, or opens a confirm dialog that posts the add-card, confirm-transaction
 * or transfer request. Fields such as bizCard, transaction, tempMember, cid and isPayTransaction
 * carry state from the scan to that later confirm step, so a confirm always uses what the latest
 * scan stored.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennonor.app.entity.TransactionBizCardResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.entity.TransactionCardInfoResp;
import com.fennonor.app.entity.TransactionDataResp;
import com.fennonor.app.entity.TransactionTempResp;
import com.fennonor.app.helper.DialogHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.FragmentListioner;
import com.fennonor.app.views.ui.MemberFragment;
import com.fennonor.app.views.ui.ScanResultFragment;
import com.fennonor.app.views.ui.TempFragment;
import com.fennonor.app.views.ui.TransactionFragment;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

/**
 * Acts as the scan button's click listener and as the FragmentListioner through which the four
 * panels report button presses.
 */
public class ScanActivity extends BaseFragmentActivity implements
		View.OnClickListener, FragmentListioner {

	private final static String TAG = "ScanActivity";
	private MemberFragment memberFragment;
	private TransactionFragment transactionFragment;
	private TempFragment tempFragment;
	private ScanResultFragment scanResultFragment;
	private ImageView spinbg;
	/**
	 * Passed to the service both when transaction info is fetched and when the deal is confirmed.
	 * handleScan sets it to true for T and Q queries and to false for P queries.
	 */
	private boolean isPayTransaction = true;
	private TransactionService transactionService;
	private Button scanBtn;
	private TransactionBizInfoResp biz;
	private TransactionCardInfoResp card;
	/**
	 * The card described in a transfer (params[0] of getTempMemberInfo), kept apart from card,
	 * which that same call also overwrites.
	 */
	private TransactionCardInfoResp tempCard;
	private TransactionBizCardResp bizCard;
	/**
	 * Source of the tnum that confrimTransaction sends. Set by getTransactionInfo and
	 * getQRCodeModeInfo.
	 */
	private TransactionDataResp transaction;
	private TransactionTempResp tempMember;
	/**
	 * Sent with addCard. It is "-1" unless the last scan carried both B and C.
	 */
	private String cid = "-1";
	/**
	 * Built lazily by the first showLoading and reused while non-null, so a later message only
	 * takes effect after hideLoading has cleared the field.
	 */
	private Dialog loading;
	/**
	 * Set by the first back press and cleared in onResume. While it is set, the next back press
	 * leaves the screen.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Request code that onActivityResult matches to recognize a capture result.
	 */
	private static final int INTENT_ACTION_OPENCAMERA = 1;
	LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Registered in registerNotice and unregistered in onDestroy, so it lives exactly as long as
	 * this activity.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		ScreenManager.getScreenManager().removeActivity(this);
		// Views and fragments are looked up before the receiver is registered, because its handler
		// reads scanBtn and the fragment fields.
		prepareView();
		registerNotice();
	}

	private void prepareView() {
		spinbg = (ImageView) findViewById(R.id.spinImage);
		scanBtn = (Button) findViewById(R.id.scanBtn);
		scanBtn.setOnClickListener(this);
		// The panels are layout fragments found by id. Each is hidden here so only the scan screen
		// shows until a lookup reveals one.
		memberFragment = (MemberFragment) getSupportFragmentManager()
				.findFragmentById(R.id.member_fragment);
		memberFragment.getView().setVisibility(View.GONE);
		transactionFragment = (TransactionFragment) getSupportFragmentManager()
				.findFragmentById(R.id.transaction_fragment);
		transactionFragment.getView().setVisibility(View.GONE);
		tempFragment = (TempFragment) getSupportFragmentManager()
				.findFragmentById(R.id.temp_fragment);
		tempFragment.getView().setVisibility(View.GONE);
		scanResultFragment = (ScanResultFragment) getSupportFragmentManager()
				.findFragmentById(R.id.scan_result_fragment);
		scanResultFragment.getView().setVisibility(View.GONE);
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this); // 获取本地广播实例
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is delivered. The sender puts the scanned text in the "result" extra.
		intentFilter.addAction("com.fennonor.cardtoon.notice.scanopencamera");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.fennonor.cardtoon.notice.scanopencamera") && intent!=null) {
					// Broadcasts without a "result" extra value are ignored.
					String result = intent.getExtras().getString("result");
		            if(result!=null) {
		            	
		            	// Unlike the camera path in onActivityResult, this path first hides every
		            	// panel and re-enables the button, so the new scan starts from a clear
		            	// screen.
		            	if(memberFragment!=null) {
		    				memberFragment.getView().setVisibility(View.GONE);
		    			}
		    			if(transactionFragment!=null) {
		    				transactionFragment.getView().setVisibility(View.GONE);
		    			}
		    			if(tempFragment!=null) {
		    				tempFragment.getView().setVisibility(View.GONE);
		    			}
		    			if(scanResultFragment!=null) {
		    				scanResultFragment.getView().setVisibility(View.GONE);
		    			}
		    			scanBtn.setEnabled(true);
		    			Log.e(TAG, "scan result:"+result);
		    			handleScan(result);
		            }
				}
			}
		};
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanBtn:
			// Records an analytics event before the capture screen opens.
			MobclickAgent.onEvent(getApplicationContext(), "qrScan");
			openCamera();
			break;
		default:
			break;
		}
	}

	@Override
	public void showLoading(String message) {
		if (loading==null)
			loading = DialogHelper.createLoadingDialog(this, message);
		loading.show();
	}

	@Override
	public void hideLoading() {
		// Clearing the field makes the next showLoading build a fresh dialog carrying its own
		// message.
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	/**
	 * Spins the spinImage view at constant speed. stopLoading ends the spin by clearing the
	 * animation.
	 */
	private void startLoading() {
		Animation rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_rotate); // 旋转动画
		LinearInterpolator lir = new LinearInterpolator(); // 匀速动画
		rotateAnimation.setInterpolator(lir);
		spinbg.startAnimation(rotateAnimation);
	}

	private void stopLoading() {
		spinbg.clearAnimation();
	}

	/**
	 * Plays when a panel is revealed. hideAnimationUp plays when one is hidden, after its
	 * visibility has already been set to GONE.
	 */
	private void showAnimationDown(View v) {
		Animation rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.drop_down); // 下拉动画
		LinearInterpolator lir = new LinearInterpolator(); // 匀速动画
		rotateAnimation.setInterpolator(lir);
		v.startAnimation(rotateAnimation);
	}

	private void hideAnimationUp(View v) {
		Animation rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_up); // 上拉动画
		LinearInterpolator lir = new LinearInterpolator(); // 匀速动画
		rotateAnimation.setInterpolator(lir);
		v.startAnimation(rotateAnimation);
	}

	/**
	 * Opens card details only when biz, card and bizCard are all non-null, passing card's id.
	 * Otherwise nothing happens.
	 */
	private void junmToOnlineCardDetail() {
		if(biz != null && card != null && bizCard != null) {
			Intent intent = new Intent(this, CardNewDetailsActivity.class);
			intent.putExtra("cardid", card.getCardid());
			startActivity(intent);
			
		}
	}

	/**
	 * Service results arrive in params as biz, card, bizCard in that order. A null card means the
	 * user holds no card for this shop, so the member panel offers one. Otherwise the user goes
	 * straight to the card details.
	 */
	private void getShopInfo(String bid) {
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getBizInfo(bid, new GetMultilParamsListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(Object... params) {
				// The dialog is dismissed before any result is handled, so an exception below
				// still leaves the screen usable.
				hideLoading();
				biz = (TransactionBizInfoResp) params[0];
				card = (TransactionCardInfoResp) params[1];
				bizCard = (TransactionBizCardResp) params[2];
				Log.e(TAG, "bizcard cardid" + bizCard.getCardid());
				if (card == null) {
					if(memberFragment!=null) {
						memberFragment.UpdateBiz(biz);
						memberFragment.getView().setVisibility(View.VISIBLE);
						showAnimationDown(memberFragment.getView());
						// The scan button stays disabled while a panel is open. Both panel buttons
						// and the add-card outcome turn it back on.
						scanBtn.setEnabled(false);
					}
				} else {
					junmToOnlineCardDetail();
				}

			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// On failure only a toast is shown. No panel opens and the button state is left as
				// it was.
				ToastHelper.showMsg(ScanActivity.this, Message, true);
			}
		});
	}

	/**
	 * Works from the bizCard stored by the last getShopInfo and does nothing when it is null. bid
	 * and cardid are captured when the dialog is built, while cid is read from the field when the
	 * user confirms.
	 */
	private void addMemberCard() {
		if (bizCard != null) {
			final String bid = bizCard.getBid();
			final String cardid = bizCard.getCardid();
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.recommend_card_are_you_sure_add))
					.setTitle(
							getResources().getString(
									R.string.discount_coupon_details_activity_remind))
					.setPositiveButton(
							getResources().getString(R.string.btn_Ensure),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									MobclickAgent.onEvent(getApplicationContext(), "addCard", "二维码扫描加会员卡");
									if (transactionService == null)
										transactionService = new TransactionService(
												getApplicationContext());
									showLoading(getResources().getString(
											R.string.txt_being_processed));
									// cid is "-1" unless the last scan carried both B and C.
									transactionService.addCard(cardid, bid,
											cid, new PostRecordResponseListener() {

												@Override
												public void onFinish(
														String succString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanActivity.this,
															succString, true);
													// Success and failure both close the member panel
													// and re-enable scanning. Only success broadcasts
													// the add-card notice.
													if (memberFragment != null) {
														memberFragment.getView()
																.setVisibility(
																		View.GONE);
														hideAnimationUp(memberFragment
																.getView());
													}
													sendNotification();
													scanBtn.setEnabled(true);
												}

												@Override
												public void onFailed(
														String failString) {
													hideLoading();
													ToastHelper
															.showMsg(
																	ScanActivity.this,
																	failString,
																	true);
													if (memberFragment != null) {
														memberFragment.getView()
																.setVisibility(
																		View.GONE);
														hideAnimationUp(memberFragment
																.getView());
													}
													scanBtn.setEnabled(true);
												}
											});
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							}).create();
			alertDialog.show();
		}
	}

	/**
	 * Tells other screens in the app, through a local broadcast, that a card was added from a
	 * shop. It also gets the manager itself if the field is still null.
	 */
	private void sendNotification() {
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		final Intent intent = new Intent();
		intent.setAction("com.fennonor.cardtoon.notice.addcardfromstore");
		mLocalBroadcastManager.sendBroadcast(new Intent(intent));
	}

	/**
	 * tnum comes from a T or P query. Results arrive as biz, card, transaction. With a card, the
	 * transaction panel shows all three so the deal can be confirmed.
	 */
	private void getTransactionInfo(String tnum) {
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getTransactionInfo(tnum, isPayTransaction,
				new GetMultilParamsListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onFinish(Object... params) {
						hideLoading();
						Log.e(TAG, "params" + params.length);
						biz = (TransactionBizInfoResp) params[0];
						card = (TransactionCardInfoResp) params[1];
						transaction = (TransactionDataResp) params[2];
						// With no card the user is offered membership of this shop instead, as
						// in getQRCodeModeInfo.
						if (card == null) {
							// This starts a second lookup, which overwrites biz and card and sets
							// bizCard from the shop's own reply.
							getShopInfo(biz.getBid());
						} else {
							if(transactionFragment!=null) {
								transactionFragment.UpdateTransaction(biz, card,
										transaction);
								transactionFragment.getView().setVisibility(
										View.VISIBLE);
								showAnimationDown(transactionFragment.getView());
								scanBtn.setEnabled(false);
							}

						}

					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(ScanActivity.this, Message, true);
					}
				});
	}

	/**
	 * Handles Q queries the same way getTransactionInfo handles T and P, but it sends the scanned
	 * code instead of a transaction number and passes no mode flag.
	 */
	private void getQRCodeModeInfo(String Code) {
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getQRCodeModeInfo(Code,
				new GetMultilParamsListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onFinish(Object... params) {
						hideLoading();
						Log.e(TAG, "params" + params.length);
						biz = (TransactionBizInfoResp) params[0];
						card = (TransactionCardInfoResp) params[1];
						transaction = (TransactionDataResp) params[2];
						if (card == null) {
							getShopInfo(biz.getBid());
						} else {
							if(transactionFragment!=null) {
								transactionFragment.UpdateTransaction(biz, card,
										transaction);
								transactionFragment.getView().setVisibility(
										View.VISIBLE);
								showAnimationDown(transactionFragment.getView());
								scanBtn.setEnabled(false);
							}

						}

					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(ScanActivity.this, Message, true);
					}
				});
	}

	/**
	 * Uses the transaction stored by the last transaction lookup, reading its tnum when the dialog
	 * is built. It is reached from the transaction panel's second button.
	 */
	private void confrimTransaction() {
		final String tnum = transaction.getTnum();
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(R.string.scan_close_the_deal))
				.setTitle(
						getResources().getString(
								R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(
						getResources().getString(R.string.btn_Ensure),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								if (transactionService == null)
									transactionService = new TransactionService(
											getApplicationContext());
								showLoading(getResources().getString(
										R.string.txt_being_processed));
								// isPayTransaction is read when the user confirms, so it reflects
								// the mode set by the latest scan.
								transactionService.confrimTransaction(tnum,isPayTransaction,
										new PostRecordResponseListener() {

											@Override
											public void onFinish(
													String succString) {
												hideLoading();
												ToastHelper.showMsg(
														ScanActivity.this,
														succString, true);
												// Either outcome closes the transaction panel and
												// re-enables scanning. The message from the service
												// is shown in both cases.
												if (transactionFragment != null) {
													transactionFragment
															.getView()
															.setVisibility(
																	View.GONE);
													hideAnimationUp(transactionFragment
															.getView());
												}
												scanBtn.setEnabled(true);
											}

											@Override
											public void onFailed(
													String failString) {
												hideLoading();
												ToastHelper.showMsg(
														ScanActivity.this,
														failString, true);
												if (transactionFragment != null) {
													transactionFragment
															.getView()
															.setVisibility(
																	View.GONE);
													hideAnimationUp(transactionFragment
															.getView());
												}
												scanBtn.setEnabled(true);
											}
										});
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Results arrive as tempCard, tempMember, card. The temp panel shows both cards together with
	 * the transfer details.
	 */
	private void getTempMemberInfo(String bid, String tcid) {
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getTempMemberInfo(bid, tcid, new GetMultilParamsListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "get temp member suc");
				tempCard = (TransactionCardInfoResp) params[0];
				tempMember = (TransactionTempResp) params[1];// 转赠信息
				card = (TransactionCardInfoResp) params[2];
				if(tempFragment!=null) {
					tempFragment.UpdateTemp(card, tempCard, tempMember);
					tempFragment.getView().setVisibility(View.VISIBLE);
					showAnimationDown(tempFragment.getView());
					scanBtn.setEnabled(false);
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanActivity.this, Message, true);
			}
		});
	}

	/**
	 * Does nothing unless a transfer lookup has stored tempMember. Its bid and tcid are captured
	 * for the request.
	 */
	private void transferCard() {
		if (tempMember != null) {
			final String bid = tempMember.getBid();
			final String tcid = tempMember.getTcid();
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.scan_are_you_sure_get_card))
					.setTitle(
							getResources().getString(
									R.string.discount_coupon_details_activity_remind))
					.setPositiveButton(
							getResources().getString(R.string.btn_Ensure),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									if (transactionService == null)
										transactionService = new TransactionService(
												getApplicationContext());
									showLoading(getResources().getString(
											R.string.txt_being_processed));
									transactionService.transferCard(bid, tcid,
											new PostRecordResponseListener() {

												@Override
												public void onFinish(
														String succString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanActivity.this,
															succString, true);
													// As with the other confirm flows, success and
													// failure both close the panel and re-enable
													// scanning.
													if (tempFragment != null) {
														tempFragment.getView()
																.setVisibility(
																		View.GONE);
														hideAnimationUp(tempFragment
																.getView());
													}
													scanBtn.setEnabled(true);
												}

												@Override
												public void onFailed(
														String failString) {
													hideLoading();
													ToastHelper
															.showMsg(
																	ScanActivity.this,
																	failString,
																	true);
													if (tempFragment != null) {
														tempFragment.getView()
																.setVisibility(
																		View.GONE);
														hideAnimationUp(tempFragment
																.getView());
													}
													scanBtn.setEnabled(true);
												}
											});

								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							}).create();
			alertDialog.show();
		}
	}

	/**
	 * The capture activity returns its text in the "result" extra of the intent handed to
	 * onActivityResult.
	 */
	private void openCamera() {
		Intent intent = new Intent(this,CaptureActivity.class);
		startActivityForResult(intent, INTENT_ACTION_OPENCAMERA);
	}

	/**
	 * cid is reset before parsing so that an earlier B and C scan cannot leak into this one. A URL
	 * lacking the expected host text is shown raw in the scan result panel. Otherwise each branch
	 * matches an exact parameter count plus named keys. For example, "?B=12" calls
	 * getShopInfo("12"), "?B=12&C=7" does the same and sets cid to "7", and "?T=5&X=1" matches no
	 * branch, so nothing happens.
	 */
	private void handleScan(String url) {
		cid = "-1";
		if(!url.contains("cardapp.example")) {
			if (scanResultFragment != null) {
				scanResultFragment.showResult(url);
				scanResultFragment.getView().setVisibility(View.VISIBLE);
				showAnimationDown(scanResultFragment.getView());
				scanBtn.setEnabled(false);
			}
		} else {
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
			sanitizer.setAllowUnregisteredParamaters(true);
			sanitizer.parseUrl(url);

			// Requiring exactly one parameter keeps this branch apart from the two-parameter B and
			// C case below.
			if (sanitizer.getParameterList().size() == 1
					&& sanitizer.getValue("B") != null) {// 获取商家信息!
				String bid = sanitizer.getValue("B");
				getShopInfo(bid);
			}
	
			if (sanitizer.getParameterList().size() == 2 && sanitizer.getValue("B") != null && sanitizer.getValue("C") != null) {// 获取商家信息!
				String bid = sanitizer.getValue("B");
				// Each scan resets cid to "-1" and only this branch changes it, so addCard sends
				// it for this shop alone.
				cid = sanitizer.getValue("C");
				Log.e(TAG, "bid = "+bid+ " cid = "+cid);
				getShopInfo(bid);
			}

			// isPayTransaction, set by T, P and Q, is read again by confrimTransaction. The mode chosen at
			// scan time also applies when the deal is confirmed.
			if (sanitizer.getParameterList().size() == 1
					&& sanitizer.getValue("T") != null) {// 二维码交易方式设置为验证码方式
				isPayTransaction = true;
				String tnum = sanitizer.getValue("T");
				getTransactionInfo(tnum);
			}
			
			if (sanitizer.getParameterList().size() == 1
					&& sanitizer.getValue("P") != null) {//交易方式设置为输入密码
				isPayTransaction = false;
				String tnum = sanitizer.getValue("P");
				getTransactionInfo(tnum);
			}
			
			if (sanitizer.getParameterList().size() == 1
					&& sanitizer.getValue("Q") != null) {// 二维码交易方式设置为二维码方式
				isPayTransaction = true;
				String Code = sanitizer.getValue("Q");
				getQRCodeModeInfo(Code);
			}
			
			if (sanitizer.getParameterList().size() == 2
					&& sanitizer.getValue("F") != null
					&& sanitizer.getValue("I") != null) {// 获取转赠信息!
				String bid = sanitizer.getValue("I");
				String tcid = sanitizer.getValue("F");
				getTempMemberInfo(bid, tcid);
			}
		}


	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the capture request is handled here. A cancelled capture or a missing intent is
		// ignored, and super is still called for every request.
		if(requestCode == INTENT_ACTION_OPENCAMERA) {
			if (resultCode == RESULT_OK && data!=null) {
				String result = data.getExtras().getString("result");
				Log.e(TAG, "scan:"+result);
				handleScan(result);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fragments are matched by exact class. Button 1 closes a panel and re-enables scanning.
	 * Button 2 starts that panel's confirm flow. For the scan result panel, both buttons only
	 * close it.
	 */
	@Override
	public void buttonClicked(Fragment fragment, int buttonIndex) {
		if (fragment.getClass() == MemberFragment.class) {
			if (buttonIndex == 1) {
				if(memberFragment!=null) {
					memberFragment.getView().setVisibility(View.GONE);
					hideAnimationUp(memberFragment.getView());
					scanBtn.setEnabled(true);
				}
			} else if (buttonIndex == 2) {
				addMemberCard();
			}
		} else if (fragment.getClass() == TransactionFragment.class) {
			if (buttonIndex == 1) {
				if(transactionFragment!=null) {
					transactionFragment.getView().setVisibility(View.GONE);
					hideAnimationUp(transactionFragment.getView());
					scanBtn.setEnabled(true);
				}
			} else if (buttonIndex == 2) {
				confrimTransaction();
			}

		} else if (fragment.getClass() == TempFragment.class) {
			if (buttonIndex == 1) {
				if(tempFragment!=null) {
					tempFragment.getView().setVisibility(View.GONE);
					hideAnimationUp(tempFragment.getView());
					scanBtn.setEnabled(true);
				}

			} else if (buttonIndex == 2) {
				transferCard();
			}

		} else if (fragment.getClass() == ScanResultFragment.class) {
			if (buttonIndex == 1) {
				if(scanResultFragment!=null) {
					scanResultFragment.getView().setVisibility(View.GONE);
					hideAnimationUp(scanResultFragment.getView());
					scanBtn.setEnabled(true);
				}

			} else if (buttonIndex == 2) {
				if(scanResultFragment!=null) {
					scanResultFragment.getView().setVisibility(View.GONE);
					hideAnimationUp(scanResultFragment.getView());
					scanBtn.setEnabled(true);
				}
			}

		}

	}

	@Override
	void reloadData() {
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that registerNotice added in onCreate.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the flag here means the two back presses must fall within the same visible
		// period of the screen.
		doubleBackToExitPressedOnce = false;
	};

	@Override
	public void onBackPressed() {
		// While loading is shown, back dismisses the dialog and cancels the service's pending work
		// instead of leaving the screen.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(transactionService!=null)
				transactionService.cancel();
		}
		else {
			if (doubleBackToExitPressedOnce) {
				super.onBackPressed();
			} else {
				// The first press only arms the flag and shows a hint. The flag is not cleared
				// later except in onResume.
				doubleBackToExitPressedOnce = true;
				Toast.makeText(this, R.string.exit_press_back_twice_message,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
