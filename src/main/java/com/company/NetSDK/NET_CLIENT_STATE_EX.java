/*
 * Has the same layout as the 16-entry client state, but with 32-byte arrays for reserved, motion
 * detection and video loss alarms, plus two counts.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CLIENT_STATE_EX implements Serializable {

	public byte alarm[] 				    = new byte[32];		 //保留字段
	public byte motiondection[]	    		= new byte[32];		 //动态检测报警
	public byte videolost[]	        		= new byte[32];		 //视频丢失报警
	public int  alarminputcount;			                     //本地报警的数目
	public int	channelcount;		                             //保留
	
	public NET_CLIENT_STATE_EX(){
		
	}
}
