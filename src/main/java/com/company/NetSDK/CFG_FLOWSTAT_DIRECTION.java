/*
 * Int codes for the driving direction in traffic flow statistics: 0 for approaching and 1 for
 * leaving.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 *  交通流量行车方向定义
 */
public class CFG_FLOWSTAT_DIRECTION implements Serializable {
    public static final int CFG_DRIVING_DIR_APPROACH =   0; // 驶近
    public static final int CFG_DRIVING_DIR_LEAVE =       1; // 驶离
}
