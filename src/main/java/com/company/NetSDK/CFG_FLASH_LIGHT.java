/*
 * Fill light settings: an enable flag, a brightness value and a weekly grid of time sections.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 补光灯配置
 * 
 */
public class CFG_FLASH_LIGHT implements Serializable {
	public boolean bEnable;										// 启用时间段
	public int nBrightness;												// 亮度(0-100)
	/**
	 * The first index is the weekday and the second is the section within that day.
	 */
	public CFG_TIME_SECTION[][] stuTimeSection;	// 时间表 [星期][时间段]

    public CFG_FLASH_LIGHT() {
        // The grid is 7 by 6, and each of its 42 cells gets its own new section, so no cell is
        // null.
        stuTimeSection = new CFG_TIME_SECTION[7][6];
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                stuTimeSection[i][j] = new CFG_TIME_SECTION();
            }
        }
    }
}
