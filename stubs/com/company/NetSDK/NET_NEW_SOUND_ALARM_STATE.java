// Stands for the device SDK's NET_NEW_SOUND_ALARM_STATE struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_NEW_SOUND_ALARM_STATE implements Serializable {
}
