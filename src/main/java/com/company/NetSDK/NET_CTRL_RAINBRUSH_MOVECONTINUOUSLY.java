/*
 * Requests continuous rain brush motion, giving the channel and the pause between movements.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RAINBRUSH_MOVECONTINUOUSLY implements Serializable {

	public int		nChannel;			// 固定为0
	public int		nInterval;          // 时间间隔(秒) 0-10之间连续移动
	
	public NET_CTRL_RAINBRUSH_MOVECONTINUOUSLY()
	{
	}
}
