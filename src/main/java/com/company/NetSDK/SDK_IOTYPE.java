/*
 * Integer constants for IO kinds; the values skip 4 and 6, so treat them as codes to compare
 * against, not as array indexes.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IOTYPE implements Serializable {
	public static final int SDK_ALARMINPUT				= 1;		// 报警输入
	public static final int SDK_ALARMOUTPUT				= 2;		// 报警输出
	public static final int SDK_DECODER_ALARMOUT		= 3;		// 解码器报警输出
	public static final int SDK_WIRELESS_ALARMOUT		= 5;		// 无线报警输出
	public final static int SDK_ALARM_TRIGGER_MODE = 7;          // 设备的触发模式
}
