// Stands for the device SDK's SDK_WND_ZORDER struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_WND_ZORDER implements Serializable {
}
