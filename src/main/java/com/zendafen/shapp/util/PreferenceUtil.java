/*
 * Static wrapper over the app's default SharedPreferences. init must run before any other call,
 * since the getters and setters use the field it sets. Each write opens a new editor and commits
 * one key synchronously.
 */
package com.zendafen.shapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 本地数据保存工具类
 */
public class PreferenceUtil {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    public static void init(Context context) {
        // Only the first context is used, and later calls keep the existing instance.
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void removeKey(String key) {
        editor = preferences.edit();
        editor.remove(key);
        // commit writes to disk on the calling thread and returns a success flag, which is ignored
        // here.
        editor.commit();
    }

    public static void putInt(String name, int data) {
        editor = preferences.edit();
        editor.putInt(name, data);
        editor.commit();
    }

    public static void putString(String name, String data) {
        editor = preferences.edit();
        editor.putString(name, data);
        editor.commit();
    }

    public static void putBoolean(String name, boolean data) {
        editor = preferences.edit();
        editor.putBoolean(name, data);
        editor.commit();
    }

    public static int getInt(String name, int defaultInt) {
        return preferences.getInt(name, defaultInt);
    }

    /**
     * The primitive result is returned boxed as a Boolean.
     */
    public static Boolean getBoolean(String name, boolean defaultBool) {
        return preferences.getBoolean(name, defaultBool);
    }

    public static String getString(String name, String defaultString) {
        return preferences.getString(name, defaultString);
    }
}
