/*
 * Wraps one PopupWindow around a content view. The constructor creates it, and popWidthGroup can
 * replace it with a focusable window of fixed width and wrap-content height. One of the
 * preparePopupWindow overloads then sets size, a transparent background, focus and the animation
 * style. popupWindwShowing shows the window below an anchor view, and dismiss closes it.
 */
package com.fennonor.app.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fennonor.cardtoon.activity.R;

public class PopWindow {

	private PopupWindow popupWindow;

	private View layout;
	
	public PopWindow(View layout) {
		super();
		this.layout = layout;
		// The single-view constructor leaves the window with zero width and height, so a size must
		// be set before it is shown.
		popupWindow = new PopupWindow(layout);
		
	}
	
	public View getView() {
		return layout;
	}

	public void popupWindwShowing(View parent) {
		// Offsets of 0, 0 place the window's top-left corner at the anchor's bottom-left corner.
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	public void popWidthGroup(View popGroup, int wWidth) {
		// The new window replaces the old one and drops its earlier settings, so any
		// preparePopupWindow call must come after this. getView still returns the constructor's
		// layout, not popGroup.
		popupWindow = new PopupWindow(popGroup, wWidth, LayoutParams.WRAP_CONTENT, true);
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void preparePopupWindow(int width, boolean mFocuable) {
		// 设置弹框宽度
		popupWindow.setWidth(width);

		popupWindow.setOutsideTouchable(false);

		// 去背景处理
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置是否处理焦点，点击其他网格，弹框消失。
		popupWindow.setFocusable(mFocuable);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}

	/**
	 * 设置弹框宽高
	 * 
	 * @param width
	 * @param height
	 */
	public void preparePopupWindow(int width, int height, boolean mFocuable) {
		// 设置弹框宽度和高度
		popupWindow.setWidth(width);
		// Unlike the other overload, this one also sets the height, so it works on the zero-sized
		// window from the constructor.
		popupWindow.setHeight(height);

		popupWindow.setOutsideTouchable(false);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// 设置是否处理焦点，点击其他网格，弹框消失。
		popupWindow.setFocusable(mFocuable);
	}

	public void dismiss() {
		popupWindow.update();
		popupWindow.dismiss();
	}

}
