/*
 * Describes one image by its width, height, byte length and offset.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_PIC_INFO implements Serializable{
    public int wWidth;      /*图片宽度*/
    public int wHeight;     /*图片高度*/
    public int dwFileLenth; /*图片长度*/
    public int dwOffSet;    /*图片偏移*/
}
