/*
 * Describes one iSCSI target with fixed-length byte buffers for the name, address and user, plus
 * port and status ints.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * iSCSI的磁盘组配置
 */
public class SDK_ISCSI_TARGET implements Serializable {
	public byte[]				szName = new byte[128];				// 磁盘组名
	public byte[]				szAddress = new byte[64];			// 地址
	public int					nPort;								// 端口号，15:1～65535
	public byte[]				szUser = new byte[128];				// 用户名
	public int					nStatus;							// 状态，0:未连接，1:已连接
}
