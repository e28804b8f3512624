/*
 * Input holder describing a new sub-window: its source channel, an overlay flag and a position
 * rectangle that is already created.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_SPLIT_OPEN_WINDOW implements Serializable {
	public int					nChannel;		// 分割源通道
	public boolean				bDirectable;	// 新窗口叠加到分割源上还是从分割源里面划分 TRUE:叠加	FALSE:不叠加
	public SDK_RECT				stuRect = new SDK_RECT();		// 新窗口位置，以大窗口左上角为原点	
}
