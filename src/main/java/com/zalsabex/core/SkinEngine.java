package com.zalsabex.core;

import android.app.Application;
import android.view.LayoutInflater;

/**
 * 换肤引擎：为应用准备换肤的LayoutInflater，用它创建的布局会随皮肤切换
 */
public class SkinEngine {

    private static final SkinEngine INSTANCE = new SkinEngine();

    private SkinEngine() {
    }

    public static SkinEngine getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        LayoutInflater inflater = LayoutInflater.from(application).cloneInContext(application);
        inflater.setFactory2(SkinLoader.from(application));
        SkinManager.getInstance().setLayoutInflater(inflater);
    }
}
