/*
 * Future completed by hand. setResult, setValue or setException store the outcome, wake a get
 * caller blocked on a lazily made Waiter, and hand the outcome to the one registered callback.
 * Done and cancelled flags live in SimpleFuture. Each transition takes the callback out under the
 * object's lock and runs it after leaving the lock. attachCallback runs a late callback at once,
 * and chain ties this future to another Promise's outcome and cancellation.
 */
package com.lib.async.future;

import com.lib.async.Waiter;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettableFuture<T> extends SimpleFuture implements Job<T> {
    /**
     * Created only when a get call has to block; released and cleared when a result or
     * cancellation arrives.
     */
    Waiter waiter;
    Exception exception;
    T value;
    /**
     * When true, invokeCallback skips the callback; only cancelInternal sets it.
     */
    boolean callbackSuppressed;
    Callback<T> callback;

    void releaseWaiter() {
        if (this.waiter != null) {
            this.waiter.release();
            this.waiter = null;
        }
    }

    Waiter ensureWaiter() {
        if (this.waiter == null) {
            this.waiter = new Waiter();
        }
        return this.waiter;
    }

    public CancellerSettable setCanceller(Cancellable canceller) {
        return attachCanceller(canceller);
    }

    public Promise setCallback(Callback callback) {
        return attachCallback(callback);
    }

    /**
     * Returns false when SimpleFuture.cancel refuses because the future already completed; on
     * success, blocked getters are released and then see the CancellationException.
     */
    private boolean cancelInternal(boolean suppressed) {
        Callback<T> callback = null;
        // The cancelled state and its exception are set under one lock, which the forwarded cancel
        // also runs under, so a getter never sees the one without the other.
        synchronized (this) {
            if (!super.cancel()) {
                return false;
            }
            this.exception = new CancellationException();
            releaseWaiter();
            callback = takeCallback();
            this.callbackSuppressed = suppressed;
        }
        // The callback runs outside the lock, so it can call back into this future without holding
        // its monitor.
        invokeCallback(callback);
        return true;
    }

    private void invokeCallback(Callback<T> callback) {
        if (callback != null && !this.callbackSuppressed) {
            callback.onResult(this.exception, this.value);
        }
    }

    /**
     * A stored exception, including the CancellationException set by cancel, is wrapped in
     * ExecutionException; otherwise value is returned, which is null after setDone.
     */
    private T getValueOrThrow() throws ExecutionException {
        if (this.exception != null) {
            throw new ExecutionException(this.exception);
        }
        return this.value;
    }

    /**
     * Completes this future with whatever promise produces, and makes promise the canceller, so
     * cancelling this future cancels promise as well.
     */
    public SettableFuture<T> chain(Promise<T> promise) {
        promise.setCallback(forwardCallback());
        attachCanceller(promise);
        return this;
    }

    /**
     * Clearing the field hands each stored callback out at most once.
     */
    private Callback<T> takeCallback() {
        Callback<T> callback = this.callback;
        this.callback = null;
        return callback;
    }

    public boolean setException(Exception exception) {
        return setResult(exception, null);
    }

    /**
     * A callback that is itself CancellerSettable gets this future as its canceller, so cancelling
     * the callback cancels this future; it then replaces any earlier callback.
     */
    public final <C extends Callback<T>> C addCallback(C callback) {
        if (callback instanceof CancellerSettable) {
            ((CancellerSettable) callback).setCanceller(this);
        }
        attachCallback(callback);
        return callback;
    }

    public SimpleFuture setCancellerInternal(Cancellable canceller) {
        return attachCanceller(canceller);
    }

    public boolean cancel() {
        return cancelInternal(this.callbackSuppressed);
    }

    /**
     * Fields are written and the waiter released inside the lock, so a woken get reads the new
     * value and exception; returns false if cancellation came first.
     */
    public boolean setResult(Exception exception, T value) {
        Callback<T> callback;
        synchronized (this) {
            if (!super.setDone()) {
                return false;
            }
            this.value = value;
            this.exception = exception;
            releaseWaiter();
            callback = takeCallback();
        }
        invokeCallback(callback);
        return true;
    }

    public boolean setValue(T value) {
        return setResult(null, value);
    }

    /**
     * Goes to SimpleFuture's setCancellerInternal, which ignores the canceller once done, and
     * returns this typed as SettableFuture.
     */
    public SettableFuture<T> attachCanceller(Cancellable canceller) {
        super.setCancellerInternal(canceller);
        return this;
    }

    /**
     * Replaces any earlier callback; if the future already finished or was cancelled, the callback
     * is taken straight back out and run on the calling thread with the stored outcome.
     */
    public SettableFuture<T> attachCallback(Callback<T> callback) {
        Callback<T> toInvoke = null;
        synchronized (this) {
            this.callback = callback;
            if (isDone() || isCancelled()) {
                toInvoke = takeCallback();
            }
        }
        invokeCallback(toInvoke);
        return this;
    }

    /**
     * The mayInterruptIfRunning flag from Future is not used.
     */
    public boolean cancel(boolean b) {
        return cancel();
    }

    /**
     * Completes with a null value and no exception.
     */
    public boolean setDone() {
        return setValue(null);
    }

    /**
     * The waiter is fetched under the same lock as the completion check, so a release cannot slip
     * in between; await runs after the lock is left so setResult can take it.
     */
    public T get() throws InterruptedException, ExecutionException {
        Waiter w = null;
        synchronized (this) {
            if (isCancelled() || isDone()) {
                return getValueOrThrow();
            }
            w = ensureWaiter();
        }
        w.await();
        return getValueOrThrow();
    }

    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        Waiter w = null;
        synchronized (this) {
            if (isCancelled() || isDone()) {
                return getValueOrThrow();
            }
            w = ensureWaiter();
        }
        // A false result from await means the time ran out before release.
        if (w.await(timeout, unit)) {
            return getValueOrThrow();
        }
        throw new TimeoutException();
    }

    /**
     * Funnels another future's outcome into this one's setResult; chain installs it.
     */
    public Callback<T> forwardCallback() {
        return new Callback<T>() {
            public void onResult(Exception e, T v) {
                SettableFuture.this.setResult(e, v);
            }
        };
    }
}
