/*
 * Output of CLIENT_SetTopWindow: a window count plus a Z-order array whose size the caller chooses
 * in the constructor.
 */
package com.company.NetSDK;

import java.io.Serializable;

//CLIENT_SetTopWindow接口输出参数
public class SDK_OUT_SPLIT_SET_TOP_WINDOW implements Serializable{
    public int           nWndCount;      //分屏窗口个数
    public int           nMaxWndCount;	  //pZOders最大個數,由用戶設置
    public SDK_WND_ZORDER[] pZOders;     //分屏窗口ZOrder数组,数组大小为nMaxWndCount

    /**
     * Creates nMaxWndCount Z-order objects up front so that no array slot is null; zero yields an
     * empty array.
     */
    public SDK_OUT_SPLIT_SET_TOP_WINDOW(int nMaxWndCount) {
        super();
        this.nMaxWndCount = nMaxWndCount;
        this.pZOders = new SDK_WND_ZORDER[nMaxWndCount];

        for(int i=0;i<nMaxWndCount;i++){
            this.pZOders[i]=new SDK_WND_ZORDER();
        }
    }
}
