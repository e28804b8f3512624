/*
 * Input holder naming the channel and sub-window ID to bring to the front.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_SPLIT_SET_TOP_WINDOW implements Serializable {
	public int					nChannel;				// 分割源通道
	public int					nWindowID;				// 置于前台的子窗口ID，动态创建的窗口从WindowsCount开始编号
}
