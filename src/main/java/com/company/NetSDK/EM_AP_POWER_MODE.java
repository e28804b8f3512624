package com.company.NetSDK;

import java.io.Serializable;

/**
 * AP当前工作的信号发射功率模式
 */
public class EM_AP_POWER_MODE implements Serializable{
	/**
	 * 未知模式
	 */
	public final static int EM_AP_POWER_MODE_UNKNOWN          = 0;
	
	/**
     * 低功率
     */
    public final static int EM_AP_POWER_MODE_LOW           = 1;
    
    
    /**
     * 中功率
     */
    public final static int EM_AP_POWER_MODE_MIDDLE        = 2;
    
    
    /**
     * 高功率
     */
    public final static int EM_AP_POWER_MODE_HIGH          = 3;



    
    
	
}
