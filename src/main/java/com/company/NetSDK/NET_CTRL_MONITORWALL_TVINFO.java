/*
 * Selects a monitor wall by number and states whether channel decoding is needed.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_MONITORWALL_TVINFO implements Serializable {

	public int 		nMonitorWallID;				// 电视墙编号
	public boolean 	bDecodeChannel;				// 是否需要通道解码
	
	
	public NET_CTRL_MONITORWALL_TVINFO()
	{
	}
}
