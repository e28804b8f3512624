/*
 * Pairs a 64-bit play handle with the int result code for that playback.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * fPlayCallBack 的回调信息
 */
public class DEV_PLAY_RESULT implements Serializable{
	public long              lPlayHandle;
	
    public int              dwResultCode;	// 播放结果码
}
