/*
 * Pairs capability bitmasks with the current video standard and image size.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 视频输出属性
 */
public class DEV_VIDEOOUT_INFO implements Serializable{
	public int                dwVideoStandardMask;//视频制示制式掩码, 按位表示，，1--8位分表别示PAL,NTSC
	public int                 nVideoStandard;     //当前制式
	/**
	 * Bit n set means mode n is supported; for example, a mask of 0x9 (bits 0 and 3) marks 704*575
	 * and 352*288.
	 */
	public int				   dwImageSizeMask;	   //分辨率掩码，,0x1<<n位表示是否支持704*575((1<<0:704*575, 1<<1:704*288, 1<<2:352*575, 1<<3:352*288,1<<4:640*480, 1<<5:320*240)
	public int                 nImageSize;         //当前的分辨率
   
}
