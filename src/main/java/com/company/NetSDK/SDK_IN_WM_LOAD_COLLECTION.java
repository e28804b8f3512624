/*
 * Input holder naming a monitor wall and the collection to load onto it.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_WM_LOAD_COLLECTION implements Serializable {
	public int					nMonitorWallID;			// 电视墙ID，从设备取的电视墙个数内获取
	public String				pszName;				// 预案名称
}
