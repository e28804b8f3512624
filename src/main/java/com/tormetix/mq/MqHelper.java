/*
 * Logs in to the broker once through MqStack, building the connection URL and two topic names. On
 * success it posts a type 1 token event, which XPushController hands to its listener.
 */
package com.tormetix.mq;

import android.content.Context;
import android.util.Log;

import com.zendafen.mq.MqStack;
import com.tormetix.event.PushMessageEvent;
import com.tormetix.push.XPushController;

import org.greenrobot.eventbus.EventBus;

public class MqHelper {

    public static int connect(Context context, String user, String password, String brokerURL) {
        int ret = -1;
        // A positive login id means a session already exists, so the call returns -1 without
        // logging in again.
        if (MqStack.getLoginId() > 0) {
            return ret;
        }
        // A whitespace-only user or password counts as missing.
        if (user == null || user.trim().length() <= 0 || password == null || password.trim().length() <= 0) {
            Log.e("MqHelper", "checkInitMQ(): null user or pass");
            return -2;
        }
        if (brokerURL != null && brokerURL.trim().length() > 0) {
            // skip the 3-character prefix of the broker address
            brokerURL = brokerURL.substring(3);
        }
        if (brokerURL == null || brokerURL.trim().length() <= 0) {
            Log.e("MqHelper", "checkInitMQ(): null uri");
            return -3;
        }
        // Both topics come from manifest format strings with the password filled in; a format
        // "q.%s" with password "p1" yields "q.p1".
        String priTopicFmt = XPushController.readMetaData(context, "MQ_TOPIC_PRI");
        String pubTopicFmt = XPushController.readMetaData(context, "MQ_TOPIC_PUB");
        String priTopic = String.format(priTopicFmt, password);
        Log.w("MqHelper", " subscribed pri = " + priTopic);
        String pubTopic = String.format(pubTopicFmt, password);
        Log.w("MqHelper", " subscribed pub = " + pubTopic);
        MqStack.login(user,
                password,
                String.format("tcp://%s?wireFormat=openwire&wireFormat.tightEncodingEnabled=false",
                        brokerURL), new String[]{priTopic,pubTopic});
        Log.i("MqHelper", " message push connected = " + MqStack.getLoginId());
        if (MqStack.getLoginId() > 0) {
            PushMessageEvent event = new PushMessageEvent(1, 10001,
                    null);
            // The password itself is reported as the MQ token.
            event.setMqToken(password);
            EventBus.getDefault().post(event);
        }
        // Returns 0 when logged in. Returns -1 when a session already existed or login gave no
        // positive id, -2 for missing credentials and -3 for an empty broker address.
        return (MqStack.getLoginId() > 0) ? 0 : ret;
    }
}
