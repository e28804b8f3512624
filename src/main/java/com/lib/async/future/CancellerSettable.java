/*
 * Cancellable that can be linked to another Cancellable, returning a CancellerSettable.
 */
package com.lib.async.future;

public interface CancellerSettable extends Cancellable {
    public CancellerSettable setCanceller(Cancellable Cancellable);
}
