/*
 * Health status reporting setting, made up of an on/off flag and a reporting interval.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 *  健康状态上报配置信息
 */
public class CFG_HEALTHREPORT_INFO implements Serializable {
    public boolean		bEnable;			// 使能, true编码器上报自身健康状态
    public int		nInterval;			// 上报间隔，单位：秒，大小>=1
}
