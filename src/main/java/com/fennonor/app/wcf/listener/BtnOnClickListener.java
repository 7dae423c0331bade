/*
 * Callback that hands a clicked object of type T to the receiver.
 */
package com.fennonor.app.wcf.listener;

public interface BtnOnClickListener<T> {
	void onClick(T object);
}
