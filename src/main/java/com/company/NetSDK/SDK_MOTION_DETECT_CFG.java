package com.company.NetSDK;

import java.io.Serializable;

public class SDK_MOTION_DETECT_CFG implements Serializable
{
	public byte				byMotionEn;						// 移动侦测事件总使能 1:有效 0:无效
	public SDK_TSECT[][]			stSect;		       // 时间段 (星期 * 天内的时间段数)	
	public SDK_MSG_HANDLE		struHandle;	           	// 联动

	public int				wSenseLevel;	      		// 灵敏度0～6 ( 1-最灵敏，6-最不灵敏 0-默认)
	public int				wMotionRow;	      		// 区域行数
	public int				wMotionCol;		       	// 区域列数
	/**
	 * Always 32x32 regardless of wMotionRow and wMotionCol, which gives 1024 bytes in total.
	 */
	public byte[][]				byDetected = new byte[32][32];		// 每位表示对应区域, 按照32*32的屏幕来布放防区

	public SDK_MOTION_DETECT_CFG() {
		// 7 by 6 gives 42 time sections, all allocated below so none are null.
		this.stSect = new SDK_TSECT[7][6];
		this.struHandle = new SDK_MSG_HANDLE();
		
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				stSect[i][j] = new SDK_TSECT();
			}	
		}
	}
}
