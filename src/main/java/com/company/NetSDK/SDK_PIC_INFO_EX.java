/*
 * Describes an image by its byte length and a 260-byte path buffer allocated in the constructor.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_PIC_INFO_EX implements Serializable{
    public byte[] szFilePath;/*图片路径*/
    public int dwFileLenth;/*图片长度*/

    public SDK_PIC_INFO_EX() {
        super();
        this.szFilePath = new byte[260];
    }
}
