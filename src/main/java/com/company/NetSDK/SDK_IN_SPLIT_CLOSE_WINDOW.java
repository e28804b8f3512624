/*
 * Input holder naming one sub-window to close, by its source channel and window ID.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_SPLIT_CLOSE_WINDOW implements Serializable {
	public int					nChannel;					// 分割源通道
	public int					nWindowID;					// 关闭的子窗口ID，动态创建的窗口从WindowsCount开始编号
}
