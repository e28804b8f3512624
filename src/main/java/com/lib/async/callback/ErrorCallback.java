/*
 * Single-method callback that receives the exception when an operation fails.
 */
package com.lib.async.callback;

public interface ErrorCallback {
    void onError(Exception e);
}
