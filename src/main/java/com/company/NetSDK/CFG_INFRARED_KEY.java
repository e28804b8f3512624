/*
 * One remote key, made up of a 32-char name buffer and a 64-char replacement text buffer.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_INFRARED_KEY implements Serializable {
	public char[] szName = new char[32];									// 按键名，最大31个字符
	public char[] szText = new char[64];									// 替换文本，最大63个字符
}
