/*
 * Holds one log entry: device time, a log type, and fixed-size operator and content byte buffers
 * of 8 and 16 bytes.
 */
package com.company.NetSDK;

import java.io.Serializable;

//日志信息
public class SDK_NEWLOG_ITEM implements Serializable{
    public SDKDEVTIME time = new SDKDEVTIME();           //!< 时间
    public short data;
    public short type;                                            //!< 日志类型
    public byte[] szOperator = new byte[8];               //!< 操作者
    public byte[] context = new byte[16];                     //!< 日志内容
}
