/*
 * Shows a gateway's sub-devices as RecyclerView rows and handles taps on them. Each item is a
 * JSONObject carrying gwSN, gwOnline, a subDev object (type, cata, did, name, authed) and an
 * optional baseState (online, on). Air-conditioner rows use their own layout, which also shows
 * mode and temperature fetched through a synchronous AdkBridge.readItem call during binding.
 * onBindViewHolder stores the row position as the view's plain tag, and the shared onClick reads
 * it back to find the item. Taps on CommLight and CommSocket send device.Control through
 * AdkBridge.writeItem and then re-read the state into baseState. IPC taps go to the registered
 * listener, and other types open ActivityDeviceFragementWrapper with the fragment class from
 * getFragmentClass.
 */
package com.zendafen.shapp.module.gwsubdev.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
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
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.module.subdevctrl.ActivityDeviceFragementWrapper;
import com.zendafen.shapp.module.subdevctrl.AirConditionerFragment;
import com.zendafen.shapp.module.subdevctrl.AmmeterDetailFragment;
import com.zendafen.shapp.module.subdevctrl.CurtainControlFragment;
import com.zendafen.shapp.module.subdevctrl.DoorLockFragment;
import com.zendafen.shapp.module.subdevctrl.FreshWindCtrlFragment;
import com.zendafen.shapp.module.subdevctrl.GroundHeaterFragment;
import com.zendafen.shapp.module.subdevctrl.EnvMonitorFragment;
import com.zendafen.shapp.module.subdevctrl.AirConditionerFragment2;
import com.zendafen.shapp.module.subdevctrl.IrMiboxFragment;
import com.zendafen.shapp.module.subdevctrl.IrTvControlFragment;
import com.zendafen.shapp.module.subdevctrl.LevelCurtainFragment;
import com.zendafen.shapp.module.subdevctrl.CurtainMultiFragment;
import com.zendafen.shapp.module.subdevctrl.LevelLightFragment;
import com.zendafen.shapp.module.subdevctrl.SimpleBgmCtrlFragment;
import com.zendafen.shapp.module.subdevctrl.SubDevBgmFragment;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own click listener: onCreateViewHolder registers this one instance on every
 * row view, so onClick must work out the row from the view tag rather than from the holder.
 */
