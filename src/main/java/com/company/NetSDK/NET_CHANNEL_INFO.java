/*
 * Pairs a channel's recording file count with its real channel number.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CHANNEL_INFO implements Serializable {

	public int		nFileLen;	// 通道录像文件数
	public int		nRealChannel;	// 通道真实序号
}
