/*
 * Holds a door bell sound setting as a volume, a silence flag and a 64-byte ring file buffer.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_DOOR_BELLSOUND_INFO implements Serializable {
    public int nRingVolume;			// 音量
    public boolean bSilenceEnable;	// 静音，不装置铃声文件
    public byte[] szRingFile = new byte[64];		// 铃声文件路径
}
