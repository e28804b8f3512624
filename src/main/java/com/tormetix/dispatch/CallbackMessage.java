/*
 * Carries a listener, payload and optional interceptor inside a handler Message; the dispatcher
 * clears all three fields after delivery.
 */
package com.tormetix.dispatch;

import com.tormetix.ResultCallback;

public class CallbackMessage {
	public ResultCallback listener;
	public Object obj;
	public Interceptor interceptor;

	public CallbackMessage(ResultCallback listener, Object obj, Interceptor interceptor) {
		this.listener = listener;
		this.obj = obj;
		this.interceptor = interceptor;
	}
}
