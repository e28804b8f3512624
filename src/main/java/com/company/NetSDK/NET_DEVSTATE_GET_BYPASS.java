/*
 * Requests bypass states for local and extended zones: each side passes channel numbers and
 * receives one state per channel into an array whose length is the matching count.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEVSTATE_GET_BYPASS implements Serializable {

	public int		nLocalCount;		// pemLocal数组长度
	public int[]	pnLocal;			// 用于输入本地防区通道号的数组指针，为空表示所有通道
	public int[]	pemLocal;			// 用于获取本地防区通道Bypass状态的数组指针，数组长度为nLocalCount
	
	public int		nExtendedCount;		// pemExtended数组长度
	public int[]	pnExtended;			// 用于输入扩展防区通道号的数组指针，为空表示所有通道
	public int[]	pemExtended;		// 用于获取扩展防区通道Bypass状态的数组指针，数组长度为nExtendedCount

	public NET_DEVSTATE_GET_BYPASS()
	{
	}
}
