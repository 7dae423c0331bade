/*
 * Shows the detail of one coupon serial number in one of two modes. With a "tid" extra it loads a
 * message-center record through MessageCenterService; otherwise it loads by the "sn" extra through
 * DiscountCouponService. Both loads fill the shared snInfoResp and couponInfoResp, then call
 * setData. setData draws a QR code from the business id, the account's cid and the serial number,
 * and fills the image, title, validity range and content. Taps lead to card screens, a larger QR
 * dialog or a give-to-friend dialog, and the outcome goes back to the caller through setResult
 * with code 3, RESULT_CANCELED or RESULT_OK.
 */
package com.fennonor.cardtoon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.entity.CouponInfoResp;
import com.fennonor.app.entity.MessageCouponDetailResp;
import com.fennonor.app.entity.SNInfoResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.MessageCenterReadHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.DateDialog;
import com.fennonor.app.views.ui.QRDialog;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.EncodingHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券详细
 */
public class DiscountCouponDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DiscountCouponDetailActivity";
    private Button btnBack;
    private Button btnGiveTo;
    private ImageView imageView;
    private TextView txt_biz_name;
    private TextView txt_sn;
    private TextView txt_state;
    private TextView txt_title;
    private TextView txt_effective;
    private TextView txt_content;
    private EditText mobileInput;
    private RelativeLayout layout_sn, layout_stata;

    private String bizName;
    /**
     * Decides what a tap on the business name does: 0 disables the name, 1 opens a card screen
     * from transactionBizInfoResp, and 2 (set in message mode) uses messageCouponDetailResp.
     */
    private int isDiscountCoupon;

    private CardStoreResp cardStoreResp;
    private CouponInfoResp couponInfoResp;
    private TransactionBizInfoResp transactionBizInfoResp;
    private MessageCouponDetailResp messageCouponDetailResp;
    private DiscountCouponService discountCouponService;
    private MessageCenterService messageCenterService;

    private DisplayImageOptions options;
    private ImageView iv_sn_qr;
    private QRDialog largeDialog;
    private SNInfoResp snInfoResp;
    private Account account;

    private String sn;
    private String tid;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the not-held card screen apart from the contacts picker.
     */
    private static int INTENT_ACTION_TO_NOT_CARD_DETAIL = 1;
    private static int INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS = 2;

    /**
     * Becomes true only after a message record loads; together with tid it makes back navigation
     * report result code 3.
     */
    private boolean isread = false;

    private TextView txt_address_book;
    private RelativeLayout rl_layout;
    /**
     * Width of rl_layout, written once on the first layout pass and 0 before it;
     * ImageLoadingListener scales the coupon image to this width.
     */
    int width, height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_coupon_details_activity);
        // Views and cardStoreResp must exist before initData, because the load callbacks write
        // into them.
        prepareView();
        initData();
    }

    private void initData() {
        // The stored account's cid is put into every QR payload, so it is read before any load
        // starts.
        account = SharePreferenceHelper.GetAccount(getApplicationContext());
        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        // A tid selects message mode, which ignores the sn, bizName and transactionBizInfoResp
        // extras.
        if (tid != null) {
            isDiscountCoupon = 2;
            getSNInfo();
        } else {
            sn = intent.getStringExtra("sn");
            isDiscountCoupon = intent.getIntExtra("isDiscountCoupon", 0);
            // An empty serial number closes the screen.
            if (sn.length() <= 0) {
                finish();
            }
            bizName = intent.getStringExtra("bizName");
            // Can be null; the name tap and getCardStoreResp then fall back to
            // messageCouponDetailResp or do nothing.
            transactionBizInfoResp = (TransactionBizInfoResp) intent
                    .getSerializableExtra("transactionBizInfoResp");
            prepareData();
        }
    }

    private void prepareView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnGiveTo = (Button) findViewById(R.id.btn_giveto);
        btnGiveTo.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);

        iv_sn_qr = (ImageView) findViewById(R.id.iv_sn_qr);
        iv_sn_qr.setOnClickListener(this);

        txt_biz_name = (TextView) findViewById(R.id.txt_biz_name);
        txt_biz_name.setOnClickListener(this);
        txt_sn = (TextView) findViewById(R.id.txt_sn);
        txt_state = (TextView) findViewById(R.id.txt_state);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_effective = (TextView) findViewById(R.id.txt_effective);
        txt_content = (TextView) findViewById(R.id.txt_content);
        layout_sn = (RelativeLayout) findViewById(R.id.discount_coupon_layout4);
        layout_stata = (RelativeLayout) findViewById(R.id.discount_coupon_layout5);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        // 获得这个view的ViewTreeObserver
        ViewTreeObserver vto = rl_layout.getViewTreeObserver();
        // 注册这个监听器
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除这个监听器
                rl_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                width = rl_layout.getWidth();
            }
        });

        // The same placeholder covers loading, an empty URI and a failure; images are cached in
        // memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder2).showImageForEmptyUri(R.drawable.placeholder2)
                .showImageOnFail(R.drawable.placeholder2).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).build();

        // One instance is reused; getCardStoreResp overwrites its fields before each launch of the
        // not-held card screen.
        cardStoreResp = new CardStoreResp();
    }

    /**
     * Requires snInfoResp, couponInfoResp and account to be set; both load callbacks call it only
     * after filling the first two.
     */
    private void setData() {
        // Alliance coupons ("2") add a TYPE parameter; for example bid B1, cid C9, sn S5 gives the
        // query B=B1&C=C9&SN=S5&TYPE=2, and any other value drops the TYPE part.
        if ("2".equals(couponInfoResp.getIsalliance())) {
            generateCode("http://www.couponhost.example/?B=" + snInfoResp.getBid() + "&C="
                    + account.getCid() + "&SN=" + snInfoResp.getSn() + "&TYPE="
                    + couponInfoResp.getIsalliance());
        } else {
            generateCode("http://www.couponhost.example/?B=" + snInfoResp.getBid() + "&C="
                    + account.getCid() + "&SN=" + snInfoResp.getSn());
        }

        // The image is shown only when the URL passes StringUtils.isImageUrl; ImageLoadingListener
        // then resizes it on completion.
        if (StringUtils.isImageUrl(couponInfoResp.getImageurl())) {
            imageLoader.displayImage(couponInfoResp.getImageurl(), imageView, options,
                    new ImageLoadingListener());
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // With no bizName the name view keeps whatever text the layout gives it.
        if (bizName != null) {
            txt_biz_name.setText(bizName);
        }

        // Mode 0 shows the name in black and disables it, so it ignores taps.
        if (isDiscountCoupon == 0) {
            txt_biz_name.setTextColor(getResources().getColor(R.color.black));
            txt_biz_name.setEnabled(false);
        } else {
            txt_biz_name.setTextColor(getResources().getColor(R.color.rank_text));
            txt_biz_name.setEnabled(true);
        }

        txt_sn.setText(snInfoResp.getSn());

        // The start is taken at the first second of its day and the end at the last second of its
        // day, both converted from milliseconds to seconds, so the end date counts as valid for
        // the whole day.
        long starttime = DateUtils.getDateString(couponInfoResp.getStart_date() + " 00:00:00", null).getTime() / 1000;
        long endTime = DateUtils.getDateString(couponInfoResp.getEnd_date() + " 23:59:59", null).getTime() / 1000;
        // The state row is worked out only in serial-number mode; message mode hides that row and
        // the give button.
        if (tid == null) {
            // Not started shows the not-started text and leaves the give button as it is. Inside
            // the range, a use count of "0" shows unused and the give button, and any other count
            // shows used. Past the end it shows expired and hides the button.
            if (DateUtils.getCurrentDate() >= starttime) {
                if (endTime > DateUtils.getCurrentDate()) {
                    if ("0".equals(snInfoResp.getUse_count())) {
                        txt_state.setText(getResources().getString(
                                R.string.discount_coupon_details_activity_unused));
                        btnGiveTo.setVisibility(View.VISIBLE);
                    } else {
                        txt_state.setText(getResources().getString(
                                R.string.discount_coupon_details_activity_used));
                        btnGiveTo.setVisibility(View.INVISIBLE);
                    }
                } else {
                    txt_state.setText(getResources().getString(
                            R.string.discount_coupon_details_activity_have_expired));
                    btnGiveTo.setVisibility(View.INVISIBLE);
                }
            } else {
                txt_state.setText(getResources().getString(
                        R.string.discount_coupon_details_activity_nostart));
            }

        }
        txt_title.setText(couponInfoResp.getTitle());
        // Shows the range as start date, the localized "to" text, then the end date.
        txt_effective.setText(couponInfoResp.getStart_date()
                + getResources().getString(R.string.discount_coupon_details_activity_to)
                + couponInfoResp.getEnd_date());
        // The sections above fill title, range and content in every mode, even where the state row
        // is skipped.
        txt_content.setText(couponInfoResp.getContents());
    }

    /**
     * Creates the coupon service lazily and keeps it, so backClicked can cancel its request while
     * the spinner is showing.
     */
    private void prepareData() {
        if (discountCouponService == null) {
            discountCouponService = new DiscountCouponService(getApplicationContext());
        }
        showLoading(getResources().getString(R.string.loading));
        // One request returns two records: the serial-number info and the coupon definition.
        discountCouponService.getSNInfo(sn, new GetTwoRecordListener<SNInfoResp, CouponInfoResp>() {

            @Override

            public void onFinish(SNInfoResp snInfo, CouponInfoResp couponInfo) {
                hideLoading(); 
                snInfoResp = snInfo;
                couponInfoResp = couponInfo;
                // The screen is filled only when both records arrived; otherwise the views keep
                // their layout defaults.
                if (snInfoResp != null && couponInfoResp != null) {
                    setData();
                }
                // Marks this serial number as read in the message center under type "3", using the
                // biz_coupon_sn_id from the response.
                MessageCenterReadHelper.setisRead(DiscountCouponDetailActivity.this, snInfoResp.getBiz_coupon_sn_id(), "3");
            }

            @Override
            public void onFailed(String message) {
                hideLoading();
                ToastHelper.showMsg(getApplicationContext(), message, false);
                // A failed load closes the screen and reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Message-mode loader: a single response carries the serial info, the coupon info and the
     * business info.
     */
    private void getSNInfo() {
        if (messageCenterService == null) {
            messageCenterService = new MessageCenterService(getApplicationContext());
        }
        showLoading(getResources().getString(R.string.loading));
        messageCenterService.getSNInfo(tid, new GetOneRecordListener<MessageCouponDetailResp>() {

            @Override
            public void onFinish(MessageCouponDetailResp data) {
                hideLoading();
                if (data != null) {
                    // Hides the serial, state, give and small-QR views before setData runs;
                    // setData still draws the QR into the hidden view.
                    layout_sn.setVisibility(View.GONE);
                    layout_stata.setVisibility(View.GONE);
                    btnGiveTo.setVisibility(View.GONE);
                    iv_sn_qr.setVisibility(View.GONE);
                    messageCouponDetailResp = data;
                    // Set only on success, so back reports code 3 only after the message actually
                    // loaded.
                    isread = true;
                    snInfoResp = data.getSn_info();
                    couponInfoResp = data.getInfo();
                    // In message mode the shown business name comes from the coupon's shop_name.
                    bizName = data.getInfo().getShop_name();
                    setData();
                }

            }

            @Override
            public void onFailed(String message) {
                hideLoading();
                ToastHelper.showMsg(getApplicationContext(), message, false);
                finish();
            }
        });
    }

    /**
     * Encodes the payload at size 350; on a WriterException nothing is set and iv_sn_qr keeps its
     * previous image.
     */
    private void generateCode(String content) {
        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = EncodingHandler.createQRCode(content, 350);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        if (qrCodeBitmap != null)
            iv_sn_qr.setImageBitmap(qrCodeBitmap);
    }

    /**
     * Rebuilds the same payload as setData and does nothing until snInfoResp has loaded.
     */
    private void popupLargeQR() {
        if (snInfoResp != null) {
            String content;
            if (couponInfoResp != null && "2".equals(couponInfoResp.getIsalliance())) {
                content = "http://www.couponhost.example/?B=" + snInfoResp.getBid() + "&C="
                        + account.getCid() + "&SN=" + snInfoResp.getSn() + "&TYPE="
                        + couponInfoResp.getIsalliance();
            } else {
                content = "http://www.couponhost.example/?B=" + snInfoResp.getBid() + "&C="
                        + account.getCid() + "&SN=" + snInfoResp.getSn();
            }

            // The dialog and its bitmap are built once; later calls only show it again, so the
            // first payload stays on display.
            if (largeDialog == null) {
                Log.e("fake member", "show first");
                largeDialog = new QRDialog(this, R.style.qr_dialog);
                largeDialog.show();
                ImageView imageView = (ImageView) largeDialog.findViewById(R.id.qrimg);
                Bitmap qrCodeBitmap = null;
                try {
                    // The large code uses the dialog's own QRImageWidth instead of the fixed 350
                    // of the small code.
                    qrCodeBitmap = EncodingHandler.createQRCode(content, largeDialog.QRImageWidth);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                if (qrCodeBitmap != null)
                    imageView.setImageBitmap(qrCodeBitmap);
                // A tap on the large code dismisses the dialog but keeps it for reuse.
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        largeDialog.dismiss();
                    }
                });
            } else {
                Log.e("fake member", "show again");
                largeDialog.show();
            }
        }
    }

    /**
     * Builds a new dialog on every call; txt_address_book and mobileInput are rebound to it, so a
     * contact picked later fills the input of the latest dialog.
     */
    private void popupGiveToDialog() {
        final DateDialog dialog = new DateDialog(this, R.style.DateDialog);
        dialog.show();
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(getResources().getString(R.string.discount_coupon_details_activity_giveto_friend));
        TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
        txt_address_book = (TextView) dialog.findViewById(R.id.txt_addbook);
        txt_address_book.setOnClickListener(this);
        txt_address_book.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        content.setText(getResources().getString(R.string.discount_coupon_details_activity_giveto_friend_mobile));
        mobileInput = (EditText) dialog.findViewById(R.id.dialog_input_mobile);
        Button okBtn = (Button) dialog.findViewById(R.id.dialog_button_ok);
        Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is sent on each OK tap, before the number is checked.
                MobclickAgent.onEvent(getApplicationContext(), "couponGiven");
                String mobile = mobileInput.getText().toString();
                // An invalid number only shows the check-mobile toast; the dialog stays open so
                // the user can correct it.
                if (StringUtils.checkPhoneNumberValid(mobile)) {
                    if (discountCouponService == null) {
                        discountCouponService = new DiscountCouponService(getApplicationContext());
                    }
                    showLoading(getResources().getString(R.string.loading));
                    // Sends this screen's serial number and the entered number; the reply comes
                    // back as a JSON object plus a success message.
                    discountCouponService.giveToFriends(sn, mobile,
                            new GetTwoRecordListener<JSONObject, String>() {

                                @Override
                                public void onFinish(JSONObject object, String succString) {
                                    hideLoading();
                                    dialog.dismiss();
                                    ToastHelper.showMsg(DiscountCouponDetailActivity.this,
                                            succString, false);
                                    // When the reply carries phone and msg, an SMS composer opens
                                    // with that recipient and body; a missing key throws
                                    // JSONException, leaves data null and skips the composer.
                                    if (object != null) {
                                        Intent data = null;
                                        try {
                                            Log.e("DiscountCouponDetailActivity",
                                                    "phone = " + object.getString("phone")
                                                            + " msg = " + object.getString("msg"));
                                            Uri uri = Uri.parse("smsto:" + object.getString("phone"));
                                            data = new Intent(Intent.ACTION_SENDTO, uri);
                                            data.putExtra("sms_body", object.getString("msg"));
                                        } catch (JSONException e) {
                                        }
                                        if (data != null) {
                                            startActivity(data);
                                        }
                                    }

                                    // Any success, with or without the SMS step, reports RESULT_OK
                                    // and closes the detail screen.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailed(String failString) {
                                    // On failure the dialog stays open with the entered number so
                                    // the user can retry.
                                    hideLoading();
                                    ToastHelper.showMsg(DiscountCouponDetailActivity.this,
                                            failString, false);
                                }
                            });

                } else {
                    ToastHelper.showMsg(
                            DiscountCouponDetailActivity.this,
                            getResources().getString(
                                    R.string.txt_check_mobile), false);
                }

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // After 100 ms the soft keyboard is toggled, giving the dialog time to appear; the task
        // runs on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

    }

    /**
     * Dispatches every click this activity receives, including the address-book link inside the
     * give-to dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Before going back in message mode, the caller gets result code 3 with the tid
                // and the read flag.
                if (isread && tid != null) {
                    Intent intent = new Intent();
                    intent.putExtra("tid", tid);
                    intent.putExtra("isread", isread);
                    setResult(3, intent);
                }
                onBackPressed();
                break;
            // The picked number comes back in onActivityResult under "tel" and is written into
            // mobileInput.
            case R.id.txt_addbook:
                Intent data = new Intent(this,
                        SelectFriendFromContactsActivity.class);
                startActivityForResult(data,
                        INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS);
                break;
            case R.id.btn_giveto:
                popupGiveToDialog();
                break;
            case R.id.iv_sn_qr:
                popupLargeQR();
                break;
            case R.id.txt_biz_name:
                // A cardnum above 0 means the user holds this business's card, which opens the
                // card detail by cardid; otherwise the not-held card screen opens with a filled
                // CardStoreResp.
                if (isDiscountCoupon == 1) {
                    if (transactionBizInfoResp != null) {
                        Log.e("cardnum", transactionBizInfoResp.getCardnum() + "");
                        if (transactionBizInfoResp.getCardnum() > 0) {
                            data = new Intent(this, CardNewDetailsActivity.class);
                            data.putExtra("cardid", transactionBizInfoResp.getBizcard().getCardid());
                            startActivity(data);
                        } else {
                            // Must run before putExtra so the extra carries this business's fields
                            // rather than stale or empty ones.
                            getCardStoreResp();
                            data = new Intent(this, NotCardDetailsActivity.class);
                            data.putExtra("CardType", "CardStore");
                            data.putExtra("CardStoreResp", cardStoreResp);
                            startActivityForResult(data, INTENT_ACTION_TO_NOT_CARD_DETAIL);
                        }
                    }
                } else if (isDiscountCoupon == 2 && messageCouponDetailResp != null) {
                    // In message mode cardnum is a string; onActivityResult sets it to "1" after a
                    // card is obtained, so the next tap opens the card detail.
                    if (Integer.parseInt(messageCouponDetailResp.getCardnum()) > 0) {
                        data = new Intent(this, CardNewDetailsActivity.class);
                        data.putExtra("cardid", messageCouponDetailResp.getBizcard().getCardid());
                        startActivity(data);
                    } else {
                        getCardStoreResp();
                        data = new Intent(this, NotCardDetailsActivity.class);
                        data.putExtra("CardType", "CardStore");
                        data.putExtra("CardStoreResp", cardStoreResp);
                        startActivityForResult(data, INTENT_ACTION_TO_NOT_CARD_DETAIL);
                    }
                }

                break;
            case R.id.imageView:
                // The zoom screen opens only for a valid image URL, the same test that decided
                // whether the image is shown.
                if (StringUtils.isImageUrl(couponInfoResp.getImageurl())) {
                    Intent intent = new Intent(this, ImageViewZoomActivity.class);
                    intent.putExtra("imageurl", couponInfoResp.getImageurl());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the not-held card screen with OK sets cardnum to 1, so the next tap on
        // the name opens the card detail. The bid goes back to the caller under RESULT_CANCELED.
        // In message mode both come from the message detail.
        if (requestCode == INTENT_ACTION_TO_NOT_CARD_DETAIL && resultCode == RESULT_OK) {
            TransactionBizInfoResp biz = transactionBizInfoResp;
            if (biz == null) {
                biz = messageCouponDetailResp.getBizinfo();
                messageCouponDetailResp.setCardnum("1");
            }
            biz.setCardnum(1);
            Intent intent = new Intent();
            intent.putExtra("bid", biz.getBid());
            Log.e("bid", biz.getBid());
            setResult(RESULT_CANCELED, intent);
        } else if (requestCode == INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS
                && resultCode == RESULT_OK && data != null) {
            // Fills the give-to dialog's number field; the user still has to press OK to send.
            String tel = data.getStringExtra("tel");
            mobileInput.setText(tel);
        }
    }

    /**
     * Copies business fields into the shared cardStoreResp, preferring transactionBizInfoResp over
     * the message record's bizinfo. With neither set, the object keeps its previous values.
     */
    private void getCardStoreResp() {
        if (transactionBizInfoResp != null) {
            cardStoreResp.setAddress(transactionBizInfoResp.getAddress());
            cardStoreResp.setBid(transactionBizInfoResp.getBid());
            cardStoreResp.setName(transactionBizInfoResp.getName());
            cardStoreResp.setIndustryid(transactionBizInfoResp.getIndustryid());
            cardStoreResp.setTel(transactionBizInfoResp.getTel());
            cardStoreResp.setLogourl(transactionBizInfoResp.getLogourl());
            cardStoreResp.setBizno(transactionBizInfoResp.getBizno());
            cardStoreResp.setEmail(transactionBizInfoResp.getEmail());
            cardStoreResp.setRank(transactionBizInfoResp.getRank());
            cardStoreResp.setRankname(transactionBizInfoResp.getRankname());
            cardStoreResp.setBalance(transactionBizInfoResp.getBalance());
            cardStoreResp.setCreationtime(transactionBizInfoResp.getCreationtime());
            cardStoreResp.setIsforbidded(transactionBizInfoResp.getIsforbidded());
            cardStoreResp.setLast_update(transactionBizInfoResp.getLast_update());
            cardStoreResp.setRecommendcode(transactionBizInfoResp.getRecommendcode());
            cardStoreResp.setLongitude(transactionBizInfoResp.getLongitude());
            cardStoreResp.setLatitude(transactionBizInfoResp.getLatitude());
            cardStoreResp.setProvinceid(transactionBizInfoResp.getProvinceid());
            cardStoreResp.setCityid(transactionBizInfoResp.getCityid());
            cardStoreResp.setIsrecommend(transactionBizInfoResp.getIsrecommend());
            cardStoreResp.setMemo(transactionBizInfoResp.getMemo());
            cardStoreResp.setWebsite(transactionBizInfoResp.getWebsite());
            cardStoreResp.setIntro(transactionBizInfoResp.getIntro());
            // CardStoreResp keeps cardnum as text, so an int cardnum of 0 becomes "0".
            cardStoreResp.setCardnum(transactionBizInfoResp.getCardnum() + "");
            cardStoreResp.setBizcard(transactionBizInfoResp.getBizcard());
        } else if (messageCouponDetailResp != null) {
            cardStoreResp.setAddress(messageCouponDetailResp.getBizinfo().getAddress());
            cardStoreResp.setBid(messageCouponDetailResp.getBizinfo().getBid());
            cardStoreResp.setName(messageCouponDetailResp.getBizinfo().getName());
            cardStoreResp.setIndustryid(messageCouponDetailResp.getBizinfo().getIndustryid());
            cardStoreResp.setTel(messageCouponDetailResp.getBizinfo().getTel());
            cardStoreResp.setLogourl(messageCouponDetailResp.getBizinfo().getLogourl());
            cardStoreResp.setBizno(messageCouponDetailResp.getBizinfo().getBizno());
            cardStoreResp.setEmail(messageCouponDetailResp.getBizinfo().getEmail());
            cardStoreResp.setRank(messageCouponDetailResp.getBizinfo().getRank());
            cardStoreResp.setRankname(messageCouponDetailResp.getBizinfo().getRankname());
            cardStoreResp.setBalance(messageCouponDetailResp.getBizinfo().getBalance());
            cardStoreResp.setCreationtime(messageCouponDetailResp.getBizinfo().getCreationtime());
            cardStoreResp.setIsforbidded(messageCouponDetailResp.getBizinfo().getIsforbidded());
            cardStoreResp.setLast_update(messageCouponDetailResp.getBizinfo().getLast_update());
            cardStoreResp.setRecommendcode(messageCouponDetailResp.getBizinfo().getRecommendcode());
            cardStoreResp.setLongitude(messageCouponDetailResp.getBizinfo().getLongitude());
            cardStoreResp.setLatitude(messageCouponDetailResp.getBizinfo().getLatitude());
            cardStoreResp.setProvinceid(messageCouponDetailResp.getBizinfo().getProvinceid());
            cardStoreResp.setCityid(messageCouponDetailResp.getBizinfo().getCityid());
            cardStoreResp.setIsrecommend(messageCouponDetailResp.getBizinfo().getIsrecommend());
            cardStoreResp.setMemo(messageCouponDetailResp.getBizinfo().getMemo());
            cardStoreResp.setWebsite(messageCouponDetailResp.getBizinfo().getWebsite());
            cardStoreResp.setIntro(messageCouponDetailResp.getBizinfo().getIntro());
            // The message record's bizinfo cardnum is also stored as text through string
            // concatenation.
            cardStoreResp.setCardnum(messageCouponDetailResp.getBizinfo().getCardnum() + "");
            cardStoreResp.setBizcard(messageCouponDetailResp.getBizinfo().getBizcard());
        }
    }

    /**
     * Reload is a no-op here; data is loaded once from initData.
     */
    @Override
    void reloadData() {

    }

    /**
     * Resizes the loaded coupon image to rl_layout's width and keeps its aspect ratio; for example
     * a 600x300 bitmap with width 1080 gives a factor of 1.8 and a height of 540.
     */
    private class ImageLoadingListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                float bmHeight = loadedImage.getHeight();
                float bmWidth = loadedImage.getWidth();
                // 得到參數，建立新圖尺寸
                float scaleFactor = ((float) width / bmWidth); // 設定壓縮圖片的比例

                float newHeight = bmHeight * scaleFactor; // 計算出新圖的高度

                // The layout params already match the image's aspect ratio, so FIT_XY fills them
                // without distortion.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) newHeight));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(loadedImage);
            }
        }
    }

    /**
     * While the spinner is showing, back only hides it and cancels the coupon service request, and
     * leaving stays blocked. Otherwise leaving is allowed, and in message mode the read result
     * with code 3 is set first.
     */
    @Override
    void backClicked() {
        if (isShowingLoading()) {
            Log.e(TAG, "hideLoading");
            hideLoading();
            if (discountCouponService != null)
                discountCouponService.cancel();
        } else {
            isBackAllowed = true;
            if (isread && tid != null) {
                Intent intent = new Intent();
                intent.putExtra("tid", tid);
                intent.putExtra("isread", isread);
                setResult(3, intent);
            }
        }

    }
}
