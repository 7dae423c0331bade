/*
 * Shows card templates as rows with a name, a front image that the supplied ImageLoader loads with
 * the given options, and a marker on the one chosen position. setChoosePosition only stores the
 * index and does not notify the list, so callers must refresh the list themselves before the
 * marker moves.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.CardTemplateResp;
import com.fennonor.cardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CardTemplateAdapter extends CTHAdapter<CardTemplateResp> {
	
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * -1 matches no position, because positions start at 0, so no row is marked until
	 * setChoosePosition is called.
	 */
	private int choosePosition = -1;

	public CardTemplateAdapter(Context context,List<CardTemplateResp> cardList,DisplayImageOptions options,ImageLoader imageLoader) {
		super(context, cardList);
		this.imageLoader = imageLoader;
		this.options = options;
	}
	
	public void setChoosePosition(int choosePosition){
		this.choosePosition = choosePosition;
	}

	@Override
	public int getCount() { return data.size();}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		CardTemplateResp cardTemplate = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cardtemplate_list_item, null);
	        viewContent.frontImage = (ImageView)convertView.findViewById(R.id.frontImage);
	        viewContent.image_choose = (ImageView)convertView.findViewById(R.id.image_choose);
	        viewContent.lblName = (TextView)convertView.findViewById(R.id.template_name);
	        convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		viewContent.lblName.setText(cardTemplate.getName());
		// Both branches set the visibility, so a recycled row never keeps the marker from the
		// position it held before.
		if(choosePosition == position){
			viewContent.image_choose.setVisibility(View.VISIBLE);
		}else{
			viewContent.image_choose.setVisibility(View.GONE);
		}
		// The image is requested on every bind, so a recycled view gets the image url of its
		// current template.
		imageLoader.displayImage(cardTemplate.getFrontimageurl(),viewContent.frontImage,options);
		return convertView;
	}

	 static class HolderViewStatic{
		ImageView frontImage;
		TextView lblName;
		ImageView image_choose;
	}
}
