/*
 * Input holder pairing a camera count with an array of exactly that many camera info objects, all
 * created up front by the constructor.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_MATRIX_SET_CAMERAS implements Serializable {
	public int							nCameraCount;							// 外接摄录机个数
	public SDK_MATRIX_CAMERA_INFO[]		pstuCameras = null;								// 外接摄录机信息结构体，内存由用户分配
	
	/**
	 * Sizes the array from nCamera and fills every slot, so callers can set fields without null
	 * checks; zero gives an empty array and a negative count throws NegativeArraySizeException.
	 */
	public SDK_IN_MATRIX_SET_CAMERAS(int nCamera) {
		this.nCameraCount = nCamera;
		pstuCameras = new SDK_MATRIX_CAMERA_INFO[nCameraCount];
		for(int i = 0; i < nCameraCount; i++) {
			pstuCameras[i] = new SDK_MATRIX_CAMERA_INFO();
		}
	}
}
