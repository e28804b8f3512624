/*
 * Carries two one-byte flags for a channel: its recording state and whether video input is
 * present.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CHANNLE_STATE implements Serializable {

	public byte		byRecState;	// 通道是否在录象,1表示正在录象,0表示没有录象
	public byte		byVideoInState;	// 通道是否有视频信号的输入
	public NET_CHANNLE_STATE() {
	}

}
