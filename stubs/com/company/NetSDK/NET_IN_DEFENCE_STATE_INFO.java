// Stands for the device SDK's NET_IN_DEFENCE_STATE_INFO struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_DEFENCE_STATE_INFO implements Serializable {
}
