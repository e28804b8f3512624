/*
 * Shows the bound channels in a RecyclerView. Each entry is a JSONObject that holds a "channel"
 * object and may hold a "devState" object. onCreateViewHolder inflates one row layout, applies
 * skin colours when a skin is active, and registers the adapter itself as the click listener for
 * every row. onBindViewHolder fills in the name and icon, then looks up this channel in the "sub"
 * array of devState by matching "did" to show an online or offline mark. Binding tags each row
 * with its position, and onClick reads that tag to open ChannelDetailActivity with the whole entry
 * as the "data" extra.
 */
package com.zendafen.shapp.module.devmanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.module.devmanage.ChannelDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已绑定通道列表
 */
public class ChannelListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;

    // 数据类型: JSONOBject
    private List<JSONObject> channels;

    public ChannelListAdapter(Context context, List<JSONObject> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the item id, so ids shift whenever entries are inserted,
        // removed or reordered.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        com.zalsabex.core.SkinManager.getInstance().getLayoutInflater();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.lyt_list_dev_manage_sub_single, parent, false);
        // One listener, the adapter, serves every row. onClick tells rows apart only by the tags
        // that onBindViewHolder sets.
        view.setOnClickListener(this);
        final ChannelViewHolder holder = new ChannelViewHolder(view);

        //设置皮肤
        if (com.zalsabex.core.SkinManager.getInstance().hasSkin()) {
            // Skin overrides are applied once when the holder is created, not again on each bind.
            com.zalsabex.core.SkinManager.getInstance().setViewBackground(holder.layout, R.drawable.common_list_menu_bg);
            com.zalsabex.core.SkinManager.getInstance().setTextColor(holder.nameText, R.color.common_list_menu_text);
            com.zalsabex.core.SkinManager.getInstance().setTextColor(holder.stateDesc, R.color.common_list_menu_val);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject curDevInfo = channels.get(position);
        // The click tag is cleared first. A recycled row whose new entry has no "channel" object
        // then ignores clicks instead of opening the entry it showed before.
        holder.itemView.setTag(R.string.view_tag, null);
        if (curDevInfo == null) return;
        if (curDevInfo.optJSONObject("channel") == null) return;
        JSONObject devInfo = curDevInfo.optJSONObject("channel");
        holder.itemView.setTag(R.string.view_tag, "itemView");
        // Stores the adapter position. onClick uses it as an index into channels after a bounds
        // check.
        holder.itemView.setTag(R.string.view_data_tag, position);

        ((ChannelViewHolder) holder).nameText.setText(devInfo.optString("name"));
        ((ChannelViewHolder) holder).icon.setImageResource(R.drawable.devicemanage_icon_ipc);

        //设备是否在线
        JSONObject tmpDevState = curDevInfo.optJSONObject("devState");
        // With no device state the icon and description stay hidden.
        ((ChannelViewHolder) holder).stateIcon.setVisibility(View.GONE);
        ((ChannelViewHolder) holder).stateDesc.setVisibility(View.GONE);
        if (tmpDevState == null) return;
        if (tmpDevState.optJSONArray("sub") == null) return;

        // Stays null unless a "sub" entry's "did" equals the channel's "did". optInt gives 0 for a
        // missing "did", so a channel and a sub entry that both lack it also match.
        JSONObject stateItem = null;
        try {
            //查找该通道的状态
            int i = 0;
            // The first match wins. For example, a channel with did 3 and sub entries with dids 1,
            // 3, 3 uses the entry at index 1 and stops there.
            for (i = 0; i < tmpDevState.optJSONArray("sub").length(); i++) {
                // An element that is not an object makes getJSONObject throw. The catch below then
                // ends the search with both state views still hidden.
                if (tmpDevState.optJSONArray("sub").getJSONObject(i) == null) continue;

                if (tmpDevState.optJSONArray("sub").getJSONObject(i).optInt("did") == devInfo.optInt("did")) {
                    stateItem = tmpDevState.optJSONArray("sub").getJSONObject(i);
                    break;
                }
            }
            // No matching entry leaves the state views hidden.
            if (stateItem == null) return;

            // optBoolean gives false when "online" is missing, so such entries show the offline
            // mark. Error 0 or 13001 gives an empty description; any other code is turned into
            // text by ErrorMessageUtil.
            if (!stateItem.optBoolean("online")) {
                ((ChannelViewHolder) holder).stateIcon.setImageResource(R.drawable.device_icon_offlinemark);
                ((ChannelViewHolder) holder).stateIcon.setVisibility(View.VISIBLE);
                ((ChannelViewHolder) holder).stateDesc.setVisibility(View.VISIBLE);
                ((ChannelViewHolder) holder).stateDesc.setText((stateItem.optInt("error") == 0 || stateItem.optInt("error") == 13001) ? "" : ErrorMessageUtil.getErrorString(context, stateItem.optInt("error")));
            } else {
                ((ChannelViewHolder) holder).stateIcon.setImageResource(R.drawable.device_icon_oncloud);
                ((ChannelViewHolder) holder).stateIcon.setVisibility(View.VISIBLE);
                ((ChannelViewHolder) holder).stateDesc.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Only the stack trace is printed. The row keeps whatever state views were set before
            // the failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // A view without the view_tag tag is ignored.
        if (TextUtils.equals(String.valueOf(view.getTag(R.string.view_tag)), "itemView")) {
            // Only rows bound with a "channel" object carry both tags, so a bound row always
            // passes this check.
            if (view.getTag(R.string.view_data_tag) == null) return;

            int pos = (int) view.getTag(R.string.view_data_tag);
            // Guards against a position that became stale because the list shrank after the row
            // was bound.
            if (pos >= 0 && pos < channels.size()) {
                Intent intent = new Intent(context, ChannelDetailActivity.class);
                // The whole entry, including "devState", is sent as its JSON text, so the receiver
                // has to parse it back.
                intent.putExtra("data", channels.get(pos).toString());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Caches one row's child views so that each bind skips findViewById. Every field is set once
     * in the constructor from the row layout's ids.
     */
    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        //设备图标
        ImageView icon;

        //设备名称
        TextView nameText;

        //设备状态
        FrameLayout stateLayout;
        ImageView stateIcon;
        TextView stateDesc;

        //父布局
        LinearLayout layout;


        public ChannelViewHolder(View itemView) {
            super(itemView);

            layout      = (LinearLayout)    itemView.findViewById(R.id.dev_manage_sub_single_lyt);

            icon        = (ImageView)       itemView.findViewById(R.id.dev_manage_sub_single_dev_icon);
            nameText    = (TextView)        itemView.findViewById(R.id.dev_manage_sub_single_dev_name);


            stateLayout = (FrameLayout)     itemView.findViewById(R.id.dev_manage_sub_single_dev_state_flyt);
            stateIcon   = (ImageView)       itemView.findViewById(R.id.dev_manage_sub_single_dev_state);
            stateDesc   = (TextView)        itemView.findViewById(R.id.dev_manage_sub_single_dev_state_desc);
        }
    }
}
