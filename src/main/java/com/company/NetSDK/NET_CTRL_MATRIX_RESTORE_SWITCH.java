/*
 * Names the saved switch configuration to restore, as a string.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_MATRIX_RESTORE_SWITCH implements Serializable {

	public String	pszName;	    // 名称
	
	public NET_CTRL_MATRIX_RESTORE_SWITCH()
	{
	}
}
