/*
 * Receives Xiaomi push callbacks and passes two of them to the app through the default EventBus:
 * pass-through message content, and the id from a successful registration. Both are posted as
 * PushMessageEvent with 16 first and then 10000 or 10001, so subscribers tell them apart by that
 * second code. Notification arrivals, clicks and other command results are only logged. Topic,
 * alias and registration id are kept in this receiver's instance fields.
 */
package com.tormetix.xmpushlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tormetix.event.PushMessageEvent;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class XMMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "XMPush";
    /**
     * Set by the callbacks below and not read back anywhere in this class.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // hh is the 12-hour clock with no AM/PM marker, so a morning time and an evening time
        // print alike.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        // A topic takes priority; the alias is recorded only when the message has no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        PushMessageEvent event = new PushMessageEvent(16, 10000, message.getContent());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandResult) {
        Log.v(TAG, "onCommandResult is called. " + commandResult.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandResult) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + commandResult.toString());
        String command = commandResult.getCommand();
        List<String> strings = commandResult.getCommandArguments();
        // For a register command the first argument is the registration id; it is null when there
        // are no arguments.
        String cmdArg1 = (strings != null && strings.size() > 0) ? strings.get(0) : null;
        String log;
        if ("register".equals(command)) {
            // Result code 0 means success; a failed registration posts no event.
            if (commandResult.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "绑定成功";
                Log.d(TAG, log);
                PushMessageEvent event = new PushMessageEvent(16, 10001, null);
                event.setXmRegId(mRegId);
                EventBus.getDefault().post(event);
            }
        } else {
            commandResult.getReason();
        }
    }
}
