/*
 * Configuration for the lost-focus alarm: an enable flag, a 7-by-6 grid of time sections and a
 * linkage handle.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_LOST_FOCUS_CFG implements Serializable {
	public boolean			bEnable;					        // 失去焦点报警事件总使能

	public SDK_TSECT[][]	 stSect;	// 时间段 (星期 * 天内的时间段数)
	public SDK_MSG_HANDLE   struHandle;                         // 联动
	
	/**
	 * Creates every grid cell and the handle so none is null; the loop bounds 7 and 6 must match
	 * the array dimensions or cells stay null or the loop overruns.
	 */
	public SDK_LOST_FOCUS_CFG(){
	    stSect = new SDK_TSECT[7][6];
	    struHandle =  new SDK_MSG_HANDLE();

	    for (int i = 0; i < 7; i++) {
	        for (int j = 0; j < 6; j++) {
	            stSect[i][j] = new SDK_TSECT();
	        }
	    }
	}
}
