/*
 * Callback that receives a failure's exception together with the Result involved.
 */
package com.lib.async.callback;

import com.lib.async.Result;

public interface ResultErrorCallback {
    void onErrorWithResult(Exception e, Result result);
}
