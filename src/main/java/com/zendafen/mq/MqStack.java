/*
 * Bridges a native message-queue client to the app: a static block loads the native libraries, and
 * login starts one connection and keeps its id in loginId. on_disconnect and on_message react to
 * connection events. loginId is the shared state: a positive value means a connection is active,
 * and on_disconnect resets it so login can run again. Messages carrying the current id become
 * EventBus events, while a message carrying any other id makes that connection be stopped.
 */
package com.zendafen.mq;

import android.text.TextUtils;
import android.util.Log;

import com.tormetix.event.PushMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class MqStack {

	private final static String TAG = MqStack.class.getSimpleName();
	/**
	 * Zero means no active connection; it holds whatever start returned, even a non-positive
	 * failure value.
	 */
	private static int loginId = 0;
	static {

		// Loaded in this order during class initialization, before any native method here can run.
		System.loadLibrary("mqstack");
		System.loadLibrary("mqstackwrapper");

	}

	public static int getLoginId() {
		return loginId;
	}

	/**
	 * Returns -1 when a connection is already active, 0 when start yields a positive id, and 1
	 * otherwise.
	 */
	public static int login(String topicserver, String client_id,
			String client_pwd, String[] topics) {
		if (loginId > 0)
			return -1;
		// loginId takes start's result even when it is 0 or negative, so a failed start leaves
		// login callable again.
		loginId = start(topicserver, client_id, client_pwd, topics);
		Log.e(TAG, "[MQ] started login id = " + loginId);
		return loginId > 0 ? 0 : 1;
	}

	private static native int init();

	private static native int sendmessge(int id, String exchange, String topic,
			String message);

	private static native int start(String uri, String appkey, String appsecret,
			String[] topics);

	private static native int stop(int loginId);

	private static native int uninit();

	public static void on_disconnect(int loginId, int error) {
		Log.e(TAG, "[MQ] id = " + loginId + " on_disconnect() reason = "
				+ error);

		// Clearing the id lets the next login proceed and makes on_message treat further messages
		// for the old id as stale.
		MqStack.loginId = 0;
		return;
	}

	public static void on_message(int id, String exchange, String topic,
			String message) {

		int msgType = 0;
		if (!TextUtils.isEmpty(topic)) {
			// A non-numeric topic makes parseInt throw NumberFormatException; an empty or null
			// topic stays type 0 and lands in the default branch.
			msgType = Integer.parseInt(topic);
		}
		Log.w(TAG, String.format("on_message(id=%d, topic=%s, cmsType=%s, msgbody=%s)", id, exchange, Integer.toHexString(msgType), message));
		
		// Only the connection recorded by login is served; messages for any other id fall through
		// to the stop call below.
		if (id == loginId) {
			switch (msgType) {
				// the only supported CMS type: forwarded as a push message event
				case 0x30020100: {
					PushMessageEvent event = new PushMessageEvent(1, 10000,message);
					EventBus.getDefault().post(event);
					break;
				}
			default:
				Log.e(TAG,
						"onEventMessage(): Unsupported CMS type = " + msgType);
				break;
			}
			return;
		}
		// messages from a stale connection: stop that connection
		int ret = stop(id);
		// The stop result is only logged, and loginId is not touched.
		Log.w(TAG,"on_message() stoped no use mq connection login id = " + id + " stopped code = " + ret);
		return;

	}

}
