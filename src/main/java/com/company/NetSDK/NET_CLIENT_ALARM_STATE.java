/*
 * Holds a fixed 64-slot alarm state array alongside a separate alarm input count.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CLIENT_ALARM_STATE implements Serializable {

	public int	dwAlarmState[]		= new int[64];          // 报警状态
	public int	alarminputcount;                                        // 报警输入数目
	
	public NET_CLIENT_ALARM_STATE(){
		
	}
}
