// Stands for the device SDK's DEV_DAHUA_RADAR_CONFIG struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class DEV_DAHUA_RADAR_CONFIG implements Serializable {
}
