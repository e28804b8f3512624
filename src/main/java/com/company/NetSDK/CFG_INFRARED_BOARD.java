/*
 * One infrared broadcast board entry: a numeric id, a keyboard category, a comm port, a template
 * index and a 64-byte name.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 红外线广播板配置
 * 
 */
public class CFG_INFRARED_BOARD implements Serializable {
	public int nID;												// id编号
	public int nCategory;											// 键盘类型
	public int nCommPort;											// 通讯口
	public int nTemplateID;										// 模板idx
	public byte[] szName = new byte[64];												// 名称
}
