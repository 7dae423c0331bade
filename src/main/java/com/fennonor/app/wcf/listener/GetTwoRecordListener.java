/*
 * Delivers two results of independent types T and F, or a failure message.
 */
package com.fennonor.app.wcf.listener;

/**
 * 网络请求回调——返回两个类型
 */
public interface GetTwoRecordListener<T,F> {
	public void onFinish(T t,F f);
	public void onFailed(String string);
}
