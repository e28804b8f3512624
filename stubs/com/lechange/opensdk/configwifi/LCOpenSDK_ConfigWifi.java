// Stands for the LeChange open SDK's smart config (com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi) and the device that hears it: the device joins the network, the cloud (AdkBridge) sees it online and the caller's handler gets what 1000.
package com.lechange.opensdk.configwifi;

import android.os.Handler;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LCOpenSDK_ConfigWifi {
    /** What the caller's handler gets once the device has joined; obj is the serial. */
    public static final int MSG_DEVICE_JOINED = 1000;
    /** Time the device takes to hear the settings and join the network. */
    private static final long JOIN_MS = 5000;

    /** Serials (as sent, upper case) of devices that joined a network through smart config. */
    public static final Set<String> configuredSerials = Collections.synchronizedSet(new HashSet<String>());

    private static Handler handler;
    private static Runnable pending;

    /** Sends the network's settings until the device with serial joins or configWifiStop is called. */
    public static synchronized int configWifiStart(final String serial, String ssid, String password,
                                                   String capabilities, final Handler callerHandler) {
        configWifiStop();
        if (TextUtils.isEmpty(serial) || TextUtils.isEmpty(ssid) || callerHandler == null) {
            return -1;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (LCOpenSDK_ConfigWifi.class) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                    handler = null;
                }
                configuredSerials.add(serial);
                com.tormetix.rnadk.AdkBridge.setOnline(serial, true);
                callerHandler.obtainMessage(MSG_DEVICE_JOINED, serial).sendToTarget();
            }
        };
        handler = callerHandler;
        handler.postDelayed(pending, JOIN_MS);
        return 0;
    }

    public static synchronized int configWifiStop() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
            handler = null;
        }
        return 0;
    }
}
