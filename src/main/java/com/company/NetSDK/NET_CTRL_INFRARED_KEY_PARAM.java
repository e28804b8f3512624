/*
 * Pairs an infrared key code with the channel it applies to.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_INFRARED_KEY_PARAM implements Serializable {

	public int		nKey;					// 对应着"红外按键"枚举,比如左/右/上/下
	public int		nChannel;				// 对应通道
	
	public NET_CTRL_INFRARED_KEY_PARAM()
	{
	}
}
