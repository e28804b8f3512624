package com.tormetix.rnadk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The ADK native module that RNADKPackage hands to the React Native host.
 */
public class RNADKModule extends ReactContextBaseJavaModule {
    /**
     * Set by RNADKPackage(boolean); shared by every instance in the process.
     */
    public static boolean isDebug = false;

    public RNADKModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks this module up under this name, so changing it breaks callers on the JS
        // side.
        return "RNADK";
    }
}
