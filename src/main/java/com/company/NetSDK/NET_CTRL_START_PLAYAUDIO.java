/*
 * Holds the path of the audio to play in a fixed 260-character array.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_START_PLAYAUDIO implements Serializable {
	public char	szAudioPath[]   = new char[260]; // 需要播放的语音路径
	
	public NET_CTRL_START_PLAYAUDIO() {
	}
}
