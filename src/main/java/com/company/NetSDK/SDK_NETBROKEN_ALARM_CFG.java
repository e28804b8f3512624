/*
 * Network-disconnection alarm settings: a validity flag plus a preallocated handling-action
 * structure.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * @function 断网告警配置信息
 */
public class SDK_NETBROKEN_ALARM_CFG implements Serializable{
    public byte            byEnable;         /*配置是否有效*/
    public SDK_MSG_HANDLE  struHandle = new SDK_MSG_HANDLE();  /*处理动作配置信息*/
}
