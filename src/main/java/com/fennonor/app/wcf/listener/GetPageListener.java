/*
 * Delivers only a typed list on success, or a failure message string.
 */
package com.fennonor.app.wcf.listener;

import java.util.List;

/**
 * 网络请求回调——返回多页类型
 */
public interface GetPageListener<T> {
	public void onFinish(List<T> list);
	public void onFailed(String string);
}
