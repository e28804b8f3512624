/*
 * Extended variant that pairs the validity flag with a preallocated SDK_MSG_HANDLE_EX action
 * structure instead.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * @function 断网告警配置信息(扩展)
 */
public class SDK_NETBROKEN_ALARM_CFG_EX implements Serializable{
    public byte            byEnable;         /*配置是否有效*/
    public SDK_MSG_HANDLE_EX  struHandle = new SDK_MSG_HANDLE_EX();  /*处理动作配置信息*/
}
