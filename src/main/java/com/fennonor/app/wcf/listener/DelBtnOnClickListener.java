/*
 * Single callback reporting the position whose delete action has finished.
 */
package com.fennonor.app.wcf.listener;

/**
 * 删除按钮 点击触发事件
 */
public interface DelBtnOnClickListener {
	public void delFinsh(int position);
}
