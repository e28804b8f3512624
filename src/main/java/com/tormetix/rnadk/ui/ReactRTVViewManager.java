/*
 * Exposes RTVView to React Native as the component RNTRTVView. Each instance fills its parent's
 * width and wraps its height. Setting the rtvParam prop starts local rendering at once from the
 * prop's ip, port and chan.
 */
package com.tormetix.rnadk.ui;

import android.view.ViewGroup;

import com.zendafen.ui.rtv.RTVParam;
import com.zendafen.ui.rtv.RTVView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class ReactRTVViewManager extends SimpleViewManager<RTVView> {
    public static final String REACT_CLASS = "RNTRTVView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RTVView createViewInstance(ThemedReactContext reactContext) {
        RTVView rtvView = new RTVView(reactContext);
        rtvView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rtvView;
    }

    @ReactProp(name = "rtvParam")
    public void setRtvParam(RTVView view, ReadableMap rtvParam) {
        String ip = rtvParam.getString("ip");
        int port = rtvParam.getInt("port");
        int channel = rtvParam.getInt("chan");
        view.startRender0(RTVParam.genLocal(ip, port, channel));
    }
}
