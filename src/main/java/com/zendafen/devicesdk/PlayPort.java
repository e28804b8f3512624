/*
 * Decoder port, its view, and state: 0 until a stream opens, then 1.
 */
package com.zendafen.devicesdk;

import android.view.SurfaceView;

public class PlayPort {
    public int port;
    public SurfaceView view;
    public int state;
}
