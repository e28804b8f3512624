package com.lib.async;

/**
 * Handed to a CompletionCallback with the Event it handles; finish tells that the handling is over.
 */
public interface CompletionEvent extends Event {
    void finish();
}
