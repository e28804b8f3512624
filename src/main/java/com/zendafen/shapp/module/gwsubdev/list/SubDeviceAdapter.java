/*
 * Lists a gateway's scenes as tappable tiles, each built from a JSONObject holding a "scene"
 * object and the gateway serial "gwSN". onCreateViewHolder inflates the tile and applies skin
 * styling, and bindScene fills in the scene name and icon. A tap checks the network, then sends a
 * "device.Control" request for the scene through AdkBridge.writeItem. On a zero result code it
 * records the scene id and redraws the list; any other code shows an error toast. The row position
 * passes from binding to the click handler through the item view's plain, keyless tag.
 */
package com.zendafen.shapp.module.gwsubdev.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.tormetix.rnadk.AdkBridge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final String TAG = "SubDeviceAdapter";
    private List<JSONObject> devices;
    private Context context;

    public static final class SubDeviceViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView icon;
        TextView nameView;
        ImageView unauthIcon;

        public SubDeviceViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.gw_device_item_common_lyt);
            icon = (ImageView) itemView.findViewById(R.id.gw_device_item_img);
            nameView = (TextView) itemView.findViewById(R.id.gw_device_item_name);
            unauthIcon = (ImageView) itemView.findViewById(R.id.gw_device_item_img_unauth);
        }

    }

    private boolean online;
    /**
     * Id of the last scene whose request returned code 0; -1 until one does.
     */
    private int lastSceneId = -1;


    public SubDeviceAdapter(Context context, List<JSONObject> devices, boolean online) {
        this.context = context;
        this.devices = devices;
        this.online = online;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SkinManager.getInstance().getLayoutInflater();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_gw_device_item_common, parent, false);
        SubDeviceViewHolder viewHolder = new SubDeviceViewHolder(v);
        v.setOnClickListener(this);
        // Stores the holder under a keyed tag, which does not clash with the plain tag that
        // onBindViewHolder sets to the position.
        v.setTag(R.string.view_tag, viewHolder);

        // Skin styling is applied once per created holder rather than on every bind, since the
        // background and text colour do not depend on the row.
        SkinManager manager = SkinManager.getInstance();
        if (manager.hasSkin()) {
            manager.setViewBackground(viewHolder.container, R.drawable.item_gw_sub_dev_bg);
            manager.setTextColor(viewHolder.nameView, R.color.item_gw_sub_dev_name_online);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = devices.get(position);
        // onClick reads this plain tag back as the row index.
        holder.itemView.setTag(position);
        bindScene(holder, o);
    }


    @Override
    public int getItemCount() {
        return devices.size();
    }


    /**
     * Swaps the list without notifying, so callers must notify the adapter themselves.
     */
    public void setDevices(List<JSONObject> devices, boolean online) {
        this.devices = devices;
        this.online = online;
    }

    private void bindScene(RecyclerView.ViewHolder holder, JSONObject o) {
        SubDeviceViewHolder viewHolder = (SubDeviceViewHolder) holder;
        if (o == null)
            return;
        // The raw entry is kept on the icon under a keyed tag, and this happens even when the
        // entry has no scene.
        viewHolder.icon.setTag(R.string.view_data_tag, o);
        JSONObject scene = o.optJSONObject("scene");
        if (scene == null)
            return;
        viewHolder.nameView.setText(scene.optString("name"));
        String iconName = scene.optString("icon");
        // Icon names may include ".png"; for example, "scene_home.png" becomes "scene_home" so it
        // can be looked up as a resource name.
        int length = iconName.indexOf(".png");
        if (length >= 0)
            iconName = iconName.replace(".png", "");
        // A result of zero means no drawable has that name, which selects the "scene_custom"
        // fallback.
        int resId = AppUtil.getDrawableResId(context, iconName);
        if (resId != 0) {
            // With a skin active, the icon is set through SkinManager; otherwise the app's own
            // drawable is set directly.
            if (SkinManager.getInstance().hasSkin())
                SkinManager.getInstance().setImageSrc(viewHolder.icon, resId);
            else
                viewHolder.icon.setImageResource(resId);
        } else {
            // If even the fallback drawable is missing, the icon is left as it was.
            if (AppUtil.getDrawableResId(context, "scene_custom") == 0)
                return;
            if (SkinManager.getInstance().hasSkin())
                SkinManager.getInstance().setImageSrc(viewHolder.icon, AppUtil.getDrawableResId(context, "scene_custom"));
            else
                viewHolder.icon.setImageResource(AppUtil.getDrawableResId(context, "scene_custom"));
        }

    }

    @Override
    public void onClick(View view) {
        // Without a network nothing is sent, and a long toast says why.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppUtil.showToast(context, context.getString(R.string.net_connect_abnormal), Toast.LENGTH_LONG);
            return;
        }
        // This is the position set by onBindViewHolder; the cast unboxes the Integer.
        final int pos = (int) view.getTag();
        JSONObject entry;
        try {
            entry = devices.get(pos);
            if (entry == null)
                return;
            JSONObject deviceInfo = entry.optJSONObject("scene");
            if (deviceInfo == null)
                return;
            // Builds {"method":"device.Control","params":{"sn":gateway serial,"did":scene
            // id,"cata":"SceneMode","act":"scene"}}, the control request for this scene.
            JSONObject jsonObjectItem = new JSONObject();
            jsonObjectItem.put("method", "device.Control");
            JSONObject jsonObjectChannel = new JSONObject();
            jsonObjectChannel.put("sn", entry.optString("gwSN"));
            jsonObjectChannel.put("did", deviceInfo.optInt("id"));
            jsonObjectChannel.put("cata", "SceneMode");
            jsonObjectChannel.put("act", "scene");
            jsonObjectChannel.put("params", null);
            jsonObjectItem.put("params", jsonObjectChannel);
            // writeItem returns its reply as a string. Parsing throws JSONException if the reply
            // is not valid JSON, and the catch below absorbs it.
            String response = AdkBridge.writeItem(jsonObjectItem.toString());
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject == null)
                return;
            // A reply without "code" also reads as 0 and counts as success.
            int code = jsonObject.optInt("code");
            if (code == 0)
                lastSceneId = deviceInfo.optInt("id");
            else {
                // A non-zero code is turned into a readable message for the send-failed toast, and
                // the list is not redrawn.
                String errorStr = ErrorMessageUtil.getErrorString(context, code);
                AppUtil.showToast(context, String.format(context.getString(R.string.send_action_failed), errorStr), Toast.LENGTH_SHORT);
                return;
            }
            // Redraws every tile after a successful request.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
