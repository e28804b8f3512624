// Stands for the device SDK's CFG_ALARMIN_INFO struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARMIN_INFO implements Serializable {
}
