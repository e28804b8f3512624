/*
 * Prints the packages, native modules and view managers it finds, then uses the last view manager
 * found as the video view's manager. It prints the render's connection info and state, then the
 * state again after stopping.
 */
package com.tormetix.rnadk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.galneno.RNProgressHUB.RNProgressHUBPackage;
import com.zendafen.ui.rtv.RTVView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Does the React Native host's part for the plug-in (README: "React Native plug-in example"): loads
 * the app's packages, lists their modules and view managers, creates the video view and sets its
 * rtvParam (-Drtv.ip, -Drtv.port, -Drtv.chan; the device stand-in at 127.0.0.1:37777 by default),
 * then prints the render's state.
 */
@RunWith(RobolectricTestRunner.class)
public class RNPluginExample {
    @Test
    @SuppressWarnings("unchecked")
    public void run() {
        // Robolectric's application backs the React context, so no device or React host is needed.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ViewManager<RTVView, ?> videoManager = null;
        for (ReactPackage reactPackage : Arrays.asList(new RNADKPackage(), new RNProgressHUBPackage())) {
            System.out.println("PACKAGE " + reactPackage.getClass().getName());
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                System.out.println("  module " + module.getName());
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                System.out.println("  view manager " + manager.getName());
                // Overwritten for each manager, so the one used below is the last view manager of
                // the last package that has any. If no package has one, createView throws a
                // NullPointerException.
                videoManager = manager;
            }
        }
        RTVView view = videoManager.createView(new ThemedReactContext(context, context));
        // Port and channel are parsed with Double.valueOf, so a non-numeric -Drtv.port or
        // -Drtv.chan fails with a NumberFormatException.
        JavaOnlyMap rtvParam = JavaOnlyMap.of("ip", System.getProperty("rtv.ip", "127.0.0.1"),
                "port", Double.valueOf(System.getProperty("rtv.port", "37777")),
                "chan", Double.valueOf(System.getProperty("rtv.chan", "1")));
        videoManager.updateProperties(view, JavaOnlyMap.of("rtvParam", rtvParam));
        System.out.println("VIEW " + view.getClass().getName() + " " + view.getRtvParam().genConnInfo());
        System.out.println("RENDER " + state(view) + ", failed code " + view.getPlayFailedCode());
        view.stopRender0();
        System.out.println("RENDER " + state(view) + " after stop");
    }

    /**
     * Adds a name only for states 0 to 3: state 1 prints as "state 1 (playing)", while -1 or 7
     * print as the bare number.
     */
    private static String state(RTVView view) {
        String[] names = {"init", "playing", "failed", "stopped"};
        int state = view.getPlayState();
        return "state " + state + (state >= 0 && state < names.length ? " (" + names[state] + ")" : "");
    }
}
