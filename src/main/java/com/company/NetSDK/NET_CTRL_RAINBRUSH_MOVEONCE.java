/*
 * Requests a single rain brush movement on the given channel.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RAINBRUSH_MOVEONCE implements Serializable {

	public int		nChannel;					// 固定为0
	
	public NET_CTRL_RAINBRUSH_MOVEONCE()
	{
	}
}
