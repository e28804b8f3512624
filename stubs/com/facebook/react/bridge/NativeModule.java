// Stands for React Native's native module (com.facebook.react.bridge.NativeModule): a module the script side finds by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
