package com.company.NetSDK;

import java.io.Serializable;

/**
 * 报警子系统状态,当前只用于第三方报警器
 */
public class EM_ALARM_SUBSYSTEM_STATE_TYPE implements Serializable{
	 /**
     * 未知
     */
    public final static int ALARM_SUBSYSTEM_STATE_UNKNOWN           = 0; 
    
    /**
     * 激活(Active)
     */
    public final static int ALARM_SUBSYSTEM_STATE_ACTIVE            = 1; 
    
    
    /**
     * 暂不激活(Inactive)
     */
    public final static int ALARM_SUBSYSTEM_STATE_INACTIVE          = 2;
    
    
    /**
     * 未分配(Undistributed)
     */
    public final static int ALARM_SUBSYSTEM_STATE_UNDISTRIBUTED     = 3;

	
}
