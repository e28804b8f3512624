/*
 * Holds up to 16 key templates together with a count of those in use.
 */
package com.company.NetSDK;

import java.io.Serializable;

// 红外线广播遥控器按键模板
public class CFG_INFRARED_BOARD_TEMPLATE_GROUP implements Serializable {
	public int nTemplateNum;									// 模板数量
	public CFG_INFRARED_BOARD_TEMPLATE[] stuTemplates = new CFG_INFRARED_BOARD_TEMPLATE[16];		// 模板

    public CFG_INFRARED_BOARD_TEMPLATE_GROUP() {
        // Each new template builds its own 128 keys, so this loop creates 16 × 128 = 2048 key
        // objects in all.
        for (int i = 0; i < 16; i++) {
            stuTemplates[i] = new CFG_INFRARED_BOARD_TEMPLATE();
        }
    }
}
