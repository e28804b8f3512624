// Stands for React Native's read-only map (com.facebook.react.bridge.ReadableMap): props and arguments from the script side.
package com.facebook.react.bridge;

public interface ReadableMap {
    /**
     * React Native's map also has getBoolean, getDouble, getArray and isNull.
     */
    boolean hasKey(String name);

    int getInt(String name);

    String getString(String name);

    ReadableMap getMap(String name);
}
