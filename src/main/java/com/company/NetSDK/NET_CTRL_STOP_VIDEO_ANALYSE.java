/*
 * Names the intelligent channel on which to stop video analysis.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_STOP_VIDEO_ANALYSE  implements Serializable {

	public int		nChannelId;				// 智能通道号

	public NET_CTRL_STOP_VIDEO_ANALYSE()
	{
	}
}
