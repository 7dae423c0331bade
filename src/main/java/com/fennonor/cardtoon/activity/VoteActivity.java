/*
 * Shows one vote message with two or three options, lets the user pick one (radio mode) or several
 * (checkbox mode), submits the choice and then draws percentage bars. The message comes either as
 * a serialized object in the launching intent or, when a "tid" extra is present, is fetched from
 * MessagePopularizeService; both paths end in prepareData, which fills the text, shows one set of
 * controls and switches to the voted view if the user has already joined. A confirm tap collects
 * the selected item ids and sends them through VoteService; on success the voted view is redrawn
 * from the returned counts and result code 1 is set. A back press cancels a pending request or,
 * for fetched messages, sets result code 10.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.entity.VoteInfo;
import com.fennonor.app.entity.VoteItem;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.MessageCenterReadHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessagePopularizeService;
import com.fennonor.app.wcf.VoteService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VoteActivity extends BaseActivity implements View.OnClickListener
{
	private TextView txt_bar1, txt_bar2, txt_bar3;
	private Button btn_bar1, btn_bar2,btn_bar3;
	/**
	 * Ids of the items chosen for submission; getVoteInformation rebuilds it on each confirm, and
	 * the same list is put in the result intent as "voted_item".
	 */
	private List<String> list;
	private TextView txt_vote, txt_vote_creationtime;
	private LinearLayout voteLayout;
	private TextView txt_voteOne, txt_voteTwo,txt_voteThree;
	private RadioButton radio1, radio2, radio3;
	private CheckBox checkBox_vote1, checkBox_vote2,checkBox_vote3;
	private Button vote_confirm;
	/**
	 * Per-item counts returned by the vote service; multipleChoose reads them instead of resp's
	 * counts once isVote is true.
	 */
	private List<VoteItem> voteItems;
	private VoteService voteService;
	/**
	 * Set only after a successful vote; it switches multipleChoose to the fresh counts and stops
	 * backClicked from setting result code 10.
	 */
	private boolean isVote = false;
	/**
	 * Becomes true only when getVoteDetail succeeds, so a failed fetch produces no read result on
	 * back.
	 */
	private boolean isread = false;
	private VoteInfo voteInfo;
	/**
	 * Item ids the user has already voted for, copied from resp and used to pre-check the matching
	 * controls.
	 */
	private List<String> voted_item;
	/**
	 * The "tid" extra; being non-null selects the fetch path in getIntentVote and the result-10
	 * path in backClicked.
	 */
	private String MsgId;
	/**
	 * The message every view is filled from; it must be set before prepareData, setHaveVotedView
	 * or getVoteInformation run.
	 */
	private SalesPromotionListResp resp;
	private MessagePopularizeService service;
	private static final String TAG = "VoteActivity";
	private Button btnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views must be bound and the lists allocated before getIntentVote, because its
		// prepareData call can reach setHaveVotedView, which uses both.
		setContentView(R.layout.vote_activity);
		prepareView();
		prePareData();
		getIntentVote();     //获取从Intent传过来的数据
	}

	private void prepareView()
	{
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btn_bar1 = (Button) findViewById(R.id.btn_bar1);
		btn_bar2 = (Button) findViewById(R.id.btn_bar2);
		btn_bar3 = (Button) findViewById(R.id.btn_bar3);
		txt_bar1 = (TextView) findViewById(R.id.txt_bar1);
		txt_bar2 = (TextView) findViewById(R.id.txt_bar2);
		txt_bar3 = (TextView) findViewById(R.id.txt_bar3);
		txt_vote = (TextView) findViewById(R.id.txt_vote);
		txt_vote_creationtime = (TextView) findViewById(R.id.txt_vote_creationtime);
		vote_confirm = (Button) findViewById(R.id.vote_confirm);
		vote_confirm.setOnClickListener(this);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio1.setOnClickListener(this);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio2.setOnClickListener(this);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio3.setOnClickListener(this);
		txt_voteOne = (TextView) findViewById(R.id.txt_voteOne);
		txt_voteOne.setOnClickListener(this);
		txt_voteTwo = (TextView) findViewById(R.id.txt_voteTwo);
		txt_voteTwo.setOnClickListener(this);
		txt_voteThree = (TextView) findViewById(R.id.txt_voteThree);
		txt_voteThree.setOnClickListener(this);
		checkBox_vote1 = (CheckBox) findViewById(R.id.checkbox1);
		checkBox_vote2 = (CheckBox) findViewById(R.id.checkbox2);
		checkBox_vote3 = (CheckBox) findViewById(R.id.checkbox3);
		voteLayout = (LinearLayout) findViewById(R.id.vote_layout);
		
	}

	/**
	 * Makes the three radios mutually exclusive by hand: the tapped radio's id checks it and
	 * unchecks the other two, and any other id changes nothing.
	 */
	private void isChecked(View v)
	{
		switch (v.getId())
		{
		case R.id.radio1:
			radio1.setChecked(true);
			radio2.setChecked(false);
			radio3.setChecked(false);
			break;
		case R.id.radio2:
			radio1.setChecked(false);
			radio2.setChecked(true);
			radio3.setChecked(false);
			break;
		case R.id.radio3:
			radio1.setChecked(false);
			radio2.setChecked(false);
			radio3.setChecked(true);
			break;
		default:
			break;
		}
	}

	private void getVoteDetail()
	{
		if (service == null)
		{
			service = new MessagePopularizeService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading));
		// On success the response replaces resp and the views are filled; on failure only a toast
		// is shown and resp stays unset.
		service.getMsgInfo(MsgId, new GetOneRecordListener<SalesPromotionListResp>()
		{

			@Override
			public void onFinish(SalesPromotionListResp data)
			{
				hideLoading();
				if (data != null)
				{
					resp = data;
					isread = true;
					prepareData();
				}
			}

			@Override
			public void onFailed(String Message)
			{
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	private void prePareData()
	{
		list = new ArrayList<String>();
		voteItems = new ArrayList<VoteItem>();
		voted_item = new ArrayList<String>();
	}

	/**
	 * Checks both the radio and the checkbox at the index because only one of the two sets is
	 * visible; indexes above 2 have no control and are ignored.
	 */
	private void votedItemIsChecked(int index)
	{
		switch (index)
		{
		case 0:
			radio1.setChecked(true);
			checkBox_vote1.setChecked(true);
			break;
		case 1:
			radio2.setChecked(true);
			checkBox_vote2.setChecked(true);
			break;
		case 2:
			radio3.setChecked(true);
			checkBox_vote3.setChecked(true);
			break;
		}
	}

	private void getIntentVote()
	{
		Intent intent = getIntent();
		MsgId = intent.getStringExtra("tid");
		/** 带 tid 时从服务器获取投票详情 */
		if (MsgId != null)
		{
			getVoteDetail();
		}
		/** 否则直接使用传入的 resp 对象在本页显示 */
		else
		{
			// Without a tid the caller must supply "resp"; prepareData and the read marking below
			// both dereference it.
			resp = (SalesPromotionListResp) intent.getSerializableExtra("resp");
			prepareData();
			// Marks the message read through the helper, passing its tid and "10".
			MessageCenterReadHelper.setisRead(VoteActivity.this, resp.getTid(), "10");
		}
	}

	@SuppressWarnings("deprecation")
	private void prepareData()
	{
		txt_vote.setText(resp.getContent());
		txt_vote_creationtime.setText(DateUtils.phpToTimeString(resp.getCreationtime()));
		// Only "radio" and "checkbox" change visibility; any other value leaves the controls as
		// the layout defines them.
		String option_type = resp.getMsg_extinfo().getInfo().getOption_type();
		if (option_type.equals("radio"))
		{
			checkBox_vote1.setVisibility(View.GONE);
			checkBox_vote2.setVisibility(View.GONE);
			checkBox_vote3.setVisibility(View.GONE);
			radio1.setVisibility(View.VISIBLE);
			radio2.setVisibility(View.VISIBLE);
			// Items 0 and 1 are read unconditionally, so the message needs at least two items; a
			// third row appears only when there are three or more.
			txt_voteOne.setText(resp.getMsg_extinfo().getItem().get(0).getItem_name().toString());
			txt_voteTwo.setText(resp.getMsg_extinfo().getItem().get(1).getItem_name().toString());
			if (resp.getMsg_extinfo().getItem().size() >= 3)
			{
				radio3.setVisibility(View.VISIBLE);
				voteLayout.setVisibility(View.VISIBLE);
				txt_voteThree.setText(resp.getMsg_extinfo().getItem().get(2).getItem_name().toString());
				txt_voteThree.setVisibility(View.VISIBLE);
			}
			else
			{
				radio3.setVisibility(View.GONE);
				voteLayout.setVisibility(View.GONE);
				txt_voteThree.setVisibility(View.GONE);
			}
		}
		else if (option_type.equals("checkbox"))
		{
			checkBox_vote1.setVisibility(View.VISIBLE);
			checkBox_vote2.setVisibility(View.VISIBLE);
			radio1.setVisibility(View.GONE);
			radio2.setVisibility(View.GONE);
			radio3.setVisibility(View.GONE);
			txt_voteOne.setText(resp.getMsg_extinfo().getItem().get(0).getItem_name().toString());
			txt_voteTwo.setText(resp.getMsg_extinfo().getItem().get(1).getItem_name().toString());
			if (resp.getMsg_extinfo().getItem().size() >= 3)
			{
				checkBox_vote3.setVisibility(View.VISIBLE);
				voteLayout.setVisibility(View.VISIBLE);
				txt_voteThree.setText(resp.getMsg_extinfo().getItem().get(2).getItem_name().toString());
			}
			else
			{
				checkBox_vote3.setVisibility(View.GONE);
				voteLayout.setVisibility(View.GONE);
			}
		}
		// An is_join of "1" (in any case) means the user voted earlier, so the view goes straight
		// to the locked results; otherwise the button gets the vote label that onClick checks for.
		if (resp.getMsg_extinfo().getIs_join().equalsIgnoreCase("1"))
		{
			setHaveVotedView();
		}
		else
		{
			vote_confirm.setText(getResources().getString(R.string.ad_msg_btn_vote));
		}

	}

	private void setHaveVotedView()
	{
		if (voted_item != null)
		{
			voted_item.clear();
		}
		// The ids come from resp, so after a vote in this session the list still holds what the
		// server sent with the message.
		if (resp.getMsg_extinfo().getVoted_item() != null)
		{
			voted_item.clear();
			voted_item.addAll(resp.getMsg_extinfo().getVoted_item());
		}
		if (voted_item != null)
		{
			for (String itemId : voted_item)
			{
				// Matches each voted id against the item ids by position, so a vote for item index
				// 1 checks radio2 and checkbox_vote2.
				for (int index = 0; index < resp.getMsg_extinfo().getItem().size(); index++)
				{
					if (resp.getMsg_extinfo().getItem().get(index).getId().equals(itemId))
					{
						votedItemIsChecked(index);
					}
				}
			}

		}
		// Anything other than "radio" is drawn with the "check" rules.
		if (resp.getMsg_extinfo().getInfo().getOption_type().equals("radio"))
		{
			multipleChoose("radio");
		}
		else
		{
			multipleChoose("check");
		}
		// The already-voted label no longer matches the vote label, so onClick ignores further
		// confirm taps; all option controls are also made unclickable.
		vote_confirm.setText(getResources().getString(R.string.vote_activity_already_vote));
		vote_confirm.setBackgroundColor(getResources().getColor(R.color.transparent80_black));
		vote_confirm.setClickable(false);
		radio1.setClickable(false);
		radio2.setClickable(false);
		radio3.setClickable(false);
		checkBox_vote1.setClickable(false);
		checkBox_vote2.setClickable(false);
		checkBox_vote3.setClickable(false);
		txt_voteOne.setClickable(false);
		txt_voteTwo.setClickable(false);
		txt_voteThree.setClickable(false);
	}

	private void getVoteInformation()
	{
		if (list != null)
		{
			list.clear();
		}
		// In radio mode the first checked radio wins, giving at most one id; in checkbox mode
		// every checked box adds its item's id in order.
		if (resp.getMsg_extinfo().getInfo().getOption_type().equals("radio"))
		{
			if (radio1.isChecked())
			{
				list.add(resp.getMsg_extinfo().getItem().get(0).getId());
			}
			else if (radio2.isChecked())
			{
				list.add(resp.getMsg_extinfo().getItem().get(1).getId());
			}
			else if (radio3.isChecked())
			{
				list.add(resp.getMsg_extinfo().getItem().get(2).getId());
			}
		}
		else
		{
			if (checkBox_vote1.isChecked())
			{
				list.add(resp.getMsg_extinfo().getItem().get(0).getId());
			}
			if (checkBox_vote2.isChecked())
			{
				list.add(resp.getMsg_extinfo().getItem().get(1).getId());
			}
			if (checkBox_vote3.isChecked())
			{
				list.add(resp.getMsg_extinfo().getItem().get(2).getId());
			}
		}
		// Nothing selected: a toast asks for a choice and no request is sent.
		if (list.size() == 0)
		{
			ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.ad_msg_btn_choose_vote),
					false);
		}
		else
		{
			String bid = resp.getBid();
			String vote_id = resp.getMsg_extinfo().getInfo().getId();

			if (voteService == null)
				voteService = new VoteService(getApplicationContext());
			showLoading(getResources().getString(R.string.loading));
			// Sends the message's bid, the vote id and the selected item ids; the listener gets
			// the updated items and the vote summary.
			voteService.getVoteList(bid, vote_id, list, new GetTwoRecordListener<List<VoteItem>, VoteInfo>()
			{
				@Override
				public void onFinish(List<VoteItem> items, VoteInfo info)
				{
					hideLoading();
					// Set before setHaveVotedView so multipleChoose draws the bars from the counts
					// just returned.
					isVote = true;
					if (items != null)
					{
						if (voteItems != null)
						{
							voteItems.clear();
							voteItems.addAll(items);
						}
						else
						{
							voteItems.addAll(items);
						}
					}
					if (info != null)
					{
						voteInfo = info;
					}
					setHaveVotedView();
					// 将投票结果返回给调用方
					Intent intent = new Intent();
					intent.putExtra("is_join", "1");
					// Result code 1 carries is_join "1", the updated items, the voter count and
					// the submitted ids for the calling screen.
					intent.putParcelableArrayListExtra("votes", (ArrayList<? extends Parcelable>) voteItems);
					intent.putExtra("voted_users", voteInfo.getVoted_users());
					intent.putStringArrayListExtra("voted_item", (ArrayList<String>) list);
					setResult(1, intent);
				}

				@Override
				public void onFailed(String Message)
				{
					hideLoading();
					ToastHelper.showMsg(getApplicationContext(), Message, false);
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.radio1:
		case R.id.txt_voteOne:
			isChecked(radio1);
			if(checkBox_vote1.isChecked())
			{
				checkBox_vote1.setChecked(false);
			}
			else
			{
				checkBox_vote1.setChecked(true);
			}
			break;
		case R.id.radio2:
		case R.id.txt_voteTwo:
			isChecked(radio2);
			if(checkBox_vote2.isChecked())
			{
				checkBox_vote2.setChecked(false);
			}
			else
			{
				checkBox_vote2.setChecked(true);
			}
			break;
		case R.id.radio3:
		case R.id.txt_voteThree:
			isChecked(radio3);
			if(checkBox_vote3.isChecked())
			{
				checkBox_vote3.setChecked(false);
			}
			else
			{
				checkBox_vote3.setChecked(true);
			}
			break;
		case R.id.vote_confirm:
			// The loading dialog blocks taps while the vote is sent; setHaveVotedView then replaces
			// the label with the "already voted" text, so later taps do nothing.
			if (getResources().getString(R.string.ad_msg_btn_vote).equals(vote_confirm.getText().toString()))
			{
				getVoteInformation();
			}
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void multipleChoose(String option_type)
	{
		// Vote counts in item order, parsed from strings; voteTotal is the denominator for both
		// percentages and bar widths.
		List<Double> valus = new ArrayList<Double>();
		double voteTotal = 0;
		// Before a vote in this session the counts come from resp; afterwards they come from the
		// service's reply.
		if (!isVote)
		{
			if (option_type.equalsIgnoreCase("check"))
			{
				for (int i = 0; i < resp.getMsg_extinfo().getItem().size(); i++)
				{
					valus.add(Double.parseDouble(resp.getMsg_extinfo().getItem().get(i).getVotes()));
				}
				// Checkbox mode divides by the number of voters, since one voter can pick several
				// items; votes 3 and 2 with 4 voters show 75% and 50%.
				voteTotal = Double.parseDouble(resp.getMsg_extinfo().getInfo().getVoted_users());
			}
			else
			{
				// Radio mode divides by the sum of votes; votes 3 and 1 give a total of 4, shown
				// as 75% and 25%.
				for (VoteItem voteresp : resp.getMsg_extinfo().getItem())
				{
					valus.add(Double.parseDouble(voteresp.getVotes()));
					voteTotal += Double.parseDouble(voteresp.getVotes());
				}
			}
		}
		else
		{
			if (option_type.equals("check"))
			{
				for (VoteItem voteItem : voteItems)
				{
					valus.add(Double.parseDouble(voteItem.getVotes()));
				}
				voteTotal = Double.parseDouble(voteInfo.getVoted_users());
			}
			else
			{
				for (VoteItem voteItem : voteItems)
				{
					valus.add(Double.parseDouble(voteItem.getVotes()));
					voteTotal += Double.parseDouble(voteItem.getVotes());
				}
			}
		}
		Display display = getWindowManager().getDefaultDisplay();
		// The longest bar is the screen width minus 300 pixels; on a 1080-pixel screen a 75% share
		// gets (int)(0.75 * 780) = 585 pixels.
		int width = display.getWidth() - 300;
		// Shows at most two decimals and drops trailing zeros: 1 of 3 votes gives "33.33%", 1 of 2
		// gives "50%".
		DecimalFormat fnum = new DecimalFormat("0.##");
		double firstvote = (valus.get(0) / voteTotal) * 100;
		String voteOne = fnum.format(firstvote) + "%";

		double twovote = (valus.get(1) / voteTotal) * 100;
		String voteTwo = fnum.format(twovote) + "%";

		ViewGroup.LayoutParams laParams1 = btn_bar1.getLayoutParams();
		ViewGroup.LayoutParams laParams2 = btn_bar2.getLayoutParams();
		// An item with no votes still gets a 1-pixel bar instead of a zero width.
		if (valus.get(0) == 0)
		{
			laParams1.width = 1;
		}
		else
		{
			laParams1.width = (int) ((valus.get(0) / voteTotal) * width);
		}
		if (valus.get(1) == 0)
		{
			laParams2.width = 1;
		}
		else
		{
			laParams2.width = (int) ((valus.get(1) / voteTotal) * width);
		}

		btn_bar1.setLayoutParams(laParams1);
		btn_bar2.setLayoutParams(laParams2);
		txt_bar1.setText(voteOne);
		txt_bar2.setText(voteTwo);
		// The third bar and its row are shown only when there is a third count.
		if (valus.size() >= 3)
		{
			txt_bar3.setVisibility(View.VISIBLE);
			voteLayout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams laParams3 = btn_bar3.getLayoutParams();
			double threevote = (valus.get(2) / voteTotal) * 100;
			String voteThree = fnum.format(threevote) + "%";
			txt_bar3.setText(voteThree);
			if (valus.get(2) == 0)
			{
				laParams3.width = 1;
			}
			else
			{
				laParams3.width = (int)((valus.get(2) / voteTotal) * width);
			}
			btn_bar3.setLayoutParams(laParams3);
		}
		else
		{
			txt_bar3.setVisibility(View.GONE);
			voteLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Nothing to reload; the data is loaded once in onCreate.
	 */
	@Override
	void reloadData()
	{
	}

	@Override
	void backClicked()
	{
		// While a request is loading, back only hides the dialog and cancels whichever service
		// exists, without setting isBackAllowed.
		if(isShowingLoading())
		{
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(service!= null)
			{
				service.cancel();
			}
			if(voteService != null)
			{
				voteService.cancel();
			}
		}
		else
		{
			isBackAllowed = true;
			// Only messages opened by tid that finished loading, and not voted on here, return result
			// code 10 with the tid and read flag; a vote keeps its result code 1.
			if (MsgId != null && isread && !isVote)
			{
				Intent intent = new Intent();
				intent.putExtra("tid", MsgId);
				intent.putExtra("isread", isread);
				setResult(10, intent);
			}
		}
	}

}
