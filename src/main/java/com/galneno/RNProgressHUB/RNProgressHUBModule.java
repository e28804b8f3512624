package com.galneno.RNProgressHUB;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The progress HUD native module that RNProgressHUBPackage hands to the React Native host.
 */
public class RNProgressHUBModule extends ReactContextBaseJavaModule {

  public RNProgressHUBModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript finds this module under this exact name, so renaming it breaks callers on the JS
    // side.
    return "RNProgressHUB";
  }
}
