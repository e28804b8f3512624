package com.lib.async.future;

/**
 * Receives the outcome of a Promise once: the exception, or null and the value.
 */
public interface Callback<T> {
    void onResult(Exception e, T result);
}
