/*
 * Shows a grid of card templates loaded page by page from CardTemplateService, lets the user pick
 * one and returns its front image URL to the caller. loadData pages through the list with the
 * lastid/lastdate cursor and appends each page to both allDatas, which holds every page loaded so
 * far, and datas, which the adapter shows. A keyword search fills datas with searchDatas instead,
 * and emptying the search box copies allDatas back into datas. Tapping a cell records selectIndex,
 * and the choose button reads that index back from the adapter.
 */
package com.fennonor.cardtoon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.adapter.CardTemplateAdapter;
import com.fennonor.app.entity.CardTemplateResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardTemplateService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CardTemplateActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "CardTemplateActivity";
	
	/**
	 * Paging cursor sent to the service, where "0" for lastid marks a first-page request that
	 * makes loadData clear the lists before adding. After a non-empty page both fields take the
	 * values the service returns, so the next call continues after that page.
	 */
	private String lastid = "0";
	private String lastdate = "0";
	
	/**
	 * The adapter is built on this list, so it is cleared and refilled in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<CardTemplateResp> datas;	
	private List<CardTemplateResp> allDatas;	
	private List<CardTemplateResp> searchDatas;	
	private CardTemplateAdapter adapter;
	private CardTemplateService templateService;
	
	private Button btnBack;
	private Button btnChoose;
	private Button btnSearch;
	private EditText txtSearch;
	
	/**
	 * Grid position of the chosen template, or -1 while none is chosen; at -1 chooseTempalte only
	 * shows a prompt.
	 */
	private int selectIndex=-1;
	
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gridView;
	public static LinearLayout head;
	public static LinearLayout footer;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_template);	
		
		prepareView();
		// prepareData creates the lists and the adapter that loadData's callback fills, so it has
		// to run before initLoadData.
		prepareData();
		initLoadData();
	}
	
	private void initLoadData()
	{
		showLoading(getResources().getString(R.string.loading));
		loadData();
	}
	
	
	private void prepareView()
	{		
		
		txtSearch=(EditText)findViewById(R.id.txt_search);
		
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
            @Override   
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
                // Only the keyboard's search action starts a search, yet returning true consumes
                // every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
                	Log.i("tempalte", "search:"+v.getText().toString());
                	MobclickAgent.onEvent(getApplicationContext(), "cardTemplateSearch");   
                	searchTempalte();
                }   
                return true;
            }
        }); 
		
		txtSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text that trims to empty counts as cleared, so typing only spaces restores the
				// full list just as deleting every character does.
				if(s.toString().trim().length()==0){     
	                //输入为空，加载默认数据     
	                InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	                
	                
	              	
	                // allDatas still holds every loaded page, so the grid returns to the browse
	                // list without a request. With nothing loaded yet, prepareData builds new
	                // lists and a new adapter.
	                if(allDatas.size()>0)
	                {
	                	datas.clear();
	                	datas.addAll(allDatas);
	                	adapter.notifyDataSetChanged();
	                }
	                else
	                {
	                	prepareData();
	                }
	            }	
			}
			
		});
		
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
				
		btnChoose=(Button)findViewById(R.id.btnChoose);
		btnChoose.setOnClickListener(this);
		
		btnSearch=(Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
	}
	
	private void prepareData()
	{				
		options = new DisplayImageOptions.Builder()		
				.showImageOnLoading(R.drawable.placeholder2) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.placeholder2)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.placeholder2) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
								.considerExifParams(true) // 设置图片可以旋转
				.build();// 构建完成	
		
		datas=new ArrayList<CardTemplateResp>();
		allDatas=new ArrayList<CardTemplateResp>();
		searchDatas=new ArrayList<CardTemplateResp>();
		
		adapter=new CardTemplateAdapter(getApplicationContext(),datas,options,imageLoader);
		
		mPullRefreshGridView=(PullToRefreshGridView)findViewById(R.id.pullToRefreshGridView1);					
		gridView=mPullRefreshGridView.getRefreshableView(); 

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Resetting lastid to "0" makes loadData treat the reply as a first page and clear
				// both lists. The selection is dropped because positions change after the reload.
				lastid = "0";
				selectIndex = -1;
				adapter.setChoosePosition(-1);
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull up keeps the current cursor, so the next page is appended after what is
				// already shown.
				loadData();
			}

		});
		
		TextView tv=new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.tv_no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		

		mPullRefreshGridView.setEmptyView(tv);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("SettingCard", "position:"+position);	
				// The adapter also gets the position so it can mark that cell, and
				// notifyDataSetChanged redraws the grid with the mark.
				selectIndex=position;
				adapter.setChoosePosition(position);
				adapter.notifyDataSetChanged();
				
			}
		});	
		
	}
	
	private void searchTempalte()
	{	
		String keyString=txtSearch.getText().toString();	
		
		// An empty keyword sends no request and leaves the grid as it is.
		if(!StringUtils.isEmpty(keyString))
		{
			if (templateService == null) {
				templateService = new CardTemplateService(getApplicationContext());
			}
			
			
			// Searches from cursor "0"/"0" with page size "1000" in a single request. The cursor
			// it returns is ignored, so search results are never paged.
			templateService.searchTempalte("0", "0", "1000", keyString, new GetListListener<CardTemplateResp>(){

				@Override
				public void onFinish(List<CardTemplateResp> data,String lastTime,String LastID) {
					// Results go into datas for display but not into allDatas, which is what lets
					// an emptied search box bring the browse list back.
					searchDatas.clear();
					searchDatas.addAll(data);				
					
					datas.clear();
					datas.addAll(searchDatas);
					adapter.notifyDataSetChanged();
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);					
				}

				@Override
				public void onFailed(String Message) {
					ToastHelper.showMsg(CardTemplateActivity.this, Message,true);
				}
				
			});
		}
		
	}
	
	private void loadData()
	{			
		if (templateService == null) {
			templateService = new CardTemplateService(getApplicationContext());
		}
		
		
		// Requests pages of "10". For example, after a pull down lastid is "0": a reply of 10
		// items clears both lists, adds the 10 and stores the returned cursor, and a following
		// pull up appends the next reply. An empty or null reply leaves the cursor unchanged.
		templateService.getTempalteList(lastdate, lastid, "10", new GetListListener<CardTemplateResp>(){

			@Override
			public void onFinish(List<CardTemplateResp> data,String lastTime,String LastID) {
				hideLoading();
				if("0".equals(lastid)){
					allDatas.clear();
					datas.clear();
				}	
				if(data!= null&&data.size()>0){
					lastid=LastID;
					lastdate=lastTime;
					allDatas.addAll(data);				
					datas.addAll(data);
					
				}				
				adapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();				
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshGridView.onRefreshComplete();
				ToastHelper.showMsg(CardTemplateActivity.this, Message,true);					
			}
			
		});	
		
		
	}
	
	private void chooseTempalte()
	{
		
		if(selectIndex!=-1)
		{			
			// The bounds check also covers a selection made before the list shrank, for example
			// after a search returned fewer items.
			if(adapter!=null&&adapter.getCount()>selectIndex)
			{
				CardTemplateResp templateResp=(CardTemplateResp)adapter.getItem(selectIndex);
				if(templateResp!=null)
				{
					MobclickAgent.onEvent(getApplicationContext(), "cardTemplateSure"); 
					Intent intent=new Intent();					
					intent.putExtra("frontimageurl", templateResp.getFrontimageurl());
					// Result code 99 carries the chosen template's front image URL under
					// "frontimageurl". The back button instead finishes with -99 and no data.
					setResult(99,intent);	
					this.finish();
				}				
			}
		}
		else
		{
			ToastHelper.showMsg(this, this.getResources().getString(R.string.card_template_select_card_template), false);			
		}
			
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:			
			setResult(-99);
			this.finish();
			break;
		case R.id.btnChoose:			
			chooseTempalte();
			break;
		case R.id.btnSearch:
			MobclickAgent.onEvent(getApplicationContext(), "cardTemplateSearch"); 
			searchTempalte();
			break;	
		default:
			break;
		}
		
	}

	@Override
	void reloadData() {
		
		
	}

	@Override
	//返回键事件
	void backClicked() {
		// While a request is pending, back only dismisses the loading indicator and cancels the
		// service call, which leaves the screen open. Otherwise it sets isBackAllowed to true.
		if(isShowingLoading())//如果正在请求，则取消请求
		{
			Log.e(TAG, "hideLoading");			
			hideLoading();
			if(templateService!=null)
				templateService.cancel();
		}
		else
		{
			isBackAllowed=true;
		}
			
	}
	
}
