/*
 * Delivers one offline-table record of type T, or a failure message.
 */
package com.fennonor.app.wcf.listener;

/**
 * 获取离线数据表中的每一条数据内容返回动作监听器
 */
public interface GetOffLineCardListener<T> {
	public void onFinish(T t);
	public void onFailed(String string);
}
