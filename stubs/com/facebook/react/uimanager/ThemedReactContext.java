// Stands for React Native's view context (com.facebook.react.uimanager.ThemedReactContext): the themed context views are created in.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    /**
     * The reactApplicationContext is ignored here, where React Native keeps it.
     */
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
    }
}
