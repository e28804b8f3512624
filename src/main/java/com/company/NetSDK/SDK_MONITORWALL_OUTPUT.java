/*
 * Describes one output group: a channel number plus a device ID and a name in 128-byte buffers.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 拼接输出组
 */
public class SDK_MONITORWALL_OUTPUT implements Serializable {
	public int					nChannel;					// 拼接输出通道
	public byte[]				szDeviceID = new byte[128];	// 设备ID
	public byte[]				szName = new byte[128];		// 显示输出组名
}
