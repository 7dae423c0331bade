/*
 * Pager adapter that builds one stretched ImageView per drawable id, adds it to the pager when
 * instantiated and removes it when destroyed. The view itself serves as the page's key.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.List;

/**
 * 向导图片: one full-page picture for each drawable id.
 */
public class IntroAdapter extends PagerAdapter {

	private List<Integer> drawableIds;

	private Context context;

	public IntroAdapter(List<Integer> drawableIds, Context context) {
		this.drawableIds = drawableIds;
		this.context = context;
	}

	@Override
	public int getCount() {
		return drawableIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// FIT_XY stretches the picture to fill the page, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(drawableIds.get(position));
		// The pager takes every touch, so a tap on a picture is handed to the nearest clickable
		// view around the pager (the intro screen listens on its layout).
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewParent parent = container.getParent();
				// Starts at the container's parent, so the pager is never the view clicked; if no
				// ancestor is clickable, the tap does nothing.
				while (parent instanceof View) {
					View view = (View) parent;
					if (view.isClickable()) {
						view.performClick();
						return;
					}
					parent = view.getParent();
				}
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
