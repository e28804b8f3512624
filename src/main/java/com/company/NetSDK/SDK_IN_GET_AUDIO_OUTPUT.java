/*
 * Serializable input holder carrying one channel number for an audio output query.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_GET_AUDIO_OUTPUT implements Serializable {
	public int				nChannel;				// 通道号
}
