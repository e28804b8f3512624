/*
 * Spotlight tracking rule: a name, up to 16 object type names, a PTZ preset, linked actions and a
 * weekly schedule.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 照射灯跟踪
 * 
 */
public class CFG_IVS_LETRACK_INFO implements Serializable {
	public boolean bRuleEnable;					// 是否启用此策略
	public byte[] szRuleName = new byte[128];						// 策略名称
	public int nObjectTypeNum;					// 目标类型数量
	/**
	 * There are 16 slots of 128 bytes each, and nObjectTypeNum says how many of them hold a type.
	 */
	public byte[][] szObjectTypes = new byte[16][128];		// 目标类型,支持同时跟踪人和车									
	public int	nPtzPresetId;					// 对应的预置点ID
	public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();			// 有效时的联动操作
	public CFG_TIME_SECTION[][] stuTimeSection;	// 策略生效时间段

    public CFG_IVS_LETRACK_INFO() {
        // The schedule has 7 days of 10 sections each, unlike the 6 used by the fill light, and
        // all 70 cells are created so none is null.
        stuTimeSection = new CFG_TIME_SECTION[7][10];
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 10; j++) {
                stuTimeSection[i][j] = new CFG_TIME_SECTION();
            }
        }
    }
}
