package com.tormetix.dispatch;

import com.tormetix.ResultCallback;

/**
 * Carries a callback, its payload and optional interceptor to the main-thread handler.
 */
public class CallbackMessage {
	public ResultCallback listener;
	public Object o;
	public Interceptor i;

	public CallbackMessage(ResultCallback listener, Object o, Interceptor i) {
		this.listener = listener;
		this.o = o;
		this.i = i;
	}
}
