/*
 * Output of the monitor-wall scene query: a 128-byte scene name buffer and a scene description
 * reference that is not allocated here.
 */
package com.company.NetSDK;

import java.io.Serializable;

//CLIENT_GetMonitorWallScene接口输出参数
public class SDK_OUT_MONITORWALL_GET_SCENE implements Serializable{
    public byte[] szName=new byte[128];                      //场景名
    public SDK_MONITORWALL_SCENE stuScene;                   //场景描述
}
