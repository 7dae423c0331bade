/*
 * Shows the user's card list on the first tab. The list is filled first from the cached copy in
 * shared preferences, then from the server in pages of 20, and the user can also search shops and
 * delete cards. allDatas collects the paged card list and is saved back to the cache after every
 * list reply or removal, while datas is refilled from allDatas or from search pages depending on
 * adapter.isSearchDatas. The cursors lastid and searchLastid drive paging: pull-down resets the
 * active one to "0" and pull-up reuses it, so each reply either replaces or extends its list.
 * Local broadcasts, activity results and the static isMoreCoupon flag all lead to reloadFirstPage.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.LaughCardAdapter;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.helper.inputMethodHelper;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.CardStoreService;
import com.fennonor.app.wcf.listener.FavBtnOnClickListener;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页（MainActivity 第一个标签）：会员卡列表，带本地缓存、翻页、搜索商户和删除会员卡。
 * The adapter keeps the datas list object, so datas is only refilled in place. allDatas holds the
 * card list; while a search is shown (adapter.isSearchDatas) datas holds the search result.
 */
public class LaughCardActivitiy extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LaughCardActivitiy";

	/**
	 * Set by the all-coupons list when coupons arrived; the next resume reloads the cards.
	 */
	public static boolean isMoreCoupon = false;

	/**
	 * Request codes passed to startActivityForResult in openCard and told apart again in
	 * onActivityResult.
	 */
	private static final int INTENT_ACTION_OPEN_CARD = 1;
	private static final int INTENT_ACTION_OPEN_NOT_CARD = 2;

	private Button btn_edit;
	private EditText et_search;
	private Button btn_search;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	private LaughCardAdapter adapter;
	private DisplayImageOptions options;
	private List<CardStoreResp> datas;
	/**
	 * Kept apart from datas so a search can overwrite datas, and clearing the search box can bring
	 * the card list back without a new request.
	 */
	private List<CardStoreResp> allDatas;

	private CardStoreService cardStoreService;
	private CardService cardService;
	/**
	 * True while the loading box belongs to a card removal, so back cancels that request.
	 */
	private boolean isRemoving = false;

	/**
	 * Paging cursors; "0" asks for the first page, and a reply to it replaces the list.
	 */
	private String lastid = "0";
	/**
	 * Cursor of the search pages, separate from lastid so paging a search leaves the card list's
	 * position untouched.
	 */
	private String searchLastid = "0";
	/**
	 * Set only in search, so pull-up paging keeps asking for the same key even after the text in
	 * the box changes.
	 */
	private String searchKey;

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laugh_card_activity);
		// Like the other tab, it stays off ScreenManager's stack so MainActivity remains current.
		ScreenManager.getScreenManager().removeActivity(this);
		// prepareView must run first, because prepareData fills datas and notifies the adapter
		// that prepareView creates.
		prepareView();
		// The parent shows its guidance page for index 0 only when this activity is hosted as a
		// tab of MainActivity.
		isShowGuidancePage();
		prepareData();
		registerNotice();
	}

	private void isShowGuidancePage() {
		if (getParent() instanceof MainActivity) {
			((MainActivity) getParent()).isShowGuidancePage(0);
		}
	}

	private void prepareView() {
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		// The same placeholder is used while loading, for an empty address and on failure, and
		// images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();

		datas = new ArrayList<CardStoreResp>();
		allDatas = new ArrayList<CardStoreResp>();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.laugh_card_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only the cursor of the list now shown is reset, so a pull-down during a search
				// refreshes the search and leaves the card list's paging as it was.
				if (adapter.isSearchDatas) {
					searchLastid = "0";
				} else {
					lastid = "0";
				}
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The cursor is kept, so the next page is asked for after the last id received and
				// appended.
				loadData();
			}
		});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.tv_no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);

		adapter = new LaughCardAdapter(this, datas, options, imageLoader);
		// Delete icons report a row position in datas, the list actually shown, which is why the
		// dialog reads datas and not allDatas.
		adapter.addFavOrDel(new FavBtnOnClickListener() {

			@Override
			public void favIconOnClick(int position) {
			}

			@Override
			public void delIconOnClick(int position) {
				delCardDialog(datas.get(position));
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read through the ListView rather than by index into datas, and a null
				// item opens nothing.
				CardStoreResp card = (CardStoreResp) listView.getItemAtPosition(position);
				if (card != null) {
					openCard(card);
				}
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				// Returning true for every action consumes it, so the editor's own handling of
				// other actions does not run.
				return true;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box goes back from the search result to the card list.
				if (s.toString().trim().length() == 0 && adapter.isSearchDatas) {
					new inputMethodHelper().inputMethod(LaughCardActivitiy.this);
					// The flag is cleared before the refill, so later card-list replies update
					// datas again and a late search reply is dropped.
					adapter.isSearchDatas = false;
					datas.clear();
					datas.addAll(allDatas);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Shows the cached list at once; the first page is then asked for when logged in (otherwise
	 * after the login broadcast).
	 */
	private void prepareData() {
		// A null cache leaves both lists empty, and the empty view shows until the server replies.
		List<CardStoreResp> cache = SharePreferenceHelper.GetCardListResp(getApplicationContext(),
				SharePreferenceHelper.CARDTOON_LAUGH_CACHE_CARDLIST);
		if (cache != null) {
			allDatas.addAll(cache);
			datas.addAll(cache);
			adapter.notifyDataSetChanged();
		}
		if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
			// The loading box only appears when there is nothing cached to look at.
			if (allDatas.size() == 0) {
				showLoading(getResources().getString(R.string.loading));
			}
			loadCardList();
		}
	}

	private void loadData() {
		if (adapter.isSearchDatas) {
			loadSearch();
		} else {
			loadCardList();
		}
	}

	private void loadCardList() {
		if (cardStoreService == null) {
			cardStoreService = new CardStoreService(getApplicationContext());
		}
		// The page size is fixed at 20, and a cursor of "0" fetches the first page.
		cardStoreService.getStoreList(lastid, "20", new GetListListener<CardStoreResp>() {

			@Override
			public void onFinish(List<CardStoreResp> data, String otherDetails, String lastID) {
				hideLoading();
				// The cursor is tested before it is overwritten, which tells a first-page reply
				// (replace) from a next-page reply (append). Example: after a pull-down lastid is
				// "0", so the reply clears allDatas, adds its 20 rows and sets lastid to the
				// reply's lastID; a pull-up then sends that id and the next 20 rows are appended.
				if ("0".equals(lastid)) {
					allDatas.clear();
				}
				// An empty page leaves the cursor as it was, so pulling up again asks for the same
				// page.
				if (data != null && data.size() > 0) {
					lastid = lastID;
					allDatas.addAll(data);
				}
				// The whole accumulated list is cached, not just this page; after a first-page
				// reply it is exactly that page.
				SharePreferenceHelper.saveCardListResp(getApplicationContext(), allDatas,
						SharePreferenceHelper.CARDTOON_LAUGH_CACHE_CARDLIST);
				// During a search the card list is still updated and cached but not shown; it
				// appears once the search box is cleared.
				if (!adapter.isSearchDatas) {
					datas.clear();
					datas.addAll(allDatas);
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(LaughCardActivitiy.this, Message, false);
			}
		});
	}

	private void search() {
		String key = et_search.getText().toString().trim();
		// A blank key does nothing and keeps whatever list is on screen.
		if (StringUtils.isEmpty(key)) {
			return;
		}
		new inputMethodHelper().inputMethod(this);
		searchKey = key;
		searchLastid = "0";
		// The flag is set before the request, so the reply is accepted and pull gestures page the
		// search from now on.
		adapter.isSearchDatas = true;
		showLoading(getResources().getString(R.string.loading));
		loadSearch();
	}

	private void loadSearch() {
		if (cardStoreService == null) {
			cardStoreService = new CardStoreService(getApplicationContext());
		}
		cardStoreService.searchStore(searchLastid, "20", searchKey, new GetListListener<CardStoreResp>() {

			@Override
			public void onFinish(List<CardStoreResp> data, String otherDetails, String lastID) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				// A reply that comes after the search box was cleared is dropped.
				if (!adapter.isSearchDatas) {
					return;
				}
				// Same replace-or-append rule as the card list, driven by searchLastid; only datas
				// is touched, so allDatas and the cache keep the cards.
				if ("0".equals(searchLastid)) {
					datas.clear();
				}
				if (data != null && data.size() > 0) {
					searchLastid = lastID;
					datas.addAll(data);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(LaughCardActivitiy.this, Message, false);
			}
		});
	}

	/**
	 * A card the user holds (cardnum > 0) opens its card screen; any other opens the shop's card
	 * preview, as a recommendation from the list or as a shop found by search.
	 */
	private void openCard(CardStoreResp card) {
		if (Integer.valueOf(card.getCardnum()) > 0) {
			Intent intent = new Intent(LaughCardActivitiy.this, CardNewDetailsActivity.class);
			// A held card is opened by its card id, and the result of that screen only triggers a
			// badge redraw.
			intent.putExtra("cardid", card.getBizcard().getCardid());
			startActivityForResult(intent, INTENT_ACTION_OPEN_CARD);
		} else {
			Intent intent = new Intent(LaughCardActivitiy.this, NotCardDetailsActivity.class);
			intent.putExtra("CardStoreResp", card);
			// CardType tells the preview whether the shop came from a search or from the
			// recommended list.
			intent.putExtra("CardType", adapter.isSearchDatas ? "CardStore" : "RecommendCard");
			startActivityForResult(intent, INTENT_ACTION_OPEN_NOT_CARD);
		}
	}

	private void delCardDialog(final CardStoreResp card) {
		// The dialog only asks for confirmation; the removal request starts from the positive
		// button.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.more_warning))
				.setMessage(getResources().getString(R.string.laugh_del_card_sure) + card.getName())
				.setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeCard(card);
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	private void removeCard(final CardStoreResp card) {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		// The id is captured before the request, so the rows are found by id when the reply comes,
		// even if positions have shifted by then.
		final String cardid = card.getBizcard().getCardid();
		// Set before showLoading so that backing out during the removal cancels the removal
		// request and not the list request.
		isRemoving = true;
		showLoading(getResources().getString(R.string.txt_being_processed));
		cardService.removeOnlineCard(cardid, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				isRemoving = false;
				hideLoading();
				ToastHelper.showMsg(LaughCardActivitiy.this, succString, false);
				// The card is removed from both lists, because during a search it may be shown in
				// datas while also being stored in allDatas; the cache is then rewritten without
				// it.
				removeByCardid(allDatas, cardid);
				removeByCardid(datas, cardid);
				SharePreferenceHelper.saveCardListResp(getApplicationContext(), allDatas,
						SharePreferenceHelper.CARDTOON_LAUGH_CACHE_CARDLIST);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String failString) {
				isRemoving = false;
				hideLoading();
				ToastHelper.showMsg(LaughCardActivitiy.this, failString, false);
			}
		});
	}

	/**
	 * Every entry with that id is removed, not just the first, and removing through the iterator
	 * keeps the loop valid while deleting.
	 */
	private void removeByCardid(List<CardStoreResp> list, String cardid) {
		Iterator<CardStoreResp> it = list.iterator();
		while (it.hasNext()) {
			if (cardid.equals(it.next().getBizcard().getCardid())) {
				it.remove();
			}
		}
	}

	/**
	 * Reloads the card list from its first page, and the search result if one is shown.
	 */
	private void reloadFirstPage() {
		// Both cursors are reset, so each reply replaces its list instead of appending to old
		// rows.
		lastid = "0";
		loadCardList();
		if (adapter.isSearchDatas) {
			searchLastid = "0";
			loadSearch();
		}
	}

	/**
	 * Called by MainActivity after the unread counts were checked: the badges are redrawn.
	 */
	public void setAdapterNotify() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * A card added elsewhere (scan results, card store) or a new login reloads the list.
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.cardtoon.notice.addcardfromstore");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_LOGIN_COMPLETED");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e(TAG, intent.getAction());
				// Either action reloads from page one; the login action is how a start without a
				// login gets its first load.
				reloadFirstPage();
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_ACTION_OPEN_CARD) {
			// The card screen may have cleared some of its unread counts.
			adapter.notifyDataSetChanged();
		} else if (requestCode == INTENT_ACTION_OPEN_NOT_CARD && resultCode == RESULT_OK) {
			// The shop's card was added.
			reloadFirstPage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the reload, so a later resume does not reload again.
		if (isMoreCoupon) {
			isMoreCoupon = false;
			reloadFirstPage();
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			// Shows or hides the delete icon on every row.
			adapter.isDelIconShow = !adapter.isDelIconShow;
			// The button text follows the new state: it reads btn_complate while the icons show
			// and btn_edit otherwise.
			btn_edit.setText(getResources().getString(adapter.isDelIconShow ? R.string.btn_complate : R.string.btn_edit));
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_search:
			search();
			break;
		default:
			break;
		}
	}

	@Override
	void reloadData() {
	}

	/**
	 * Reset in every onStart, so leaving and coming back to the tab needs two presses again.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onStart() {
		super.onStart();
		doubleBackToExitPressedOnce = false;
	}

	/**
	 * As on the settings tab, the first back press only warns; the second leaves the app.
	 */
	@Override
	public void onBackPressed() {
		// While a loading box is showing, the press goes straight to the base handling instead of
		// the exit warning.
		if (isShowingLoading() || doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.exit_press_back_twice_message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	void backClicked() {
		// Back over a loading box hides it, keeps the screen open and cancels the request the box
		// belongs to: the removal when isRemoving is set, otherwise the list or search request,
		// which share cardStoreService.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			isBackAllowed = false;
			if (isRemoving) {
				isRemoving = false;
				if (cardService != null) {
					cardService.cancel();
				}
			} else if (cardStoreService != null) {
				cardStoreService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}
}
