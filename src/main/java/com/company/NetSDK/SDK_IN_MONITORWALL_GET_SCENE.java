/*
 * Serializable input with a single monitor wall ID that selects the wall to read.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 接口CLIENT_GetMonitorWallWindowsInfo对应的输入参数
 */
public class SDK_IN_MONITORWALL_GET_SCENE implements Serializable {
	public int	nMonitorWallID;							// 电视墙ID，从设备取的电视墙个数内获取
}
