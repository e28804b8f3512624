/*
 * Registers this library with React Native. It supplies one native module, RNADKModule, built on
 * the app's React context, and one view manager that exposes the RTVView video surface to
 * JavaScript.
 */
package com.tormetix.rnadk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.tormetix.rnadk.ui.ReactRTVViewManager;

import java.util.Arrays;
import java.util.List;

public class RNADKPackage implements ReactPackage {

    public RNADKPackage() {
        super();
    }

    public RNADKPackage(boolean isDebug) {
        // Sets a static flag on RNADKModule, so it applies to all module instances rather than to
        // this package alone.
        RNADKModule.isDebug = isDebug;
    }

    // NativeModule
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new RNADKModule(reactContext)
        );
    }

    // ViewManager
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new ReactRTVViewManager() // 创建自己的Video渲染View
        );
    }
}
