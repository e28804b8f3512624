/*
 * Wraps one code ID record, created in the constructor, that describes a wireless device to add.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_LOWRATEWPAN_ADD implements Serializable{
	
	public NET_CODEID_INFO     stuCodeIDInfo;			// 无线接入的设备信息

	public NET_CTRL_LOWRATEWPAN_ADD()
	{
		stuCodeIDInfo = new NET_CODEID_INFO();
	}
}
