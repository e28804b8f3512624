/*
 * Describes one wireless code ID entry: its channel, enable flag, name, sector type, mode,
 * wireless ID, serial number, custom name and trigger method.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CODEID_INFO implements Serializable {

	public int		nChannel;									// 码ID通道号
	public boolean	bEnable;									// 是否使能
	/**
	 * The buffer is fixed at 8 bytes, which bounds how many key letters the name can hold.
	 */
	public byte[]	szName = new byte[8];						// 名称,一个字母对应着一个无线遥控器键值
	public int		emType;										// 扇区类型, EM_SECTOR_TYPE
	public int		emMode;										// 模式
	public long		nWirelessId;								// 无线码井识别值，-1为无效值
	public byte[]	szSerialNumber = new byte[32];				// 序列号
	public byte[]	szCustomName = new byte[64];				// 码ID自定义名称
	public int		emSenseMethod;								// 触发方式
	
    public NET_CODEID_INFO() {
    	
    }
}
