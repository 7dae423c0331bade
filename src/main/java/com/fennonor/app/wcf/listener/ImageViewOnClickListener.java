/*
 * Reports a click on an image by its position in the list.
 */
package com.fennonor.app.wcf.listener;

/**
 * 图片点击 事件监听类
 */
public interface ImageViewOnClickListener {
	public void imageViewOnClick(int position);
}
