// Stands for the device SDK's NET_PARAM struct: network waits the SDK uses.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PARAM implements Serializable {
	public int nWaittime;				// 等待超时时间(毫秒)
	public int nSearchRecordTime;		// 查询录像文件超时时间(毫秒)
}
