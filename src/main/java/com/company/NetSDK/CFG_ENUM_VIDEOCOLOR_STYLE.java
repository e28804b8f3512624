/*
 * Int constants for the video color style, numbered 0 to 3 from unknown to the most vivid.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 视频颜色风格
 *
 */
public class CFG_ENUM_VIDEOCOLOR_STYLE implements Serializable {
	/**
	 * An int field left at its default of 0 reads as the unknown style.
	 */
	public static final int CFG_ENUM_VIDEOCOLOR_STYLE_UNKNOWN = 0;			// 未知模式
	public static final int CFG_ENUM_VIDEOCOLOR_STYLE_GENTLE = 1;			// 温和模式
	public static final int CFG_ENUM_VIDEOCOLOR_STYLE_STANDARD = 2;			// 标准模式
	public static final int CFG_ENUM_VIDEOCOLOR_STYLE_FLAMBOYANT = 3;		// 鲜艳模式
}
