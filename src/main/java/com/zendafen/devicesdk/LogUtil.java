/*
 * Logs error messages under the same dssdk tag as DeviceSdk.
 */
package com.zendafen.devicesdk;

import android.util.Log;

public class LogUtil {
    public static void logError(String s) {
        Log.e("dssdk", s);
    }
}
