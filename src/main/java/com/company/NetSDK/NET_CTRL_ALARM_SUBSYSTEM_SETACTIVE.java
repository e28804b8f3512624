/*
 * Arms or disarms one alarm host channel, chosen by channel ID and a boolean flag.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_ALARM_SUBSYSTEM_SETACTIVE implements Serializable {

	public int		nChannelId;				// 报警主机通道号
	public boolean	bActive;				// 设置报警的撤/布防，true=布防，false=撤防
	
	public NET_CTRL_ALARM_SUBSYSTEM_SETACTIVE()
	{
	}
}
