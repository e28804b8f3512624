/*
 * Binds PTZ-list JSON objects to RecyclerView rows, each showing the name, an icon chosen by the
 * "type" field and online state, and a highlighted background for the selected item. Rows reuse
 * the IPC list layout. At bind time each row stores its adapter position in the item layout tag,
 * and the adapter's own onClick reads that tag back and passes it to the OnItemClickListener.
 * Selection is a JSONObject matched to rows by the integer "did" field and can be set through
 * selectByDid. SkinManager supplies images, backgrounds and colors when a skin is active.
 */
package com.zendafen.shapp.module.mediaplay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.listener.OnItemClickListener;

import java.util.List;

import org.json.JSONObject;

public class PtzListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final String TAG = "PtzListAdapter";

    private Context context;
    private List<JSONObject> items;
    private JSONObject selected = null;
    /**
     * Null until setListener is called; clicks before that are ignored.
     */
    private OnItemClickListener listener = null;

    public PtzListAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.lyt_list_ipc_single, viewGroup, false);
        PtzViewHolder viewHolder = new PtzViewHolder(view);
        // A single handler for all rows; the row is recognised later by its position tag.
        viewHolder.itemLayout.setOnClickListener(this);

        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setViewBackground(viewHolder.itemLayout, R.drawable.common_list_menu_bg);
            SkinManager.getInstance().setTextColor(viewHolder.descText, R.color.common_list_menu_text);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        JSONObject item = items.get(position);
        if (item == null) {
            return;
        }
        JSONObject state = item.optJSONObject("state");

        PtzViewHolder holder = (PtzViewHolder) viewHolder;
        // The index is fixed at bind time, so a click reports where the row sat when it was last
        // bound.
        holder.itemLayout.setTag(R.string.view_data_tag, position);
        holder.descText.setText(item.optString("name"));

        // Only an exact "PtzIPC" type gets the ptzipc icons; any other or missing type gets the
        // commipc icons.
        if (TextUtils.equals(item.optString("type"), "PtzIPC")) {
            // Without a "state" object, or with "online" absent, the row is drawn as offline.
            if (state != null && state.optBoolean("online", false)) {
                if (!SkinManager.getInstance().hasSkin()) {
                    holder.iconView.setImageResource(R.drawable.ptzipc_1);
                } else {
                    SkinManager.getInstance().setImageSrc(holder.iconView, R.drawable.ptzipc_1);
                }
            } else {
                if (!SkinManager.getInstance().hasSkin()) {
                    holder.iconView.setImageResource(R.drawable.ptzipc_3);
                } else {
                    SkinManager.getInstance().setImageSrc(holder.iconView, R.drawable.ptzipc_3);
                }
            }

        } else {
            if (state != null && state.optBoolean("online", false)) {
                if (!SkinManager.getInstance().hasSkin()) {
                    holder.iconView.setImageResource(R.drawable.commipc_1);
                } else {
                    SkinManager.getInstance().setImageSrc(holder.iconView, R.drawable.commipc_1);
                }
            } else {
                if (!SkinManager.getInstance().hasSkin()) {
                    holder.iconView.setImageResource(R.drawable.commipc_3);
                } else {
                    SkinManager.getInstance().setImageSrc(holder.iconView, R.drawable.commipc_3);
                }
            }
        }

        // Compared by "did", not by reference, so a reloaded copy of the selected device still
        // highlights, and items sharing a did all highlight.
        if (selected != null && item.optInt("did") == selected.optInt("did")) {
            if (!SkinManager.getInstance().hasSkin()) {
                holder.itemLayout.setBackgroundResource(R.drawable.common_list_menu_bg_click);
            } else {
                SkinManager.getInstance().setViewBackground(holder.itemLayout, R.drawable.common_list_menu_bg_click);
            }
        } else {
            if (!SkinManager.getInstance().hasSkin()) {
                holder.itemLayout.setBackgroundResource(R.drawable.common_list_menu_bg);
            } else {
                SkinManager.getInstance().setViewBackground(holder.itemLayout, R.drawable.common_list_menu_bg);
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class PtzViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView descText;
        ImageView iconView;

        public PtzViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.ipc_item_lyt);
            descText = (TextView) view.findViewById(R.id.ipc_item_desc);
            iconView = (ImageView) view.findViewById(R.id.ipc_item_icon);
        }
    }

    /**
     * Replaces only the reference; rows on screen change when they are next bound.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    public void setSelected(JSONObject selected) {
        this.selected = selected;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public JSONObject getSelected() {
        return this.selected;
    }

    /**
     * The first non-null item with a matching "did" becomes selected. If none matches or the list
     * is empty, the previous selection is left as it was.
     */
    public void selectByDid(int did) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null) {
                    if (items.get(i).optInt("did") == did) {
                        selected = items.get(i);
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // The tag holds the Integer position set in onBindViewHolder and is unboxed by the cast.
        if (view.getTag(R.string.view_data_tag) != null) {
            int position = (int) view.getTag(R.string.view_data_tag);
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        }
    }
}
