/*
 * Input holder naming one sub-window, by channel and window ID, whose rectangle is read.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_SPLIT_GET_RECT implements Serializable {
	public int					nChannel;					// 分割源通道
	public int					nWindowID;					// 获取的子窗口ID，动态创建的窗口从WindowsCount开始编号
}
