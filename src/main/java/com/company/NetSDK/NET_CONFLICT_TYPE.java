/*
 * Holds two integer codes that describe kinds of measurement conflict.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CONFLICT_TYPE implements Serializable
{
    public int    emConflict1;           // 系统测量与系统报警之间的冲突
    public int    emConflict2;           // 测量与测量之间的冲突
}
