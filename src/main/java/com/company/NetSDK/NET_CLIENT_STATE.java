/*
 * Holds three 16-byte alarm arrays for reserved, motion detection and video loss alarms, plus two
 * integer counts; the array length fixes how many entries fit.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CLIENT_STATE implements Serializable {

	public byte alarm[] 				    = new byte[16];		 //保留字段
	public byte motiondection[]	    		= new byte[16];		 //动态检测报警
	public byte videolost[]	        		= new byte[16];		 //视频丢失报警
	public int  alarminputcount;			                     //本地报警的数目
	public int	channelcount;		                             //保留
	
	public NET_CLIENT_STATE(){
		
	}
}
