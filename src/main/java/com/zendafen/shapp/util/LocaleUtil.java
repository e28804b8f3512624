/*
 * Picks the app's language from the stored language preference and applies it to a Context.
 * wrapContext sets the JVM default locale first. On API 24 and above it returns a new
 * configuration context, while older versions update the given context's resources in place and
 * return that context. Only English or Chinese is ever chosen, and PreferenceUtil.init must have
 * run before getAppLocale because it reads preferences.
 */
package com.zendafen.shapp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

/**
 * 国际化工具类，调用{@link #wrapContext(Context)}更新Context中的locale。
 * 语言为英文时使用英文；其它情况使用中文
 */

public class LocaleUtil {
    private volatile static LocaleUtil mInstance;

    private LocaleUtil() {
    }

    public static LocaleUtil getInstance() {
        // Double-checked locking, where volatile makes the fully constructed instance visible to
        // other threads.
        if (mInstance == null) {
            synchronized (LocaleUtil.class) {
                if (mInstance == null) {
                    mInstance = new LocaleUtil();
                }
            }
        }
        return mInstance;
    }

    @TargetApi(24)
    private Context createLocaleContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Returns a new Context, and the caller must use this result because the original context
        // keeps its old resources.
        return context.createConfigurationContext(configuration);
    }


    private Context updateLegacyLocale(Context context, Locale locale) {
        Resources r = context.getResources();
        Configuration configuration = r.getConfiguration();
        configuration.locale = locale;
        // updateConfiguration changes the context's own resources, so the same context is
        // returned.
        r.updateConfiguration(configuration, r.getDisplayMetrics());
        return context;
    }

    private Context applyLocale(Context context) {
        Locale locale = getAppLocale();
        // The default locale changes for the whole process, which affects any formatting done
        // without an explicit locale.
        Locale.setDefault(locale);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? createLocaleContext(context, locale)
                : updateLegacyLocale(context, locale);
    }

    /**
     * 使用该方法，切换多语言
     *
     */
    public Context wrapContext(Context context) {
        if (context == null) {
            return null;
        }
        return applyLocale(context);
    }

    /**
     * 获取app language
     */
    public Locale getAppLocale() {
        Locale locale = Locale.CHINESE;
        String language = PreferenceUtil.getString("language", "");
        Log.d("MultiLanguageUtil", "app language = " + language);
        // auto follows the system language: en-US gives en and so English, while fr falls through
        // to Chinese.
        if ("auto".equals(language)) {
            locale = Resources.getSystem().getConfiguration().locale;
            language = locale.getLanguage();
            Log.d("MultiLanguageUtil", "sys language = " + language);
        }
        // Any value other than en yields Chinese, and that includes a missing preference.
        return "en".equals(language) ? Locale.ENGLISH : Locale.CHINESE;
    }
}
