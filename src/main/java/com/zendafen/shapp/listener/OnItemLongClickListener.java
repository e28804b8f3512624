/*
 * Callback for a long press on a list item, given the view and its position.
 */
package com.zendafen.shapp.listener;

import android.view.View;

public interface OnItemLongClickListener {

    public void onItemLongClick(View v, int position);
}
