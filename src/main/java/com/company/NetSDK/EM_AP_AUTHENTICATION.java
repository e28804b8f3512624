/*
 * Int codes for an access point's authentication and encryption method, running from 0 for unknown
 * through open and WEP up to the WPA family ending at 6.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 身份验证方式(表示验证、加密方式)
 */
public class EM_AP_AUTHENTICATION implements Serializable{

	/**
	 * 未知
	 */
	public final static int EM_AP_AUTHENTICATION_UNKNOWN           = 0;
	
	/**
     * 开放式验证，不加密
     */
    public final static int EM_AP_AUTHENTICATION_OPEN           = 1;
    
    
    /**
     * 默认WEP不加密
     */
    public final static int EM_AP_AUTHENTICATION_WEP        = 2;
    
    /**
     * Codes 3 to 6 cover WPA and WPA2, each with a PSK variant; callers match on these exact
     * values.
     */
    public final static int EM_AP_AUTHENTICATION_WPAPSK     = 3;
    public final static int EM_AP_AUTHENTICATION_WPA2PSK    = 4;
    public final static int EM_AP_AUTHENTICATION_WPA        = 5;
    public final static int EM_AP_AUTHENTICATION_WPA2       = 6;

	
}
