/*
 * Identifies a projector by its string ID together with its channel number.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_SEQPOWER_PARAM implements Serializable {

	public String	pszDeviceID; 		// 投影仪ID
	public int		nChannel;			// 投影仪通道
	
	public NET_CTRL_SEQPOWER_PARAM()
	{
	}
}
