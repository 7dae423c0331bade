package com.fennonor.app.wcf.listener;

/**
 *分享界面、预览界面
 */
public interface FavBtnOnClickListener {

	/**
	 * 预览界面中，心形按钮事件
	 */
	public void favIconOnClick(int position);

	/**
	 * 预览界面中，删除按钮事件
	 */
	public void delIconOnClick(int position);
}
