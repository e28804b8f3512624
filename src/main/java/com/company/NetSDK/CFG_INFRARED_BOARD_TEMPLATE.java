/*
 * A remote key template with an id, a name, a category and 128 key slots, of which nKeyNum are
 * used.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_INFRARED_BOARD_TEMPLATE implements Serializable {
	public int nID;												// id编号,从0 开始连续
	/**
	 * The name is a char array here, while the board entry keeps its name as bytes.
	 */
	public char[] szName = new char[64];						// 名字
	public int nCategory;											// 键盘分类
	public int nKeyNum;										// 按键总数
	public CFG_INFRARED_KEY[] stuKeys = new CFG_INFRARED_KEY[128];		// 按键信息, 有效个数为nKeyNum

    public CFG_INFRARED_BOARD_TEMPLATE() {
        // All 128 key slots are created up front.
        for (int i = 0; i < 128; i++) {
            stuKeys[i] = new CFG_INFRARED_KEY();
        }
    }
}
