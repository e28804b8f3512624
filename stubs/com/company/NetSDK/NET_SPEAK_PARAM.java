// Stands for the device SDK's NET_SPEAK_PARAM struct: which speaker a talk plays on.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_SPEAK_PARAM implements Serializable {
	public int nMode;					// 0: 对讲, 1: 喊话
	public int nSpeakerChannel;			// 扬声器通道号
}
