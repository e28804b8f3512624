package com.lib.async;

/**
 * The outcome of a request, as passed to the result handlers.
 */
public interface Result {
}
