/*
 * Holds a Context together with the package name read from it once at construction.
 */
package com.zendafen.ui;

import android.content.Context;

public class AppPackageInfo {
    private Context context;
    private String packageName;

    public AppPackageInfo(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }
}
