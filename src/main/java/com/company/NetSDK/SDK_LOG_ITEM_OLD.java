/*
 * Wraps a single SDK_LOG_ITEM, which is created at construction, and has no other fields.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_LOG_ITEM_OLD implements Serializable
{
	public SDK_LOG_ITEM stuLog = new SDK_LOG_ITEM();
}
