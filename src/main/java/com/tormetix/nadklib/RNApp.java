package com.tormetix.nadklib;

import android.app.Application;
import android.util.Log;

import com.tormetix.push.XPushController;
import com.tormetix.rnadk.MessageListener;

/**
 * Application base. It starts the push channel, so every PushMessageEvent posted on the EventBus
 * reaches XPushController's listener here and then onMessage.
 */
public class RNApp extends Application implements MessageListener {
    private static final String TAG = "RNApp";
    /**
     * Xiaomi push bit of the XPushController mask; its app id and key come from the manifest's
     * XMPUSH_APPID and XMPUSH_APPKEY meta-data.
     */
    public static final int PUSH_MASK = 16;
    /**
     * Set in onCreate, so getInstance returns null before the Application is created.
     */
    public static RNApp instance;

    public static RNApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before push starts, so anything reached from that call can already use
        // getInstance.
        instance = this;
        XPushController.instance.start(this, PUSH_MASK, new XPushController.PushListener() {
            @Override
            public void onToken(int type, String token) {
                Log.d(TAG, "push token: type = " + type + ", token = " + token);
            }

            @Override
            public void onMessage(int type, String message) {
                // Only the payload is forwarded; the push type is dropped.
                RNApp.this.onMessage(message);
            }
        });
    }

    /**
     * Called on the main thread with the payload of each push message.
     */
    @Override
    public void onMessage(String message) {
        Log.d(TAG, "onMessage: " + message);
    }
}
