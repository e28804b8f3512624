/*
 * Names the switch configuration to save, as a string.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_MATRIX_SAVE_SWITCH implements Serializable {

	public String	pszName;	    // 开关名称
	
	public NET_CTRL_MATRIX_SAVE_SWITCH()
	{
	}
}
