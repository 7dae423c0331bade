/*
 * Lists consumption records under date headers, and each row has a delete button that can be shown
 * or hidden. A row's content colour depends on its status. The time comes from
 * DateUtils.phpToTimeString, and the header is formatted with DATE_FORMAT_TEAR_MONTH and appears
 * only where it differs from the previous row's. Callers register a DelBtnOnClickListener through
 * delBtnClick, toggle the buttons with setShowBtnDelFlag, and then refresh the list so getView
 * applies the change.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.ConsumeListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.wcf.listener.DelBtnOnClickListener;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

public class ConsumeRecordAdapter extends CTHAdapter<ConsumeListResp> {
	
	/**
	 * Set by delBtnClick. It receives the bound row position when that row's delete button is
	 * tapped.
	 */
	private DelBtnOnClickListener delBtnOnClickListener;

	/**
	 * This is false by default, so delete buttons stay hidden until setShowBtnDelFlag(true) is
	 * called and the rows are bound again.
	 */
	private boolean showBtnDelFlag;

	public ConsumeRecordAdapter(Context context,List<ConsumeListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() { return data.size();}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		ConsumeListResp consumeTemplate = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.consume_record_item_list, null);
			viewContent.tv_creationtime = (TextView)convertView.findViewById(R.id.tv_creationtime);
			viewContent.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
	        viewContent.layout_date = (LinearLayout)convertView.findViewById(R.id.layout_date);
	        viewContent.pointDate = (TextView)convertView.findViewById(R.id.transaction_date);
	        viewContent.btndel = (Button) convertView.findViewById(R.id.btn_del);
	        convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		viewContent.tv_content.setText(consumeTemplate.getContent());
		// The literal is on the left, so a null status falls to the member_list_cell colour along
		// with every value other than "100".
		if("100".equals(consumeTemplate.getTstatus())){
			viewContent.tv_content.setTextColor(context.getResources().getColor(R.color.form_text_required));
		}else{
			viewContent.tv_content.setTextColor(context.getResources().getColor(R.color.member_list_cell));
		}
		String time = consumeTemplate.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		String transactionDate = DateUtils.phpToString(time, DateUtils.DATE_FORMAT_TEAR_MONTH);
		// Headers follow the neighbouring-row rule. For formatted dates A, B, B the headers are
		// visible, visible, gone.
		if( position == 0 ){
			viewContent.layout_date.setVisibility(View.VISIBLE);
		}else{
			String previousDate = data.get(position - 1).getCreationtime();
			String previousTransactionDate = DateUtils.phpToString(previousDate, DateUtils.DATE_FORMAT_TEAR_MONTH);
			if(!transactionDate.equalsIgnoreCase(previousTransactionDate)){
				viewContent.layout_date.setVisibility(View.VISIBLE);
			}else{
				viewContent.layout_date.setVisibility(View.GONE);
			}
		}
		viewContent.pointDate.setText(transactionDate);
		viewContent.tv_creationtime.setText(Creationtime);
		// A new listener is attached on each bind and captures the final position, so a recycled
		// button reports the row it now shows.
		viewContent.btndel.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v){
				delBtnOnClickListener.delFinsh(position);
			}
		});
		// The button is made non-focusable so it does not take focus away from its row, which
		// keeps the list's own item clicks working.
		viewContent.btndel.setFocusable(false);
		if(showBtnDelFlag){
			viewContent.btndel.setVisibility(View.VISIBLE);
		}else{
			viewContent.btndel.setVisibility(View.GONE);
		}
		return convertView;
	}

	 static class HolderViewStatic{
	    TextView tv_content;
	    TextView tv_creationtime;
		LinearLayout layout_date;
		Button btndel;
		TextView pointDate;
	}
	
	public void setShowBtnDelFlag(boolean showBtnDelFlag){
		this.showBtnDelFlag = showBtnDelFlag;
	}

	public void delBtnClick(DelBtnOnClickListener delBtnOnClickListener){
		this.delBtnOnClickListener = delBtnOnClickListener;
	}
}
