/*
 * Lists the fisheye correction modes a device supports: 8 preallocated mode entries, with nModeNum
 * giving how many are filled.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 指定设备支持的鱼眼矫正模式详情
 */
public class CFG_FISHEYE_DETAIL_INFO implements Serializable {
	public int	nModeNum;									// 模式实际个数
	public CFG_FISHEYE_MODE_INFO[] stuModes = new CFG_FISHEYE_MODE_INFO[8];					// 模式列表	

    public CFG_FISHEYE_DETAIL_INFO() {
        // Every slot is filled, so the array holds no nulls even when fewer modes are in use.
        for (int i = 0; i < 8; i++) {
            stuModes[i] = new CFG_FISHEYE_MODE_INFO();
        }
    }
}
