/*
 * Input holder for a file upload: the destination folder and name, the local source path and the
 * packet size; the strings start null.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_UPLOAD_REMOTE_FILE implements Serializable {
    public String pszFolderDst;   // 目标文件夹路径
    public String pszFileSrc;     // 源文件绝对路径
    public String pszFileDst;     // 目标文件名
    public int nPacketLen;        // 上传数据包大小
}
