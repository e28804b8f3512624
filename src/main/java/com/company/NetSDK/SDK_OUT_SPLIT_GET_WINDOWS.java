/*
 * Output of CLIENT_GetSplitWindows, wrapping one preallocated SDK_BLOCK_COLLECTION.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * @fuction CLIENT_GetSplitWindows接口输出参数
 */
public class SDK_OUT_SPLIT_GET_WINDOWS implements Serializable{
    public SDK_BLOCK_COLLECTION stuWindows = new SDK_BLOCK_COLLECTION();
}
