/*
 * Shows a gateway's rooms as grid cells in a RecyclerView, each cell built from a JSONObject whose
 * "roomData" object supplies the name and whose comma-separated "roomDevTypes" string supplies a
 * row of device-type icons. onCreateViewHolder inflates the cell and records the screen width, and
 * onBindViewHolder uses that width with the stored column count to size each cell. Binding stores
 * the row position in view tags. A tap reads that tag back and opens GwDevicesActivity with the
 * room's JSON, and a long press hands the position to the registered listener. Taps cast the
 * context to GwRoomListActivity to check whether it is refreshing.
 */
package com.zendafen.shapp.module.gwsubdev.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.listener.OnItemLongClickListener;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.module.gwsubdev.GwDevicesActivity;
import com.zendafen.shapp.module.gwsubdev.GwRoomListActivity;

import java.util.List;

import org.json.JSONObject;

public class RoomAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Holds the cell's child views so each bind reuses them instead of searching the layout again.
     */
    public class RoomViewHolder extends RecyclerView.ViewHolder {
        public ImageView background;
        public ImageView textBackground;
        public TextView nameView;
        public LinearLayout devTypeContainer;

        public RoomViewHolder(View v) {
            super(v);
            background = (ImageView) v.findViewById(R.id.room_bg);
            textBackground = (ImageView) v.findViewById(R.id.room_text_bg);
            nameView = (TextView) v.findViewById(R.id.room_name);
            devTypeContainer = (LinearLayout) v.findViewById(R.id.lyt_room_dev_type);
        }
    }

    /**
     * Row data read by index in binding and in the click handlers, so positions in tags refer to
     * this list.
     */
    private List<JSONObject> rooms;

    private OnItemLongClickListener listener;
    private static final String TAG = "RoomAdapter";


    private Context context;
    /**
     * Set in onCreateViewHolder, which runs before a holder is first bound, so binding never
     * divides the initial zero.
     */
    private int screenWidth;


    public RoomAdapter(Context context, List<JSONObject> rooms) {
        this.context = context;
        this.rooms = rooms;

    }

    /**
     * Maps a device-type code to a drawable name. Matching is exact and case-sensitive, so any
     * other code, including one with surrounding spaces such as " Curtain", gets the generic
     * "dev_comm_equip" icon.
     */
    private Drawable iconForType(String type) {
        String iconName = "dev_comm_equip";
        if (type.equals("Light"))
            iconName = "dev_comm_light";
        else if (type.equals("Curtain"))
            iconName = "dev_curtain";
        else if (type.equals("BGM"))
            iconName = "dev_background_music";
        else if (type.equals("DoorLock"))
            iconName = "dev_doorlock";
        else if (type.equals("Power"))
            iconName = "dev_blanket_socket";
        else if (type.equals("IPC"))
            iconName = "dev_ipcamera";
        else if (type.equals("EM"))
            iconName = "dev_environment";
        else if (type.equals("Multimedia"))
            iconName = "dev_irc";
        else if (type.equals("Meter"))
            iconName = "dev_meter";
        else if (type.equals("AirCondition"))
            iconName = "dev_aircondition";
        else if (type.equals("FreshWind"))
            iconName = "dev_freshair";
        else if (type.equals("GroundHeater"))
            iconName = "dev_ground_heat";

        return loadDrawable(iconName);
    }

    /**
     * Looks the name up at run time among the app's drawables. getIdentifier returns 0 for an
     * unknown name, and then, as for a null or empty name, the result is null and the ImageView
     * shows no icon.
     */
    private Drawable loadDrawable(String iconName) {
        if (iconName != null && !"".equals(iconName)) {
            Resources res = context.getResources();
            int id = res.getIdentifier(iconName, "drawable", context.getPackageName());
            if (id != 0)
                return res.getDrawable(id);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        screenWidth = AppUtil.getScreenWidth(context);
        LayoutInflater inflater = SkinManager.getInstance().getLayoutInflater();
        View view = inflater.inflate(R.layout.lyt_list_gw_room_single, parent, false);
        RoomViewHolder holder = new RoomViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        JSONObject obj = rooms.get(i);
        if (obj == null)
            return;
        JSONObject data1 = obj.optJSONObject("roomData");
        RoomViewHolder viewHolder = (RoomViewHolder) holder;
        if (data1 != null)
            viewHolder.nameView.setText(data1.optString("name"));

        // The column count is stored as a string preference and defaults to "2". parseInt throws
        // NumberFormatException for a non-numeric value.
        int columns = Integer.parseInt(PreferenceUtil.getString("roomColumn", "2"));
        // Cell height is three quarters of the column width, computed in integer math. With
        // screenWidth 1080, a 4 dp gap of 12 px and 2 columns, (1080 - 12) / 2 * 3 / 4 = 400 px.
        holder.itemView.getLayoutParams().height = (screenWidth - AppUtil.dpToPx(context, 4.0F)) / columns * 3 / 4;
        // Setting the params again makes the view lay out with the new height.
        holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());

        // The tags let the shared onClick and onLongClick find which row was touched. They are
        // reset on every bind because a recycled holder may now show a different position.
        viewHolder.itemView.setTag(R.string.view_tag, "itemView");
        viewHolder.itemView.setTag(R.string.view_data_tag, i);
        viewHolder.background.setTag(R.string.view_tag, "roomBg");
        viewHolder.background.setTag(R.string.view_data_tag, i);
        // Clears the icons left from the room this recycled holder showed before.
        viewHolder.devTypeContainer.removeAllViews();
        String roomDevtypes = obj.optString("roomDevTypes");
        if (!TextUtils.isEmpty(roomDevtypes)) {
            Log.d(TAG, "devTypes == " + roomDevtypes);
            // For example, "Light,Curtain" yields two icons, each with a 2 dp right margin.
            String[] typeArray = roomDevtypes.split(",");
            for (int j = 0; j < typeArray.length; j++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, AppUtil.dpToPx(context, 2.0F), 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageDrawable(iconForType(typeArray[j]));
                viewHolder.devTypeContainer.addView(imageView);
            }
        }

    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * Replaces the list without calling any notify method, so the caller must notify the adapter
     * for the grid to redraw.
     */
    public void setRooms(List<JSONObject> rooms) {
        this.rooms = rooms;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        // Taps are ignored while the owning activity is refreshing.
        if (context != null && ((GwRoomListActivity) context).isRefreshing())
            return;

        if (view.getTag(R.string.view_tag) == null)
            return;
        // Only the cell itself carries the "itemView" tag, so the background's "roomBg" tag leads
        // to no action here.
        if (TextUtils.equals(view.getTag(R.string.view_tag).toString(), "itemView")) {
            if (view.getTag(R.string.view_data_tag) == null)
                return;
            int position = (int) view.getTag(R.string.view_data_tag);
            // The stored position can be stale if the list changed after binding, so it is
            // range-checked before use.
            if (position < 0 || position >= rooms.size())
                return;
            JSONObject obj = rooms.get(position);
            JSONObject data = obj.optJSONObject("data");
            if (data == null)
                return;
            Intent intent = new Intent(context, GwDevicesActivity.class);
            // The whole room object, not just its "data" part, is passed as a JSON string.
            intent.putExtra("extra", rooms.get(position).toString());
            context.startActivity(intent);
        }

    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            // The tag is the position set at bind time. Returning true consumes the press, so no
            // click follows it.
            listener.onItemLongClick(view, (Integer) view.getTag(R.string.view_data_tag));
            return true;
        }
        return false;
    }

}
