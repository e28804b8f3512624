/*
 * A plain record of one fisheye window: its ID, horizontal and vertical angles, and X and Y focus
 * values, all as ints.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 窗口信息
 */
public class CFG_FISHEYE_WINDOW_INFO implements Serializable {
	public int dwWindowID;												// 窗口ID
	public int nHorizontalAngle;										// 窗口水平方向角度
	public int nVerticalAngle;											// 窗口垂直方向角度
	public int nFocusX;													// X轴聚焦度
	public int nFocusY;													// Y轴聚焦度
}
