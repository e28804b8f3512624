/*
 * Future of T that also takes completion callbacks and can be cancelled without arguments.
 */
package com.lib.async.future;

import java.util.concurrent.Future;

public interface Promise<T> extends Cancellable, Future<T> {
    Promise<T> setCallback(Callback<T> callback);

    <C extends Callback<T>> C addCallback(C callback);

}
