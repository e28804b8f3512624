// Stands for the device SDK's SDK_MATRIX_CAMERA_INFO struct: the NetSDK struct files only hold and create it, no member is used.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_MATRIX_CAMERA_INFO implements Serializable {
}
