/*
 * Holds a composite channel's course and teacher names, its channel count, a 64-entry stream
 * permission array and a mode number.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_COMPOSITECHANNEL_INFO implements Serializable {

	public byte[]		szCourseName = new byte[128];					// 课程名称
	public byte[]		szTeacherName = new byte[64];					// 老师名字
	public int			nChannelNum;									// 通道个数
	public boolean[]	bCanStream = new boolean[64];	    // 是否可以进行推流
	public int			nCompositeChannelMode;							// 通道模式
	
	public NET_COMPOSITECHANNEL_INFO()
	{
	}
}
