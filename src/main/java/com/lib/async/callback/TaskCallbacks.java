/*
 * Adds success and result handlers to ErrorCallback's single error notification.
 */
package com.lib.async.callback;

import com.lib.async.Failure;
import com.lib.async.Result;

public interface TaskCallbacks extends ErrorCallback {
    void onSuccessHandler(Failure job);

    void onResultHandler(Result result);
}
