/*
 * Int constants for network port kinds, numbered 0 to 3, which are passed around as plain ints
 * rather than as a Java enum.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ENUM_NET_INTERFACE_TYPE implements Serializable {
    /**
     * An unset int field defaults to 0, so it reads as the unknown kind.
     */
    public static final int CFG_ENUM_NET_INTERFACE_TYPE_UNKNOWN = 0;
    public static final int CFG_ENUM_NET_INTERFACE_TYPE_STANDARD = 1;	// 普通网口
    public static final int CFG_ENUM_NET_INTERFACE_TYPE_MANAGER = 2;	// 管理网口
    public static final int CFG_ENUM_NET_INTERFACE_TYPE_EXTEND = 3;	// 扩展网口
}
