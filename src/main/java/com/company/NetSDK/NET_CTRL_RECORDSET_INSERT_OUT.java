/*
 * Receives the record number assigned to a successfully inserted record.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RECORDSET_INSERT_OUT implements Serializable {

	public int		nRecNo ;		// 插入记录集成功的记录号
	
	public NET_CTRL_RECORDSET_INSERT_OUT()
	{
	}
}
