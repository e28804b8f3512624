// Stands for the device SDK's SDKDEVTIME struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEVTIME implements Serializable {
}
