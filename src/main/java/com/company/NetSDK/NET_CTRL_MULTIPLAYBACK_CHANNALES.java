/*
 * Pairs a playback handle with up to 64 zero-based channel numbers, so an nChannelNum above 64 has
 * no slots behind it.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 多画面回放接口入参
 */
public class NET_CTRL_MULTIPLAYBACK_CHANNALES implements Serializable {
	public long		lPlayBackHandle;			    // 多画面回放句柄
	public int		nChannelNum;			        // nChannels中有效通道数量
	public int []	nChannels = new int[64];		// 需要多画面回放的通道号数组，从0开始
}
