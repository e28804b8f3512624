/*
 * Holds one U-turn traffic event with the same layout as the turn events: scalar identity, time,
 * lane, speed and snapshot fields, and nested structures for objects, event file, resolution,
 * vehicle and common info. Construction allocates every nested structure, while szName is
 * allocated by its initializer before the constructor body runs.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 通道掉头事件信息
 */
public class DEV_EVENT_TRAFFIC_UTURN_INFO implements Serializable{
    public int			nChannelID; 			//事件触发的通道号
    public int          nEventID;				//事件编号
    public double		PTS;					//事件对应的时间戳
    public NET_TIME_EX	UTC;					//事件发生的时间
    public byte[]		szName = new byte[128];	// 事件名称
    public byte			bEventAction;			//0表示脉冲事件，1表示持续性事件开始，2表示持续性事件结束
    public int			nSequence;				//序列号，表示第几次抓图进行提交。0为第一次抓图，1为第二次抓图，以此类推
    public int			nLane;					//车道号
    public int			nSpeed;					// 当前车速 km/h
    public byte         byImageIndex;           // 分时传图时用，同一次事件的图片的index
	public int			dwSnapFlagMask;			//图片对应mask，主要用来标识是车牌图片还是全景图片
    public SDK_MSG_OBJECT    stuObject;         //保留字段
    public SDK_MSG_OBJECT    stuVehicle;        //保留字段
    public SDK_EVENT_FILE_INFO stuFileInfo;     // 事件文件信息
    public SDK_RESOLUTION_INFO stuResolution;	//图片分辨率
    public DEV_EVENT_TRAFFIC_TRAFFICCAR_INFO stTrafficCar;    //车辆信息
    public EVENT_COMM_INFO     stCommInfo;                   //其他信息
	

    public DEV_EVENT_TRAFFIC_UTURN_INFO()
    {
		nChannelID          = 0;
		nEventID            = 0;
		PTS                 = 0;
		UTC                 = new NET_TIME_EX();
		// bEventAction starts at 0, the pulse value, so an unfilled event reads as a pulse event
		// rather than as part of a continuous one.
		bEventAction        = 0;
		nSequence           = 0;
		nLane               = 0;
		nSpeed              = 0;
		byImageIndex        = 0;
		dwSnapFlagMask      = 0;
		stuObject           = new SDK_MSG_OBJECT();
		stuVehicle          = new SDK_MSG_OBJECT();
		stuFileInfo         = new SDK_EVENT_FILE_INFO();
		stuResolution       = new SDK_RESOLUTION_INFO();
		stTrafficCar        = new DEV_EVENT_TRAFFIC_TRAFFICCAR_INFO();    //车辆信息
		stCommInfo          = new EVENT_COMM_INFO();                   //其他信息
    }
}
