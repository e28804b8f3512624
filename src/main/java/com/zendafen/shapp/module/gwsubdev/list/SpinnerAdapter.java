/*
 * Feeds a drop-down list of JSONObject entries, showing each entry's "name" and colouring the one
 * whose "id" equals selectedId with the selected colour and all others with the normal colour. Row
 * views are recycled through a SpinnerHolder kept in the view's tag. Colours go through
 * SkinManager when a skin is active and through app resources otherwise.
 */
package com.zendafen.shapp.module.gwsubdev.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zalsabex.core.SkinManager;

import java.util.List;

import org.json.JSONObject;

//选项框view
public class SpinnerAdapter extends BaseAdapter {

    private static String TAG = "SpinnerAdapter";
    private List<JSONObject> items;
    Context context;
    LayoutInflater inflater;
    /**
     * 9999 is the initial value, so until setSelectedId changes it only an entry with id 9999 is
     * shown as selected; entries without an id compare as 0.
     */
    private int selectedId = 9999;

    public SpinnerAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setSelectedId(int id) {
        // Redraws only when the id actually changes, so repeated calls with the same id do
        // nothing.
        if (selectedId != id) {
            selectedId = id;
            notifyDataSetChanged();
        }
    }

    public JSONObject getItemObject(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemObject(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SpinnerHolder holder;
        if (view == null) {
            // Inflated without a parent, since a new row is only built when no recycled view is
            // offered; the skinned normal colour is applied once here and then again on each bind.
            view = inflater.inflate(R.layout.lyt_drop_spinner_item, null);
            holder = new SpinnerHolder();
            holder.nameView = view.findViewById(R.id.spinner_item_name);
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setTextColor(holder.nameView, R.color.drop_spinner_color_nor);
            }
            view.setTag(holder);
        } else {
            holder = (SpinnerHolder) view.getTag();
        }
        JSONObject item = items.get(position);
        // A null entry leaves the view with whatever text and colour it already had.
        if (item != null) {
            holder.nameView.setText(item.optString("name"));
            if (item.optInt("id") == selectedId) {
                if (SkinManager.getInstance().hasSkin()) {
                    SkinManager.getInstance().setTextColor(holder.nameView, R.color.drop_spinner_color_sel);
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.drop_spinner_color_sel));
                }
            } else {
                if (SkinManager.getInstance().hasSkin()) {
                    SkinManager.getInstance().setTextColor(holder.nameView, R.color.drop_spinner_color_nor);
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.drop_spinner_color_nor));
                }
            }
        }
        return view;
    }

    public class SpinnerHolder {
        TextView nameView;
    }


}
