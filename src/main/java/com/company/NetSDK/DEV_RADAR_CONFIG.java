/*
 * Configures one radar: enable flag, serial settings, address, speed wait values, dedicated-radar
 * settings and port. The constructor allocates both nested configuration objects so their fields
 * can be set directly, while the booleans and ints keep Java's defaults of false and 0.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 设定雷达属性参数结构体
 */
public class DEV_RADAR_CONFIG implements Serializable{
	public boolean          bEnable;                            //是否激活此雷达
	public SDK_COMM_PROP          stuCommAttr; ;                            //串口属性
	public int              nAddress;                            //雷达地址
	public int              nDelaySpeedWait;
	public int              nPreSpeedWait;
	public boolean          bDahuaRadarEnable;                  //专用雷达激活
	public DEV_DAHUA_RADAR_CONFIG stuDhRadarConfig;                   //专用雷达配置
	public int				nPort;								//端口号
	
    public DEV_RADAR_CONFIG()
    {
        stuCommAttr     = new SDK_COMM_PROP();
		stuDhRadarConfig = new DEV_DAHUA_RADAR_CONFIG();
    }
}
