/*
 * Identifies a wireless device to remove by a 32-byte serial number buffer and a wireless ID.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_LOWRATEWPAN_REMOVE implements Serializable{
   
    public byte[]		szSerialNumber = new byte[32]; 		// 序列号，长度为8整数倍
    public long			nWirelessId;						// 无线码井识别值，-1为无效值
    
    public NET_CTRL_LOWRATEWPAN_REMOVE()
    {
    }
}
