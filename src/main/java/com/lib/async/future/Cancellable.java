/*
 * Minimal contract for work that can be cancelled and queried afterwards.
 */
package com.lib.async.future;

public interface Cancellable {
    boolean cancel();

    boolean isCancelled();
}
