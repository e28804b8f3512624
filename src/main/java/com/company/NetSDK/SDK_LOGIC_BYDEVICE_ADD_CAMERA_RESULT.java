/*
 * Result holder giving an error code and the unique channel number that was bound.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_LOGIC_BYDEVICE_ADD_CAMERA_RESULT implements Serializable
{
	public int nFailedCode;			// 具体错误码
	public int nUniqueChannel;		// 绑定的唯一通道号
}
