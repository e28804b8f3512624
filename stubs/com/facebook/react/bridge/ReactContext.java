// Stands for React Native's context (com.facebook.react.bridge.ReactContext): the Android context the host runs in.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    public ReactContext(Context base) {
        super(base);
    }
}
