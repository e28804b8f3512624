/*
 * Hooks run before and after a callback; MainThreadDispatcher ignores their return values.
 */
package com.tormetix.dispatch;

public interface Interceptor {
	int onBefore();

	int onAfter();
}
