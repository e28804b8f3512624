/*
 * Names which configuration to reset to defaults; the string may be left out.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RESTORE_DEFAULT implements Serializable {

	public String	szCfgNames;	    // 恢复出厂设置名称,可缺省
	
	public NET_CTRL_RESTORE_DEFAULT()
	{
	}
}