public class GwDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "GwDeviceAdapter";
    private final Context context;
    /**
     * Row data, read only through opt* calls, so missing keys fall back to defaults instead of
     * throwing; refreshItem writes into these objects in place.
     */
    private List<JSONObject> devices;
    private OnItemClickListener listener;
    /**
     * Set from outside; while true, onClick returns after its bounds and null checks without
     * controlling or opening anything.
     */
    public boolean clickLocked = false;
    /**
     * Reset to false on each navigation to a device page and set to true only when the opened
     * sub-device's cata is DoorLock; light, socket and IPC taps leave it unchanged.
     */
    public boolean doorLockFlag = false;

    public GwDeviceAdapter(Context context, List<JSONObject> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * 根据设备信息获取设备对应控制界面的fragment类
     *
     * @param device 设备信息
     * @return 对应控制界面的fragment类
     */
    public static Class getFragmentClass(JSONObject device) {
        // Chooses by the "type" string of the object passed in, which onClick passes as the subDev
        // object. CommIPC, PtzIPC, CommLight, CommSocket and any unknown type give null, and
        // onClick then logs an error and does nothing. For LevelCurtain, AppUtil.isFlagSet(1,
        // appProp) true picks CurtainMultiFragment and false picks LevelCurtainFragment.
        Class fragmentClass;
        if ("LevelLight".equals(device.optString("type"))) {
            fragmentClass = LevelLightFragment.class;
        } else if ("CommCurtain".equals(device.optString("type"))) {
            fragmentClass = CurtainControlFragment.class;
        } else if ("LevelCurtain".equals(device.optString("type"))) {
            if (AppUtil.isFlagSet(1, device.optInt("appProp"))) {            //多段窗帘应用控制页面。
                fragmentClass = CurtainMultiFragment.class;
            } else {
                fragmentClass = LevelCurtainFragment.class;
            }
        } else if ("CommAirCondition".equals(device.optString("type"))) {
            fragmentClass = AirConditionerFragment.class;
        } else if ("IR_AirCondition".equals(device.optString("type"))) {
            fragmentClass = AirConditionerFragment2.class;
        } else if ("CommGroundHeater".equals(device.optString("type"))) {
            fragmentClass = GroundHeaterFragment.class;
        } else if ("CommFreshWind".equals(device.optString("type"))) {
            fragmentClass = FreshWindCtrlFragment.class;
        } else if ("SimpleBGM".equals(device.optString("type"))) {
            fragmentClass = SimpleBgmCtrlFragment.class;
        } else if ("CommBGM".equals(device.optString("type"))) {
            fragmentClass = SubDevBgmFragment.class;
        } else if ("CommEM".equals(device.optString("type"))) {
            fragmentClass = EnvMonitorFragment.class;
        } else if ("CommIPC".equals(device.optString("type")) || "PtzIPC".equals(device.optString("type"))) {
            fragmentClass = null;
        } else if ("CommDoorLock".equals(device.optString("type"))) {
            fragmentClass = DoorLockFragment.class;
        } else if ("IR_TV".equals(device.optString("type"))) {
            fragmentClass = IrTvControlFragment.class;
        } else if ("IR_TVPlayer".equals(device.optString("type"))) {
            fragmentClass = IrMiboxFragment.class;
        } else if ("CommAmmeter".equals(device.optString("type"))) {
            fragmentClass = AmmeterDetailFragment.class;
        } else {
            fragmentClass = null;
        }
        if (fragmentClass == null) {
            return null;
        }
        return fragmentClass;
    }


    /**
     * getHolderKind repeats the rule of getItemViewType, so the cast below matches the holder
     * onCreateViewHolder built for this position; the two rules must change together. Items
     * without a subDev leave the holder untouched.
     */
    private void bindHolder(RecyclerView.ViewHolder baseHolder, JSONObject item) {
        int type = getHolderKind(item);
        if (item == null) {
            return;
        }
        JSONObject subDev = item.optJSONObject("subDev");
        if (subDev == null) {
            return;
        }
        boolean gwOnline = item.optBoolean("gwOnline");
        JSONObject baseState = item.optJSONObject("baseState");
        // Every bind re-enables the row view, so no enabled state carries over from the item a
        // recycled holder showed before.
        if (baseHolder instanceof AirConditionHolder) {
            ((AirConditionHolder) baseHolder).itemView.setEnabled(true);
        } else if (baseHolder instanceof CommonDeviceHolder) {
            ((CommonDeviceHolder) baseHolder).itemView.setEnabled(true);
        }
        //2 for airconditioner, 1 for common
        if (type == 2) {
            AirConditionHolder holder = (AirConditionHolder) baseHolder;
            holder.unauthIcon.setVisibility(subDev.optBoolean("authed") ? View.GONE : View.VISIBLE);
            // Online needs the gateway online and a baseState with online true. For example,
            // gwOnline true with baseState {online:false} takes the else branch, shows
            // commaircondition_3 and hides the current-setting layout.
            if (gwOnline && baseState != null && baseState.optBoolean("online")) {
                holder.currentSetLayout.setVisibility(View.VISIBLE);
                if (baseState.optBoolean("on")) {
                    applyOnlineColor(holder.nameText, true);
                    holder.icon.setImageDrawable(loadDrawable(R.drawable.commaircondition_1));
                } else {
                    applyOnlineColor(holder.nameText, false);
                    holder.icon.setImageDrawable(loadDrawable(R.drawable.commaircondition_2));
                }
                //get status
                JSONObject status = fetchDeviceState(item);
                if (status != null) {
                    // Only the five listed mode strings change modeIcon; any other value leaves it
                    // as it was. A missing temp shows 0, since optInt defaults to 0.
                    if (TextUtils.equals(status.optString("mode"), "Auto")) {
                        holder.modeIcon.setImageResource(R.drawable.icon_mode_auto);
                    } else if (TextUtils.equals(status.optString("mode"), "Cold")) {
                        holder.modeIcon.setImageResource(R.drawable.icon_mode_cold);
                    } else if (TextUtils.equals(status.optString("mode"), "Hot")) {
                        holder.modeIcon.setImageResource(R.drawable.icon_mode_hot);
                    } else if (TextUtils.equals(status.optString("mode"), "Wet")) {
                        holder.modeIcon.setImageResource(R.drawable.icon_mode_humidify);
                    } else if (TextUtils.equals(status.optString("mode"), "Wind")) {
                        holder.modeIcon.setImageResource(R.drawable.icon_mode_wind);
                    }
                    holder.temperatureText.setText("" + status.optInt("temp"));
                }
            } else {
                applyOnlineColor(holder.nameText, false);
                holder.icon.setImageDrawable(loadDrawable(R.drawable.commaircondition_3));
                holder.currentSetLayout.setVisibility(View.GONE);
            }
            //设置name
            holder.nameText.setText(subDev.optString("name"));
        } else {
            // Every type other than CommAirCondition uses the common layout, with its icon from
            // getDeviceIcon, which combines online and on/off state per type.
            CommonDeviceHolder holder1 = (CommonDeviceHolder) baseHolder;
            //授权标识
            holder1.unauthIcon.setVisibility(subDev.optBoolean("authed") ? View.GONE : View.VISIBLE);
            //设置name
            holder1.nameText.setText(subDev.optString("name"));
            if ("CommCurtain".equals(subDev.optString("type"))) {
                applyOnlineColor(holder1.nameText, false);
            } else {
                applyOnlineColor(holder1.nameText, false);
            }
            holder1.icon.setImageDrawable(getDeviceIcon(gwOnline, subDev, baseState));
        }
    }

    /**
     * Sets the name colour from item_gw_sub_dev_name_online. With a skin active the colour goes
     * through SkinManager so the skin's value applies; otherwise it is read from app resources.
     */
    private void applyOnlineColor(TextView view, boolean online) {
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setTextColor(view, R.color.item_gw_sub_dev_name_online);
        } else {
            view.setTextColor(ActivityCompat.getColor(context, R.color.item_gw_sub_dev_name_online));
        }
    }

    /**
     * Returns 2 only when subDev.type is CommAirCondition, and 1 for everything else, including a
     * null item or a missing subDev.
     */
    private int getHolderKind(JSONObject device) {
        if (device != null) {
            JSONObject subDev = device.optJSONObject("subDev");
            if (subDev != null && "CommAirCondition".equals(subDev.optString("type"))) {
                return 2;
            }
        }
        return 1;
    }

    //getStatus
    private JSONObject fetchDeviceState(JSONObject itemsload) {
        if (itemsload != null) {
            try {
                JSONObject subDev = itemsload.optJSONObject("subDev");
                if (subDev == null) {
                    return null;
                }
                //组合device.GetDetailState的网关请求
                JSONObject request = new JSONObject();
                request.put("method", "device.GetDetailState");
                JSONObject params = new JSONObject();
                params.put("sn", itemsload.optString("gwSN"));
                params.put("did", subDev.optInt("did"));
                params.put("cata", subDev.optString("cata"));
                request.put("params", params);
                //读取设备
                String ret = AdkBridge.readItem(request.toString());
                JSONObject msg = new JSONObject(ret);
                if (msg != null) {
                    int code = msg.optInt("code");
                    // optInt yields 0 when code is absent, so a reply without a code counts as
                    // success and its data, possibly null, is returned.
                    if (code == 0) {
                        return msg.optJSONObject("data");
                    } else {
                        return null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Resource id 0 gives null. Otherwise the drawable comes from the active skin when there is
     * one, so skinned icons replace the built-in ones.
     */
    private Drawable loadDrawable(int resId) {
        if (resId != 0) {
            if (SkinManager.getInstance().hasSkin()) {
                return SkinManager.getInstance().getDrawable(resId);
            } else {
                return context.getResources().getDrawable(resId);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject subDev = null;
        JSONObject device = devices.get(position);
        if (device != null) {
            subDev = device.optJSONObject("subDev");
            if (subDev != null && "CommAirCondition".equals(subDev.optString("type"))) {
                return 2;
            }
        }
        return 1;
    }

    public Drawable getDeviceIcon(boolean gwOnline, JSONObject device, JSONObject baseState) {
        int iconId = 0;
        // offline is false only when the gateway is online and, if baseState exists, baseState
        // reports online; without baseState only gwOnline counts. For example, gwOnline false with
        // baseState {online:true} is offline.
        boolean offline;
        if (baseState != null) {
            offline = (gwOnline && baseState.optBoolean("online")) ? false : true;
        } else {
            offline = !gwOnline;
        }
        byte typeIndex = -1;

        // CommAirCondition is not listed and would get the default icon; bindHolder draws those
        // rows with the other holder and does not call this method for them.
        switch (device.optString("type")) {
            case "CommAmmeter":
                typeIndex = 16;
                break;
            case "IR_TVPlayer":
                typeIndex = 15;
                break;
            case "IR_TV":
                typeIndex = 14;
                break;
            case "CommDoorLock":
                typeIndex = 13;
                break;
            case "PtzIPC":
                typeIndex = 12;
                break;
            case "CommIPC":
                typeIndex = 11;
                break;
            case "CommEM":
                typeIndex = 10;
                break;
            case "CommBGM":
                typeIndex = 9;
                break;
            case "SimpleBGM":
                typeIndex = 8;
                break;
            case "IR_AirCondition":
                typeIndex = 7;
                break;
            case "CommGroundHeater":
                typeIndex = 6;
                break;
            case "CommFreshWind":
                typeIndex = 5;
                break;
            case "LevelCurtain":
                typeIndex = 4;
                break;
            case "CommCurtain":
                typeIndex = 3;
                break;
            case "CommSocket":
                typeIndex = 2;
                break;
            case "LevelLight":
                typeIndex = 1;
                break;
            case "CommLight":
                typeIndex = 0;
                break;
            default:
                typeIndex = -1;
        }
        // Most types show the _3 drawable when offline, _1 when baseState.on is true, and _2
        // otherwise; a missing baseState counts as off.
        switch (typeIndex) {
            case 0:
                iconId = offline ? R.drawable.commlight_3 :
                        (baseState != null && baseState.optBoolean("on") ? R.drawable.commlight_1 : R.drawable.commlight_2);
                break;
            case 1:
                iconId = offline ? R.drawable.levellight_3 :
                        (baseState != null && baseState.optBoolean("on") ? R.drawable.levellight_1 : R.drawable.levellight_2);
                break;
            case 2:
                iconId = offline ? R.drawable.commsocket_3 :
                        (baseState != null && baseState.optBoolean("on") ? R.drawable.commsocket_1 : R.drawable.commsocket_2);
                break;
            case 4:
                iconId = offline ? R.drawable.levelcurtain_3 :
                        (baseState != null && baseState.optBoolean("on") ? R.drawable.levelcurtain_1 : R.drawable.levelcurtain_2);
                break;
            case 3:
                // CommCurtain, IR_AirCondition, CommEM, IR_TV and IR_TVPlayer ignore on and show
                // _1 whenever online.
                iconId = offline ? R.drawable.commcurtain_3 : R.drawable.commcurtain_1;
                break;
            case 5:
                iconId = offline ? R.drawable.commfreshwind_3 :
                        (baseState != null && baseState.optBoolean("on") ? R.drawable.commfreshwind_1 : R.drawable.commfreshwind_2);
                break;
            case 6:
                iconId = offline ? R.drawable.commgroundheater_3 :
                        (baseState != null && baseState.optBoolean("on") ? R.drawable.commgroundheater_1 : R.drawable.commgroundheater_2);
                break;
            case 7:
                iconId = offline ? R.drawable.ir_aircondition_3 : R.drawable.ir_aircondition_1;
                break;
            // SimpleBGM and CommBGM share the simplebgm drawables.
            case 8:
            case 9:
                iconId = offline ? R.drawable.simplebgm_3 :
                        (baseState != null && baseState.optBoolean("on") ? R.drawable.simplebgm_1 : R.drawable.simplebgm_2);
                break;
            case 10:
                iconId = offline ? R.drawable.em_3 : R.drawable.em_1;
                break;
            case 11: {
                // IPC types read baseState.online directly when baseState exists, so a camera
                // reporting online behind an offline gateway still gets commipc_1; without
                // baseState this falls back to gwOnline.
                boolean isOnline = baseState != null ? baseState.optBoolean("online") : !offline;
                iconId = isOnline ? R.drawable.commipc_1 : R.drawable.commipc_3;
                break;
            }
            case 12: {
                boolean isOnline = baseState != null ? baseState.optBoolean("online") : !offline;
                iconId = isOnline ? R.drawable.ptzipc_1 : R.drawable.ptzipc_3;
                break;
            }
            case 13: {
                // An online door lock shows commdoorlock_2, not _1.
                iconId = offline ? R.drawable.commdoorlock_3 : R.drawable.commdoorlock_2;
                break;
            }
            case 14: {
                iconId = offline ? R.drawable.ir_tv_3 : R.drawable.ir_tv_1;
                break;
            }
            case 15: {
                iconId = offline ? R.drawable.ir_tvplayer_3 : R.drawable.ir_tvplayer_1;
                break;
            }
            case 16:
                // The ammeter icon follows gwOnline only and ignores baseState.
                iconId = !gwOnline ? R.drawable.commammeter_3 : R.drawable.commammeter_1;
                break;
            default: {
                // Unknown types get dev_default, so loadDrawable always receives a non-zero
                // resource id from this method.
                iconId = offline ? R.drawable.dev_default_3 : R.drawable.dev_default_1;
            }
        }
        return loadDrawable(iconId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        // viewType comes from getItemViewType: 2 inflates the air-conditioner row, anything else
        // the common row. The holder is stored under the keyed tag R.string.view_tag, which leaves
        // the plain tag free for the position that onBindViewHolder writes and onClick reads.
        if (viewType == 2) {
            SkinManager.getInstance().getLayoutInflater();
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_gw_device_item_airconditioner, parent, false);
            holder = new AirConditionHolder(v);
            //采用TAG的方式
            v.setOnClickListener(this);
            v.setTag(R.string.view_tag, holder);
            ((AirConditionHolder) holder).container = v.findViewById(R.id.gw_device_item_airconditioner_lyt);
            // With a skin active, the row container's background is set through SkinManager;
            // without one, the layout's own background stays.
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(((AirConditionHolder) holder).container, R.drawable.item_gw_sub_dev_bg);
            }
            ((AirConditionHolder) holder).icon = v.findViewById(R.id.gw_device_item_airconditioner_img);
            ((AirConditionHolder) holder).nameText = v.findViewById(R.id.gw_device_item_airconditioner_name);
            ((AirConditionHolder) holder).temperatureText = v.findViewById(R.id.gw_device_item_temperature_tv);
            ((AirConditionHolder) holder).modeIcon = v.findViewById(R.id.gw_device_item_mode_img);
            ((AirConditionHolder) holder).currentSetLayout = v.findViewById(R.id.gw_device_item_curr_set_lyt);
            ((AirConditionHolder) holder).temperatureLabel = v.findViewById(R.id.gw_device_item_temperature_label);
            ((AirConditionHolder) holder).unauthIcon = v.findViewById(R.id.gw_device_item_aircondition_unauth);
        } else {
            SkinManager.getInstance().getLayoutInflater();
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_gw_device_item_common, parent, false);
            holder = new CommonDeviceHolder(v);
            //采用TAG的方式
            v.setTag(R.string.view_tag, holder);
            v.setOnClickListener(this);
            ((CommonDeviceHolder) holder).container = v.findViewById(R.id.gw_device_item_common_lyt);
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(((CommonDeviceHolder) holder).container, R.drawable.item_gw_sub_dev_bg);
            }
            ((CommonDeviceHolder) holder).icon = v.findViewById(R.id.gw_device_item_img);
            ((CommonDeviceHolder) holder).nameText = v.findViewById(R.id.gw_device_item_name);
            ((CommonDeviceHolder) holder).unauthIcon = v.findViewById(R.id.gw_device_item_img_unauth);
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject item = devices.get(position);
        // The plain tag is rewritten on every bind, so onClick sees the position this view
        // currently shows.
        holder.itemView.setTag(position);
        bindHolder(holder, item);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDevices(List<JSONObject> devices) {
        // Only swaps the list reference without notifying, so callers must trigger a refresh for
        // the rows to change; getItemCount reflects the new list at once.
        this.devices = devices;
    }

    /**
     * Shows on row i the on/off state the device reports (device.GetDetailState) after
     * device.Control; without an answer the row stays as it was.
     */
    private void refreshItem(int i) throws JSONException {
        JSONObject state = fetchDeviceState(devices.get(i));
        if (state == null) {
            return;
        }
        // Creates baseState when it is absent so the new on value is kept in the row item; only on
        // is updated and online stays as it was. notifyItemChanged then rebinds the row, and
        // getDeviceIcon picks the matching icon.
        JSONObject baseState = devices.get(i).optJSONObject("baseState");
        if (baseState == null) {
            baseState = new JSONObject();
            devices.get(i).put("baseState", baseState);
        }
        baseState.put("on", state.optBoolean("on"));
        notifyItemChanged(i);
    }

    @Override
    public void onClick(View view) {
        //监听器
        int i = (Integer) view.getTag();
        // Rejects positions outside the current list, which a tag can hold if setDevices swapped
        // in a shorter list before the row was rebound.
        if (i < 0 || i > devices.size() - 1) {
            Log.d(TAG, "position out of index");
            return;
        }
        JSONObject device = devices.get(i);
        if (device == null) {
            return;
        }
        JSONObject subDev = device.optJSONObject("subDev");
        if (subDev == null) {
            return;
        }
        boolean gwOnline = device.optBoolean("gwOnline");
        JSONObject baseState = device.optJSONObject("baseState");
        if (clickLocked) {
            return;
        }
        // CommLight and CommSocket toggle in place instead of opening a page. The act sent is the
        // opposite of baseState.on, so {on:true} sends close and a missing baseState sends open.
        if ("CommLight".equals(subDev.optString("type")) || "CommSocket".equals(subDev.optString("type"))) {
            boolean isOpen = false;
            if (baseState != null) {
                isOpen = baseState.optBoolean("on");
            }
            try {
                JSONObject request = new JSONObject();
                request.put("method", "device.Control");
                JSONObject params = new JSONObject();
                params.put("sn", device.optString("gwSN"));
                params.put("did", subDev.optInt("did"));
                params.put("cata", subDev.optString("cata"));
                params.put("act", isOpen ? "close" : "open");
                params.put("params", null);
                request.put("params", params);
                //控制设备
                String ret = AdkBridge.writeItem(request.toString());
                JSONObject data = new JSONObject(ret);
                int code = data.optInt("code");
                if (code == 0) {
                    // refreshItem runs only when the reply code is 0.
                    refreshItem(i);
                } else {
                    String msg = null;
                    // Code 12022 shows the error text alone; other codes wrap it in the
                    // control_failed format.
                    if (code == 12022) {
                        msg = ErrorMessageUtil.getErrorString(context, code);
                    } else {
                        msg = String.format(context.getString(R.string.control_failed), ErrorMessageUtil.getErrorString(context, code));
                    }
                    AppUtil.showToast(context, msg, Toast.LENGTH_SHORT);
                }
            } catch (Exception ex) {
                // Any exception here, including bad reply JSON or a JSONException from
                // refreshItem, shows control_failed with the exception message.
                ex.printStackTrace();
                AppUtil.showToast(context, String.format(context.getString(R.string.control_failed), ex.getMessage()), Toast.LENGTH_SHORT);
            }

        } else {
            // IPC rows go to the registered listener with the row view and position; with no
            // listener set, the tap does nothing.
            if ("IPC".equals(subDev.optString("cata"))) {
                if (listener != null) {
                    listener.onItemClick(view, i);
                }
            } else if (!ActivityDeviceFragementWrapper.isCurrentActivity(ActivityDeviceFragementWrapper.class)) {
                Class fragmentClass = getFragmentClass(subDev);
                if (fragmentClass == null) {
                    Log.e(TAG, "getFragementClassByDevice() error!");
                    return;
                }
                doorLockFlag = false;
                if ("DoorLock".equals(subDev.optString("cata"))) {
                    doorLockFlag = true;
                }
                // The whole row item, not just subDev, is passed as a JSON string in "data",
                // together with the name of the fragment class the wrapper is to show.
                ActivityDeviceFragementWrapper.isRunning = true;
                Intent intent = new Intent(context, ActivityDeviceFragementWrapper.class);
                intent.putExtra("data", device.toString());
                intent.putExtra("fragmentClassName", fragmentClass.getName());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Views of the air-conditioner row, looked up once in onCreateViewHolder and reused on every
     * bind.
     */
    static final class AirConditionHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        ImageView icon;
        ImageView unauthIcon;
        TextView nameText;
        TextView temperatureText;
        TextView temperatureLabel;
        ImageView modeIcon;
        LinearLayout currentSetLayout;

        public AirConditionHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of the common row; container and icon are public, unlike the other two fields.
     */
    public static final class CommonDeviceHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView icon;
        ImageView unauthIcon;
        TextView nameText;

        public CommonDeviceHolder(View itemView) {
            super(itemView);
        }
    }


}
