// Stands for the play SDK's callbacks (com.company.PlaySDK.IPlaySDKCallBack): pCallFunction takes captured microphone audio.
package com.company.PlaySDK;

public class IPlaySDKCallBack {
	public interface pCallFunction {
		void invoke(byte[] data, int len, long userData);
	}
}
