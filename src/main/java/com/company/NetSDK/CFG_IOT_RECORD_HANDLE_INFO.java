/*
 * Recording action setting: an enable flag and a recording duration in minutes.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_IOT_RECORD_HANDLE_INFO implements Serializable {
    public boolean		bEnable;	// 使能开关
    public int		nRecordTime;	// 录像时间,单位分钟
}
