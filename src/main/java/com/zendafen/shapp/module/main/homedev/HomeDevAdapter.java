/*
 * Feeds a RecyclerView of home-screen device cards from a list of JSON items whose itemType
 * selects one of six layouts: gateway header, gateway preview, room, IPC header, IPC preview and
 * IPC channel. onCreateViewHolder inflates through SkinManager and registers the adapter as
 * listener, and onBindViewHolder fills the views and stores on each clickable view a view_tag
 * action string plus its position. onClick reads those tags back to start detail, list or playback
 * activities, or to show a status popup from a JSON string on the name tag. loadPreview fills
 * preview images and matches asynchronous results to the URL stored on the view.
 */
package com.zendafen.shapp.module.main.homedev;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.listener.OnItemLongClickListener;
import com.zendafen.shapp.module.devmanage.BusGwDetailActivity;
import com.zendafen.shapp.module.devmanage.IPCDetailActivity;
import com.zendafen.shapp.module.devmanage.MultiChannelDevListActivity;
import com.zendafen.shapp.module.devmanage.WifiGwDetailActivity;
import com.zendafen.shapp.module.gwsubdev.GwDevicesActivity;
import com.zendafen.shapp.module.gwsubdev.GwRoomListActivity;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.module.mediaplay.MediaPlayActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.tormetix.ResultCallback;
import com.tormetix.image.ImageCache;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one list reference shared with the caller. setItems swaps it, and every position stored in
 * a view tag indexes into whichever list is current when the click arrives.
 */
