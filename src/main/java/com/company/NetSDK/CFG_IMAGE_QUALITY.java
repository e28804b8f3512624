/*
 * Int codes 1 to 6 for burst-shot picture quality, mapping in order to 10, 30, 50, 60, 80 and 100
 * percent.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_IMAGE_QUALITY implements Serializable {
	/**
	 * Codes start at 1, so a default 0 matches none of these constants.
	 */
	public static final int IMAGE_QUALITY_Q10 = 1;		// 连拍时图片质量 10%
	public static final int IMAGE_QUALITY_Q30 = 2;		// 连拍时图片质量 30%
	public static final int IMAGE_QUALITY_Q50 = 3;		// 连拍时图片质量 50%
	public static final int IMAGE_QUALITY_Q60 = 4;		// 连拍时图片质量 60%
	public static final int IMAGE_QUALITY_Q80 = 5;		// 连拍时图片质量 80%
	public static final int IMAGE_QUALITY_Q100 = 6;		// 连拍时图片质量 100%
}
