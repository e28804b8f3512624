/*
 * Sets a bypass mode for local and extended zones, each given as a channel array with its count,
 * plus a login password.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_SET_BYPASS implements Serializable {

	public int		emMode;				// 旁路模式
	public int		nLocalCount;		// pnLocal数组长度
	public int[]	pnLocal;			// 用于输入本地防区通道号的数组指针，为空表示所有通道
	
	public int		nExtendedCount;		// pnExtended数组长度
	public int[]	pnExtended;			// 用于输入扩展防区通道号的数组指针，为空表示所有通道
	public String	szDevPwd;           // 设备登入密码

	public NET_CTRL_SET_BYPASS()
	{
	}
}
