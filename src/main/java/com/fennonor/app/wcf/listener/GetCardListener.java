/*
 * Delivers one result of type T, or a failure message string.
 */
package com.fennonor.app.wcf.listener;

/**
 * 网络请求结束监听
 * @param <T> 返回类型
 */
public interface GetCardListener<T> {
	public void onFinish(T t);
	public void onFailed(String string);
}
