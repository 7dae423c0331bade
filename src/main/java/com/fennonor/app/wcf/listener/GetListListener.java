/*
 * Delivers a typed list plus two extra strings, or a failure message.
 */
package com.fennonor.app.wcf.listener;

import java.util.List;

/**
 * 网络请求回调——返回list类型
 */
public interface GetListListener<T> {
	public void onFinish(List<T> list,String otherDetails,String getMoreCount);
	public void onFailed(String string);
}
