/*
 * Reports selection and deselection of an item by its list position.
 */
package com.fennonor.app.wcf.listener;

/**
 * 主题列表---- 选择主题模式---选中触发事件
 */
public interface ChooseImageOnClickListener {
	public void selected(int position);
	public void unSelected(int position);
}
