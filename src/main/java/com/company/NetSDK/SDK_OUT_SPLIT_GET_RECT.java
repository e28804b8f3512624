/*
 * Output of CLIENT_GetSplitRect: one preallocated screen-window rectangle in pixel coordinates.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * @fuction CLIENT_GetSplitRect接口输出参数
 */
public class SDK_OUT_SPLIT_GET_RECT implements Serializable{
    public SDK_RECT    stuRect = new SDK_RECT();  // 屏幕窗口，像素坐标
}
