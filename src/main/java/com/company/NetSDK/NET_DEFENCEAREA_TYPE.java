package com.company.NetSDK;

import java.io.Serializable;

/**
 * 防区类型
 */
public class NET_DEFENCEAREA_TYPE implements Serializable
{
    /** 未知*/
    public static final int NET_DEFENCEAREA_TYPE_UNKNOWN = 0;
    /** 报警*/
    public static final int NET_DEFENCEAREA_TYPE_ALARM = 1;
 
}
