// Stands for the device SDK's SDKDEV_TALKFORMAT_LIST struct: the audio formats a device talks in.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_TALKFORMAT_LIST implements Serializable {
	public int nSupportNum;				// 个数
	public SDKDEV_TALKDECODE_INFO[] type = new SDKDEV_TALKDECODE_INFO[64];	// 编码类型

	public SDKDEV_TALKFORMAT_LIST() {
		for (int i = 0; i < type.length; i++) {
			type[i] = new SDKDEV_TALKDECODE_INFO();
		}
	}
}
