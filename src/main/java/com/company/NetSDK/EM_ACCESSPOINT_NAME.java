/*
 * Integer constants naming a network access point, with 0 for unknown and 1 to 3 for specific
 * wired or wireless interfaces.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class EM_ACCESSPOINT_NAME implements Serializable{

	/**
	 * 未知
	 */
	public final static int EM_ACCESSPOINT_NAME_UNKNOWN   = 0;
	
	   /**
     * 有线网络eth2
     */
    public final static int EM_ACCESSPOINT_NAME_ETH2 = 1;
    
    
    /**
     * 无线网络wlan0
     */
    public final static int EM_ACCESSPOINT_NAME_WALN0 = 2;
    
    
    /**
     * 无线网络wlan
     */
    public final static int EM_ACCESSPOINT_NAME_APRA0 = 3;
	
}
