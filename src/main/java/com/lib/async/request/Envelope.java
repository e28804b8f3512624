/*
 * Marker subtype of Event that declares no members of its own.
 */
package com.lib.async.request;

import com.lib.async.Event;

public interface Envelope extends Event {
}
