/*
 * Describes one window in a composite layout: its rectangle, logical channel and stacking order.
 */
package com.company.NetSDK;

import java.io.Serializable;

public final class NET_COMPOSITECHANNELMODE_WINDOWS implements Serializable{
    public NET_COMPOSITECHANNELMODE_WINDOWS() {
        // Creates the rectangle up front so stRect is non-null after construction.
        this.stRect  = new SDK_RECT();
    }
    public SDK_RECT stRect;                                                  // 信息窗口大小位置
    public  int     nLogicChannel;                                           // 信息窗口逻辑通道[0~31]，[32~63]为抓屏通道
    public  int     nZOrder;                                                 // 信息窗口层级
}
