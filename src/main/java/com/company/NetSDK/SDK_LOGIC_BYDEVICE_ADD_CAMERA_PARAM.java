/*
 * Input holder pairing a logical channel number with a unique channel number.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_LOGIC_BYDEVICE_ADD_CAMERA_PARAM implements Serializable
{
	public int nChannel;			// 逻辑通道号
	public int nUniqueChannel;		// 唯一通道号
}
