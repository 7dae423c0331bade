/*
 * Shows a paged list of bookings for the card passed in the "cardResp" intent extra, fetched from
 * BookService 20 at a time with lastid as the paging cursor. Pulling down resets the cursor and
 * reloads from the first page, and pulling up asks for the page after the last one received. A
 * local ACTION_C5 broadcast for the same card reloads the list, but only while this screen is the
 * current one. Tapping a row opens BookingDetailsActivity. Leaving through the back button or
 * backClicked runs checkMsgUpdate, which may first clear the card's C5 badge count on the server
 * and always ends with RESULT_OK and finish.
 */
package com.fennonor.cardtoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.BookListAdapter;
import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.wcf.BookService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookFormerlyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BookFormerlyActivity";

    private Button btn_back;

    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;

    /**
     * Paging cursor sent to getBookList: "0" asks for the first page, and each non-empty response
     * replaces it with the returned lastID.
     */
    private String lastid = "0";

    private BookService bookService;

    private CheckMsgService checkMsgService;

    /**
     * Card from the intent; supplies bid for requests and cardid for the detail screen, the
     * broadcast match and badge lookups.
     */
    private CardResp cardResp;

    /**
     * List behind apAdapter; it is cleared and appended in place, then notifyDataSetChanged is
     * called.
     */
    private List<BookListResp> bookListResps;
    /**
     * Booking owner id taken from cardResp; when null or empty the initial load is skipped.
     */
    private String bid;
    private BookListAdapter apAdapter;

    private LocalBroadcastManager mLocalBroadcastManager;

    private BroadcastReceiver mReceiver;
    private BadgeHelper badgeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_list);
        initData();
        prepareView();
        prepareData();
        registerNotice();
    }

    private void initData() {
        cardResp = (CardResp) getIntent().getSerializableExtra("cardResp");
    }

    private void prepareView() {
        // 返回按钮
        btn_back = (Button) this.findViewById(R.id.btn_back1);
        btn_back.setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.book_list);
        listView = mPullRefreshListView.getRefreshableView();

        // 为ListView设置监听事件，监听是否到达顶部或底部。
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to "0" makes loadData treat the request as a first page, so the old
                // rows are cleared when it returns.
                lastid = "0";
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // lastid is kept, so the service continues after the last item already shown.
                loadData();
            }
        });

        // 设置加载数据为空时候的UI效果
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getResources().getString(R.string.tv_no_data));
        tv.setTextColor(getResources().getColor(R.color.form_text));
        tv.setTextSize(20);
        // The text is shown whenever the list has no rows, including after an empty first page.
        mPullRefreshListView.setEmptyView(tv);

        // ListView数据
        bookListResps = new ArrayList<BookListResp>();

        // 将数据传递给适配器
        apAdapter = new BookListAdapter(getApplicationContext(), bookListResps);

        // 设置adapter
        listView.setAdapter(apAdapter);

        // 设置点击listView某条Item获取此项的值，然后进入下一Activity
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i("feedback", "go");
                BookListResp bookListResp = (BookListResp) listView.getItemAtPosition(position);
                if (bookListResp != null) {
                    MobclickAgent.onEvent(getApplicationContext(), "bookDetail");
                    Intent intent = new Intent(BookFormerlyActivity.this, BookingDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book", bookListResp);
                    bundle.putString("cardid", cardResp.getCardid());
                    intent.putExtras(bundle);
                    // Request code 1; the detail screen's result comes back through
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    private void prepareData() {
        if (cardResp != null) {
            bid = cardResp.getBid();
        }

        // Without a bid no request is made, so the list stays empty and the empty view shows.
        if (bid != null && bid.length() > 0) {
            // The loading overlay is used only for this initial load; pull refreshes rely on the
            // list's own indicator.
            showLoading(getResources().getString(R.string.loading));
            loadData();
        }
    }

    private void loadData() {
        if (bookService == null) {
            // Created once and reused, so backClicked can cancel through the same instance.
            bookService = new BookService(getApplicationContext());
        }
        // Whether this request asks for the first page is kept with it, as another may move lastid.
        final boolean firstPage = "0".equals(lastid);
        // Page size "20"; the current cursor and the card's bid select the page.
        bookService.getBookList(lastid, "20", bid, new GetListListener<BookListResp>() {

            @Override
            public void onFinish(List<BookListResp> data, String lastTime, String lastID) {
                hideLoading();
                // Example: a request sent with lastid "0" clears the list before adding rows; a
                // pull-up sent after lastid became "57" appends to what is shown.
                if (firstPage) {
                    bookListResps.clear();
                }

                // An empty or null page leaves lastid as it was, so the next pull-up repeats the
                // same cursor.
                if (data != null && data.size() > 0) {
                    lastid = lastID;
                    bookListResps.addAll(data);
                }
                apAdapter.notifyDataSetChanged();
                // Ends the pull indicator; the failure path does the same so the list never stays
                // stuck refreshing.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailed(String Message) {
                hideLoading();
                // On failure the rows and lastid are left unchanged.
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(BookFormerlyActivity.this, Message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void registerNotice() {
        // 获取实例
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 注册本地动作
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonor.cardtoon.notice.ACTION_C5");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C5")) {
                    // The broadcast is acted on only while ScreenManager reports this activity as
                    // current; otherwise it is dropped, not queued.
                    if (BookFormerlyActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
                        String cardid = intent.getExtras().getString("cardid");
                        // Only notices for this screen's own card reload the list, starting again
                        // from the first page.
                        if (cardResp.getCardid().equals(cardid)) {
                            lastid = "0";
                            loadData();
                        }
                        Log.e(TAG, "ACTION_C5");
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    /**
     * Every branch ends with setResult(RESULT_OK) and finish; only a stored badge with a C5 count
     * above zero adds a server round trip first.
     */
    private void checkMsgUpdate() {
        if (badgeHelper == null) {
            badgeHelper = BadgeHelper.getBadgeHelper();
        }
        final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
        if (badge != null) {
            if (badge.getC5() > 0) {
                if (checkMsgService == null) {
                    checkMsgService = new CheckMsgService(getApplicationContext());
                }
                CheckMsgResp msgResp = new CheckMsgResp();
                msgResp.setCardid(cardResp.getCardid());
                msgResp.setC5(badge.getC5());
                // The request body is the CheckMsgResp text wrapped in braces, carrying this card
                // id and its current C5 count.
                String msgs = "{" + msgResp.toString() + "}";
                checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

                    @Override
                    public void onFinish(String succString) {
                        Log.i(TAG, succString);
                        // The local C5 count is zeroed only after the server replies; if
                        // getTotal() still reports more than zero the badge is saved, otherwise it
                        // is removed for this card.
                        badge.setC5(0);
                        if (badge.getTotal() > 0) {
                            badgeHelper.updateBadge(cardResp.getCardid(), badge);
                        } else {
                            badgeHelper.clearBadge(cardResp.getCardid());
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(String failString) {
                        Log.i(TAG, failString);
                        // On failure the stored badge is left as it was, but the screen still
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back1:
                checkMsgUpdate();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the detail screen's result code and data on as this screen's result; leaving
        // through checkMsgUpdate replaces it with RESULT_OK.
        setResult(resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mLocalBroadcastManager != null && mReceiver != null) {
            // Undoes the registration made in onCreate so the receiver stops getting ACTION_C5.
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    void reloadData() {
    }

    @Override
    void backClicked() {
        // A back press during loading cancels the request and hides the overlay instead of
        // leaving; a later press goes through checkMsgUpdate.
        if (isShowingLoading()) {
            Log.e(TAG, "hideLoading");
            hideLoading();
            if (bookService != null) {
                bookService.cancel();
            }
        } else {
            checkMsgUpdate();
        }

    }

}
