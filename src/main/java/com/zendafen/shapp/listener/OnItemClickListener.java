/*
 * Callback for a tap on a list item, given the view and its position.
 */
package com.zendafen.shapp.listener;

import android.view.View;

/**
 *	条目的单击事件
 */

public interface OnItemClickListener {

    public void onItemClick(View view, int position);
}
