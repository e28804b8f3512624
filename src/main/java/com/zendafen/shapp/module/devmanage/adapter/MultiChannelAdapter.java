/*
 * Lists the channels of a multi-channel camera, each item holding a "channel" object plus optional
 * "state" and "dev" objects. onBindViewHolder shows the channel name and either a play mark or
 * offline text taken from state, and tags the row and its icon with a role and the position.
 * onClick reads those tags back: a row tap opens ChannelDetailActivity with the whole item as a
 * JSON string, and an icon tap opens MediaPlayActivity for the channel together with the device's
 * "sn".
 */
package com.zendafen.shapp.module.devmanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.module.devmanage.ChannelDetailActivity;
import com.zendafen.shapp.module.mediaplay.MediaPlayActivity;

import java.util.List;

import org.json.JSONObject;

public class MultiChannelAdapter extends RecyclerView.Adapter<MultiChannelAdapter.MultiChannelViewHolder> implements View.OnClickListener {

    private static String TAG = "MultiChannelAdapter";
    private Context context;
    private List<JSONObject> items;
    private LayoutInflater inflater;

    public MultiChannelAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every row uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public MultiChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lyt_list_dev_multi_channel_single,parent,false);
        MultiChannelViewHolder viewHolder = new MultiChannelViewHolder(view);
        viewHolder.itemView.setLayoutParams(viewHolder.itemView.getLayoutParams());
        // The row listener is set once per holder; the icon's listener is set during bind, where
        // the icon also gets its tags.
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MultiChannelViewHolder holder, int position) {
        // Items without a "channel" object only clear the tags, so a recycled row keeps the text
        // and visibility of its previous binding but ignores taps.
        JSONObject item = items.get(position);
        holder.itemView.setTag(R.string.view_tag,null);
        holder.icon.setTag(R.string.view_tag,null);
        if ( item == null ) {
            return;
        }
        JSONObject channel = item.optJSONObject("channel");
        if ( channel == null ) {
            return;
        }
        Log.e(TAG, "itemObj == " + item.toString());
        if ( channel != null ) {
            holder.itemView.setTag(R.string.view_tag,"itemView");
            holder.itemView.setTag(R.string.view_data_tag,position);
            holder.icon.setTag(R.string.view_tag,"channelImg");
            holder.icon.setTag(R.string.view_data_tag,position);
            holder.icon.setOnClickListener(this);
            holder.nameText.setText(channel.optString("name"));

            JSONObject state = item.optJSONObject("state");
            // playIcon and offlineText are mutually exclusive: only a state whose "online" is true
            // shows the play mark, and a missing state counts as offline.
            holder.playIcon.setVisibility(state != null && state.optBoolean("online") ? View.VISIBLE : View.GONE);
            holder.offlineText.setVisibility(state == null || !state.optBoolean("online") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the list reference without notifying; the range checks in onClick stop stale
     * position tags from reading past the end of the new list.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }



    public static class MultiChannelViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;            // 左侧图标
        public TextView offlineText;             // 离线提示
        public ImageView playIcon;            // 多路IPC播放标识

        public TextView nameText;             // 通道名称

        public MultiChannelViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.dev_multi_channel_single_img);
            offlineText = (TextView) itemView.findViewById(R.id.dev_multi_channel_single_offline_text);
            playIcon = (ImageView) itemView.findViewById(R.id.dev_multi_channel_single_play_img);
            nameText = (TextView) itemView.findViewById(R.id.dev_multi_channel_single_name);
        }
    }

    /**
     * The clicked view's role tag decides the action: "itemView" opens the detail screen,
     * "channelImg" starts playback, and any other value is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag(R.string.view_tag) == null) {
            return;
        }
        if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "itemView")) {
            if ( v.getTag(R.string.view_data_tag) == null ) {
                return;
            }
            int pos = (int) v.getTag(R.string.view_data_tag);
            // Drops a position tag left over from before a list change, for example position 5
            // after setItems reduced the list to 3 items.
            if ( !(pos >= 0 && pos < items.size()) ) {
                return;
            }
            // The detail screen receives the item as a string, with sFrom fixed to
            // MultiIPCChannelListActivity.
            Intent intent = new Intent(context,ChannelDetailActivity.class);
            intent.putExtra("sFrom","MultiIPCChannelListActivity");
            intent.putExtra("data",items.get(pos).toString());
            context.startActivity(intent);
            return;
        }

        if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "channelImg")) {
            if ( v.getTag(R.string.view_data_tag) == null ) {
                return;
            }
            int pos = (int) v.getTag(R.string.view_data_tag);
            if ( !(pos >= 0 && pos < items.size()) ) {
                return;
            }
            JSONObject item = items.get(pos);
            if ( item == null ) {
                return;
            }
            JSONObject channel = item.optJSONObject("channel");
            if ( channel == null ) {
                return;
            }
            // Playback needs both channel and dev; if either is missing the tap does nothing.
            JSONObject dev = item.optJSONObject("dev");
            if ( dev == null ) {
                return;
            }
            // UUID is the channel's "did" (0 when absent, because of optInt), TYPE is fixed at 1,
            // sn comes from dev, and the channel is passed as JSON text.
            Intent mediaPlayIntent = new Intent(context,MediaPlayActivity.class);
            mediaPlayIntent.putExtra("UUID", channel.optInt("did"));
            Log.d(TAG, "UUID == " + channel.optInt("did"));
            mediaPlayIntent.putExtra("TYPE", 1);
            mediaPlayIntent.putExtra("sn", dev.optString("sn"));
            mediaPlayIntent.putExtra("dev",channel.toString());
            context.startActivity(mediaPlayIntent);
            return;
        }
    }
}
