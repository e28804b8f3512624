/*
 * Lists the selectable themes, each with a display name, an optional skin package file name and a
 * preview drawable. THEME_BLACK has no package.
 */
package com.zendafen.shapp.theme;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.UIApplication;

public enum Theme {

    /**
     * Names are read from UIApplication.appContext when the enum is first used. That must happen
     * after the application's onCreate, and the names keep the language active at that moment.
     */
    THEME_BLUE(UIApplication.appContext.getString(R.string.theme_cool_blue), "anelife_skin_18090222.apk", R.drawable.theme_blue),
    THEME_BLACK(UIApplication.appContext.getString(R.string.theme_classic_black), null, R.drawable.theme_black);

    private String name;
    private String apkName;
    private int drawableRes;

    private Theme(String name, String apkName, int drawableRes) {
        this.name = name;
        this.apkName = apkName;
        this.drawableRes = drawableRes;
    }

    public String getName() {
        return name;
    }

    public String getApkName() {
        return apkName;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
