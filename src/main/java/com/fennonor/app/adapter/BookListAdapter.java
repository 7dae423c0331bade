/*
 * Binds each BookListResp to a book_list_item row showing its content, its creation time from
 * DateUtils.phpToTimeString, a date header formatted with DATE_FORMAT_TEAR_MONTH, and a status
 * label. The header is shown only on the first row or where the formatted date differs from the
 * previous row's. Because only neighbouring rows are compared, the grouping reads correctly only
 * when the list is ordered by creation time.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

public class BookListAdapter extends CTHAdapter<BookListResp> {

	public BookListAdapter(Context context,List<BookListResp> products) {
		super(context, products);
	}

	@Override
	public int getCount() {
		return data.size();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		 BookListResp bookListResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.book_list_item, null);
	        viewContent.lblContent = (TextView)convertView.findViewById(R.id.content);
	        viewContent.lblDate = (TextView)convertView.findViewById(R.id.date);
	        viewContent.lblStatu = (TextView) convertView.findViewById(R.id.lbl_status);
	        viewContent.booktime = (TextView) convertView.findViewById(R.id.booktime);
	        viewContent.time_layout = (LinearLayout) convertView.findViewById(R.id.time_layout);
	        // The holder is stored in the view's tag so that recycled rows get their child views
	        // back without calling findViewById again.
	        convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		viewContent.lblContent.setText(bookListResp.getContent());
		String time = bookListResp.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		String transactionDate = DateUtils.phpToString(time, DateUtils.DATE_FORMAT_TEAR_MONTH);
		// The first row has no previous row to compare with, so its header is always shown.
		if( position == 0 ){
			viewContent.time_layout.setVisibility(View.VISIBLE);
		}else{
			String previousDate = data.get(position - 1).getCreationtime();
			String previousTransactionDate = DateUtils.phpToString(previousDate, DateUtils.DATE_FORMAT_TEAR_MONTH);
			// The comparison ignores case. For formatted dates A, A, B the headers are visible,
			// gone, visible.
			if(!transactionDate.equalsIgnoreCase(previousTransactionDate)){
				viewContent.time_layout.setVisibility(View.VISIBLE);
			}else{
				// GONE is set explicitly because a recycled row may still carry VISIBLE from the
				// row it showed before.
				viewContent.time_layout.setVisibility(View.GONE);
			}
		}
		viewContent.lblDate.setText(Creationtime);
		viewContent.booktime.setText(transactionDate);
		// Only status "2" gets the btn_Ensure text in green. Every other value gets the btn_Submit
		// text in the form_text_required colour.
		if(bookListResp.getStatus().equalsIgnoreCase("2")){
			viewContent.lblStatu.setText(context.getResources().getString(R.string.btn_Ensure));
			viewContent.lblStatu.setTextColor(context.getResources().getColor(R.color.green));
		}else{
			viewContent.lblStatu.setTextColor(context.getResources().getColor(R.color.form_text_required));
			viewContent.lblStatu.setText(context.getResources().getString(R.string.btn_Submit));
		}
		return convertView;
	}
	
	static class HolderViewStatic{
		TextView lblContent;
		TextView lblDate;
		TextView lblStatu;
		TextView booktime;
		LinearLayout time_layout;
	}
}
