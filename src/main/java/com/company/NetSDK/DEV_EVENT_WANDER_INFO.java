/*
 * Holds one wandering event: channel and timing, arrays of 16 object entries and 16 tracks, a
 * detection region of 20 points, event file info, source device bytes and a snapshot mask. The
 * constructor allocates UTC, stuFileInfo and every element of the three arrays, and leaves the
 * count fields at zero.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 徘徊事件信息
 */
public class DEV_EVENT_WANDER_INFO implements Serializable{
    public int      nChannelID; 					// 通道号
    public int      nEventID;						/// 事件编号
    public double   PTS;							///事件对应的时间戳
    public NET_TIME_EX UTC;							// 事件发生的时间(UTC)
    public byte   [] szName = new byte   [128];  		// 事件名称
    public byte     bEventAction;					// 0表示脉冲事件，1表示持续性事件开始，2表示持续性事件结束
    public int      nObjectNum;						// 目标个数
    public SDK_MSG_OBJECT[] stuObjectIDs = new SDK_MSG_OBJECT[16];	// 目标信息
    public int      nOccurrenceCount;				//当前徘徊起始点序号
    public SDK_POLY_POINTS[] stuTrackInfo = new SDK_POLY_POINTS[16];		//track信息
    public int      nTrackNum;
    public int      nDetectRegionNum;
    public SDK_POINT[] DetectRegion = new SDK_POINT[20];
    public SDK_EVENT_FILE_INFO stuFileInfo;			// 事件文件信息
    public byte[]   szSourceDevice = new byte[260]; //统计的sourceIP,也可以根据sourceID获取RemoteDevice 模块中的sourceIP
    public int      nSourceIndex; 					//通道号
    public int      dwSnapFlagMask; 				// 图片mask，0x00000001,当前图为Snap图片,0x00000002为Detect图片
    public byte     byImageIndex;           		// 分时传图时用，同一次事件的图片的index
	
	
    public DEV_EVENT_WANDER_INFO()
    {
		UTC                 = new NET_TIME_EX();
		stuFileInfo         = new SDK_EVENT_FILE_INFO();
    
        // Both arrays have 16 slots, so one loop fills them. The bound must follow the declared
        // sizes, or the loop throws ArrayIndexOutOfBoundsException or leaves null slots.
        for (int i = 0; i < 16; i++) {
            stuObjectIDs[i] = new SDK_MSG_OBJECT();
			stuTrackInfo[i] = new SDK_POLY_POINTS();
        }
		
		// DetectRegion has its own bound of 20 to match its declaration.
		for (int i = 0; i < 20; i++) {
			DetectRegion[i] = new SDK_POINT();
		}
    }

}
