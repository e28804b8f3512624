// Stands for the device SDK's EVENT_COMM_INFO struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class EVENT_COMM_INFO implements Serializable {
}
