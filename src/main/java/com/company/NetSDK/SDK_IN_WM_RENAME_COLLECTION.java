/*
 * Input holder naming a monitor wall and a collection's old and new names for a rename.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_WM_RENAME_COLLECTION implements Serializable {

	public int					nMonitorWallID;			// 电视墙ID，从设备取的电视墙个数内获取
	public String				pszOldName;				// 要重命名的预案原名
	public String				pszNewName;				// 新名字
}
