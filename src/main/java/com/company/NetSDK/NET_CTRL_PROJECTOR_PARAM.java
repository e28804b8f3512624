/*
 * Identifies the projector to control by its string ID.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_PROJECTOR_PARAM implements Serializable {

	public String	pszDeviceID; 		// 投影仪ID
	
	public NET_CTRL_PROJECTOR_PARAM()
	{
	}
}
