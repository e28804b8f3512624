package com.zendafen.shapp.statusbar.rom;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 *	Flyme系统状态栏
 */

public class FlymeStatusBarHelper {

    /**
     * Sets or clears Meizu's dark-icon bit in the window's meizuFlags. Returns false when the
     * window is null or the Flyme fields are not available through reflection, which lets callers
     * try the next helper.
     */
    public boolean applyDarkMode(Activity activity, boolean darkMode) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // These fields exist only on Flyme builds; elsewhere the lookup throws and the method
            // returns false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static constant, so no instance is needed to read it.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, darkMode ? (value | bit) : (value & ~bit));
            // Writing the field alone changes nothing on screen; setAttributes applies the changed
            // params.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The result is ignored, so no other helper is tried when this one fails.
     */
    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        new FlymeStatusBarHelper().applyDarkMode(activity, dark);
    }

}
