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

    /** Sets each prop present in props through the manager's setter marked with its name. */
    public void updateProperties(T viewToUpdate, ReadableMap props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop == null || !props.hasKey(prop.name())) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[1];
            Object value;
            if (type == ReadableMap.class) {
                value = props.getMap(prop.name());
            } else if (type == String.class) {
                value = props.getString(prop.name());
            } else if (type == int.class) {
                value = props.getInt(prop.name());
            } else if (type == boolean.class) {
                value = props.getBoolean(prop.name());
            } else if (type == double.class) {
                value = props.getDouble(prop.name());
            } else {
                throw new IllegalArgumentException("unsupported type of prop " + prop.name() + ": " + type);
            }
            try {
                method.invoke(this, viewToUpdate, value);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException("error setting prop " + prop.name() + " of " + getName(), e);
            }
        }
    }
}
