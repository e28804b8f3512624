/*
 * Holds a fixed array of 128 card objects that the constructor creates in full, with nCount
 * marking how many are valid.
 */
package com.company.NetSDK;

import java.io.Serializable;

// 板卡信息列表
public class SDK_MATRIX_CARD_LIST implements Serializable {
	public int				nCount;						// 有效板卡数量
	public SDK_MATRIX_CARD[]	stuCards = new SDK_MATRIX_CARD[128];
	
	public SDK_MATRIX_CARD_LIST() {
		for(int i = 0; i < 128; i++) {
			stuCards[i] = new SDK_MATRIX_CARD();
		}
	}
}
