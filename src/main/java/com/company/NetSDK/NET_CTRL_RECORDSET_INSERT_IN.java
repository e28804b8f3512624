/*
 * Describes a record to insert: its record set type, an untyped buffer object and that buffer's
 * stated length.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RECORDSET_INSERT_IN implements Serializable {

	public int		nType;				// 记录集类型，与DH_NAV_RECORDSET_TYPE相对应    nType范围[1,35)
	public int		nBufLen;			// pBuf缓冲区长度
	public Object	pBuf;				// 指向结构体缓冲区
	
	public NET_CTRL_RECORDSET_INSERT_IN()
	{
	}
}
