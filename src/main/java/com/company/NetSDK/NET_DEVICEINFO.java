package com.company.NetSDK;

import java.io.Serializable;

/**
 * Device info with one-byte counts; the values run from -128 to 127 in Java.
 */
public class NET_DEVICEINFO implements Serializable {

	public byte     []sSerialNumber		= new byte[48];	// 序列号
	public byte     byAlarmInPortNum;                // DVR报警输入个数
	public byte     byAlarmOutPortNum;               // DVR报警输出个数
	public byte     byDiskNum;                       // DVR 硬盘个数
	/**
	 * Holds a code from NET_DEVICE_TYPE.
	 */
	public byte     byDVRType;                       // DVR 类型, 见NET_DEVICE_TYPE
	public byte     byChanNum;                       // DVR 通道个数
	
	public NET_DEVICEINFO(){
		
	}

}
