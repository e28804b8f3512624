/*
 * Event envelope that is also a Result and exposes an inner Result.
 */
package com.lib.async.request;

import com.lib.async.Result;

public interface Request extends Envelope, Result {
    Result getRequest();

}
