// Stands for the device SDK's live data callback: each piece of a live stream, dataType 0 for the raw stream.
package com.company.NetSDK;

public interface CB_fRealDataCallBackEx {
	void invoke(long lRealHandle, int dataType, byte[] buffer, int bufSize, int param);
}
