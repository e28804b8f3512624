/*
 * Selects a disk by zero-based index and a partition scope; stuDisk is allocated at declaration,
 * so it is non-null after construction.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 磁盘控制参数，和接口NET_CTRL_CLEARDISK_FILE配合使用
 */
public class DISKCTRL_PARAM implements Serializable{
    public int        ctrlType;				// 操作分区类型(0:分区1,1:分区2,2:所有分区)
    public int         nIndex;				// 磁盘索引号。从0开始
    public NET_DEV_DISKSTATE  stuDisk = new NET_DEV_DISKSTATE();      // 磁盘信息
}
