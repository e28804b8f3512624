/*
 * Groups up to 16 board entries, with nBoardNum giving how many are in use.
 */
package com.company.NetSDK;

import java.io.Serializable;

// 广播板在通讯口上的分布
public class CFG_INFRARED_BOARD_GROUP implements Serializable {
	public int nBoardNum;										// 板子数量
	public CFG_INFRARED_BOARD[] stuBoards = new CFG_INFRARED_BOARD[16];				// 板子信息

    public CFG_INFRARED_BOARD_GROUP() {
        // Each of the 16 slots gets a board object, so none is null.
        for (int i = 0; i < 16; i++) {
            stuBoards[i] = new CFG_INFRARED_BOARD();
        }
    }
}
