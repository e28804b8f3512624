/*
 * Input holder carrying only the monitor wall ID whose saved collections are listed.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_WM_GET_COLLECTIONS implements Serializable {
	public int					nMonitorWallID;			// 电视墙ID，从设备取的电视墙个数内获取
}
