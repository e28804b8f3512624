/*
 * Carries a burner name and a safe-eject flag, with bResult reporting whether the tray operation
 * succeeded.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_BURNERDOOR implements Serializable {

	public String	szBurnerName; 		// 刻录机名称
	public boolean	bSafeEject;			// 安全弹出
	public boolean	bResult;			// 弹盘/收盘是否成功
	
	public NET_CTRL_BURNERDOOR()
	{
	}
}
