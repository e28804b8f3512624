/*
 * Describes an event title overlay as a 64-byte text buffer plus its position, size and foreground
 * and background colors.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 事件标题
 */
public class CFG_EVENT_TITLE implements Serializable {
	public byte[] szText = new byte[64];			// 内容
	/**
	 * The nested objects are created at declaration, so callers can set their fields without null
	 * checks.
	 */
	public CFG_POLYGON stuPoint = new CFG_POLYGON();			// 标题位置
	public CFG_SIZE stuSize = new CFG_SIZE();				// 标题大小
	public CFG_RGBA stuFrontColor = new CFG_RGBA();			// 标题前景色
	public CFG_RGBA stuBackColor = new CFG_RGBA();			// 标题背景色
}
