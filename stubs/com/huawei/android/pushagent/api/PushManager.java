// Stands for Huawei push's agent API (com.huawei.android.pushagent.api.PushManager): token request and normal-message switch.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static String token;

    /** Asks the push agent for this app's token; the agent keeps one token per app. */
    public static synchronized void requestToken(Context context) {
        // The token is only logged here, where Huawei delivers it to PushReceiver.onToken.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        Log.d("HwPush", "token for " + context.getPackageName() + ": " + token);
    }

    /** Turns delivery of normal (pass-through) messages on or off; nothing is pushed through Huawei here. */
    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
