/*
 * Int codes for the alarm sound, with 0 for unknown and then mute, notice and alert as 1 to 3.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 报警音类型
 */
public class EM_ALARM_SOUND_EFFECT implements Serializable{
	public final static int EM_ALARM_SOUND_EFFECT_UNKNOWN           = 0;  //未知
	
	public final static int EM_ALARM_SOUND_EFFECT_MUTE             = 1;  // 静音
	
	public final static int EM_ALARM_SOUND_EFFECT_NOTICE             = 2;  //注意音
	
	public final static int EM_ALARM_SOUND_EFFECT_ALERT            = 3;  //警告音
	
}
