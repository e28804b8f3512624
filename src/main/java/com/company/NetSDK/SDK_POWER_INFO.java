/*
 * Power supply status: whether power is present, and a state code taken from EM_POWER_STATE.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * @function 电源信息
 */
public class SDK_POWER_INFO implements Serializable{
    public boolean              bPowerOn;               // 是否供电
    public int                  emCurrentState;         // 供电状态信息, 取值为EM_POWER_STATE类型
}
