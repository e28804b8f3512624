package com.lib.async;

/**
 * The finished job passed to TaskCallbacks.onSuccessHandler.
 */
public interface Failure {
}
