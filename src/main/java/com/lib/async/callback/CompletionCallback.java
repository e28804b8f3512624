/*
 * Callback run when an Event completes; the nested default implementation only calls finish on the
 * given CompletionEvent, closing it at once.
 */
package com.lib.async.callback;

import com.lib.async.CompletionEvent;
import com.lib.async.Event;

public interface CompletionCallback {
    void onComplete(Event event, CompletionEvent callback);

    public static class DefaultCompletionCallback implements CompletionCallback {
        @Override
        public void onComplete(Event event, CompletionEvent callback) {
            callback.finish();
        }
    }
}
