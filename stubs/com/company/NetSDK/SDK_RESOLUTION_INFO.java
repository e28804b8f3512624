// Stands for the device SDK's SDK_RESOLUTION_INFO struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_RESOLUTION_INFO implements Serializable {
}
