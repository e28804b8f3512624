/*
 * Input holder naming a monitor wall and the collection name its current state is saved under.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_WM_SAVE_COLLECTION implements Serializable {
	public int					nMonitorWallID;			// 电视墙ID
	public String				pszName;				// 当前电视墙信息存储的预案名称
}
