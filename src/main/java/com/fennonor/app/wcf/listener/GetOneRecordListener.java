/*
 * Delivers a single typed result on success, or a failure message string.
 */
package com.fennonor.app.wcf.listener;

/**
 * 网络请求回调——返回单个类型
 */
public interface GetOneRecordListener<T> {
	public void onFinish(T t);
	public void onFailed(String string);
}
