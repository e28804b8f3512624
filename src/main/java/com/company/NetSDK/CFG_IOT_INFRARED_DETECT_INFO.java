package com.company.NetSDK;

import java.io.Serializable;

public class CFG_IOT_INFRARED_DETECT_INFO implements Serializable {
    /**
     * Enable flags for 8 channels; the detection radius is in centimetres.
     */
    public boolean[]		bEnable = new boolean[8]; // 通道使能, TRUE 开启,FALSE 关闭
    public int		nDetectRadius;	// 检测半径, 其单位是cm
}
