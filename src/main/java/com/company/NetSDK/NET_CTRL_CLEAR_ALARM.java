/*
 * Carries the parameters for clearing alarms: an event type with a flag to filter by it, a host
 * channel, an alarm type and a login password.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_CLEAR_ALARM implements Serializable {

	public int		nEventType;					// 事件类型
	public boolean  bEventType;					// 是否根据事件类型进行清除警情操作
	public int		nChannelID;                 // 数字主机编号
	public int		emAlarmType;                // 警情类型,若nChannelID为-1,则此字段无效
	public String	szDevPwd;                   // 设备登入密码

	public NET_CTRL_CLEAR_ALARM()
	{
	}
}
