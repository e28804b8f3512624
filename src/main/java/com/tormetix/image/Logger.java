/*
 * Forwards messages to android.util.Log only when their level is at or above logLevel; with the
 * default DEBUG, debug, warning and error messages all pass.
 */
package com.tormetix.image;

import android.util.Log;

public class Logger {
    /**
     * Setting Log.WARN mutes debug output, and any value above Log.ERROR mutes every method here.
     */
    public static int logLevel = Log.DEBUG;

    public static void debug(String tag, String message) {
        if (Log.DEBUG >= logLevel) {
            Log.d(tag, message);
        }
    }

    public static void warnFormat(String tag, String format, Object... args) {
        if (Log.WARN >= logLevel) {
            String content = String.format(format, args);
            Log.w(tag, content);
        }
    }

    public static void warn(String tag, String content) {
        if (Log.WARN >= logLevel) {
            Log.w(tag, content);
        }
    }

    public static void error(String tag, String content) {
        if (Log.ERROR >= logLevel) {
            Log.e(tag, content);
        }
    }
}
