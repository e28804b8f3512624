/*
 * Wraps one code ID record, created in the constructor, that describes a wireless device to
 * modify.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_LOWRATEWPAN_MODIFY implements Serializable{

	public NET_CODEID_INFO     stuCodeIDInfo;			// 无线接入的设备信息
		
	public NET_CTRL_LOWRATEWPAN_MODIFY()
	{
		stuCodeIDInfo = new NET_CODEID_INFO();
	}
}
