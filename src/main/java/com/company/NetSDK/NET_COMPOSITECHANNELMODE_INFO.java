/*
 * Holds a multi-picture mode: a 128-byte name, a window count, and 64 window slots, each built
 * ready to be filled.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 多画面组合模式信息
 */
public final class NET_COMPOSITECHANNELMODE_INFO implements Serializable{
    public NET_COMPOSITECHANNELMODE_INFO()
    {
        this.szName       = new byte[128];
        this.nWindowNum   = 0;
        this.stWindows = new NET_COMPOSITECHANNELMODE_WINDOWS[64];
        // One loop over 128 serves both arrays: indices 0 to 63 get new window objects, and 64 to
        // 127 write zero into the upper half of the name.
        for (int i = 0; i < 128; i++) {
            if(i >= 64) {
                szName[i] = 0;
            } else {
                stWindows[i] = new NET_COMPOSITECHANNELMODE_WINDOWS();
            }
        }
    }

    public byte[]                               szName;
    public int                                  nWindowNum;
    public NET_COMPOSITECHANNELMODE_WINDOWS[]   stWindows;
}
