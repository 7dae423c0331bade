/*
 * Shows one booking's details: booking time, optional shop name, status, content and the member's
 * mobile. It has two entry modes. With a "tid" extra it fetches the booking and shop name through
 * BookService.DetailinfoMsgCenter. Otherwise it reads the "book" and "cardid" extras sent by
 * BookFormerlyActivity and marks the booking read under type "6". Tapping the mobile number starts
 * a call. Leaving after a successful fetch by tid returns result code 6 with the tid and isread
 * extras.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.entity.UserInfo;
import com.fennonor.app.helper.MessageCenterReadHelper;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BookService;
import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;

import java.text.SimpleDateFormat;

public class BookingDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BookingDetailsActivity";

    private TextView lblDate;
    private TextView lblMobile;
    private TextView lblStatus;
    private EditText txtContent;
    private Button btnBack;

    private BookListResp bookListResp;

    private String tid;

    private String cardid;

    private BookService bookService;



    private String shop_name;

    private TextView txt_name;

    private TableRow tab_shopname;
    /**
     * Becomes true only after a fetch by tid returns a booking, and gates the result code 6 on
     * exit.
     */
    private boolean isread=false;
    private MessageCenterService messageCenterService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_details_activity);
        // prepareView runs first because initData may call prepareData right away, which writes
        // into the views found there.
        prepareView();
        initData();

    }

    private void initData() {
        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");

        // A tid selects the fetch mode; without one the booking must come from the extras.
        if (tid != null) {
            getDetailinfoMsgCenter();
        } else {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bookListResp = (BookListResp) bundle.getSerializable("book");
                cardid = bundle.getString("cardid");

            }
           
            // shop_name is never set in this mode, so prepareData hides the shop row.
            prepareData();
            
            // Marks the booking's aid as read under type "6" through MessageCenterReadHelper.
            MessageCenterReadHelper.setisRead(this, bookListResp.getAid(), "6");
            
        }
    }

    private void getDetailinfoMsgCenter() {
        if (bookService == null) {
            bookService = new BookService(getApplicationContext());
        }
        showLoading(getResources().getString(R.string.loading));
        bookService.DetailinfoMsgCenter(tid, new GetTwoRecordListener<BookListResp, String>() {

            @Override
            public void onFinish(BookListResp book, String shopName) {
                hideLoading();
                // A null booking leaves the views empty and isread false, so no result 6 is
                // returned.
                if (book != null) {
                    bookListResp = book;
                    shop_name = shopName;
                    isread=true;
                    prepareData();
                    
                }
            }

            @Override
            public void onFailed(String Message) {
                hideLoading();
                ToastHelper.showMsg(getApplicationContext(), Message, false);
            }
        });
    }

    private void prepareView() {
        this.lblDate = (TextView) this.findViewById(R.id.lbl_date);
        this.lblMobile = (TextView) this.findViewById(R.id.lbl_mobile);
        this.lblMobile.setOnClickListener(this);
        this.lblStatus = (TextView) this.findViewById(R.id.lbl_status);
        this.txt_name = (TextView) this.findViewById(R.id.txt_name);
        this.txtContent = (EditText) this.findViewById(R.id.txt_content);

        this.tab_shopname = (TableRow) this.findViewById(R.id.tab_shopname);

        // 返回按钮
        btnBack = (Button) this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

    }

    private void prepareData() {
        if (bookListResp != null) {

            // Appending "000" turns a seconds value into milliseconds for SimpleDateFormat; for
            // example "1500000000" becomes 1500000000000.
            String date = bookListResp.getBooktime() + "000";
            Long dateLong = Long.parseLong(date);
            // Formats in the device's default time zone and locale.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateTime = df.format(dateLong);
            this.lblDate.setText(dateTime);

            if (shop_name != null) {
                txt_name.setText(shop_name);
                tab_shopname.setVisibility(View.VISIBLE);
            } else {
                tab_shopname.setVisibility(View.GONE);
            }

            // Status "2" shows the identified text in green; any other value shows the submitted
            // text in the required-field colour.
            if (bookListResp.getStatus().equalsIgnoreCase("2")) {
                this.lblStatus.setText(getResources().getString(R.string.book_info_has_been_identified));
                this.lblStatus.setTextColor(getResources().getColor(R.color.green));
            } else {
                this.lblStatus.setText(getResources().getString(R.string.book_info_has_been_submitted));
                this.lblStatus.setTextColor(getResources().getColor(R.color.form_text_required));
            }

            this.txtContent.setText(bookListResp.getContent());

            UserInfo userInfo = bookListResp.getUserinfo();
            if (userInfo != null) {
                lblMobile.setText(userInfo.getMobile());
            }

        }
    }

    private void callMember() {
        // With no booking or no user info the tap does nothing.
        if (bookListResp != null && bookListResp.getUserinfo() != null) {
            String mobile = bookListResp.getUserinfo().getMobile();
            // An empty number gets a toast instead of a call.
            if (StringUtils.isEmpty(mobile)) {
                ToastHelper.showMsg(this, getResources().getString(R.string.book_info_no_mobile), false);
            } else {
                PhoneCallHelper.makePhoneCallNoDialg(mobile, this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Result 6 is set only in tid mode after a successful load, so callers can tell
                // that the message was opened.
                if (tid != null&&isread) {
                    
                    Intent intent = new Intent();
                    intent.putExtra("tid", tid);
                    intent.putExtra("isread", isread);
                    setResult(6, intent);
                }
                onBackPressed();
                break;
            case R.id.lbl_mobile:
                callMember();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    void reloadData() {
    }

    @Override
    void backClicked() {
        // Sets the same result as the back button, then handles the back press.
        if (tid != null&&isread) {
            
            Intent intent = new Intent();
            intent.putExtra("tid", tid);
            intent.putExtra("isread", isread);
            setResult(6, intent);
        }
        // While loading, the press only hides the overlay; otherwise it sets the inherited
        // isBackAllowed flag.
        if (isShowingLoading()) {
            Log.e(TAG, "hideLoading");
            hideLoading();
        } else {
            isBackAllowed = true;
        }

    }

}
