/*
 * Receives DeviceSdk events; a login failure arrives as event 1, code -1.
 */
package com.zendafen.devicesdk;

import org.json.JSONObject;

public interface ResultCallback {
    int onResult(int event, int code, JSONObject data);
}
