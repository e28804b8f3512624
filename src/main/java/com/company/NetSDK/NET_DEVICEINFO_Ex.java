package com.company.NetSDK;

import java.io.Serializable;

/**
 * Extended device info with int counts in place of the byte ones.
 */
public class NET_DEVICEINFO_Ex implements Serializable {

	public byte     []sSerialNumber		= new byte[48];	// 序列号
	public int      nAlarmInPortNum;                 // DVR报警输入个数
	public int      nAlarmOutPortNum;                // DVR报警输出个数
	public int      nDiskNum;                        // DVR 硬盘个数
	public int      nDVRType;                        // DVR 类型, 见NET_DEVICE_TYPE
	public int      nChanNum;                        // DVR 通道个数
    /**
     * Zero means no login time limit.
     */
    public byte     byLimitLoginTime;                // 在线超时时间 (分钟为单位,为0表示不限制登陆) (只读)
    /**
     * Zero means not locked; only used when byLimitLoginTime is non-zero.
     */
    public byte     byLeftLogTimes;                  // 闭锁剩余时间(byLimitLoginTime为非0生效) 当为0表示没锁 (只读)
	public int      nLockLeftTime;                   // 解锁剩余时间(秒)

	public NET_DEVICEINFO_Ex(){
		
	}
}
