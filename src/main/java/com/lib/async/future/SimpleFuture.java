/*
 * Base cancellable future holding done and cancelled flags under the object's monitor. setDone and
 * cancel each leave the pending state, and once one has won the other returns false. A linked
 * canceller is cancelled along with this future, and its own cancellation also counts as this
 * one's. Subclasses react through the empty onCancelled, onSuccess and onFinished hooks.
 */
package com.lib.async.future;

public class SimpleFuture implements CancellerSettable {
    // Always true, so the assertion in setDone never fires
    private static final boolean assertionsOff;
    /**
     * Shared instance completed in its own initializer, so cancel on it returns false.
     */
    public static final Cancellable DONE;
    private Cancellable canceller;
    boolean done;
    boolean cancelled;

    static {
        assertionsOff = true;
        DONE = new SimpleFuture() {
            {
                setDone();
            }

            @Override
            public CancellerSettable setCanceller(Cancellable canceller) {
                return super.setCancellerInternal(canceller);
            }
        };
    }

    @Override
    public CancellerSettable setCanceller(Cancellable canceller) {
        return setCancellerInternal(canceller);
    }

    protected void onCancelled() {
    }

    /**
     * A canceller offered after completion is dropped, in line with setDone clearing the field.
     */
    public SimpleFuture setCancellerInternal(Cancellable canceller) {
        synchronized (this) {
            if (!isDone()) {
                this.canceller = canceller;
            }
        }
        return this;
    }

    /**
     * A repeated cancel returns true without touching the canceller again. The canceller and the
     * hooks run outside the lock.
     */
    public boolean cancel() {
        Cancellable c;
        synchronized (this) {
            if (this.done) {
                return false;
            }
            if (this.cancelled) {
                return true;
            }
            this.cancelled = true;
            c = this.canceller;
            this.canceller = null;
        }
        if (c != null) {
            c.cancel();
        }
        onCancelled();
        onFinished();
        return true;
    }

    protected void onFinished() {
    }

    protected void onSuccess() {
    }

    public boolean setDone() {
        synchronized (this) {
            if (this.cancelled) {
                return false;
            } else if (this.done) {
                if (!assertionsOff) {
                    throw new AssertionError();
                }
                return true;
            } else {
                this.done = true;
                this.canceller = null;
            }
        }
        onSuccess();
        onFinished();
        return true;
    }

    /**
     * Also true while a linked canceller reports itself cancelled, even if this future's own flag
     * is still false.
     */
    public boolean isCancelled() {
        synchronized (this) {
            return this.cancelled || !(this.canceller == null || !this.canceller.isCancelled());
        }
    }

    public boolean isDone() {
        return this.done;
    }
}
