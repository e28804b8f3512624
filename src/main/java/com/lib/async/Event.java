package com.lib.async;

/**
 * Something that happened and is handed to a CompletionCallback.
 */
public interface Event {
}
