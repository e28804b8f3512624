/*
 * Shows the rooms of a gateway device as a grid of cards and filters them by floor. onCreate reads
 * the device JSON from the "extra" intent string into deviceData and deviceSn. onResume calls
 * refreshData(false), which fetches the sub-device list through AdkBridge, rebuilds roomItems,
 * filters it into filteredRooms by selectedFloorId and hands the result to the adapter. A
 * pull-to-refresh calls refreshData(true) instead: it asks the gateway to rebuild its cache, then
 * polls the async result through refreshHandler until it succeeds or fails, and only then reloads
 * the same way. The floor popup changes selectedFloorId and reruns only the filter, with no new
 * request.
 */
package com.zendafen.shapp.module.gwsubdev;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.customview.DividerItemDecoration;
import com.zendafen.shapp.customview.GridSpacingDecoration;
import com.zendafen.shapp.module.gwsubdev.list.SpinnerAdapter;
import com.zendafen.shapp.module.gwsubdev.list.RoomAdapter;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 网关房间列表
 */
public class GwRoomListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GwRoomListActivity";
    /** 标题*/
    private CustomTitleBar titleBar;
    /** 返回键*/
    private ImageView leftButton;
    /** 楼层选择键*/
    private ImageView rightButton;
    /** 标题*/
    private TextView titleView;
    /** 房间列表*/
    private RecyclerView roomRecyclerView;
    /** 房间列表*/
    private List<JSONObject> roomItems = new ArrayList<>();
    /** 楼层列表*/
    private List<JSONObject> floors = new ArrayList<>();
    /** 已筛选房间列表*/
    private List<JSONObject> filteredRooms = new ArrayList<>();
    /** 已选择楼层ID，9999表示全部楼层*/
    private int selectedFloorId = 9999;
    /** 房间列表适配器 */
    private RoomAdapter roomAdapter;
    /**
     * Built on the first showFloorPopup call and reused by every later call; its content view is
     * dropdownList.
     */
    private PopupWindow floorPopup;             // 楼层下拉框
    private ListView dropdownList;              // 下拉楼层列表
    /**
     * Created once with the floors list, and given the selected floor id at creation and again on
     * each item click.
     */
    private SpinnerAdapter floorAdapter;        // 下拉楼层适配器
    /** 下拉刷新*/
    private SwipeRefreshLayout swipeRefreshLayout;
    /** 设备SN*/
    private String deviceSn;
    /** extra数据*/
    private JSONObject extraJson;
    /** 设备属性数据*/
    private JSONObject deviceData;
    /** 异步结果标识*/
    private int cacheAt;

    /**
     * Only message 13001 is handled; it polls again with the cacheAt stored by refreshData(true).
     * Returning false lets the Handler's own handleMessage run too, which this Handler does not
     * override.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 13001:   // 查询网关刷新状态
                    pollCacheStatus(cacheAt);
                    break;
            }
            return false;
        }
    });

    /**
     * @desc 获取房间内设备类型
     */
    private String getRoomDevTypes(int comId, JSONObject devItem) {
        // Builds a comma-separated list of device categories for one room: each channel whose
        // posId equals comId adds its cata once, then an "IPC" entry is appended if any camera has
        // that posId. For example, channels Light, HVAC with type "xAirConditionx", and Light
        // again, plus one matching camera, give "Light,AirCondition,IPC".
        String typeString = "";
        if (devItem != null) {
            try {
                // 设备
                JSONArray channels = devItem.optJSONArray("channels");
                if (channels != null && channels.length() > 0) {
                    for (int i = 0; i < channels.length(); i++) {
                        JSONObject channel = channels.getJSONObject(i);
                        // optInt gives 0 for a missing posId, so a comId of 0 also matches
                        // channels that carry no posId.
                        if (channel != null && channel.optInt("posId") == comId) {
                            String cata = channel.optString("cata");
                            // 跳过防区
                            if (TextUtils.equals(cata, "AlarmZone")) {
                                // Alarm zone channels never appear in the room's categories.
                                continue;
                            }
                            // 分类细分
                            if (TextUtils.equals("HVAC", cata)) {
                                String type = channel.optString("type");
                                if (!TextUtils.isEmpty(type)) {
                                    if (type.contains("AirCondition")) {
                                        cata = "AirCondition";
                                    } else if (type.contains("FreshWind")) {
                                        cata = "FreshWind";
                                    } else if (type.contains("GroundHeater")) {
                                        cata = "GroundHeater";
                                    }
                                }
                            }
                            // The contains check runs on the whole string built so far, so each
                            // category is added once; empty categories are dropped.
                            if (!TextUtils.isEmpty(cata) && !typeString.contains(cata)) {
                                typeString += cata + ",";
                            }
                        }
                    }
                    // 去除末尾逗号
                    if (typeString.length() > 0) {
                        // The trailing comma is cut once after the channel loop, before "IPC" is
                        // appended with its own separator.
                        typeString = typeString.substring(0, typeString.length() - 1);
                    }
                }
                // IPC摄像机
                JSONArray ipcs = devItem.optJSONArray("ipcs");
                if (ipcs != null && ipcs.length() > 0) {
                    for (int i = 0; i < ipcs.length(); i++) {
                        JSONObject ipcData = ipcs.getJSONObject(i);
                        if (ipcData != null && ipcData.optInt("posId") == comId) {
                            if (typeString.length() > 0) {
                                typeString = typeString + ',' + "IPC";
                            } else {
                                typeString = "IPC";
                            }
                            // One matching camera is enough, so "IPC" appears at most once.
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // getJSONObject throws when an element is not an object; the categories collected
                // before that point are still returned.
                e.printStackTrace();
            }
        }
        return typeString;
    }
    /**
     * @desc 查询网关子设备刷新结果
     */
    private void pollCacheStatus(int at) {
        // The result JSON carries a code: 0 means the cache refresh is done, 13001 means it is
        // still running, and any other value is a failure.
        String result = AdkBridge.getAsyncResult(at);
        try {
            JSONObject json = new JSONObject(result);
            if (json != null) {
                // 13001 is both the pending code and the Handler message id; while it comes back,
                // the same poll is queued again 250 ms later.
                if (json.optInt("code") == 0) {
                    // The spinner is stopped and any queued poll is removed before reloading, so
                    // no later poll runs after the refresh ends.
                    swipeRefreshLayout.setRefreshing(false);
                    refreshHandler.removeMessages(13001);
                    // 设置适配器
                    loadRooms();
                    filteredRooms = filterRoomsByFloor();
                    refreshRoomAdapter();
                } else if(json.optInt("code") == 13001) {
                    // 刷新未完成，稍后再次查询
                    refreshHandler.sendEmptyMessageDelayed(13001,250);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshHandler.removeMessages(13001);
                    // The error code is turned into localized text and put into the refresh_failed
                    // format string.
                    AppUtil.showToast(this, String.format(getString(R.string.refresh_failed),
                            ErrorMessageUtil.getErrorString(this, json.optInt("code"))), Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            // An unparsable result ends the refresh quietly, with no toast.
            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
            refreshHandler.removeMessages(13001);
        }
    }

    /**
     * @desc 加载房间列表
     */
    private void loadRooms() {
        // Requests device.GetSubList for the device's sn and serve. Nothing is changed unless the
        // reply has code 0 and a data object.
        try {
            if (deviceData != null) {
                JSONObject jsonSend = new JSONObject();
                jsonSend.put("method", "device.GetSubList");
                JSONObject data = new JSONObject();
                data.put("sn", deviceData.optString("sn"));
                data.put("serve", deviceData.optString("serve"));
                jsonSend.put("params",data);
                String result = AdkBridge.sendBrowseRequest(jsonSend.toString());
                JSONObject json = new JSONObject(result);
                if (json.optInt("code") == 0 && json.optJSONObject("data")!= null) {
                    JSONObject protocolJson = json.optJSONObject("data");
                    if (protocolJson != null) {
                        // 楼层
                        JSONArray array = protocolJson.optJSONArray("floors");
                        // Floors are replaced only when the reply lists at least one floor; a
                        // missing or empty array keeps the previous floors.
                        if (array != null && array.length() > 0) {
                            floors.clear();
                            for (int i = 0; i < array.length(); i++) {
                                floors.add(array.optJSONObject(i));
                            }
                            // If selectedFloorId matches no floor id in the new list, it becomes
                            // -10000. The 9999 value is not exempted here, so it is reset unless
                            // some floor has id 9999.
                            boolean isExist = false;
                            for (int i = 0;i < floors.size(); i++) {
                                if(selectedFloorId == floors.get(i).optInt("id")) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                selectedFloorId = -10000;
                            }
                        }
                        // 房间
                        array = protocolJson.optJSONArray("rooms");
                        // Rooms are replaced only when the reply lists at least one room;
                        // otherwise the earlier roomItems stay.
                        if (array != null && array.length() > 0) {
                            roomItems.clear();
                            for (int i = 0; i < array.length(); i++) {
                                // The room's id is passed as comId and matched against the posId
                                // of every channel and camera in the whole reply.
                                String typeString = getRoomDevTypes(array.getJSONObject(i).optInt("id"),
                                        protocolJson);
                                // Each card item wraps the room (roomData), the gateway device
                                // (data), the full reply data (detailData), its category string
                                // and the item type "gwRoom".
                                JSONObject roomJson = new JSONObject();
                                roomJson.put("itemType", "gwRoom");
                                roomJson.put("roomDevTypes", typeString);
                                roomJson.put("data", deviceData);
                                // detailJson
                                roomJson.put("detailData", protocolJson);
                                // roomInfo
                                roomJson.put("roomData", array.getJSONObject(i));

                                roomItems.add(roomJson);
                            }
                        }
                    }
                }
            }
        }catch (JSONException e) {
            // An exception part-way through the room loop leaves roomItems cleared and only partly
            // refilled.
            e.printStackTrace();
        }

    }

    /**
     * @desc 根据楼层ID筛选房间列表
     */
    private List<JSONObject> filterRoomsByFloor() {
        // An empty roomItems yields a new empty list.
        List<JSONObject> roomList = new ArrayList<>();
        if (roomItems != null && roomItems.size() > 0) {
            // For 9999 the roomItems list itself is returned, not a copy, so filteredRooms then
            // aliases it and roomItems.clear() in loadRooms clears filteredRooms as well.
            if (selectedFloorId == 9999) {
                roomList = roomItems;
            } else {
                for(int i = 0; i < roomItems.size(); i++)
                {
                    // A room without floorId reads as 0. For example, with selectedFloorId 2 and
                    // rooms on floors 1, 2 and 2, the last two are kept.
                    if (roomItems.get(i) != null
                            && roomItems.get(i).optJSONObject("roomData") != null
                            && roomItems.get(i).optJSONObject("roomData").optInt("floorId") == selectedFloorId) {
                        roomList.add(roomItems.get(i));
                    }
                }
            }


        }
        return roomList;

    }

    /**
     * @desc 房间列表数据刷新
     */
    private void refreshRoomAdapter() {
        // The first call creates the adapter and attaches it; later calls pass the new list and
        // notify, keeping the same adapter on the RecyclerView.
        if (roomAdapter == null) {
            roomAdapter = new RoomAdapter(GwRoomListActivity.this, filteredRooms);
            roomRecyclerView.setAdapter(roomAdapter);
        } else {
            roomAdapter.setRooms(filteredRooms);
            roomAdapter.notifyDataSetChanged();
        }
    }

    /**
     *  楼层列表下拉框
     */
    public void showFloorPopup(Context context, View parent)
    {
        // The list view, adapter and window are set up only the first time; later calls just show
        // the existing popup again.
        if(floorPopup == null)
        {
            SkinManager.getInstance().getLayoutInflater();
            LayoutInflater inflater = LayoutInflater.from(context);
            dropdownList = (ListView)inflater.inflate(R.layout.lyt_drop_spinner, null);
            if (floorAdapter == null) {
                floorAdapter = new SpinnerAdapter(context, floors);
                floorAdapter.setSelectedId(selectedFloorId);
            }
            dropdownList.setAdapter(floorAdapter);

            if(floorPopup == null)
            {
                floorPopup = new PopupWindow(context);
            }
            // The popup is 150 dp wide and as tall as its rows need.
            floorPopup.setWidth(AppUtil.dpToPx(context, 150.0f));
            floorPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            // With a skin active, the background and divider come from SkinManager; otherwise the
            // app's own background drawable is used and the list keeps its default divider.
            if (SkinManager.getInstance().hasSkin()) {
                //设置任意view背景图片
                floorPopup.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.title_right_popup_window_bg));
                dropdownList.setDivider(SkinManager.getInstance().getDrawable(R.drawable.divider_common));
                dropdownList.setDividerHeight(AppUtil.dpToPx(this, 0.5f));
            } else {
                //设置任意view背景图片
                floorPopup.setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.title_right_popup_window_bg));
            }
            // Focusable together with outside-touchable lets a tap outside the popup or the back
            // key dismiss it.
            floorPopup.setOutsideTouchable(true);
            floorPopup.setFocusable(true);

            floorPopup.setContentView(dropdownList);
        }

        // The popup's left edge is 163 dp from the screen's right edge, so on a 360 dp screen it
        // spans 197 dp to 347 dp. Its top is 46 dp below the anchor's top in the window.
        final int[] vPosition = new int[2];
        parent.getLocationInWindow(vPosition);
        floorPopup.showAtLocation(parent, Gravity.TOP | Gravity.START,
                AppUtil.getScreenWidth(context) - AppUtil.dpToPx(context, 137.0f + 26.0f),
                vPosition[1] + AppUtil.dpToPx(context, 46.0f));
        // Set again on every show, replacing the previous listener. The clicked position is used
        // directly as an index into floors.
        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before filtering, so it is gone even if the chosen row has no
                // floor object.
                floorPopup.dismiss();

                JSONObject floorInfo = floors.get(position);
                if (floorInfo == null)
                {
                    return;
                }
                // Only the local filter reruns; the gateway is not queried again.
                selectedFloorId = floorInfo.optInt("id");
                if (floorAdapter != null)
                {
                    floorAdapter.setSelectedId(selectedFloorId);
                }
                filteredRooms = filterRoomsByFloor();
                refreshRoomAdapter();
            }
        });
    }

    /**
     * 重新加载房间列表数据
     * @param Force 是否强制刷新
     */
    public void refreshData(boolean Force) {
        // A forced refresh sends device.FleshCacheSubList with the device's serve and deviceSn. If
        // deviceSn is null, org.json's put drops the sn key. A reply with code 0 and a nonzero
        // "at" handle starts polling right away.
        if (Force) {
            try {
                // 请求网关刷新子设备缓存
                JSONObject jsonSend = new JSONObject();
                jsonSend.put("method", "device.FleshCacheSubList");
                JSONObject data = new JSONObject();
                if (deviceData != null) {
                    data.put("serve", deviceData.optString("serve"));
                }
                data.put("sn", deviceSn);
                jsonSend.put("params",data);
                String result = AdkBridge.sendBrowseRequest(jsonSend.toString());
                JSONObject json = new JSONObject(result);
                if (json == null) {
                    swipeRefreshLayout.setRefreshing(false);
                } else if (json.optInt("code") == 0
                        && json.optInt("at") != 0) {
                    cacheAt = json.optInt("at");
                    pollCacheStatus(cacheAt);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    // Code 0 with an "at" of 0 stops the spinner with no toast and no reload.
                    if (json.optInt("code")!=0) {
                        AppUtil.showToast(this, String.format(getString(R.string.refresh_failed),
                                ErrorMessageUtil.getErrorString(this, json.optInt("code"))), Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed only stops the spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // 设置适配器
            loadRooms();
            filteredRooms = filterRoomsByFloor();
            refreshRoomAdapter();
        }
    }

    /**
     * 下拉刷新是否刷新状态
     */
    public boolean isRefreshing() {
        // Returns false before onCreate has found the layout, as well as when no refresh is
        // running.
        if (swipeRefreshLayout == null ||
                !swipeRefreshLayout.isRefreshing()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The back icon closes the screen, and the floor icon opens the popup anchored under it.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            showFloorPopup(this, rightButton);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar's right icon becomes the floor selector, and the RecyclerView, decorations
        // and pull-to-refresh are wired up. Device data comes only from the "extra" intent string.
        setContentView(R.layout.lyt_activity_gw_room_list);

        titleBar = findViewById(R.id.title_gw_room_list);
        // 返回键
        leftButton = titleBar.getTitleBarLeft();
        leftButton.setOnClickListener(this);
        // 标题
        titleView = titleBar.getTitleBarTitle();
        // 楼层选择键
        rightButton = titleBar.getTitleBarRight();
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(rightButton, R.drawable.btn_title_floor);
        } else {
            rightButton.setImageResource(R.drawable.btn_title_floor);
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        // 房间列表
        roomRecyclerView = findViewById(R.id.recyclerview_gw_room_list);
        // Grid for room cards, with the column count set in the settings.
        GridLayoutManager layoutManager = new GridLayoutManager(this, Integer.parseInt(PreferenceUtil.getString("roomColumn", "2")));
        // The column count comes from the roomColumn string preference, with a default of 2. A
        // non-numeric stored value makes Integer.parseInt throw here.
        roomRecyclerView.setLayoutManager(layoutManager);
        // Spacing is 4 dp in both directions between cards, drawn with the home device-list
        // divider.
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(GwRoomListActivity.this,
                AppUtil.dpToPx(this, 4), AppUtil.dpToPx(this, 4), R.drawable.divider_home_dev_list);
        roomRecyclerView.addItemDecoration(spacingDecoration);
        roomRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // 下拉刷新
        swipeRefreshLayout = findViewById(R.id.swipe_gw_room_list);
        // A pull gesture always runs the forced cache refresh and polling path.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
            }
        });

        // The extra is a JSON string whose "data" object supplies the title name, sn and serve.
        // Without it, deviceData stays null and loadRooms sends nothing.
        String extra = getIntent().getStringExtra("extra");
        if (extra != null) {
            try {
                extraJson = new JSONObject(extra);
                deviceData = extraJson.optJSONObject("data");
                // 标题
                if (deviceData != null) {
                    titleView.setText(deviceData.optString("name"));
                    deviceSn = deviceData.optString("sn");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        // While a pull refresh is running, the reload is left to the polling flow. Otherwise the
        // list is reloaded each time the screen comes back to the foreground.
        super.onResume();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            return;
        }
        // 设置适配器
        refreshData(false);

    }
    @Override
    protected void onStart() {
        super.onStart();
    }
}
