// Stands for the device SDK's NET_TIME_EX struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_TIME_EX implements Serializable {
}
