/*
 * Holds a fixed 64-slot video loss alarm array and a channel count.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CLIENT_VIDEOLOST_STATE implements Serializable {

	public int	 dwAlarmState[]	= new int[64];	// 报警状态
	public int 	 channelcount;	                // 最大通道个数
}
