/*
 * Toggles a dark status bar flag through window APIs reached by reflection and reports whether
 * that worked.
 */
package com.zendafen.shapp.statusbar.rom;

import android.app.Activity;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *	MIUI系统状态栏
 */

public class MiuiStatusBarHelper {

    public boolean applyDarkMode(Activity activity, boolean darkMode) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        Class<? extends Window> clazz = window.getClass();
        try {
            // On devices without this class or field the lookup throws and the method returns
            // false, which StatusBarUtil treats as unsupported.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask: passing the flag for both sets that bit, and
            // passing 0 with the flag as mask clears only that bit.
            if (darkMode) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

}
