/*
 * Int constants for a network port's transmission mode, running from 0 for auto-negotiation
 * through the 10M and 100M speeds.
 */
package com.company.NetSDK;

import java.io.Serializable;

// 网口的传输模式
public class CFG_ENUM_NET_TRANSMISSION_MODE implements Serializable {
    /**
     * After 0, codes come in pairs per speed: odd codes are half duplex and even codes are full
     * duplex, so 3 is 100M half and 4 is 100M full.
     */
    public static final int CFG_ENUM_NET_MODE_ADAPT = 0;			// 自适应
    public static final int	CFG_ENUM_NET_MODE_HALF10M = 1;			// 10M半双工
    public static final int	 CFG_ENUM_NET_MODE_FULL10M = 2;			// 10M全双工
    public static final int	CFG_ENUM_NET_MODE_HALF100M = 3;			// 100M半双工
    public static final int	CFG_ENUM_NET_MODE_FULL100M  = 4;		// 100M全双工
}
