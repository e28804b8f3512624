/*
 * Carries a single work mode number, whose three values the field comment lists.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_LOWRATEWPAN_SETWORKMODE implements Serializable{

	public int		nMode;				// 工作模式(0只录上报码(只能读无音数据)；1不录存码，只上报码；2也就是关闭状态（接收但不处理这些数据）)*
	
	public NET_CTRL_LOWRATEWPAN_SETWORKMODE()
	{
	}
}
