/*
 * Input holder for changing an existing sub-window, which it names by channel and ID, and for
 * giving it a new rectangle.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_SPLIT_SET_RECT implements Serializable {
	public int					nChannel;					// 分割源通道
	public int					nWindowID;					// 修改的子窗口ID，动态创建的窗口从WindowsCount开始编号
	public boolean				bDirectable;				// 叠加点还是叠加焦点 TRUE:叠加点	FALSE:叠加焦点
	/**
	 * Created with the object, so callers can fill in coordinates without allocating it.
	 */
	public SDK_RECT				stuRect = new SDK_RECT();					// 新窗口位置，以大窗口左上角为原点
}
