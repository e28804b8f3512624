/*
 * Output of the monitor-wall audio query: an output mode, a single window id, and a multi-window
 * id list whose capacity the caller fixes through the constructor.
 */
package com.company.NetSDK;

import java.io.Serializable;

//CLIENT_GetMonitorWallAudioOutput接口输出参数
public class SDK_OUT_GET_AUDIO_OUTPUT implements Serializable {
    public int emMode;                               //音频输出模式; 对应
                                                            // EM_MONITORWALL_AUDIO_OUTPUT_MODE
    public int nWindow;                              //wnd模式下, 分屏屏幕分割视频窗口Id, -1 表示无音频输出
    public int nMaxMultiWindowCount;                 //pMultiWindows最大個數,由用戶設置
    /**
     * Number of valid ids in pMultiWindows, so only the first nRetMultiWindowCount entries should
     * be read.
     */
    public int nRetMultiWindowCount;                 //multiwnd模式下, 分屏屏幕分割视频窗口Id列表个数
    public int[] pMultiWindows;                      //multiwnd模式下, 分屏屏幕分割视频窗口Id列表,数组大小为nMaxMultiWindowCount

    /**
     * Sizes pMultiWindows to exactly nMaxMultiWindowCount; for example, 4 gives indexes 0 to 3,
     * and a negative count throws NegativeArraySizeException.
     */
    public SDK_OUT_GET_AUDIO_OUTPUT(int nMaxMultiWindowCount) {
        super();
        this.nMaxMultiWindowCount = nMaxMultiWindowCount;
        this.pMultiWindows = new int[nMaxMultiWindowCount];
    }


}
