/*
 * Fisheye calibration settings: a one-byte mode, a center point, a float direction parameter and
 * an integer radius.
 */
package com.company.NetSDK;

import java.io.Serializable;

// 鱼眼配置
public class CFG_FISH_EYE implements Serializable {
	public byte byCalibrateMode;		// 校准模式 0-通道配置 1-全景自校准配置
	public byte byPlaceHolder;
	public CFG_POLYGON stuCenterPoint;      // 中心点
	public float fDirection;            // 校准参数
	public int nRadius;                 // 半径

    public CFG_FISH_EYE() {
        // The center point is created here, so it is never null after construction.
        stuCenterPoint = new CFG_POLYGON();
    }
}
