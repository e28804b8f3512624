/*
 * Sets up skinning once per application: the single SkinEngine clones the application's inflater
 * with SkinLoader as its factory, hands it to SkinManager, and attaches every activity created
 * afterwards so their layouts pass through the same loader.
 */
package com.zalsabex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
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
        // Cloning gives a separate inflater, so setting the factory here leaves the one
        // LayoutInflater.from(application) returns untouched.
        LayoutInflater inflater = LayoutInflater.from(application).cloneInContext(application);
        inflater.setFactory2(SkinLoader.from(application));
        SkinManager.getInstance().setLayoutInflater(inflater);
        // 每个activity在super.onCreate中关联，早于setContentView，布局的view才经过换肤工厂
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities created before init never reach this; attach also leaves an inflater
                // alone when it already has a factory.
                SkinLoader.from(activity).attach(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
