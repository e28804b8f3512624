/*
 * Callback type that takes one message string per call.
 */
package com.tormetix.rnadk;

public interface MessageListener {
    void onMessage(String message);
}
