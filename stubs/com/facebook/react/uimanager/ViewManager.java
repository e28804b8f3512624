// Stands for React Native's view manager (com.facebook.react.uimanager.ViewManager): creates a native view and sets its props by name.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View, C> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public final T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Sets each prop present in props through the manager's setter marked with its name (map props here). */
    public void updateProperties(T viewToUpdate, ReadableMap props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop == null || !props.hasKey(prop.name())) {
                continue;
            }
            // Only map props are set here, where React Native also sets boolean, number, string
            // and array props.
            if (method.getParameterTypes()[1] != ReadableMap.class) {
                throw new IllegalArgumentException("unsupported type of prop " + prop.name());
            }
            try {
                method.invoke(this, viewToUpdate, props.getMap(prop.name()));
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException("error setting prop " + prop.name() + " of " + getName(), e);
            }
        }
    }
}
