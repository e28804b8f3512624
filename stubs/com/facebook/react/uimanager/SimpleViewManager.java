// Stands for React Native's simple view manager (com.facebook.react.uimanager.SimpleViewManager): a manager of views without children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
