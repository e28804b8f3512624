// Stands for the device SDK's SDK_TSECT struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_TSECT implements Serializable {
}
