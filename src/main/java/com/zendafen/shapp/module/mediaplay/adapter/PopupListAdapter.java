/*
 * Shows JSON items as popup spinner rows labelled by their "Name" field, but the last row is
 * always labelled with the settings string instead. Rows reuse a holder kept in the view tag. The
 * row whose index equals selectedPosition is drawn white, and the others use the description
 * color.
 */
package com.zendafen.shapp.module.mediaplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendafen.shapp.R;

import java.util.List;

import org.json.JSONObject;

public class PopupListAdapter extends BaseAdapter {
    static class PopupViewHolder {
        TextView nameView;
    }

    private Context context;
    private List<JSONObject> items;

    /**
     * Starts at -1, which matches no index, so at that value every row uses the description color.
     */
    private int selectedPosition = -1;

    public PopupListAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    public JSONObject getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PopupViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lyt_popup_spinner_item, null);
            holder = new PopupViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.popup_spinner_item_name);
            view.setTag(holder);
        } else {
            holder = (PopupViewHolder) view.getTag();
        }

        JSONObject item = items.get(i);
        if (item != null) {
            holder.nameView.setText(item.optString("Name"));
        }

        // Runs after the name is set and overrides it. With three items, row 2 shows the settings
        // label whatever its "Name"; with one item, that single row does.
        if (i == items.size() - 1) {
            holder.nameView.setText(context.getString(R.string.settings));
        }

        if (i == selectedPosition) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.desc_text_color));
        }

        return view;
    }
}
