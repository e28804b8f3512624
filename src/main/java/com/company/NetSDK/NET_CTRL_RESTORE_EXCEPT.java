/*
 * Names, in a fixed 128-byte buffer, the configuration to keep during a reset.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RESTORE_EXCEPT implements Serializable {

	public byte []	szCfgName = new byte[128];	    // 恢复出厂设置除外的配置名称
	
	public NET_CTRL_RESTORE_EXCEPT()
	{
	}
}
