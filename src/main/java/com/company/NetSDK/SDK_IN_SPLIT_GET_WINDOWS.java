/*
 * Input holder carrying only the split source channel whose windows are listed.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_SPLIT_GET_WINDOWS implements Serializable {
	public int					nChannel;					// 分割源通道
}
