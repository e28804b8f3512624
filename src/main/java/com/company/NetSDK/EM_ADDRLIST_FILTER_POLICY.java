/*
 * Int codes for how an address list filters: 0 is unknown, 1 treats the listed addresses as a
 * whitelist and 2 as a blacklist.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class EM_ADDRLIST_FILTER_POLICY implements Serializable{

    
	
	public final static int EM_ADDRLIST_FILTER_POLICY_UNKNOWN            = 0; //未知
	
	
    /**
     * 使用fliteraddr 作为白名单过滤
     */
    public final static int EM_ADDRLIST_FILTER_POLICY_WHITE            = 1;
    
    
    /**
     * 使用过滤的IP制定黑名单过滤
     */
    public final static int EM_ADDRLIST_FILTER_POLICY_BLACK           = 2;


	
}
