/*
 * Input holder that selects a wall, a block by string ID and a screen by number, plus a power
 * on/off flag.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_WM_POWER_CTRL implements Serializable {
	public int					nMonitorWallID;				// 电视墙ID
	public String				pszBlockID;					// 设备id,拼接电视墙单元包含显示单元--拼块
	public int					nTVID;						//设备id，电视墙包含屏单元---屏
	public boolean				bPowerOn;					// 上电或下电
}
