/*
 * Starts or stops one of several push backends, chosen by a bit mask, and forwards their results
 * to one PushListener. Backends and MqHelper post PushMessageEvent objects to the default
 * EventBus. The shared instance subscribes on the main thread and turns each event into onMessage
 * or onToken. start registers before launching a backend, so token events posted during start are
 * delivered; stop unregisters.
 */
package com.tormetix.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.tormetix.event.PushMessageEvent;
import com.tormetix.mq.MqHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XPushController {
    /**
     * Static, so each registerListener call replaces the one listener shared by the singleton;
     * stop does not clear it.
     */
    private static PushListener listener;
    public static final XPushController instance = new XPushController();

    public interface PushListener {
        void onToken(int type, String token);

        void onMessage(int type, String message);
    }

    private XPushController() {

    }

    /**
     * Returns the named string from the application's manifest meta-data. Returns null when the
     * package is not found or has no meta-data.
     */
    public static String readMetaData(Context ctx, String key) {
        try {
            ApplicationInfo appi =
                    ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = (appi != null) ? appi.metaData : null;
            if (metaData != null) {
                return metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void registerListener(PushListener l) {
        listener = l;
        // The isRegistered check lets start run repeatedly without registering the subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PushMessageEvent event) {
        Log.d("XPush", "onMessageEvent: " + event);
        // 10000 carries a message and 10001 a token; the event type says which token getter to
        // read.
        if (event.getMsgType() == 10000) {
            if (listener != null) {
                listener.onMessage(event.getType(), event.getMessage());
            }
        } else if (event.getMsgType() == 10001) {
            String token = null;
            // Types 1, 4, 16 and 32 match the start mask bits; any other type leaves token null
            // and only logs.
            switch (event.getType()) {
                case 1:
                    token = event.getMqToken();
                    break;
                case 4:
                    token = event.getHwToken();
                    break;
                case 16:
                    token = event.getXmRegId();
                    break;
                case 32:
                    token = event.getJgRegId();
                    break;
            }
            if (!TextUtils.isEmpty(token)) {
                if (listener != null) {
                    listener.onToken(event.getType(), token);
                }
            } else {
                Log.w("XPush", "null token");
            }
        } else {
            Log.w("XPush", "unknown message");
        }
    }

    /**
     * For bit 1 this passes a null user to MqHelper.connect, which returns -2 unless a session
     * already exists.
     */
    public int start(Context ctx, int mask, PushListener l) {
        return start(ctx, mask, null, null, null, l);
    }

    public int start(Context ctx, int mask, String userName, String password, String brokerURL, PushListener l) {
        registerListener(l);

        int code = 0;
        String msg = "";
        // Only one backend starts per call, tested in the order 4, 16, 32, 1. Bit 4 returns at
        // once, so mask 5 never reaches the MQ branch, and mask 17 starts only MiPushClient.
        if ((mask & 4) == 4) {
            PushManager.requestToken(ctx);
            PushManager.enableReceiveNormalMsg(ctx, true);
            Log.w("XPush", "start push-hw: " + ctx.getPackageName());
            return 0;
        }

        if ((mask & 16) == 16) {
            String appId = readMetaData(ctx, "XMPUSH_APPID");
            String appKey = readMetaData(ctx, "XMPUSH_APPKEY");
            MiPushClient.registerPush(ctx, appId, appKey);
            MiPushClient.resumePush(ctx, null);
            msg = "start push-xm: appid = " + appId;
        } else if ((mask & 32) == 32) {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(ctx);
            JPushInterface.resumePush(ctx);
            // A registration ID that is already known is posted at once as a type 32 token event,
            // which onMessageEvent turns into onToken(32, regId).
            String regId = JPushInterface.getRegistrationID(ctx);
            if (!TextUtils.isEmpty(regId)) {
                PushMessageEvent event = new PushMessageEvent(32, 10001,
                        null);
                event.setJgRegId(regId);
                EventBus.getDefault().post(event);
            }
            msg = "start push-jg";
        } else {
            // Only this branch returns a nonzero code, passed on from MqHelper.connect. Every
            // other path returns 0, even for an unknown mask.
            if ((mask & 1) == 1) {
                code = MqHelper.connect(ctx, userName, password, brokerURL);
                msg = "start push-mq: " + code;
            } else {
                msg = "start push: unknown msgRecResp = " + mask;
            }
            Log.d("XPush", msg);
            return code;
        }
        Log.w("XPush", msg);
        return 0;
    }

    public int stop(Context ctx, int mask) {
        // Bits are tested in the order 1, 16, 32, 4, unlike start, so mask 5 takes only the first
        // branch.
        if ((mask & 1) == 1) {
            Log.d("XPush", "stop push-mq: " + 0);
        } else if ((mask & 16) == 16) {
            MiPushClient.pausePush(ctx, null);
        } else if ((mask & 32) == 32) {
            JPushInterface.stopPush(ctx);
        } else if ((mask & 4) == 4) {
            PushManager.enableReceiveNormalMsg(ctx, false);
            Log.w("XPush", "stop push-hw: " + ctx.getPackageName());
        } else {
            Log.d("XPush", "stop push: unknown msgRecResp = " + mask);
        }

        // Runs for every mask; afterwards no event reaches the listener until start or
        // registerListener registers again.
        unregister();
        return 0;
    }
}
