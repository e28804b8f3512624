/*
 * Input holder grouping a channel, a sub-window index and an integer mode code for setting audio
 * output.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_SET_AUDIO_OUTPUT implements Serializable {
    public int				nChannel;				// 通道号
    public int				nWindow;				// 哪个子窗口播放音频，从0开始
    public int				emMode;             	// 通道模式
}
