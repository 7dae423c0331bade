/*
 * Delivers any number of untyped result objects, or a failure message string.
 */
package com.fennonor.app.wcf.listener;

/**
 * 网络请求结束——返回多个参数
 */
public interface GetMultilParamsListener {
	public void onFinish(Object... objects);
	public void onFailed(String string);
}
