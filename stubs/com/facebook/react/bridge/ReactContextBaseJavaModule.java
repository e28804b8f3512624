// Stands for React Native's module base (com.facebook.react.bridge.ReactContextBaseJavaModule): a native module made with its host context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * The context is dropped here, where React Native keeps it for getReactApplicationContext.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
