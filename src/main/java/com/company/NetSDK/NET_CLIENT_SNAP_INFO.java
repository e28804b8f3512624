/*
 * Describes the information returned with a snapshot: card records with their count, a timestamp,
 * user-defined bytes, a type code and a frame sequence number.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CLIENT_SNAP_INFO implements Serializable {

    public int              dwRetCardNumber;				// 详细卡信息内容数
    public EVENT_CARD_INFO  stuCardInfo[]; 					// 详细卡信息
    public double           PTS;                            // 时间戳(单位是毫秒)
    public byte             szUserDefinedInfo[];            // 用户自定义内容,详细描述items起使
    public int              emSNAP_CLIENT_TYPE;  			// 随着抓拍出来的信息类型  
    											 			// SNAP_CLIENT_TYPE=1， 3个指针都为NULL
    											 			// SNAP_CLIENT_TYPE=0, stuCardInfo指向EVENT_CARD_INFO
    public  int   			nFrameSequence;                 // 帧序号
    
    /**
     * Preallocates a 1024-byte user buffer and 16 card entries, each built as a new object, so all
     * 16 slots start non-null before any are filled.
     */
    public NET_CLIENT_SNAP_INFO() {
    	szUserDefinedInfo = new byte[1024];
    	stuCardInfo = new EVENT_CARD_INFO[16];
    	for(int i=0;i<16;i++){
    		stuCardInfo[i] = new EVENT_CARD_INFO();
    	}
	}
}
