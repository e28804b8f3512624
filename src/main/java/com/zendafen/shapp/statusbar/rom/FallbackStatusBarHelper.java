package com.zendafen.shapp.statusbar.rom;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 *	Android 6.0及以上系统状态栏
 */

public class FallbackStatusBarHelper {

    /**
     * Sets or clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark icons on a light bar.
     * Returns false below API 23 or when the window is null.
     */
    public boolean applyDarkMode(Activity activity, boolean darkMode) {
        Window window = activity.getWindow();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = window.getDecorView();
        // Read-modify-write keeps the other system UI flags as they are.
        int flags = decor.getSystemUiVisibility();
        if (darkMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

}
