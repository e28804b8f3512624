/*
 * One fisheye installation mode and its windows, kept in a fixed 8-slot array with nWindowNum
 * giving the count in use.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 安装类型详情
 */
public class CFG_FISHEYE_MODE_INFO implements Serializable {
	public int	nModeType;									// 安装方式
	public int	nWindowNum;									// 窗口个数
	public CFG_FISHEYE_WINDOW_INFO[] stuWindwos = new CFG_FISHEYE_WINDOW_INFO[8];				// 窗口信息

    public CFG_FISHEYE_MODE_INFO() {
        // The bound of 8 is written out here, so it has to match the array length declared above.
        for (int i = 0; i < 8; i++) {
            stuWindwos[i] = new CFG_FISHEYE_WINDOW_INFO();
        }
    }
}
