/*
 * Names a record set type and passes an untyped buffer object with its length.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RECORDSET_PARAM implements Serializable {

	public int		nType;			// 记录集类型，与DH_NAV_RECORDSET_TYPE相对应
	public int		nBufLen;		// pBuf缓冲区长度
	public Object		pBuf;			// 指向结构体缓冲区
	
	public NET_CTRL_RECORDSET_PARAM()
	{
	}
}
