package com.tormetix.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormetix.ResultCallback;

public class MainThreadDispatcher {
	private final static Looper mainLooper = Looper.getMainLooper();
	private final static Handler handler = new Handler(mainLooper, new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			// 执行代理
			CallbackMessage cm = (CallbackMessage) msg.obj;
			// Interceptor runs around the callback in the same order as the direct path in
			// dispatchDelayed.
			if (null != cm.interceptor)
				cm.interceptor.onBefore();

			// 再执行回调
			cm.listener.onResult(msg.what, cm.obj);
			// 回调结束后执行执行代理
			if (null != cm.interceptor)
				cm.interceptor.onAfter();

			// Fields are cleared after delivery so the message no longer holds the listener or
			// payload.
			cm.listener = null;
			cm.interceptor = null;
			cm.obj = null;
			return true;
		}
	});

	/**
	 * Post Callback resp to certain thread<br>
	 * by default, result response to Main Thread
	 */
	public static void dispatch(ResultCallback listener, int what, Object obj) {
		dispatchDelayed(listener, what, obj, 0, null);
	}

	/**
	 * Post Callback resp to certain thread<br> by default, result response to Main
	 * Thread
	 * @param delayMillis 延迟键ms
	 * @param interceptor 增加一个代理，在执行前后做些事情
	 */
	public static void dispatchDelayed(ResultCallback listener, int what, Object obj, int delayMillis, Interceptor interceptor) {
		if (listener == null)
			return;

		// With no delay, a call already on the main thread runs inline; other threads post to the
		// main looper.
		if (delayMillis <= 0) {
			if (Thread.currentThread() == mainLooper.getThread()) {
				if (null != interceptor) {
					interceptor.onBefore();
					listener.onResult(what, obj);
					interceptor.onAfter();
				} else {
					listener.onResult(what, obj);
				}
			} else {
				Message msg = handler.obtainMessage(what, new CallbackMessage(listener, obj, interceptor));
				msg.sendToTarget();
			}
		} else {
			// Any positive delay is always posted, even from the main thread.
			Message msg = handler.obtainMessage(what, new CallbackMessage(listener, obj, interceptor));
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}
}
