/*
 * Picks the bell to control by its channel number.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_ALARMBELL implements Serializable {

	public int		nChannelID;				// 通道号,对应铃铛编号
	
	public NET_CTRL_ALARMBELL()
	{
	}
}
