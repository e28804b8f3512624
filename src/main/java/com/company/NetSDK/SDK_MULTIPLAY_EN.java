package com.company.NetSDK;

import java.io.Serializable;

/**
 * Report switch plus a bitmask choosing which readings the info screen reports.
 */
public class SDK_MULTIPLAY_EN implements Serializable{
    public int nEnable;                // 是否上报, 1-上报, 0-不上报
    /**
     * Example: mask 0x05 sets bits 0 and 2, selecting temperature and air pressure.
     */
    public int dwMultiPlayMask;     // 信息屏上报掩码,按位 0-温度 1-湿度 2-气压 3-PM2.5 4-噪声
}
