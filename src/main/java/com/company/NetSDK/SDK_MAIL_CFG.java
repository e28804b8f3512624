/*
 * Mail server settings kept in fixed-length byte buffers, with the port stored as a short.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_MAIL_CFG implements Serializable {
	/**
	 * Each text field is capped at its array size: 16 bytes for IP, user and password, 128 for
	 * addresses, 64 for the subject.
	 */
	public byte[]				sMailIPAddr = new byte[16];			// 服务器IP地址
	/**
	 * Being a signed Java short, a port above 32767 reads back as a negative value.
	 */
	public short				wMailPort;							// 端口号
	public byte[]				sSenderAddr = new byte[128];		// 发件人地址
	public byte[]				sUserName = new byte[16];			// 服务器用户名
	public byte[]				sUserPsw = new byte[16];			// 帐户对应密码
	public byte[]				sDestAddr = new byte[128];			// 收件人地址
	public byte[]				sCcAddr = new byte[128];			// 抄送人地址
	public byte[]				sBccAddr = new byte[128];			// 密件抄送人地址
	public byte[]				sSubject = new byte[64];			// 邮件主题
}
