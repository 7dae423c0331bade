/*
 * Reports a finished click on an item button by its list position.
 */
package com.fennonor.app.wcf.listener;

/**
 * 点击事件监听器
 */
public interface ItemBtnOnClickListener {
	public void clickFinish(int position);
}
