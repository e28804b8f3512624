/*
 * Holds a count and a fixed array of 16 sound-alarm state objects, each created in the constructor
 * so that no slot starts null.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_NEW_SOUND_ALARM_STATE implements Serializable{
    public int channelcount;
    public NET_NEW_SOUND_ALARM_STATE[] SoundAlarmInfo = new NET_NEW_SOUND_ALARM_STATE[16];

    public SDK_NEW_SOUND_ALARM_STATE(){
        for(int i=0;i<16;i++){
            SoundAlarmInfo[i]=new NET_NEW_SOUND_ALARM_STATE();
        }
    }
}
