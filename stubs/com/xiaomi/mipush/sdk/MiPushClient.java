// Stands for the Xiaomi push SDK's client and its push server (com.xiaomi.mipush.sdk.MiPushClient): registers the app and delivers payloads handed to deliver().
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final String COMMAND_REGISTER = "register";
    /** Result code of a register call without app id or key. */
    static final long ERROR_INVALID_APP = 70000001L;

    private static String appId;
    private static String regId;
    private static boolean paused;
    private static int messageCount;
    /** Payloads that arrived while push was paused; delivered on resume. */
    private static final List<MiPushMessage> held = new ArrayList<>();

    public static synchronized void registerPush(Context context, String id, String key) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
            send(context, new MiPushCommandMessage(COMMAND_REGISTER, null, ERROR_INVALID_APP, "invalid app id or key"));
            return;
        }
        // The server keeps one registration id per app id; registering again answers the same id.
        if (regId == null || !id.equals(appId)) {
            appId = id;
            // The id is made on the device here; the real SDK gets it from the push server over
            // the network.
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        send(context, new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L, null));
    }

    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    public static synchronized void resumePush(Context context, String category) {
        paused = false;
        for (MiPushMessage message : held) {
            send(context, message);
        }
        held.clear();
    }

    /**
     * The push server's side: sends content to this app as a pass-through message. Returns false
     * when the app has not registered; while push is paused the message is held until resume.
     */
    public static synchronized boolean deliver(Context context, String content) {
        if (regId == null) {
            return false;
        }
        MiPushMessage message = new MiPushMessage("msg" + (++messageCount), content, null, null);
        if (paused) {
            held.add(message);
        } else {
            send(context, message);
        }
        return true;
    }

    private static void send(Context context, Serializable message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
    }
}
