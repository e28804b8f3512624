/*
 * Holds a fixed 64-slot motion alarm state array and a channel count field.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CLIENT_MOTIONDETECT_STATE implements Serializable {

	public int	dwAlarmState[]		= new int[64]; // 报警状态
	public int	channelcount;											// 最大通道个数
	
	public NET_CLIENT_MOTIONDETECT_STATE(){
		
	}
}