public class HomeDevAdapter extends RecyclerView.Adapter
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private final static String TAG = "HomeDevAdapter";

    private Context context;
    private List<JSONObject> items;
    /**
     * Read once from HomeFragment.spanCount when the adapter is built, then used as the divisor
     * for room and channel cell heights. A later change to the static value does not reach this
     * adapter.
     */
    private int spanCount = HomeFragment.spanCount;
    /**
     * Refreshed on every onCreateViewHolder call and read by onBindViewHolder. RecyclerView
     * creates a holder before binding it, so the value is set by the time a height is computed.
     */
    private int screenWidth;

    /**
     * onLongClick uses only the long-click listener, for every long-pressable card and not just
     * rooms. The click listener is reached only from onTouch.
     */
    private OnItemClickListener roomClickListener;
    private OnItemLongClickListener roomLongClickListener;
    /**
     * Start point and start time of the current touch on a room card, kept between ACTION_DOWN and
     * ACTION_UP so onTouch can decide whether the gesture was a tap.
     */
    private float downX;
    private long downTime;

    /**
     * Stores the list without copying it, so later edits to that list by the caller change what
     * the adapter shows once it is notified.
     */
    public HomeDevAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Each adapter instance keeps one popup, built on first use with the context passed in; later
     * calls only swap its content.
     */
    private PopupWindow tagPopup = null;

    /**
     * Maps a device-type token from the comma-separated subDevTypes or roomDevTypes strings to a
     * drawable resource name, then resolves it by name. Any token not listed falls back to
     * dev_comm_equip, including one with stray spaces such as " IPC".
     */
    private Drawable getDeviceTypeIcon(String name) {
        return getDrawableByName(name.equals("Light") ? "dev_comm_light" :
                name.equals("Curtain") ? "dev_curtain" :
                        name.equals("BGM") ? "dev_background_music" :
                                name.equals("DoorLock") ? "dev_doorlock" :
                                        name.equals("Power") ? "dev_blanket_socket" :
                                                name.equals("IPC") ? "dev_ipcamera" :
                                                        name.equals("EM") ? "dev_environment" :
                                                                name.equals("Multimedia") ? "dev_irc" :
                                                                        name.equals("Meter") ? "dev_meter" :
                                                                                name.equals("AirCondition") ? "dev_aircondition" :
                                                                                        name.equals("FreshWind") ? "dev_freshair" :
                                                                                                name.equals("GroundHeater") ? "dev_ground_heat" :
                                                                                                        "dev_comm_equip");
    }

    /**
     * Builds fresh content on each call and shows it in the shared popup next to the tapped name
     * tag. For GW_Bus the share row is hidden. Otherwise admin picks the share-out icon and label,
     * yet the row is visible only when admin is false, so a visible row always reads
     * shared-by-others. The offline row shows whenever online is false.
     */
    private void showTagPopup(Context context, View view, JSONObject tag) {
        View contentView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_popup_home_tag, null);

        LinearLayout sharedLyt = (LinearLayout) contentView.findViewById(R.id.popup_home_tag_share_lyt);
        ImageView share = (ImageView) contentView.findViewById(R.id.popup_home_tag_share);
        TextView shareLabel = (TextView) contentView.findViewById(R.id.popup_home_tag_share_tips);
        LinearLayout offlineLyt = (LinearLayout) contentView.findViewById(R.id.popup_home_tag_offline_lyt);

        if (tag.optString("type").equals("GW_Bus")) {
            sharedLyt.setVisibility(View.GONE);
        } else {
            share.setImageResource(tag.optBoolean("admin") ?
                    R.drawable.home_tag_share_out :
                    R.drawable.home_tag_share_in);
            shareLabel.setText(context.getString(tag.optBoolean("admin") ?
                    R.string.shared_to_others :
                    R.string.shared_by_others));
            sharedLyt.setVisibility(tag.optBoolean("admin") ? View.GONE : View.VISIBLE);
        }

        offlineLyt.setVisibility(tag.optBoolean("online") ? View.GONE : View.VISIBLE);

        // The popup background comes from the active skin when one is loaded and from the app's
        // own resources otherwise. Outside-touchable and focusable are set so that a tap outside
        // the popup can close it.
        if (null == tagPopup) {
            tagPopup = new PopupWindow(context);
            tagPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            tagPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            Drawable defaultDrawable = SkinManager.getInstance().hasSkin() ?
                    SkinManager.getInstance().getDrawable(R.drawable.home_popup_bg) :
                    context.getResources().getDrawable(R.drawable.home_popup_bg);
            tagPopup.setBackgroundDrawable(defaultDrawable);
            tagPopup.setOutsideTouchable(true);
            tagPopup.setFocusable(true);
        }
        tagPopup.setContentView(contentView);

        // getLocationInWindow gives the anchor's top-left corner in window pixels. The popup's
        // top-left corner is placed 7dp to the right of it and 40dp below it, so it opens just
        // under the name tag.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        tagPopup.showAtLocation(view, Gravity.LEFT | Gravity.TOP, location[0] + AppUtil.dpToPx(context, 7), location[1] + AppUtil.dpToPx(context, 40));
    }

    /**
     * Returns a card to its placeholder state: the default background is shown and the image is
     * cleared. Either argument may be null and is then skipped.
     */
    private void resetPreview(View defaultBg, ImageView bg) {
        if (defaultBg != null) {
            defaultBg.setVisibility(View.VISIBLE);
        }

        if (bg != null) {
            bg.setImageDrawable(null);
        }
    }

    /**
     * Fills bg with the preview for one card. The URL is stored as bg's tag first, so the
     * asynchronous callback can tell whether the view has since been rebound to another item.
     */
    private void loadPreview(String sn, final String url, final View defaultBg, final ImageView bg) {
        bg.setTag(url);
        // An empty URL or the literal text "null" means there is no remote preview. The image path
        // saved in preferences under gw_bg_ plus the serial number is tried instead.
        if (TextUtils.isEmpty(url) || TextUtils.equals(url, "null")) {
            String tmpKey = "gw_bg_" + sn;

            // Both the serial number and the stored path must be non-empty. If the bitmap cannot
            // be loaded, the card falls through to the placeholder.
            if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(PreferenceUtil.getString(tmpKey, null))) {
                Bitmap bitmap = ImageCache.loadBitmap(PreferenceUtil.getString(tmpKey, null), false);

                if (bitmap != null) {
                    if (defaultBg != null) {
                        defaultBg.setVisibility(View.INVISIBLE);
                    }

                    if (bg != null) {
                        bg.setImageBitmap(bitmap);
                    }
                    return;
                }
            }

            resetPreview(defaultBg, bg);
        } else {
            Log.d(TAG, "url == " + url);

            try {
                // A non-null return value is applied at once below. A null return puts the
                // placeholder in place, and the card is then filled only by the callback.
                Drawable drawable = ImageCache.loadDrawable(context, url,
                        new ResultCallback() {
                            @Override
                            public void onResult(int status, Object result) {
                                // The tag check ties the result to the view's current binding.
                                // After a recycle, bg carries a different URL, and this late
                                // result is dropped instead of overwriting the newer card.
                                if (!url.equals(bg.getTag())) {
                                    return;
                                }
                                // Status 0 with a non-null result counts as success. Any other
                                // outcome resets the card to its placeholder.
                                if (status == 0 && result != null) {
                                    Drawable tmpDrawable = (Drawable) result;

                                    if (defaultBg != null) {
                                        defaultBg.setVisibility(View.INVISIBLE);
                                    }

                                    if (bg != null) {
                                        bg.setImageDrawable(tmpDrawable);
                                    }
                                } else {
                                    resetPreview(defaultBg, bg);
                                }
                            }
                        });

                if (drawable == null) {
                    resetPreview(defaultBg, bg);
                    return;
                }

                if (defaultBg != null) {
                    defaultBg.setVisibility(View.INVISIBLE);
                }

                if (bg != null) {
                    bg.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the name up as a drawable resource in the app's own package. Null names, empty names
     * and names with no such resource (identifier 0) all give null.
     */
    private Drawable getDrawableByName(String name) {
        if (null != name) {
            if ("".equals(name)) {
                return null;
            }
            Resources resources = context.getResources();
            int id = resources.getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                return resources.getDrawable(id);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Translates itemType into a view-type code: gwHeader 1, gwBody 2, gwRoom 3, IPCBody 5,
     * IPCChannel 6. Anything else gives 4, including a missing field, for which optString returns
     * an empty string. The create and bind steps treat 4 as an IPC header, and onClick compares
     * against the same codes.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.equals(items.get(position).optString("itemType"), "gwHeader")) {
            return 1;
        } else if (TextUtils.equals(items.get(position).optString("itemType"), "gwBody")) {
            return 2;
        } else if (TextUtils.equals(items.get(position).optString("itemType"), "gwRoom")) {
            return 3;
        } else if (TextUtils.equals(items.get(position).optString("itemType"), "IPCBody")) {
            return 5;
        } else if (TextUtils.equals(items.get(position).optString("itemType"), "IPCChannel")) {
            return 6;
        } else {
            return 4;
        }
    }

    /**
     * Inflates through SkinManager's inflater so skinned resources apply, and attaches the adapter
     * as listener on each holder's clickable view. When a skin is active, it re-applies the skin's
     * colors and images to the views that carry them. Listeners are attached once per holder here.
     * The per-item data they need arrives later as view tags set in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        screenWidth = AppUtil.getScreenWidth(context);

        if (viewType == 1) {
            View v = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_list_home_dev_gw_header, parent, false);

            GwHeaderHolder gwHeaderHolder = new GwHeaderHolder(v);
            // The header's menu button gets only a click listener, so long presses on it never
            // reach onLongClick.
            gwHeaderHolder.menuMore.setOnClickListener(this);

            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(gwHeaderHolder.detail, R.color.home_dev_item_label_bg);
                SkinManager.getInstance().setTextColor(gwHeaderHolder.name, R.color.common_list_menu_text);
                SkinManager.getInstance().setImageSrc(gwHeaderHolder.menuMore, R.drawable.btn_item_more);
                SkinManager.getInstance().setImageSrc(gwHeaderHolder.offlineFlag, R.drawable.home_tag_dev_offline);
            }

            return gwHeaderHolder;
        } else if (viewType == 2) {
            View v = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_list_home_dev_gw_body, parent, false);

            GwBodyHolder gwBodyHolder = new GwBodyHolder(v);
            // Preview cards get both listeners. onClick routes by the gwCellBg tag, and
            // onLongClick passes the stored position on.
            gwBodyHolder.bg.setOnClickListener(this);
            gwBodyHolder.bg.setOnLongClickListener(this);

            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground((View) gwBodyHolder.bg, R.color.home_dev_item_gw_bg);
            }

            return gwBodyHolder;
        } else if (viewType == 3) {
            View v = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_list_home_dev_gw_room, parent, false);
            RoomHolder roomHolder = new RoomHolder(v);

            roomHolder.bg.setOnClickListener(this);
            roomHolder.bg.setOnLongClickListener(this);

            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground((View) roomHolder.bg, R.drawable.room_default_bg);
            }

            return roomHolder;
        } else if (viewType == 5) {
            View v = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_list_home_dev_ipc_body, parent, false);
            IpcBodyHolder ipcBodyHolder = new IpcBodyHolder(v);

            ipcBodyHolder.bg.setOnClickListener(this);
            ipcBodyHolder.bg.setOnLongClickListener(this);

            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground((View) ipcBodyHolder.bg, R.color.home_dev_item_ipc_bg);
            }

            return ipcBodyHolder;
        } else if (viewType == 6) {
            View v = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_list_home_dev_ipc_channel, parent, false);
            ChannelHolder channelHolder = new ChannelHolder(v);

            channelHolder.bg.setOnClickListener(this);
            channelHolder.bg.setOnLongClickListener(this);

            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(channelHolder.defaultBg, R.color.home_item_channel_bg);
                SkinManager.getInstance().setImageSrc(channelHolder.offlineFlag, R.drawable.home_channel_offline);
            }

            return channelHolder;
        } else {
            View v = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_list_home_dev_ipc_header, parent, false);

            IpcHeaderHolder ipcHeaderHolder = new IpcHeaderHolder(v);
            ipcHeaderHolder.menuMore.setOnClickListener(this);

            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(ipcHeaderHolder.nameTagDetail, R.color.home_dev_item_label_bg);
                SkinManager.getInstance().setTextColor(ipcHeaderHolder.name, R.color.common_list_menu_text);
                SkinManager.getInstance().setImageSrc(ipcHeaderHolder.menuMore, R.drawable.btn_item_more);
                SkinManager.getInstance().setImageSrc(ipcHeaderHolder.offlineFlag, R.drawable.home_tag_dev_offline);
            }


            return ipcHeaderHolder;
        }
    }

    /**
     * Reads the descriptive fields from the item's data object, then branches on the view type.
     * Each clickable view gets a view_tag that names the action and a view_data_tag that holds
     * this position, which onClick and onLongClick read back.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject itemObj = items.get(position);

        // A null entry leaves the holder showing whatever it was last bound to.
        if (itemObj == null) {
            return;
        }

        Log.d(TAG, "onBindViewHolder() --- itemObj == " + itemObj.toString());

        boolean online = false;
        // online stays false when devState is absent, so such a device is shown as offline.
        JSONObject devState = itemObj.optJSONObject("devState");

        if (devState != null) {
            online = devState.optBoolean("online");
            Log.d(TAG, "devState == " + devState.toString());
        }

        JSONObject dataObj = itemObj.optJSONObject("data");

        // A header at position 0 gets no top padding. Every later header gets 16dp above it to
        // separate it from the previous device's cards.
        if (1 == getItemViewType(position)) {
            if (position == 0) {
                ((GwHeaderHolder) holder).root.setPadding(0, 0, 0, 0);
            } else {
                ((GwHeaderHolder) holder).root.setPadding(0, AppUtil.dpToPx(context, 16), 0, 0);
            }

            GwHeaderHolder headerHolder = (GwHeaderHolder) holder;

            headerHolder.name.setText(dataObj.optString("name"));

            // The shared-in flag appears when admin is false and the type is not GW_Bus.
            if (!dataObj.optBoolean("admin") && !dataObj.optString("type").equals("GW_Bus")) {
                headerHolder.addFlag.setImageResource(R.drawable.home_tag_share_in);
                headerHolder.addFlag.setVisibility(View.VISIBLE);
            } else {
                headerHolder.addFlag.setVisibility(View.GONE);
            }

            headerHolder.offlineFlag.setVisibility(online ? View.GONE : View.VISIBLE);

            // The name tag becomes tappable when admin is false or data reports the device
            // offline. It carries a small JSON string of type, admin and online, which onClick
            // parses and hands to showTagPopup. The condition reads online from data, while the
            // stored copy uses the devState value computed above.
            if (!dataObj.optBoolean("admin") || !dataObj.optBoolean("online")) {
                headerHolder.nameTag.setOnClickListener(this);
                headerHolder.nameTag.setTag(R.string.view_tag, "nameTagLyt");

                try {
                    JSONObject tag = new JSONObject();
                    tag.put("type", dataObj.optString("type"));
                    tag.put("admin", dataObj.optBoolean("admin"));
                    tag.put("online", online);

                    ((GwHeaderHolder) holder).nameTag.setTag(R.string.view_tag, "nameTagLyt");
                    ((GwHeaderHolder) holder).nameTag.setTag(R.string.view_data_tag, tag.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            headerHolder.menuMore.setTag(R.string.view_tag, "moreImage");
            headerHolder.menuMore.setTag(R.string.view_data_tag, position);
        } else if (2 == getItemViewType(position)) {
            GwBodyHolder bodyHolder = (GwBodyHolder) holder;
            ViewGroup.LayoutParams p = bodyHolder.itemView.getLayoutParams();
            // Preview cards are 16:9 across the full screen width. For example, 1080 px wide gives
            // 1080 * 9 / 16 = 607 px with integer division.
            p.height = screenWidth * 9 / 16;
            bodyHolder.itemView.setLayoutParams(p);

            bodyHolder.bg.setTag(R.string.view_tag, "gwCellBg");
            bodyHolder.bg.setTag(R.string.view_data_tag, position);
            bodyHolder.defaultBg.setVisibility(View.VISIBLE);
            bodyHolder.textBg.setVisibility(View.INVISIBLE);

            // Icons from the previous binding are removed first, since the holder may be recycled
            // from another gateway.
            bodyHolder.devTypeLayout.removeAllViews();
            loadPreview(dataObj.optString("sn"), dataObj.optString("previewUrl"), bodyHolder.defaultBg, bodyHolder.bg);

            String subDevTypes = itemObj.optString("subDevTypes");

            if (!TextUtils.isEmpty(subDevTypes)) {
                // subDevTypes is a comma-separated list such as "Light,IPC". It gives one icon per
                // token, in order, each with a 2dp right margin.
                String[] subDevTypesArray = subDevTypes.split(",");

                for (int i = 0; i < subDevTypesArray.length; i++) {
                    ImageView typeImg = new ImageView(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, AppUtil.dpToPx(context, 2), 0);
                    typeImg.setLayoutParams(lp);
                    typeImg.setImageDrawable(getDeviceTypeIcon(subDevTypesArray[i]));
                    bodyHolder.devTypeLayout.addView(typeImg);
                }
            }
        } else if (3 == getItemViewType(position)) {
            // roomIndex and roomNum place the cell in a two-column grid, where index 0 is the
            // top-left cell. Both read 0 when absent.
            int roomIndex = itemObj.optInt("roomIndex");
            int roomNum = itemObj.optInt("roomNum");

            // two-column grid: only the inner edges of a cell get the 2dp gap
            boolean hasTopSpace = roomIndex >= 2;
            // The last row holds the last two cells when the count is even and only the last cell
            // when it is odd. With roomNum 5, index 4 gets top and right gaps but no bottom gap,
            // and index 3 gets top, bottom and left gaps. With roomNum 4, indices 2 and 3 form the
            // last row and get no bottom gap.
            boolean hasBottomSpace = roomNum % 2 == 0 ?
                    roomIndex != roomNum - 1 && roomIndex != roomNum - 2 :
                    roomIndex != roomNum - 1;
            // Even indices sit in the left column and get the gap on their right. Odd indices get
            // it on their left.
            boolean hasRightSpace = roomIndex % 2 == 0;
            boolean hasLeftSpace = !hasRightSpace;

            RoomHolder roomHolder = (RoomHolder) holder;

            roomHolder.frame.setPadding(
                    hasLeftSpace ? AppUtil.dpToPx(context, 2) : 0,
                    hasTopSpace ? AppUtil.dpToPx(context, 2) : 0,
                    hasRightSpace ? AppUtil.dpToPx(context, 2) : 0,
                    hasBottomSpace ? AppUtil.dpToPx(context, 2) : 0);

            // roomData is read without a null check, so every gwRoom item has to carry it.
            JSONObject roomData = itemObj.optJSONObject("roomData");
            roomHolder.name.setText(roomData.optString("name"));

            // Height is the screen width minus 4dp, divided by spanCount, scaled by 23/37, plus
            // the vertical gaps this cell owns. With screenWidth 1080, dpToPx(4) returning 12,
            // dpToPx(2) returning 6 and spanCount 2: 1068 / 2 = 534, then 534 * 23 / 37 = 331,
            // plus 6 + 6 for a middle cell gives 343. The division happens before the
            // multiplication, so integer truncation applies twice.
            int height = (screenWidth - AppUtil.dpToPx(context, 4)) / spanCount * 23 / 37
                    + (hasTopSpace ? AppUtil.dpToPx(context, 2) : 0) + (hasBottomSpace ? AppUtil.dpToPx(context, 2) : 0);
            ViewGroup.LayoutParams p = roomHolder.itemView.getLayoutParams();
            p.height = height;
            roomHolder.itemView.setLayoutParams(p);

            roomHolder.bg.setTag(R.string.view_tag, "roomBg");
            roomHolder.bg.setTag(R.string.view_data_tag, position);

            roomHolder.devTypeLayout.removeAllViews();
            // Same icon strip as the gateway preview, built from roomDevTypes instead.
            String subDevTypes = itemObj.optString("roomDevTypes");

            if (!TextUtils.isEmpty(subDevTypes)) {
                String[] subDevTypesArray = subDevTypes.split(",");

                for (int i = 0; i < subDevTypesArray.length; i++) {
                    ImageView typeImg = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                    params.setMargins(0, 0, AppUtil.dpToPx(context, 2), 0);
                    typeImg.setLayoutParams(params);
                    typeImg.setImageDrawable(getDeviceTypeIcon(subDevTypesArray[i]));
                    roomHolder.devTypeLayout.addView(typeImg);
                }
            }
        } else if (5 == getItemViewType(position)) {
            // IPC previews use the same 16:9 height and placeholder reset as gateway previews, but
            // have no device-type strip.
            IpcBodyHolder bodyHolder = (IpcBodyHolder) holder;
            ViewGroup.LayoutParams p = bodyHolder.itemView.getLayoutParams();
            p.height = screenWidth * 9 / 16;
            bodyHolder.itemView.setLayoutParams(p);

            bodyHolder.bg.setTag(R.string.view_tag, "IPCCellBg");
            bodyHolder.bg.setTag(R.string.view_data_tag, position);
            bodyHolder.defaultBg.setVisibility(View.VISIBLE);
            bodyHolder.textBg.setVisibility(View.INVISIBLE);

            loadPreview(dataObj.optString("sn"), dataObj.optString("previewUrl"), bodyHolder.defaultBg, bodyHolder.bg);
        } else if (6 == getItemViewType(position)) {
            // channelIndex and channelNum drive the same two-column gap and height rules as rooms.
            int channelIndex = itemObj.optInt("channelIndex");
            int channelNum = itemObj.optInt("channelNum");

            // two-column grid: only the inner edges of a cell get the 2dp gap
            boolean hasTopSpace = channelIndex >= 2;
            boolean hasBottomSpace = channelNum % 2 == 0 ?
                    channelIndex != channelNum - 1 && channelIndex != channelNum - 2 :
                    channelIndex != channelNum - 1;
            boolean hasRightSpace = channelIndex % 2 == 0;
            boolean hasLeftSpace = !hasRightSpace;

            ChannelHolder channelHolder = (ChannelHolder) holder;

            channelHolder.frame.setPadding(
                    hasLeftSpace ? AppUtil.dpToPx(context, 2) : 0,
                    hasTopSpace ? AppUtil.dpToPx(context, 2) : 0,
                    hasRightSpace ? AppUtil.dpToPx(context, 2) : 0,
                    hasBottomSpace ? AppUtil.dpToPx(context, 2) : 0);

            JSONObject channelData = itemObj.optJSONObject("channelData");

            if (channelData != null) {
                channelHolder.name.setText(channelData.optString("name"));
                if (devState != null) {
                    // The channel's offline flag comes from devState.sub. The first entry whose
                    // did matches channelData's did decides it. With no match, this binding leaves
                    // the flag untouched.
                    if (devState.optJSONArray("sub") != null && devState.optJSONArray("sub").length() > 0) {
                        JSONArray sub = devState.optJSONArray("sub");

                        for (int i = 0; i < sub.length(); i++) {
                            if (sub.optJSONObject(i) != null && sub.optJSONObject(i).optInt("did") == channelData.optInt("did")) {
                                channelHolder.offlineFlag.setVisibility(sub.optJSONObject(i).optBoolean("online") ? View.GONE : View.VISIBLE);
                                break;
                            }
                        }
                    }
                }

                // The channel image uses channelData.icon as its URL, with the parent device's
                // serial number for the stored-image fallback.
                loadPreview(dataObj.optString("sn"), channelData.optString("icon"), channelHolder.defaultBg, channelHolder.bg);
            }

            int height = (screenWidth - AppUtil.dpToPx(context, 4)) / spanCount * 23 / 37
                    + (hasTopSpace ? AppUtil.dpToPx(context, 2) : 0) + (hasBottomSpace ? AppUtil.dpToPx(context, 2) : 0);
            ViewGroup.LayoutParams p = channelHolder.itemView.getLayoutParams();
            p.height = height;
            channelHolder.itemView.setLayoutParams(p);

            channelHolder.bg.setTag(R.string.view_tag, "channelBg");
            channelHolder.bg.setTag(R.string.view_data_tag, position);
        } else {
            // Type-4 items follow the same top-padding rule as gateway headers.
            if (position == 0) {
                ((IpcHeaderHolder) holder).root.setPadding(0, 0, 0, 0);
            } else {
                ((IpcHeaderHolder) holder).root.setPadding(0, AppUtil.dpToPx(context, 16), 0, 0);
            }

            IpcHeaderHolder headerHolder = (IpcHeaderHolder) holder;

            headerHolder.name.setText(dataObj.optString("name"));

            // Unlike the gateway header, the shared-in flag here depends on admin alone, with no
            // exception for any type.
            if (dataObj.optBoolean("admin")) {
                headerHolder.addFlag.setVisibility(View.GONE);
            } else {
                headerHolder.addFlag.setImageResource(R.drawable.home_tag_share_in);
                headerHolder.addFlag.setVisibility(View.VISIBLE);
            }

            headerHolder.offlineFlag.setVisibility(online ? View.GONE : View.VISIBLE);

            // Here both the condition and the stored online value come from devState.
            if (!dataObj.optBoolean("admin") || !online) {
                headerHolder.nameTag.setOnClickListener(this);
                headerHolder.nameTag.setTag(R.string.view_tag, "nameTagLyt");

                try {
                    JSONObject tag = new JSONObject();
                    tag.put("type", dataObj.optString("type"));
                    tag.put("admin", dataObj.optBoolean("admin"));
                    tag.put("online", online);

                    ((IpcHeaderHolder) holder).nameTag.setTag(R.string.view_tag, "nameTagLyt");
                    ((IpcHeaderHolder) holder).nameTag.setTag(R.string.view_data_tag, tag.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            headerHolder.offlineFlag.setVisibility(online ? View.GONE : View.VISIBLE);
            headerHolder.menuMore.setTag(R.string.view_tag, "moreImage");
            headerHolder.menuMore.setTag(R.string.view_data_tag, position);
        }
    }

    /**
     * Receives the taps that onTouch recognises on views tagged roomBg.
     */
    public void setRoomClickListener(OnItemClickListener listener) {
        roomClickListener = listener;
    }

    /**
     * Long presses on every card type go to this listener, with the position taken from
     * view_data_tag.
     */
    public void setRoomLongClickListener(OnItemLongClickListener listener) {
        roomLongClickListener = listener;
    }

    /**
     * Swaps only the list reference. RecyclerView is not notified here, so a notify call has to
     * follow for the change to show.
     */
    public void setItems(List<JSONObject> list) {
        this.items = list;
    }

    /**
     * Ignored entirely while HomeFragment.syncInProgress is set. Otherwise it dispatches on the
     * view_tag string: most branches build an Intent and set key and val, and the shared tail adds
     * that last pair as an extra before starting the activity. Each branch rechecks the stored
     * position against the current list, since the list may have been swapped since binding.
     */
    @Override
    public void onClick(View v) {
        if (HomeFragment.syncInProgress) {
            return;
        }

        if (v.getTag(R.string.view_tag) != null) {
            Intent intent = null;
            String key = "";
            String val = "";

            if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "moreImage")) {
                if (v.getTag(R.string.view_data_tag) == null) {
                    return;
                }

                // The position was boxed into the tag as an Integer at binding time and is unboxed
                // here.
                int position = (int) v.getTag(R.string.view_data_tag);

                if (position < 0 || position >= items.size()) {
                    return;
                }

                JSONObject dataObj = items.get(position).optJSONObject("data");

                if (dataObj == null) {
                    return;
                }

                // Type 4 is an IPC header. A device with channelNum above 1, or any type name
                // containing NVR, opens the channel list: for example channelNum 4 on any type, or
                // channelNum 1 on an NVR type. Every other IPC opens the single-camera detail
                // page.
                if (getItemViewType(position) == 4) {
                    Log.e(TAG, dataObj.toString());

                    if (dataObj.optInt("channelNum") > 1 || dataObj.optString("type").contains("NVR")) {
                        intent = new Intent(context, MultiChannelDevListActivity.class);
                    } else {
                        intent = new Intent(context, IPCDetailActivity.class);
                    }
                } else if (getItemViewType(position) == 1) {
                    if (TextUtils.equals(dataObj.optString("type"), "GW_Wifi")) {
                        intent = new Intent(context, WifiGwDetailActivity.class);
                    } else {
                        intent = new Intent(context, BusGwDetailActivity.class);
                    }
                } else {
                    return;
                }

                // The whole item goes in here as data. key and val are then set to sFrom and
                // HomeFragment, so the shared tail adds that marker as a second extra.
                key = "data";
                val = items.get(position).toString();
                intent.putExtra(key, val);
                key = "sFrom";
                val = "HomeFragment";
            } else if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "nameTagLyt")) {
                // The data tag holds the JSON string stored at binding time.
                String str = v.getTag(R.string.view_data_tag).toString();

                if (TextUtils.isEmpty(str)) {
                    return;
                }

                try {
                    JSONObject data = new JSONObject(str);

                    if (data == null) {
                        return;
                    }

                    // For an online bus gateway, showTagPopup would hide both the share row and
                    // the offline row, so the tap is ignored.
                    if (data.optString("type").equals("GW_Bus") && data.optBoolean("online")) {
                        return;
                    }

                    showTagPopup(context, v, data);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "gwCellBg")) {
                if (v.getTag(R.string.view_data_tag) == null) {
                    return;
                }

                int position = (int) v.getTag(R.string.view_data_tag);

                if (position < 0 || position >= items.size()) {
                    return;
                }

                JSONObject dataObj = items.get(position).optJSONObject("data");

                if (dataObj == null) {
                    return;
                }

                // A Wi-Fi gateway opens its device list directly, and any other gateway opens its
                // room list. Both receive the full item under extra.
                if (TextUtils.equals(dataObj.optString("type"), "GW_Wifi")) {
                    intent = new Intent(context, GwDevicesActivity.class);
                } else {
                    intent = new Intent(context, GwRoomListActivity.class);
                }

                key = "extra";
                val = items.get(position).toString();

                intent.putExtra(key, val);
            } else if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "roomBg")) {
                if (v.getTag(R.string.view_data_tag) == null) {
                    return;
                }

                int position = (int) v.getTag(R.string.view_data_tag);

                if (position < 0 || position >= items.size()) {
                    return;
                }

                JSONObject dataObj = items.get(position).optJSONObject("data");

                if (dataObj == null) {
                    return;
                }

                // A room opens the device list, with the full room item, including roomData, under
                // extra.
                intent = new Intent(context, GwDevicesActivity.class);
                key = "extra";
                val = items.get(position).toString();

                intent.putExtra(key, val);
            } else if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "IPCCellBg")) {
                if (v.getTag(R.string.view_data_tag) == null) {
                    return;
                }

                int position = (int) v.getTag(R.string.view_data_tag);

                if (position < 0 || position >= items.size()) {
                    return;
                }

                JSONObject dataObj = items.get(position).optJSONObject("data");

                if (dataObj == null) {
                    return;
                }

                // An IPC preview opens playback with only the serial number.
                intent = new Intent(context, MediaPlayActivity.class);
                key = "sn";
                val = dataObj.optString("sn");

                intent.putExtra(key, val);
            } else if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "channelBg")) {
                if (v.getTag(R.string.view_data_tag) == null) {
                    return;
                }

                int position = (int) v.getTag(R.string.view_data_tag);

                if (position < 0 || position >= items.size()) {
                    return;
                }

                JSONObject itemObj = items.get(position);

                if (itemObj == null) {
                    return;
                }

                JSONObject dataObj = itemObj.optJSONObject("data");
                JSONObject channelObj = itemObj.optJSONObject("channelData");

                if (channelObj == null || dataObj == null) {
                    return;
                }

                // A channel opens playback with the serial number put here and the channel JSON
                // added as dev by the shared tail.
                intent = new Intent(context, MediaPlayActivity.class);

                key = "sn";
                val = dataObj.optString("sn");

                intent.putExtra(key, val);

                key = "dev";
                val = channelObj.toString();
            } else {
                return;
            }

            intent.putExtra(key, val);
            context.startActivity(intent);
        }
    }

    /**
     * Forwards the position stored in view_data_tag. Returning true consumes the press, so no
     * click follows. Returning false when no listener is set lets normal click handling proceed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (roomLongClickListener != null) {
            roomLongClickListener.onItemLongClick(v, (int) v.getTag(R.string.view_data_tag));
            return true;
        }

        return false;
    }

    /**
     * Recognises a tap on a roomBg view by hand: the finger must move horizontally less than the
     * system touch slop and be lifted within 500 ms of going down. Vertical movement is not
     * measured. Only a recognised tap with roomClickListener set consumes the event; every other
     * event returns false so normal click handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getTag(R.string.view_tag) != null) {
            if (TextUtils.equals(v.getTag(R.string.view_tag).toString(), "roomBg")) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long upTime = System.currentTimeMillis();

                        // For example, down at x=100 and up at x=110 within 300 ms counts as a tap
                        // when the scaled touch slop is larger than 10 px.
                        if (Math.abs(event.getRawX() - downX) < ViewConfiguration.get(context).getScaledTouchSlop() && upTime - downTime <= 500) {
                            if (roomClickListener != null) {
                                roomClickListener.onItemClick(v, (int) v.getTag(R.string.view_data_tag));
                                return true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return false;
    }

    /**
     * Views of the gateway header row. The menu button and the name tag are the click targets.
     */
    static class GwHeaderHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public LinearLayout detail;
        public ImageView menuMore;
        public TextView name;
        public LinearLayout nameTag;
        public ImageView addFlag;
        public ImageView offlineFlag;

        public GwHeaderHolder(View itemView) {
            super(itemView);

            root = (LinearLayout) itemView.findViewById(R.id.lyt_root_home_dev_gw_h);
            detail = (LinearLayout) itemView.findViewById(R.id.lyt_root_home_dev_gw_h_detail);
            menuMore = (ImageView) itemView.findViewById(R.id.home_dev_gw_h_menu_more);
            name = (TextView) itemView.findViewById(R.id.home_dev_gw_h_name);
            nameTag = (LinearLayout) itemView.findViewById(R.id.lyt_home_dev_gw_h_name_tag);
            addFlag = (ImageView) itemView.findViewById(R.id.home_dev_gw_h_add_flag);
            offlineFlag = (ImageView) itemView.findViewById(R.id.home_dev_gw_h_offline_flag);
        }
    }

    /**
     * devTypeLayout is refilled with one icon per device type on every bind. textBg is only set
     * invisible at bind time.
     */
    static class GwBodyHolder extends RecyclerView.ViewHolder {
        public ImageView bg;
        public View defaultBg;
        public ImageView textBg;
        private LinearLayout devTypeLayout;

        public GwBodyHolder(View itemView) {
            super(itemView);

            bg = (ImageView) itemView.findViewById(R.id.home_dev_gw_body_bg);
            defaultBg = itemView.findViewById(R.id.home_dev_gw_body_default_bg);
            textBg = (ImageView) itemView.findViewById(R.id.home_dev_gw_body_text_bg);
            devTypeLayout = (LinearLayout) itemView.findViewById(R.id.lyt_home_dev_gw_body_dev_type);
        }
    }

    /**
     * frame carries the grid-gap padding, and bg is the click target tagged roomBg.
     */
    static class RoomHolder extends RecyclerView.ViewHolder {
        private FrameLayout frame;
        public ImageView bg;
        public TextView name;
        private LinearLayout devTypeLayout;

        public RoomHolder(View itemView) {
            super(itemView);

            frame = (FrameLayout) itemView.findViewById(R.id.flyt_home_dev_gw_room);
            bg = (ImageView) itemView.findViewById(R.id.home_dev_gw_room_bg);
            name = (TextView) itemView.findViewById(R.id.home_dev_gw_room_name);
            devTypeLayout = (LinearLayout) itemView.findViewById(R.id.lyt_home_dev_gw_room_dev_type);
        }
    }

    /**
     * nameTagDetail receives only the skin background. The name tag and the menu button are the
     * click targets.
     */
    static class IpcHeaderHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public LinearLayout nameTag;
        public LinearLayout nameTagDetail;
        public ImageView menuMore;
        public TextView name;
        public ImageView addFlag;
        public ImageView offlineFlag;

        public IpcHeaderHolder(View itemView) {
            super(itemView);

            root = (LinearLayout) itemView.findViewById(R.id.lyt_root_home_dev_ipc_h);
            nameTagDetail = (LinearLayout) itemView.findViewById(R.id.lyt_home_dev_ipc_h_name_tag_detail);
            menuMore = (ImageView) itemView.findViewById(R.id.home_dev_ipc_h_menu_more);
            name = (TextView) itemView.findViewById(R.id.home_dev_ipc_h_name);
            nameTag = (LinearLayout) itemView.findViewById(R.id.lyt_home_dev_ipc_h_name_tag);
            addFlag = (ImageView) itemView.findViewById(R.id.home_dev_ipc_h_add_flag);
            offlineFlag = (ImageView) itemView.findViewById(R.id.home_dev_ipc_h_offline_flag);
        }
    }

    static class IpcBodyHolder extends RecyclerView.ViewHolder {
        public ImageView bg;
        public View defaultBg;
        public ImageView textBg;

        public IpcBodyHolder(View itemView) {
            super(itemView);

            bg = (ImageView) itemView.findViewById(R.id.home_dev_ipc_body_bg);
            defaultBg = itemView.findViewById(R.id.home_dev_ipc_body_default_bg);
            textBg = (ImageView) itemView.findViewById(R.id.home_dev_ipc_body_text_bg);
        }
    }

    /**
     * defaultBg is the placeholder shown until loadPreview places an image into bg. offlineFlag
     * follows the matching devState.sub entry.
     */
    static class ChannelHolder extends RecyclerView.ViewHolder {
        public FrameLayout frame;
        public View defaultBg;
        public ImageView bg;
        public TextView name;
        public ImageView offlineFlag;

        public ChannelHolder(View itemView) {
            super(itemView);

            frame = (FrameLayout) itemView.findViewById(R.id.flyt_home_dev_ipc_channel);
            defaultBg = itemView.findViewById(R.id.home_dev_ipc_channel_default_bg);
            bg = (ImageView) itemView.findViewById(R.id.home_dev_ipc_channel_bg);
            name = (TextView) itemView.findViewById(R.id.home_dev_ipc_channel_name);
            offlineFlag = (ImageView) itemView.findViewById(R.id.home_dev_ipc_channel_offline_flag);
        }
    }
}
