/*
 * Binds a list of device JSON objects to a RecyclerView with two row kinds: single rows for
 * gateways and single-channel cameras, and multi-channel rows whose nested list shows the device's
 * channels through ChannelListAdapter. getItemViewType picks the kind from "itemType",
 * onCreateViewHolder inflates and skins the matching layout, and onBindViewHolder fills it from
 * the item's "data" and "devState" objects. A tap on a tagged row view goes through onClick to the
 * registered OnItemClickListener with the bound position. On multi rows the fold arrow shows or
 * hides the channel list and stores the new "showSubChannel" flag in the item and in the hosting
 * DevManageActivity.
 */
package com.zendafen.shapp.module.devmanage.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.customview.DividerItemDecoration;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.module.devmanage.DevManageActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "DevManageAdapter";
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; the two values must stay distinct.
     */
    private static int TYPE_SINGLE = 1;
    private static int TYPE_MULTI_IPC = 2;
    private Context context;

    /**
     * Kept by reference, not copied; bind and the fold arrow write "showSubChannel" into these
     * objects in place.
     */
    private List<JSONObject> items;
    /**
     * Stays null until setOnItemClickListener is called; onClick then drops item taps.
     */
    private OnItemClickListener listener = null;
    /**
     * Shared by every row: it is set from the row's item on each bind and each arrow click.
     */
    private boolean expanded;

    public DevManageAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Records the fold state in the item at pos so the next bind restores it. An out-of-range pos
     * is ignored, and any exception from put is only printed, leaving the stored flag unchanged.
     */
    private void updateSubChannelState(int pos, boolean bShowSubChannel) {
        try {
            if (pos >= 0 && pos < items.size()) {
                items.get(pos).put("showSubChannel", bShowSubChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the drawable through SkinManager when a skin is active, otherwise sets it directly;
     * state is a drawable resource id such as R.drawable.device_icon_offlinemark.
     */
    private void setIconResource(ImageView imageView, int state) {
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(imageView, state);
        } else {
            imageView.setImageResource(state);
        }
    }

    /**
     * Views of one gateway or single-channel camera row, looked up once per inflated layout and
     * reused each time the row is recycled.
     */
    static class SingleDevViewHolder  extends RecyclerView.ViewHolder {
        ImageView icon;            // 左侧图标
        TextView nameText;            // 设备名称

        ImageView stateIcon;            // 网络连接类型
        TextView stateDesc;           // 错误信息
        ImageView arrow;            // 右箭头

        public SingleDevViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.dev_manage_single_dev_icon);
            nameText = (TextView) itemView.findViewById(R.id.dev_manage_single_dev_name);
            stateIcon = (ImageView) itemView.findViewById(R.id.dev_manage_single_dev_state);
            stateDesc = (TextView) itemView.findViewById(R.id.dev_manage_single_dev_state_desc);
            arrow = (ImageView) itemView.findViewById(R.id.dev_manage_single_dev_arrow);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "ipc_multi" selects the multi-channel layout; a null item, a
        // missing "itemType" (optString gives an empty string) or any other value such as "gw"
        // falls back to the single layout.
        JSONObject object = items.get(position);
        if (object != null && object.optString("itemType").equals("ipc_multi")) {
            return TYPE_MULTI_IPC;
        }
        return TYPE_SINGLE;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The nested channel list is set up once per holder, not per bind: an auto-measuring
        // vertical LinearLayoutManager so the inner list wraps its content, and one divider
        // decoration. Adding the decoration during bind would stack another divider each time the
        // holder is reused.
        if ( viewType == TYPE_MULTI_IPC ) {
            SkinManager.getInstance().getLayoutInflater();
            View view = LayoutInflater.from(context).inflate(R.layout.lyt_list_dev_manage_single_multi_ipc,parent,false);
            final MultiIpcViewHolder holder = new MultiIpcViewHolder(view);
            holder.infoLayout.setOnClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setAutoMeasureEnabled(true);
            holder.channelList.setLayoutManager(layoutManager);
            holder.channelList.setHasFixedSize(true);

            // The skinned branch returns early, so the plain-resource divider below is added only
            // when no skin is active and each holder gets exactly one decoration.
            if (SkinManager.getInstance().hasSkin()) {
                holder.channelList.addItemDecoration(new DividerItemDecoration(context,LinearLayoutManager.VERTICAL,SkinManager.getInstance().getDrawable(R.drawable.divider_common), AppUtil.dpToPx(context,1.0F)));
                SkinManager.getInstance().setViewBackground(holder.itemView,R.drawable.common_list_menu_bg_nor);
                SkinManager.getInstance().setViewBackground(holder.infoLayout,R.drawable.common_list_menu_bg);
                SkinManager.getInstance().setImageSrc(holder.icon,R.drawable.devicemanage_icon_nvr);
                SkinManager.getInstance().setTextColor(holder.nameText,R.color.common_list_menu_text);
                SkinManager.getInstance().setImageSrc(holder.stateIcon,R.drawable.device_icon_offlinemark);
                SkinManager.getInstance().setTextColor(holder.stateDesc,R.color.common_list_menu_val);
                SkinManager.getInstance().setViewBackground(holder.subLineV,R.color.common_space_line_color);
                SkinManager.getInstance().setViewBackground(holder.subLineH,R.color.common_space_line_color);
                return holder;
            }
            holder.channelList.addItemDecoration(new DividerItemDecoration(context,LinearLayoutManager.VERTICAL,R.drawable.divider_common, AppUtil.dpToPx(context,1.0F)));
            return holder;
        }
        SkinManager.getInstance().getLayoutInflater();
        View v = LayoutInflater.from(context).inflate(R.layout.lyt_list_dev_manage_single,parent,false);
        // Only the single-row root gets the click listener; on multi rows it is infoLayout,
        // so the fold arrow does not trigger item clicks.
        v.setOnClickListener(this);
        SingleDevViewHolder holder = new SingleDevViewHolder(v);
        // Without a skin, the colors and drawables set in the layout itself stay in effect.
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setViewBackground(holder.itemView,R.drawable.common_list_menu_bg);
            SkinManager.getInstance().setTextColor(holder.nameText,R.color.common_list_menu_text);
            SkinManager.getInstance().setTextColor(holder.stateDesc,R.color.common_list_menu_val);
            SkinManager.getInstance().setImageSrc(holder.arrow,R.drawable.arrow_right);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The early returns below leave the holder untouched, so a recycled row then still shows
        // whatever its previous item put there.
        final JSONObject item = items.get(position);
        if (item == null) {
            return;
        }
        // An item without "data" is skipped before any view is touched.
        JSONObject data = item.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONObject devState = item.optJSONObject("devState");
        Log.d(TAG, "itemObj == " + item.toString());

        // Offline is shown only when devState exists and "online" is false; a missing devState
        // hides the offline icon and text just like an online device. An error code of 0 gives
        // empty text, and any other code is turned into a message by ErrorMessageUtil.
        if (getItemViewType(position) == TYPE_MULTI_IPC) {
            if (devState != null && !devState.optBoolean("online")) {
                if (SkinManager.getInstance().hasSkin()) {
                    SkinManager.getInstance().setImageSrc(((MultiIpcViewHolder)holder).stateIcon,R.drawable.device_icon_offlinemark);
                } else {
                    ((MultiIpcViewHolder)holder).stateIcon.setImageResource(R.drawable.device_icon_offlinemark);
                }
                ((MultiIpcViewHolder)holder).stateIcon.setVisibility(View.VISIBLE);
                ((MultiIpcViewHolder)holder).stateDesc.setVisibility(View.VISIBLE);
                ((MultiIpcViewHolder)holder).stateDesc.setText(devState.optInt("error") != 0 ? ErrorMessageUtil.getErrorString(context,devState.optInt("error")) : "");
            } else {
                ((MultiIpcViewHolder)holder).stateDesc.setVisibility(View.GONE);
                ((MultiIpcViewHolder)holder).stateIcon.setVisibility(View.GONE);
            }
            // Each channel is wrapped with the parent device data and state into the shape
            // ChannelListAdapter expects. A JSON error stops the loop, but the channels collected
            // so far are still shown.
            if ( item.optJSONArray("channels") != null ) {
                List<JSONObject> channels = new ArrayList<>();
                try {
                    for (int i = 0; i < item.optJSONArray("channels").length(); i++) {
                        JSONObject tempObj = new JSONObject();
                        tempObj.put("channel",item.optJSONArray("channels").getJSONObject(i));
                        tempObj.put("dev",data);
                        tempObj.put("devState",item.optJSONObject("devState"));
                        channels.add(tempObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new ChannelListAdapter is built on every bind and replaces the one the
                // recycled holder had.
                ChannelListAdapter mChannelAdapter = new ChannelListAdapter(context,channels);
                ((MultiIpcViewHolder) holder).channelList.setAdapter(mChannelAdapter);
            }

            ((MultiIpcViewHolder) holder).nameText.setText(data.optString("name"));
            // The fold state is read from the item itself, so each row is restored to its own
            // state on bind; a missing "showSubChannel" means collapsed. infoLayout is then tagged
            // so onClick reports this position.
            expanded = item.optBoolean("showSubChannel", false);
            ((MultiIpcViewHolder) holder).channelList.setVisibility(expanded ? View.VISIBLE : View.GONE);
            ((MultiIpcViewHolder) holder).subLineV.setVisibility(expanded ? View.VISIBLE : View.GONE);
            ((MultiIpcViewHolder) holder).subLineH.setVisibility(expanded ? View.VISIBLE : View.GONE);
            ((MultiIpcViewHolder)holder).foldArrow.setImageResource(expanded ? R.drawable.common_icon_foldarrow : R.drawable.common_icon_unfoldarrow);
            ((MultiIpcViewHolder) holder).infoLayout.setTag(R.string.view_tag,"itemView");
            ((MultiIpcViewHolder) holder).infoLayout.setTag(R.string.view_data_tag,position);

            ((MultiIpcViewHolder)holder).foldArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on every bind and captures this item and position.
                    // The toggle flips the item's stored flag rather than reading the view: for
                    // example, showSubChannel false gives expanded true, and the list, both lines
                    // and the fold icon are then shown.
                    expanded = !item.optBoolean("showSubChannel", false);
                    if ( expanded ) {
                        ((MultiIpcViewHolder) holder).channelList.setVisibility(View.VISIBLE);
                        ((MultiIpcViewHolder) holder).subLineH.setVisibility(View.VISIBLE);
                        ((MultiIpcViewHolder) holder).subLineV.setVisibility(View.VISIBLE);
                        if (SkinManager.getInstance().hasSkin()) {
                            SkinManager.getInstance().setImageSrc(((MultiIpcViewHolder) holder).foldArrow, R.drawable.common_icon_foldarrow);
                        } else {
                            ((MultiIpcViewHolder) holder).foldArrow.setImageResource(R.drawable.common_icon_foldarrow);
                        }
                    } else {
                        ((MultiIpcViewHolder) holder).channelList.setVisibility(View.GONE);
                        ((MultiIpcViewHolder) holder).subLineH.setVisibility(View.GONE);
                        ((MultiIpcViewHolder) holder).subLineV.setVisibility(View.GONE);
                        if (SkinManager.getInstance().hasSkin()) {
                            SkinManager.getInstance().setImageSrc(((MultiIpcViewHolder) holder).foldArrow, R.drawable.common_icon_unfoldarrow);
                        } else {
                            ((MultiIpcViewHolder) holder).foldArrow.setImageResource(R.drawable.common_icon_unfoldarrow);
                        }
                    }
                    // The new state is stored in three places: in items at position, in the
                    // hosting activity, and in the captured item. The cast requires the adapter's
                    // context to be a DevManageActivity; with any other context the click throws
                    // ClassCastException.
                    updateSubChannelState(position,expanded);
                    ((DevManageActivity)context).setShowSubChannel(position,expanded);
                    try {
                        item.put("showSubChannel",expanded);
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }
            });
            return ;
        }


        ((SingleDevViewHolder)holder).itemView.setTag(R.string.view_tag,"itemView");
        ((SingleDevViewHolder)holder).itemView.setTag(R.string.view_data_tag,position);
        ((SingleDevViewHolder)holder).nameText.setText(data.optString("name"));
        // Gateway rows: with no devState the row gets the gateway icon and name, but its state
        // icon and text stay as the recycled holder left them.
        if ( item.optString("itemType").equals("gw") ) {
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(((SingleDevViewHolder)holder).icon,R.drawable.devicemanage_icon_gateway);
            } else {
                ((SingleDevViewHolder) holder).icon.setImageResource(R.drawable.devicemanage_icon_gateway);
            }
            if (devState == null) {
                return;
            }
            ((SingleDevViewHolder) holder).stateDesc.setVisibility(View.GONE);
            // GW_Bus picks the icon by connection path, local before cloud, and uses online to
            // choose between the authorised and the unauthorised variant. Example: onLocal false,
            // onCloud true, online false gives device_icon_oncloud_unauth; with neither path the
            // offline mark is used. A nonzero error code shows its message.
            if ( TextUtils.equals(data.optString("type"),"GW_Bus") ) {
                boolean online      = devState.optBoolean("online");
                boolean onLocal     = devState.optBoolean("onLocal",false);
                boolean onCloud     = devState.optBoolean("onCloud",false);
                int errno           = devState.optInt("error");
                if ( errno != 0 ) {
                    ((SingleDevViewHolder) holder).stateDesc.setText(ErrorMessageUtil.getErrorString(context,errno));
                    ((SingleDevViewHolder) holder).stateDesc.setVisibility(View.VISIBLE);
                }

                int icon = R.drawable.device_icon_offlinemark;
                if ( onLocal ) {
                    icon = online ? R.drawable.device_icon_onlocal : R.drawable.device_icon_onlocal_unauth;
                } else if ( onCloud ) {
                    icon = online ? R.drawable.device_icon_oncloud : R.drawable.device_icon_oncloud_unauth;
                }
                setIconResource(((SingleDevViewHolder)holder).stateIcon,icon);
                // Returns before the state icon is made visible, so its visibility is whatever the
                // layout or an earlier binding left.
                return ;
            } else if ( TextUtils.equals(data.optString("type"),"GW_Wifi") ) {
                if (devState.optBoolean("online")) {
                    if ( !data.optBoolean("admin") ) {
                        setIconResource(((SingleDevViewHolder)holder).stateIcon,R.drawable.device_icon_shared);
                    } else {
                        setIconResource(((SingleDevViewHolder)holder).stateIcon,R.drawable.device_icon_oncloud);
                    }
                } else {
                    setIconResource(((SingleDevViewHolder)holder).stateIcon,R.drawable.device_icon_offlinemark);
                }
            } else {
                // Gateways of any other type stop after the name and icon are set.
                return;
            }

        } else {
            // Every item type other than "gw" on a single row is drawn as a camera. Only GW_Wifi
            // gateways and camera rows that have a devState reach the final step that makes the
            // state icon visible.
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(((SingleDevViewHolder)holder).icon,R.drawable.devicemanage_icon_ipc);
            } else {
                ((SingleDevViewHolder) holder).icon.setImageResource(R.drawable.devicemanage_icon_ipc);
            }
            if (devState == null) {
                return;
            }
            // Online devices show the shared icon unless "admin" is true. The error text is hidden
            // in both states.
            if (devState.optBoolean("online")) {
                ((SingleDevViewHolder) holder).stateDesc.setVisibility(View.GONE);
                // 单路ipc的在线图标
                if (!data.optBoolean("admin")) {
                    setIconResource(((SingleDevViewHolder)holder).stateIcon,R.drawable.device_icon_shared);
                } else {
                    setIconResource(((SingleDevViewHolder)holder).stateIcon,R.drawable.device_icon_oncloud);
                }
            } else {
                ((SingleDevViewHolder) holder).stateDesc.setVisibility(View.GONE);
                setIconResource(((SingleDevViewHolder)holder).stateIcon,R.drawable.device_icon_offlinemark);
            }
        }
        ((SingleDevViewHolder) holder).stateIcon.setVisibility(View.VISIBLE );
    }



    /**
     * Replaces any earlier listener; passing null turns item clicks off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps only the list reference; the RecyclerView redraws after one of the adapter's notify
     * methods is called.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }


    /**
     * Views of a multi-channel row: infoLayout is the click target, foldArrow toggles the nested
     * channelList, and the two sub-lines are shown and hidden together with the list.
     */
    static class MultiIpcViewHolder extends RecyclerView.ViewHolder {

        LinearLayout infoLayout;
        ImageView icon;             // 左侧图标
        TextView nameText;            // 设备名称
        FrameLayout stateLayout;
        TextView stateDesc;            // 错误信息
        ImageView stateIcon;             // 网络状态
        ImageView foldArrow;            // 折叠箭头
        RecyclerView channelList;
        View  subLineH;
        View  subLineV;


        public MultiIpcViewHolder(View itemView) {
            super(itemView);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.dev_manage_single_multi_ipc_dev_info_lyt);
            icon = (ImageView) itemView.findViewById(R.id.dev_manage_single_multi_ipc_icon);
            nameText = (TextView) itemView.findViewById(R.id.dev_manage_single_multi_ipc_name);
            stateLayout = (FrameLayout) itemView.findViewById(R.id.dev_manage_single_multi_ipc_state_flyt);
            stateIcon = (ImageView) itemView.findViewById(R.id.dev_manage_single_multi_ipc_state);
            stateDesc = (TextView) itemView.findViewById(R.id.dev_manage_single_multi_ipc_state_desc);
            foldArrow = (ImageView) itemView.findViewById(R.id.dev_manage_single_multi_ipc_fold_img);
            channelList = (RecyclerView) itemView.findViewById(R.id.dev_manage_single_multi_ipc_channel_list);
            subLineH = itemView.findViewById(R.id.dev_manage_single_multi_ipc_sub_line_h);
            subLineV = itemView.findViewById(R.id.dev_manage_single_multi_ipc_sub_line_v);

        }
    }

    @Override
    public void onClick(View v) {

        // Bind sets view_tag "itemView" and view_data_tag together, so the position tag is present
        // whenever this check passes; it holds the position from that view's most recent bind.
        if (v.getTag(R.string.view_tag) == null) {
            return;
        }
        if (v.getTag(R.string.view_tag).equals("itemView")) {
            if (listener != null) {
                listener.onItemClick(v, (int)v.getTag(R.string.view_data_tag));
            }
        }
    }
}
