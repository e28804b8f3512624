/*
 * Input pairing a target monitor wall ID with a scene; stuScene starts null and the caller must
 * assign it.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 接口CLIENT_SetMonitorWallWindowsInfo对应的输入参数
 */
public class SDK_IN_MONITORWALL_SET_SCENE implements Serializable {
	public int 					nMonitorWallID;						// 需要修改信息的电视墙标识
	public SDK_MONITORWALL_SCENE	stuScene;				// 窗口信息
}
