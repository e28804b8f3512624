/*
 * IP conflict alarm setting: an enable flag and the linked actions, which are created at
 * declaration.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * IP冲突报警
 * 
 */
public class CFG_IPCONFLICT_INFO implements Serializable {
	public boolean bEnable;						// 是否启用
	public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();	// 联动操作
}
