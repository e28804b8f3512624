/*
 * Binds camera JSON objects to RecyclerView rows, each showing the name, an icon chosen by device
 * kind and online state, and a highlighted background for the selected item. At bind time each row
 * stores its adapter position in the item layout tag. The adapter is itself the click handler: it
 * reads that tag back and forwards it to the OnItemClickListener. Selection is held as a
 * JSONObject, set directly or through selectByDid, and matched to rows by the integer "did" field.
 * When a SkinManager skin is active, images, backgrounds and text colors go through it; otherwise
 * plain resources are used.
 */
package com.zendafen.shapp.module.mediaplay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class IpcListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final String TAG = "IpcListAdapter";

    private Context context;
    private List<JSONObject> items;
    private JSONObject selected = null;
    /**
     * Null until setListener is called, and clicks before that do nothing.
     */
    private OnItemClickListener listener = null;

    public IpcListAdapter(Context context, List<JSONObject> items) {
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
        IpcViewHolder viewHolder = new IpcViewHolder(view);
        // One handler serves every row; the row is identified later from its position tag, not
        // from the holder.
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

        IpcViewHolder holder = (IpcViewHolder) viewHolder;
        // The position is captured at bind time, so a click reports the index the row had when it
        // was last bound.
        holder.itemLayout.setTag(R.string.view_data_tag, position);
        holder.descText.setText(item.optString("name"));

        // Tests bit 6 of "appPro", since 0x40 and 1 << 6 are both 64. An appPro of 65 takes the
        // first branch, and 1 takes the second. A missing field reads as 0 and gets the commipc
        // icons.
        if ((item.optInt("appPro") & 0x40) == (1 << 6)) {
            // A missing "state" object or a missing "online" flag both count as offline.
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

        // Matching by "did" instead of by reference means a fresh copy of the selected device
        // still highlights; two items with the same did would both highlight.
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

    public class IpcViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView descText;
        ImageView iconView;

        public IpcViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.ipc_item_lyt);
            descText = (TextView) view.findViewById(R.id.ipc_item_desc);
            iconView = (ImageView) view.findViewById(R.id.ipc_item_icon);
        }
    }

    /**
     * Only swaps the list reference; rows already shown keep their old content until they are
     * bound again.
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
     * Picks the first non-null item whose "did" equals the argument. With no match or an empty
     * list, the previous selection stays.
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
        if (view.getTag(R.string.view_data_tag) != null) {
            int position = (int) view.getTag(R.string.view_data_tag);
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        }
    }
}
