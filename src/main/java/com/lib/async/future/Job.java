/*
 * Marker type joining canceller linking with a callback-taking, cancellable Promise.
 */
package com.lib.async.future;

public interface Job<T> extends CancellerSettable, Promise<T> {
}
