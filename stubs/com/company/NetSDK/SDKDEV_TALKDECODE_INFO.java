// Stands for the device SDK's SDKDEV_TALKDECODE_INFO struct: one audio format a device talks in.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_TALKDECODE_INFO implements Serializable {
	public int encodeType;				// 编码类型
	public int nAudioBit;				// 位数, 如8或16
	public int dwSampleRate;			// 采样率, 如8000或16000
	public int nPacketPeriod;			// 打包周期(毫秒)
}
