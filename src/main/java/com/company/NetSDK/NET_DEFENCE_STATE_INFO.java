/*
 * Pairs an input and an output structure for a defence state request, and the constructor creates
 * both so neither starts null.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEFENCE_STATE_INFO implements Serializable {

	public NET_IN_DEFENCE_STATE_INFO stuIn;
	public NET_OUT_DEFENCE_STATE_INFO stuOut;
	
	
	/**
     * 构造函数
     */
    public NET_DEFENCE_STATE_INFO() 
    {
    	this.stuIn = new NET_IN_DEFENCE_STATE_INFO();
    	this.stuOut = new NET_OUT_DEFENCE_STATE_INFO();
    }
}
