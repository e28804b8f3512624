/*
 * Bundles an insert request with its result, and the constructor creates both halves so neither is
 * null before use.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RECORDSET_INSERT_PARAM implements Serializable {

	public NET_CTRL_RECORDSET_INSERT_IN	stuCtrlRecordSetInfo ;			// 需要插入记录集的信息
	public NET_CTRL_RECORDSET_INSERT_OUT stuCtrlRecordSetResult;		// 返回插入记录集的结果
	
	public NET_CTRL_RECORDSET_INSERT_PARAM()
	{
		this.stuCtrlRecordSetInfo = new NET_CTRL_RECORDSET_INSERT_IN();
		this.stuCtrlRecordSetResult = new NET_CTRL_RECORDSET_INSERT_OUT();
	}
}
