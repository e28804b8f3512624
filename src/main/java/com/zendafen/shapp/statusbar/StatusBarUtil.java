/*
 * Sets the status bar color and icon mode, trying vendor-specific helpers before the generic one.
 * applyLightStatusBarStyle probes MiuiStatusBarHelper, FlymeStatusBarHelper and
 * FallbackStatusBarHelper in that order and returns a type code for the first that succeeds.
 * setStatusBarColorAndMode then applies the mode again through the helper that matches that code.
 * Below API 23 both the color and the probe are skipped, so nothing changes.
 */
package com.zendafen.shapp.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import com.zendafen.shapp.statusbar.rom.FallbackStatusBarHelper;
import com.zendafen.shapp.statusbar.rom.FlymeStatusBarHelper;
import com.zendafen.shapp.statusbar.rom.MiuiStatusBarHelper;

/**
 * 状态栏工具类
 */

public class StatusBarUtil {
    /**
     * 统一设置 状态栏样式
     */
    public static void setStatusBarColorAndMode(Activity activity, int first_bar_color, boolean shadown_color) {
        // Color first, then the probe, and the probe already applies the mode once with the same
        // flag.
        setStatusBarColor(activity, first_bar_color);
        int type = applyLightStatusBarStyle(activity, shadown_color);
        // Types 1 and 3 go through applyStatusBarMode with darkmode equal to shadown_color, so
        // true leads through setLightStatusBar to applyDarkMode(activity, true). Type 2 uses the
        // Flyme icon call instead, and -1 leaves the mode as it is.
        if (type == 1) {
            if (shadown_color) {
                setLightStatusBar(activity, type);
            } else {
                setDarkStatusBar(activity, type);
            }
        } else if (type == 2) {
            FlymeStatusBarHelper.setStatusBarDarkIcon(activity, shadown_color);
        } else if (type == 3) {
            if (shadown_color) {
                setLightStatusBar(activity, type);
            } else {
                setDarkStatusBar(activity, type);
            }
        }
    }

    /**
     * 设置状态栏模式
     *
     * @param activity
     * @param type     (1代表 miui, 2代表flyme  3 代表android6.0)
     */

    private static void applyStatusBarMode(Activity activity, int type, boolean darkmode) {
        // A fresh helper is created on every call, and any type other than 1, 2 or 3 does nothing.
        if (type == 1) {
            new MiuiStatusBarHelper().applyDarkMode(activity, darkmode);
        } else if (type == 2) {
            new FlymeStatusBarHelper().applyDarkMode(activity, darkmode);
        } else if (type == 3) {
            new FallbackStatusBarHelper().applyDarkMode(activity, darkmode);
        }
    }

    /**
     * 设置黑色状态栏
     */
    public static void setDarkStatusBar(Activity activity, int type) {
        applyStatusBarMode(activity, type, false);
    }

    /**
     * 设置浅色状态栏
     *
     * @param activity
     * @param type     (1代表 miui, 2代表flyme   3 代表android6.0)
     */
    public static void setLightStatusBar(Activity activity, int type) {
        applyStatusBarMode(activity, type, true);
    }

    /** * 设置状态栏颜色 * */

    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setStatusBarColor(statusColor);
        }
    }

    /**
     * 设置状态栏。
     *
     * @param activity
     * @return -1:不支持设置状态， 1代表 miui, 2代表flyme  3 代表android6.0
     */

    public static int applyLightStatusBarStyle(Activity activity, boolean useLightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each helper returns false when its mechanism is absent, so the chain falls through;
            // a true from an earlier helper means the later ones are not tried.
            if (new MiuiStatusBarHelper().applyDarkMode(activity, useLightStatusBar)) {
                return 1;
            } else if (new FlymeStatusBarHelper().applyDarkMode(activity, useLightStatusBar)) {
                return 2;
            } else if (new FallbackStatusBarHelper().applyDarkMode(activity, useLightStatusBar)) {
                return 3;
            }
        }
        return -1;
    }

}
