package com.company.NetSDK;

import java.io.Serializable;

/**
 * 闪光灯模式
 */
public class CFG_FLASH_CONTROL implements Serializable {
	/**
	 * Mode 0 is normal and 1 is pulse; output and pre-flash power range from 1 to 100.
	 */
	public byte byMode;				// 工作模式  0-普通模式 1-脉冲模式
	public byte byValue;				// 闪光灯功率输出, 取值1~100
	public byte byDutyCycle;			// 占空比
	public byte byFreqMultiple;		// 频率倍数
	public byte byPole;				// 极性 0--负极 1--正极
	public byte byPreValue;			// 预闪功率 取值 1~100
}
