/*
 * Snapshot action setting: an enable flag and the number of snapshots to take.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_IOT_SNAP_HANDLE_INFO implements Serializable {
    public boolean		bEnable;	// 使能开关
    public int		nSnapNum;	// 抓拍次数
}
