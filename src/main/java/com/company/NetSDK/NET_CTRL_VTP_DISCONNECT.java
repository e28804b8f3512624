/*
 * Describes a call to end: its call type code, a 128-byte call ID and the target ID.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_VTP_DISCONNECT implements Serializable {

	public int			emCallType;   		// SDK_CallTypes_t 信令类型
	public byte []		szCallID = new byte[128]; 		// 呼叫编号
	public String		szTargetID;			// 目的ID
	
	public NET_CTRL_VTP_DISCONNECT()
	{
	}
}
