/*
 * Keeps a static pool of 16 PlayPort entries, shared by every DeviceSdk instance and looked up by
 * SurfaceView identity.
 */
package com.zendafen.devicesdk;

import android.view.SurfaceView;

public class PlayPortPool {

    private static PlayPort [] ports = new PlayPort[16];

    static {
        for (int i = 0; i < 16; ++i) {
            ports[i] = new PlayPort();
        }
    }
    /**
     * Returns the entry bound to view, else the first entry with no view, or null when all 16 hold
     * other views.
     */
    public static PlayPort findPortByView(SurfaceView view) {
        PlayPort s = null;
        for (int i = 0; i < 16; ++i) {
            if (ports[i].view == view) {
                return ports[i];
            } else if (null == s  && ports[i].view == null) {
                s = ports[i];
            }
        }
        return s;
    }

    /**
     * Counts entries that have a view; used only for logging.
     */
    public static int countOpenPorts() {
        int n = 0;
        for (int i = 0; i < 16; ++i) {
            if (ports[i].view != null) {
                ++n;
            }
        }
        return n;
    }
}
