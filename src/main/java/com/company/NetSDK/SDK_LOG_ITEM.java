/*
 * One log entry: a time object that is already created, a short type code, one data byte and an
 * 8-byte context buffer.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_LOG_ITEM implements Serializable {
	public SDKDEVTIME				time = new SDKDEVTIME();				// 日志时间
	public short					type;				// 日志类型
	public byte						data;				// 1,2,3，如果有效据通道号或报警点或磁盘等号，范围由设备配置决定；如果无效则值为0 或255，
						// 255表示对所有通道、所有报警点、所有磁盘有效（例如全通道录像、报警等）
	public byte[]					context = new byte[8];
}
