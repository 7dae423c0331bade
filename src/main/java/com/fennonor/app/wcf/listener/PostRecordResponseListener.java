/*
 * Text-only outcome pair: onFinish gets a result string, onFailed gets a message.
 */
package com.fennonor.app.wcf.listener;

/**
 * 请求返回情况处理类
 */
public interface PostRecordResponseListener {
	public void onFinish(String succString);
	public void onFailed(String failString);
}
