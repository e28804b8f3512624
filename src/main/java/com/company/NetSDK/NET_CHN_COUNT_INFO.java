/*
 * Reports connection usage as three max and current pairs, for total connections, previews and
 * playbacks.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CHN_COUNT_INFO implements Serializable {

	public int		nMaxTotal; // 最大连接总数
	public int		nCurTotal; // 当前连接总数
    public int    	nMaxLocal; // 最大预览数
    public int 		nCurLocal; // 当前预览数
    public int 		nMaxRemote; // 最大回放数
    public int 		nCurRemote; // 当前回放数
}
