// Stands for Umeng's share log (com.umeng.socialize.utils.Log): writes to the Android log.
package com.umeng.socialize.utils;

public class Log {
    public static void um(String message) {
        android.util.Log.i("umengsocial", message);
    }
}
