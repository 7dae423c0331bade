/*
 * Screen for creating a booking against a card: the user picks a date and time in a slider dialog,
 * types a note, and submits both with the card's bid through BookService. The card arrives as the
 * serialized cardResp extra. Its C5 badge count from BadgeHelper is shown, and it is refreshed
 * when a local ACTION_C5 broadcast arrives while this screen is current or when a started screen
 * returns. Other buttons open earlier bookings, dial the business phone, or leave. While a
 * submission runs, back cancels it instead of leaving.
 */
package com.fennonor.cardtoon.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.datetimedialog.DateSlider;
import com.fennonor.app.datetimedialog.DateTimeSlider;
import com.fennonor.app.datetimedialog.TimeLabeler;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BookService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class BookConsumeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BookConsumeActivity";
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
    private Button btn_back, btn_increased, btn_select, btn_formerly, btn_call;
    private TextView tv_time;
    private EditText et_content;
    /**
     * bid stays null when the cardResp extra is absent. content and booktime hold the values read
     * by the last submit attempt.
     */
    private String bid, content, booktime;
    private CardResp cardResp;
    private BookService bookService;
    private CheckMsgService checkMsgService;
    private BadgeView badgeView;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATETIMESELECTOR_ID = 5;
    private ScrollView scrollView;

    private DateSlider.OnDateSetListener mDateTimeSetListener =
            new DateSlider.OnDateSetListener() {
                public void onDateSet(DateSlider view, Calendar selectedDate) {
                    // round the minute down to the slider's interval
                    int minute;
                    // Integer division rounds the minute down to a multiple of
                    // TimeLabeler.MINUTEINTERVAL; for an interval of 5, minute 37 becomes 35.
                    minute = (selectedDate.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL) * TimeLabeler.MINUTEINTERVAL;

                    // Builds yyyy-MM-dd HH:mm and appends :00 seconds, so the text matches the
                    // yyyy-MM-dd HH:mm:ss pattern parsed in increaseBook. Month, day and hour come
                    // out as two digits, and %02d pads the minute.
                    tv_time.setText(String.format("%tY-%tm-%td %tH:%02d", selectedDate,
                            selectedDate, selectedDate, selectedDate,
                            minute) + ":00");
                }
            };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_consume_activity);

        // initData must run first so the badge lookup in prepareView sees cardResp.
        initData();
        prepareView();
        registerNotice();
    }

    private void initData() {
        cardResp = (CardResp) (this.getIntent().getSerializableExtra("cardResp"));
        if (cardResp != null)
            bid = cardResp.getBid();
    }

    public void prepareView() {
        scrollView=(ScrollView)findViewById(R.id.scrollview);
        btn_back = (Button) findViewById(R.id.btn_back1);
        btn_back.setOnClickListener(this);
        btn_increased = (Button) findViewById(R.id.btn_increased);
        btn_increased.setOnClickListener(this);
        btn_select = (Button) findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);
        TextView txt_badge = (TextView) findViewById(R.id.txt_badge);
        badgeView = new BadgeView(this, txt_badge);
        showBadgeView();
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_formerly = (Button) findViewById(R.id.btn_formerly);
        btn_formerly.setOnClickListener(this);

        btn_call= (Button) findViewById(R.id.btn_Call);
        btn_call.setOnClickListener(this);

        // Touching outside the note field gives scrolling back to the ScrollView. Both listeners
        // return false, so normal touch handling continues.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v(TAG, "PARENT TOUCH");
                scrollView.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v(TAG, "CHILD TOUCH");
                // Asks the parent chain not to intercept, so drags inside the note field reach the
                // field instead of scrolling the page.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    /**
     * Shows the C5 count only when it is above zero; a missing entry or a zero count hides the
     * badge. Without a card, nothing changes.
     */
    private void showBadgeView() {
        if (cardResp != null) {
            CheckMsgResp msg = BadgeHelper.getBadgeHelper().getBadge(cardResp.getCardid());
            if (msg != null) {
                if (msg.getC5() > 0) {
                    badgeView.setText(msg.getC5() + "");
                    badgeView.show();
                } else {
                    badgeView.hide();
                }
            } else {
                badgeView.hide();
            }
        }

    }

    /**
     * Builds the service lazily and reuses it. On success the badge is redrawn from BadgeHelper;
     * on failure only a log line is written.
     */
    private void checkMsg() {
        if (checkMsgService == null)
            checkMsgService = new CheckMsgService(
                    getApplicationContext());

        checkMsgService.checkMsg(new PostRecordResponseListener() {

            @Override
            public void onFinish(String succString) {
                showBadgeView();
            }

            @Override
            public void onFailed(String failString) {
                Log.e(TAG, failString);
            }
        });
    }

    private void registerNotice() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 动态注册
        IntentFilter noticeFilter = new IntentFilter();
        noticeFilter.addAction("com.fennonor.cardtoon.notice.ACTION_C5");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C5")) {
                    // Only the screen currently on top reacts, so a broadcast received while
                    // another screen is in front starts no check here.
                    if (BookConsumeActivity.this.equals(ScreenManager
                            .getScreenManager().currentActivity())) {
                        CheckMsgService.isNotMainActivityDownload = true;
                        if (CheckMsgService.isNotMainActivityDownload) {
                            CheckMsgService.isNotMainActivityDownload = false;
                            checkMsg();
                        }
                        Log.e(TAG, "ACTION_C5");
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, noticeFilter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // onCreateDialog runs only the first time showDialog is called for an id, and the Activity
        // reuses that dialog afterwards. The slider's start time is therefore the moment it was
        // first opened.
        Calendar c = Calendar.getInstance();
        Dialog dlg = null;
        switch (id) {

            case DATETIMESELECTOR_ID:
                // create the date and time slider
                dlg = new DateTimeSlider(this, mDateTimeSetListener, c);
                break;

        }
        return dlg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back1:
                Log.e(TAG, "click btn_back");
                this.setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_formerly:

                MobclickAgent.onEvent(getApplicationContext(), "bookList");
                Intent it2 = new Intent(BookConsumeActivity.this,
                        BookFormerlyActivity.class);

                it2.putExtra("cardResp", cardResp);
                // Request code 1; onActivityResult refreshes the badge whatever the result.
                startActivityForResult(it2, 1);
                break;
            case R.id.btn_select:
                showDialog(DATETIMESELECTOR_ID);
                break;
            case R.id.btn_increased:
                increaseBook();
                break;
            case R.id.btn_Call:
                // Dials only when the business has a non-empty phone number.
                String tel=cardResp.getBusinessinfo().getTel();
                if(tel != null&& !StringUtils.isEmpty(tel)){
                    MobclickAgent.onEvent(getApplicationContext(), "bookCall");
                    PhoneCallHelper.makePhoneCall(tel, BookConsumeActivity.this);
                }
                break;
            default:
                break;
        }
    }

    private void increaseBook() {
        // Checks run in order: a time must be chosen, it must lie after now, then the trimmed note
        // must be non-empty. Each failure shows its own toast and sends nothing.
        content = et_content.getText().toString().trim();
        booktime = tv_time.getText().toString();
        if (booktime.length() > 0) {
            Date da = DateUtils.getDateString(booktime,
                    "yyyy-MM-dd HH:mm:ss");
            // Milliseconds become seconds for the comparison with DateUtils.getCurrentDate(); a
            // time equal to now is rejected.
            long bookTimeLong = da.getTime() / 1000;
            long currentTimeLong = DateUtils.getCurrentDate();
            if (bookTimeLong > currentTimeLong) {
                if (content != null && content.length() > 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "bookSubmit");
                    if (bookService == null)
                        bookService = new BookService(getApplicationContext());

                    // While this loading dialog shows, backClicked cancels the request instead of
                    // leaving.
                    this.showLoading(getResources().getString(R.string.account_reg_is_submitted));
                    bookService.addBook(bid, content, booktime,
                            new PostRecordResponseListener() {

                                @Override
                                public void onFinish(String succString) {
                                    BookConsumeActivity.this.hideLoading();
                                    // Clearing both fields after success means a second tap fails
                                    // the empty-time check instead of sending the same booking
                                    // again.
                                    tv_time.setText("");
                                    et_content.setText("");
                                    Log.e(TAG, "succString" + succString);
                                    ToastHelper.showMsg(BookConsumeActivity.this, succString, true);
                                }

                                @Override
                                public void onFailed(String failString) {
                                    // The entered values are kept so the user can retry.
                                    BookConsumeActivity.this.hideLoading();
                                    ToastHelper.showMsg(BookConsumeActivity.this, failString, true);
                                }
                            });
                } else {

                    ToastHelper.showMsg(this, getResources().getString(R.string.book_consume_content_not_null), true);
                }
            } else {

                ToastHelper.showMsg(this, getResources().getString(R.string.add_new_card_effective_date), true);
            }
        } else {

            ToastHelper.showMsg(this, getResources().getString(R.string.book_consume_date_not_null), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards whatever the started screen returned as this screen's own result, so it reaches
        // this activity's caller on finish. The back button overwrites it with RESULT_CANCELED.
        showBadgeView();
        this.setResult(resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver before teardown so broadcasts stop reaching a destroyed screen.
        if (mLocalBroadcastManager != null && mReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    void reloadData() {

    }

    @Override
    void backClicked() {
        // A back press during a submission hides the dialog and cancels the request, keeping the
        // screen open. Only a press with no dialog showing sets isBackAllowed, which lets
        // BaseActivity run the default back action.
        if(isShowingLoading()){
            Log.e(TAG, "hideLoading");
            this.hideLoading();
            if(bookService!=null){
                bookService.cancel();
            }
        }else{
            isBackAllowed = true;
        }
    }
}
