/*
 * Callback of F that feeds a future of T. onResult passes a result to the subclass's onSuccess and
 * sends incoming or thrown exceptions to onFailure, which stores them as this future's exception.
 * Nothing happens once it is cancelled.
 */
package com.lib.async.future;

public abstract class TransformFuture<T, F> extends SettableFuture<T> implements Callback<F> {
    protected abstract void onSuccess(F f);

    protected void onFailure(Exception e) {
        setException(e);
    }

    public void onResult(Exception e, F result) {
        if (!isCancelled()) {
            if (e != null) {
                onFailure(e);
                return;
            }
            try {
                onSuccess(result);
            } catch (Exception ex) {
                onFailure(ex);
            }
        }
    }
}
