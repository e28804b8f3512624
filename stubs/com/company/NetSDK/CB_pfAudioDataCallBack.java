// Stands for the device SDK's talk audio callback: audio frames of a talk, byAudioFlag 1 for those the device sent.
package com.company.NetSDK;

public interface CB_pfAudioDataCallBack {
	void invoke(long lTalkHandle, byte[] pDataBuf, byte byAudioFlag);
}
