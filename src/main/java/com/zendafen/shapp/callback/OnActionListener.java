/*
 * Callback with no arguments, run when some action happens.
 */
package com.zendafen.shapp.callback;

public interface OnActionListener {
	public void onAction();
}
