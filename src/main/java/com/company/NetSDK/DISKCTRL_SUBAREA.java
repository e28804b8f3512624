/*
 * Holds up to 32 partition size percentages for one disk, one byte each, with bSubareaNum giving
 * the partition count.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 磁盘分区信息查询与设置使用
 */
public class DISKCTRL_SUBAREA implements Serializable{
    public byte      bIndex;					// 磁盘索引号。从0开始
    public byte     bSubareaNum;				// 具体的分区数
    public byte [] bSubareaSize = new byte [32] ;	// 分区大小,每个字节表示一个分区的大小百分比
}
