/*
 * Requests that access be opened on a channel, optionally for a given visitor ID string.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_ACCESS_OPEN implements Serializable {

	public int		nChannelID;				// 安防通道号
	public String	szTargetID;        		// 目标访客ID (可空）
	
	public NET_CTRL_ACCESS_OPEN()
	{
	}
}
