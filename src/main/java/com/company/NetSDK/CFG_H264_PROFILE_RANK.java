package com.company.NetSDK;

import java.io.Serializable;

public class CFG_H264_PROFILE_RANK implements Serializable {
	/**
	 * H.264 profile codes start at 1; there is no code 0.
	 */
	public static final int PROFILE_BASELINE		= 1;	// Baseline profile
	public static final int PROFILE_MAIN			= 2;	// Main profile
	public static final int PROFILE_EXTENDED		= 3;	// Extended profile
	public static final int PROFILE_HIGH			= 4;	// High profile
}
