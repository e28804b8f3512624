/*
 * HTTPS settings for a device: an enable flag, a root certificate path and certificate subject
 * fields held in fixed-size byte buffers, plus a lifetime and a port.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * HTTPS配置信息
 */
public class CFG_HTTPS_INFO implements Serializable {
	public boolean bEnable;									// 是否使能HTTPS
	/**
	 * Buffer sizes differ by field (8, 64 or 128 bytes), so any text written in must fit the
	 * length of its own buffer; the country field has only 8 bytes.
	 */
	public byte[] szRootCertificatePath = new byte[128];					// 根证书路径
	public byte[] szCountry = new byte[8];								// 国家
	public byte[] szState = new byte[64];									// 州或省份
	public byte[] szLocatity = new byte[64];								// 城市
	public byte[] szOrganization = new byte[64];							// 公司
	public byte[] szOrganizationUnit = new byte[64];						// 部门
	public byte[] szCommonName = new byte[128];							// 主机名
	public byte[] szEmail = new byte[128];									// 邮箱
	public byte[] szName = new byte[128];									// 单位
	public byte[] szPath = new byte[128];									// 位置
	public int nUsefulLife;												// 可使用时间
	public int nPort;													// 端口号
}
