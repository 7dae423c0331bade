/*
 * Delivers a typed list plus one extra string, or a failure message.
 */
package com.fennonor.app.wcf.listener;

import java.util.List;

/**
 * 网络请求回调——返回list,json类型
 */
public interface GetMutilResultListener<T> {
	public void onFinish(List<T> list,String otherDetails);
	public void onFailed(String string);
}
