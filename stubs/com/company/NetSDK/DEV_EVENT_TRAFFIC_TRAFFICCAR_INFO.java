// Stands for the device SDK's DEV_EVENT_TRAFFIC_TRAFFICCAR_INFO struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class DEV_EVENT_TRAFFIC_TRAFFICCAR_INFO implements Serializable {
}
