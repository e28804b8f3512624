package com.company.NetSDK;

import java.io.Serializable;

/**
 * @fuction CLIENT_OpenSplitWindow 接口输出参数
 */
public class SDK_OUT_SPLIT_OPEN_WINDOW implements Serializable{
    public int nWindowID;        //分割窗口Id
    /**
     * Stacking order of the newly opened window.
     */
    public int nZOrder;          //窗口Z序号
}
