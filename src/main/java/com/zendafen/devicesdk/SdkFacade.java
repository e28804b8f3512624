/*
 * Exposes static entry points over one lazily created DeviceSdk, which init creates on its first
 * call and reuses afterwards. Until init has run, every other method logs an error and returns -1.
 * After that, each call forwards to the same instance and returns its result unchanged.
 */
package com.zendafen.devicesdk;

import android.view.SurfaceView;

import org.json.JSONObject;

public class SdkFacade {
    private static DeviceSdk sdk;

    /**
     * Later calls reuse the instance, so DeviceSdk.init returns early and keeps the first
     * callback.
     */
    public static int init(JSONObject appInfo, ResultCallback cb) {
        if (sdk == null) {
            sdk = new DeviceSdk();
        }
        return sdk.init(appInfo, cb);
    }

    public static int bindView(SurfaceView surfaceView) {
        if (sdk == null) {
            LogUtil.logError("sdk not init !");
            return -1;
        }
        return sdk.bindView(surfaceView);
    }

    public static int startRealPlay(SurfaceView surfaceView, JSONObject channelInfo) {
        if (sdk == null) {
            LogUtil.logError("sdk not init !");
            return -1;
        }
        return sdk.startRealPlay(surfaceView, channelInfo);
    }

    public static int stopRealPlay(SurfaceView surfaceView) {
        if (sdk == null) {
            LogUtil.logError("sdk not init !");
            return -1;
        }
        return sdk.stopRealPlay(surfaceView);
    }

    public static int releaseView(SurfaceView surfaceView) {
        if (sdk == null) {
            LogUtil.logError("sdk not init !");
            return -1;
        }
        return sdk.releaseView(surfaceView);
    }

    public static int startTalkThread(SurfaceView surfaceView) {
        if (sdk == null) {
            LogUtil.logError("sdk not init !");
            return -1;
        }
        return sdk.startTalkThread(surfaceView);
    }

    public static int stopTalk(SurfaceView surfaceView) {
        if (sdk == null) {
            LogUtil.logError("sdk not init !");
            return -1;
        }
        return sdk.stopTalk(surfaceView);
    }
}
