/*
 * Reports DSP error state with per-decoder bitmasks; bit n of dwDecChnnelMask set flags decoder n
 * as failing.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * dsp事件信息
 */
public class DSP_ALARM implements Serializable{
	public boolean		bError;					// dsp是否错误
	public int			dwDecChnnelMask;		// 发生dsp错误的解码器掩码，每位表示一个解码器
	public int			dwDecChnnelMask1;		// 发生dsp错误的解码器掩码，每位表示一个解码器(弥补原来DWORD的不足)
	public int			dwErrorMask;			// 错误掩码
}
