package com.tormetix;

/**
 * Callback for an operation result; obj may be null.
 */
public interface ResultCallback {

	/**
	 * 操作结果回调
	 * 
	 * @param what 消息码
	 * @param obj 额外消息，可能为null
	 */
	void onResult(int what, Object obj);
}
