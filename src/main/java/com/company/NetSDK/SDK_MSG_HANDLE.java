/*
 * Alarm linkage settings: an action mask and flag, 16-entry byte arrays for alarm outputs,
 * recording channels, snapshots, tours and wireless outputs, email and snapshot limits, and
 * duration and latch timings.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_MSG_HANDLE implements Serializable
{
	/**
	 * Stored as signed ints, so a mask with its top bit set reads as negative in Java.
	 */
	public int				dwActionMask;			// 联动掩码
	public int				dwActionFlag;			// 报警联动生效标志
	public byte[]				byRelAlarmOut = new byte[16];		// 联动报警输出通道
	public int				dwDuration;	                        // 联动时长
	public byte[]				byRecordChannel = new byte[16];		// 联动启动的录象通道{2-1}至少一个

	public byte 				byEmailType;						// 联动邮件类型：0-传图片
	public byte				    byEmailMaxLength;					// 联动邮件传图片时允许传输图片的最大个数{2-1}
	public byte 				byEmailMaxTime;						// 联动邮件传图片时最大发送时间间隔

	public byte				bMessageToNet;			// 报警信息是否上传至网络（本地报警主动上传给客户端或平台报警主动上传给平台时才有用） O-不上传	1-上传
	public byte				bMMSEn;		            // 联动彩信使能标志
	public byte				bySnapshotTimes;		// 每次报警联动抓图张数
	public byte				bSnapshotPeriod;		// 每次报警联动抓图时,抓图间隔时间{2-1}单位：秒

	public byte[]				bySnap = new byte[16];				// 联动抓图通道\{2-1}至少一个
	public byte[]				byTour = new byte[16];				// 联动轮巡\{2-1}至少一个

	/**
	 * The array starts with 16 null slots; the constructor fills them.
	 */
	public SDK_PTZ_LINK[]		struPtzLink = new SDK_PTZ_LINK[16];	// 报警联动云台(多通道)

	public byte				bLog;		                // 联动日志事件

	public int				dwEventLatch;		        // 事件锁存{3-1}0～15秒，单位秒，相当于动作保持时间

	public byte				bMatrixEn;				// 是否触发decode输出
	public byte[]				 byRelWIAlarmOut = new byte[16];	// 联动无线报警输出通道
	public int				dwRecLatch;									// 录像联动持续时间 单位秒

	public int				dwMatrix;									// 是否触发matrix输出
	
	/**
	 * Only struPtzLink needs filling here; the byte arrays are zeroed by their initializers and
	 * scalar fields default to zero, so every setting starts at zero.
	 */
	public SDK_MSG_HANDLE() {
		for(int i = 0; i < 16; i++) {
			struPtzLink[i] = new SDK_PTZ_LINK();
		}
	}
}
