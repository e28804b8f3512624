package com.company.NetSDK;

import java.io.Serializable;

/**
 * 人脸识别场景配置信息
 */
public class CFG_FACERECOGNITION_SCENCE_INFO implements Serializable {
	/**
	 * Detect type 0 covers frontal faces only and 1 covers all faces; stuMainDirection is read
	 * only when it is 1.
	 */
	public int emDetectType;							// 场景检测类型 0:正面人脸 1:所有人脸
	public CFG_POLYGON[] stuMainDirection = new CFG_POLYGON[20];// 主方向 , 当DetectType为1时有效
	/**
	 * Count of valid entries in stuMainDirection, at most 20; later slots are ignored.
	 */
	public int nMainDirection;							// stuMainDirection有效数
	public double dbCameraHeight;						// 摄像机高度 , 单位:米
	public double dbCameraDistance;						// 摄像机间距 , 单位:米
	public byte byFaceAngleUp;							// 人脸角度上限
	public byte byFaceAngleDown;						// 人脸角度下限
	public byte byFaceAngleLeft;							// 人脸角度左限
	public byte byFaceAngleRight;						// 人脸角度右限

    /**
     * Fills all 20 slots so every direction entry is non-null even when nMainDirection is lower.
     */
    public CFG_FACERECOGNITION_SCENCE_INFO() {
        for (int i = 0; i < 20; i++) {
            stuMainDirection[i] = new CFG_POLYGON();
        }

    }
}
