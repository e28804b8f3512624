/*
 * Renders an int array of clarity codes as popup spinner rows of localized labels, and highlights
 * the code set through setSelectedClarity. Each row reuses its inflated view through a holder kept
 * in the view tag. getView maps the code at the position to a string resource, then picks the text
 * color by comparing that code with the selected one.
 */
package com.zendafen.shapp.module.mediaplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendafen.shapp.R;

public class ClarityAdapter extends BaseAdapter {
    static class ClarityViewHolder {
        TextView nameView;
    }

    private Context context;
    private int[] clarities;
    /**
     * Starts at -1, so no row is highlighted until a code is set. The match is by code value, not
     * position, so duplicate codes in the array would all be highlighted.
     */
    private int selectedClarity = -1;

    public ClarityAdapter(Context context, int[] clarities) {
        this.context = context;
        this.clarities = clarities;
    }

    public void setSelectedClarity(int selectedClarity) {
        this.selectedClarity = selectedClarity;
    }

    @Override
    public int getCount() {
        return clarities.length;
    }

    @Override
    public Object getItem(int i) {
        return clarities[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClarityViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lyt_popup_spinner_item, null);
            holder = new ClarityViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.popup_spinner_item_name);
            view.setTag(holder);
        } else {
            holder = (ClarityViewHolder) view.getTag();
        }

        // Only 7, 5 and 3 have their own labels; every other code, including 0 or a negative
        // value, falls back to the clarity_ld string.
        if (clarities[i] == 7) {
            holder.nameView.setText(context.getResources().getString(R.string.clarity_hd));
        } else if (clarities[i] == 5) {
            holder.nameView.setText(context.getResources().getString(R.string.clarity_clear));
        } else if (clarities[i] == 3) {
            holder.nameView.setText(context.getResources().getString(R.string.clarity_fluency));
        } else {
            holder.nameView.setText(context.getResources().getString(R.string.clarity_ld));
        }

        if (clarities[i] == selectedClarity) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.desc_text_color));
        }

        return view;
    }
}
