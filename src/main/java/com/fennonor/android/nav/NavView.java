/*
 * Builds a title bar in code: a left button, a centered title and a right button inside a
 * RelativeLayout. Text, sizes, colors, backgrounds and visibility are read from attributes under
 * LOCAL_NS in the AttributeSet. Button clicks are forwarded to the NavClickListener if one has
 * been set. The constructor dereferences attrs throughout, so it needs a non-null AttributeSet,
 * such as one from XML inflation.
 */
package com.fennonor.android.nav;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.cardtoon.activity.R;

public class NavView extends RelativeLayout{ 

	/**
	 * Every attribute is read under this namespace only, so a layout must declare it exactly or
	 * the defaults apply.
	 */
	public static final String LOCAL_NS = "http://schemas.magicsoft.com/android";

	public Button btnLeft, btnRight;

	public TextView title;

	/**
	 * These ids are static, so every NavView gives its children the same three ids. They are
	 * distinct only within one bar.
	 */
	private static int LEFT_BTN_ID = 1;

	private static int TITLE_ID = 2;

	private static int RIGHT_BTN_ID = 3;
	
	private NavClickListener navClickListener;

	public void setNavClickListener(NavClickListener navClickListener) {
		this.navClickListener = navClickListener;
	}

	public NavView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 实例化控件
		btnLeft = new Button(context);
		btnRight = new Button(context);
		title = new TextView(context);

		// 设置唯一ID
		btnLeft.setId(LEFT_BTN_ID);
		btnRight.setId(RIGHT_BTN_ID);
		title.setId(TITLE_ID);

		// 设置左按钮属性
		btnLeft.setSingleLine();
		btnLeft.setEllipsize(TruncateAt.END);
		
		// The left button starts with R.color.white; a non-zero leftTextColor attribute then
		// replaces it. Because 0 means unset, a color value of 0 can never be chosen.
		ColorStateList csl = context.getResources().getColorStateList(R.color.white);
		if(csl != null){
			btnLeft.setTextColor(csl);
		}
		if (attrs.getAttributeValue(LOCAL_NS, "leftText") == null) {
			btnLeft.setText("");
		} else {
			btnLeft.setText(attrs.getAttributeValue(LOCAL_NS, "leftText"));
		}
		// The int attribute goes to setTextSize, which uses scaled pixels. Buttons default to 16
		// and the title to 24.
		btnLeft.setTextSize(attrs.getAttributeIntValue(LOCAL_NS, "leftTextSize", 16));
		if (attrs.getAttributeIntValue(LOCAL_NS, "leftTextColor", 0) != 0) {
			btnLeft.setTextColor(attrs.getAttributeIntValue(LOCAL_NS, "leftTextColor", 0));
		}
		// Only a positive resource id counts; 0 is the default meaning no background was given.
		if (attrs.getAttributeResourceValue(LOCAL_NS, "leftBackground", 0) > 0) {
			btnLeft.setBackgroundResource(attrs.getAttributeResourceValue(LOCAL_NS,
					"leftBackground", 0));
		}
		// INVISIBLE still reserves the button's space in the layout, unlike GONE.
		if (attrs.getAttributeBooleanValue(LOCAL_NS, "hiddenLeft", false)) {
			btnLeft.setVisibility(View.INVISIBLE);
		} else {
			btnLeft.setVisibility(View.VISIBLE);
		}

		// 设置右按钮属性
		btnRight.setSingleLine();
		btnRight.setEllipsize(TruncateAt.END);
		// The right button is fixed to Color.WHITE, while the left one takes its white from the
		// color resource. rightTextColor can still override it.
		btnRight.setTextColor(Color.WHITE);
		if (attrs.getAttributeValue(LOCAL_NS, "rightText") == null) {
			btnRight.setText("");
		} else {
			btnRight.setText(attrs.getAttributeValue(LOCAL_NS, "rightText"));
		}
		btnRight.setTextSize(attrs.getAttributeIntValue(LOCAL_NS, "rightTextSize", 16));
		if (attrs.getAttributeIntValue(LOCAL_NS, "rightTextColor", 0) != 0) {
			btnRight.setTextColor(attrs.getAttributeIntValue(LOCAL_NS, "rightTextColor", 0));
		}
		if (attrs.getAttributeResourceValue(LOCAL_NS, "rightBackground", 0) > 0) {
			btnRight.setBackgroundResource(attrs.getAttributeResourceValue(LOCAL_NS,
					"rightBackground", 0));
		}

		// 设置标题
		title.setWidth(LayoutParams.FILL_PARENT);
		title.setHeight(LayoutParams.FILL_PARENT);
		title.setEllipsize(TruncateAt.END);
		if (attrs.getAttributeValue(LOCAL_NS, "title") == null) {
			title.setText("");
		} else {
			title.setText(attrs.getAttributeValue(LOCAL_NS, "title"));
		}
		title.setTextColor(getResources().getColor(R.color.white));
		title.setTextSize(attrs.getAttributeIntValue(LOCAL_NS, "titleTextSize", 24));
		title.setGravity(Gravity.CENTER);

		// 设置左按钮布局
		LayoutParams btnLeftLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnLeftLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
		btnLeftLayoutParams.addRule(CENTER_VERTICAL, TRUE);
		btnLeft.setLayoutParams(btnLeftLayoutParams);
		
		// 设置右按钮布局
		LayoutParams btnRightLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnRightLayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
		btnRightLayoutParams.addRule(CENTER_VERTICAL, TRUE);
		btnRight.setLayoutParams(btnRightLayoutParams);
		
		// 设置标题布局
		LayoutParams titleParmas = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		titleParmas.addRule(CENTER_VERTICAL, TRUE);
		titleParmas.addRule(CENTER_IN_PARENT, TRUE);
		title.setLayoutParams(titleParmas);
		title.setPadding(btnLeft.getWidth(), 0, 0, 0);

		// 设置控件位置
		addView(btnLeft);
		addView(btnRight);
		addView(title);
		
		// The right button is hidden unless showRight is true, the opposite default from
		// hiddenLeft. INVISIBLE still keeps its space.
		if(!attrs.getAttributeBooleanValue(LOCAL_NS, "showRight", false)){
			btnRight.setVisibility(View.INVISIBLE);
		}

		// navClickListener is read at click time, so the listener can be set after construction.
		// While it is null, clicks are ignored.
		btnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(navClickListener != null)
					navClickListener.leftBtnClick();
			}
		});
		
		btnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(navClickListener != null)
					navClickListener.rightBtnClick();
			}
		});
	}

}
