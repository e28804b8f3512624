/*
 * Shows the device list screen. On resume it fetches the device list through AdkBridge, sorts each
 * entry into a gateway, single-channel camera or multi-channel camera item, merges each device's
 * state into it under "devState", and hands the list to DevManageAdapter. A Handler runs two loops
 * on the main thread: message 1000 re-reads all device states about once a second while the
 * activity is resumed, and message 13001 polls, every 250 ms, the asynchronous cache refresh that
 * pull-to-refresh starts. The devices list is shared by the adapter, the state merge and item
 * clicks, so onResume builds it before the first state refresh reads it.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.module.devmanage.adapter.DevManageAdapter;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DevManageActivity.java
 * @Description: 设备管理的Activity
 */
public class DevManageActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private static final String TAG = "DevManageActivity";

    private CustomTitleBar titleBar;

    private ImageView backButton;
    private ImageView addButton;

    /**
     * Shown when buildDeviceList returns an empty list and hidden otherwise, both on resume and
     * after an asynchronous refresh completes.
     */
    private ImageView noDevImage;

    private RecyclerView devList;
    private DevManageAdapter adapter;

    /**
     * 设备列表的数据
     */
    private List<JSONObject> devices;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * 设备状态数据是否有变化
     */
    private boolean stateChanged = false;

    /**
     * Raw reply string of the last device.GetBaseState read. The one-second poll compares each new
     * reply with it as a string, so an unchanged reply skips JSON parsing and the adapter redraw.
     */
    private String lastState = null;

    /**
     * The "at" token returned by device.FleshCacheList. It is used to fetch the asynchronous
     * result and is passed to cancelAsyncCall in onPause. It stays 0 until a network refresh
     * succeeds.
     */
    private int timestamp = 0;

    /**
     * Static, so it is shared by every instance. onCreate sets it and onResume clears it after
     * rebuilding the list, so a rebuild happens on the first resume.
     */
    public static boolean needReload = false;

    /**
     * True while a network refresh is pending. onItemClick ignores taps while it is set, and every
     * exit path of refreshDevices and loadDevicesAt clears it.
     */
    public static boolean isLoading = false;

    /**
     * Both message kinds reschedule themselves. Message 13001 reschedules only through
     * loadDevicesAt while the reply keeps reporting 13001. Message 1000 reschedules
     * unconditionally, until removeMessages in onPause or onDestroy stops it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //轮询获取异步调用的结果
            if (msg.what == 13001) {
                loadDevicesAt(timestamp);
            } else if (msg.what == 1000) {
                // testChange=true lets an unchanged reply short-circuit, and force=false asks only
                // for the current state, so the adapter is redrawn only when stateChanged was set.
                refreshDeviceStates(true, false);
                if (stateChanged) {
                    updateAdapter();
                }
                handler.sendEmptyMessageDelayed(1000, 1 * 1000);
            }
            return false;
        }
    });

    /**
     * Fetches the result stored under the given token. Code 0 means the cache refresh finished:
     * the list is rebuilt and its state is force-refreshed. Code 13001 re-posts the poll after 250
     * ms. Any other code stops the spinner and shows the error. A parse failure only stops the
     * spinner.
     */
    private void loadDevicesAt(int at) {
        String s = AdkBridge.getAsyncResult(at);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject != null) {
                if (jsonObject.optInt("code") == 0) {
                    //设置刷新动画停止显示
                    hideRefreshing();
                    // Issues a second, synchronous device.GetList. This call returns the device
                    // list, while the asynchronous result only signals completion.
                    devices = buildDeviceList();
                    if (devices != null && devices.size() > 0) {
                        noDevImage.setVisibility(View.GONE);
                    } else {
                        noDevImage.setVisibility(View.VISIBLE);
                    }
                    // testChange=false, so the state is parsed and merged even if the reply equals
                    // lastState. This is needed because the rebuilt items have no "devState" yet.
                    refreshDeviceStates(false, true);
                    //更新设备列表显示
                    updateAdapter();
                } else if (jsonObject.optInt("code") == 13001) {
                    //未处理完成
                    handler.sendEmptyMessageDelayed(13001, 250);
                } else {
                    //设置刷新动画停止显示
                    hideRefreshing();
                    AppUtil.showToast(this, String.format(getString(R.string.refresh_failed),
                            ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code"))), Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //设置刷新动画停止显示
            hideRefreshing();
        }
    }

    /**
     * Reads the state of every device in one call and attaches each state entry to the item whose
     * data.sn matches it. The result is stored as "devState" by mutating the shared devices list
     * in place. stateChanged reports whether the caller should redraw. Example: with
     * testChange=true and a reply identical to lastState, stateChanged becomes false and nothing
     * is parsed.
     */
    private void refreshDeviceStates(boolean testChange, boolean refresh) {
        // devices must already be non-null here. An empty list returns early, leaving stateChanged
        // and lastState untouched.
        if (devices.size() <= 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.GetBaseState");
            JSONObject params = new JSONObject();
            params.put("sn", "all");
            // Passes the caller's refresh flag as "force": true for initial and manual loads,
            // false for the one-second poll.
            params.put("force", refresh);
            jsonObject.put("params", params);

            String s = AdkBridge.readItem(jsonObject.toString());

            if (lastState != null && TextUtils.equals(lastState, s) && testChange) {
                stateChanged = false;
                return;
            }
            // lastState is updated before the code is checked, so an error reply that repeats is
            // also skipped on the next poll.
            stateChanged = true;
            lastState = s;
            JSONObject resp = new JSONObject(s);
            if (resp.optInt("code") == 0) {
                JSONArray array = resp.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        if (array.getJSONObject(i) != null) {
                            // Linear search, one pass over the devices for each state entry. The
                            // break stops at the first item with the same sn, so a duplicate sn in
                            // the list only gets the state on its first occurrence.
                            for (int j = 0; j < devices.size(); j++) {
                                if (devices.get(j) != null && devices.get(j).optJSONObject("data") != null
                                        && TextUtils.equals(devices.get(j).optJSONObject("data").optString("sn"),
                                        array.getJSONObject(i).optString("sn"))) {
                                    // For items whose data.cata is "GW", the "sub" member is
                                    // stripped from the state before it is stored. Other
                                    // categories keep their state object whole.
                                    if (devices.get(j).optJSONObject("data").optString("cata").equals("GW")) {
                                        array.getJSONObject(i).remove("sub");
                                    }
                                    devices.get(j).put("devState", array.getJSONObject(i));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a network refresh. It stops the spinner, clears isLoading, and drops any queued 13001
     * poll, so a stale poll cannot fire after the result has been handled.
     */
    private void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
        isLoading = false;
        handler.removeMessages(13001);
    }

    /**
     * Creates the adapter on first use and registers this activity as its click listener. Later
     * calls pass the current list and trigger a full redraw.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new DevManageAdapter(this, devices);
            adapter.setOnItemClickListener(this);
            devList.setAdapter(adapter);
        } else {
            adapter.setItems(devices);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @Title: buildDeviceList
     * @Description: 用于获取设备列表数据
     * @return List<JSONObject>
     */
    private List<JSONObject> buildDeviceList() {
        // Builds one wrapper per device: {"itemType", "data"} plus "showSubChannel" and "channels"
        // for multi-channel cameras. Each IPC entry costs an extra synchronous device.GetSubList
        // request. An error code from device.GetList shows a toast and returns an empty list.
        List<JSONObject> items = new ArrayList<JSONObject>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.GetList");
            JSONObject params = new JSONObject();
            jsonObject.put("params", params);
            params.put("serve", "all");
            String s = AdkBridge.sendBrowseRequest(jsonObject.toString());

            JSONObject resp = new JSONObject(s);

            int errorCode = resp.optInt("code");
            if (errorCode != 0) {
                String message = String.format(getString(R.string.get_dev_list_failed), ErrorMessageUtil.getErrorString(this, errorCode));
                AppUtil.showToast(this, message, Toast.LENGTH_LONG);
                return items;
            }
            JSONArray data = resp.optJSONArray("data");

            // A missing "data" array yields no items.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject main = data.optJSONObject(i);
                if (main != null) {
                    JSONObject item = null;
                    // Entries whose cata is not "IPC" fall through to the else branch and become
                    // "gw" items.
                    if (TextUtils.equals(main.optString("cata"),
                            "IPC")) {
                        JSONObject req1 = new JSONObject();
                        req1.put("method", "device.GetSubList");
                        JSONObject params1 = new JSONObject();
                        params1.put("serve", main.optString("serve"));
                        params1.put("sn", main.optString("sn"));
                        req1.put("params", params1);
                        String resp1 = AdkBridge.sendBrowseRequest(req1
                                .toString());
                        JSONObject tempJSON = new JSONObject(resp1);
                        // A failed or empty sub-list reply does not drop the device; it is shown
                        // as a "gw" item instead.
                        if (tempJSON == null || tempJSON.optInt("code") != 0
                                || tempJSON.optJSONObject("data") == null) {
                            // 获取不到通道信息的IPC按gw显示
                            item = new JSONObject();
                            item.put("itemType", "gw");
                            item.put("data", main);
                        } else {
                            JSONArray channels = tempJSON
                                    .optJSONObject("data").optJSONArray(
                                            "channels");
                            // A camera counts as multi-channel if it reports more than one channel
                            // or its type contains "NVR". Example: a type containing "NVR" with
                            // channelNum 1 still becomes "ipc_multi".
                            if (main.optInt("channelNum") > 1
                                    || main.optString("type").contains("NVR")) {
                                item = new JSONObject();
                                item.put("itemType", "ipc_multi");
                                item.put("showSubChannel", false);
                                // channels may be null when the reply has no "channels" array, and
                                // channelNum then keeps the reported value.
                                item.put("channels", channels);
                                if (channels != null) {
                                    // Overwrites the reported count in the shared device object.
                                    // Example: channelNum 4 with an 8-element channels array
                                    // leaves channelNum as 8.
                                    main.put("channelNum", channels.length());
                                }
                                item.put("data", main);
                            } else {
                                item = new JSONObject();
                                item.put("itemType", "ipc");
                                item.put("data", main);
                            }
                        }
                    } else {
                        item = new JSONObject();
                        item.put("itemType", "gw");
                        item.put("data", main);
                    }
                    // Each non-null entry yields exactly one item. Null entries in the data array
                    // are skipped.
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            // A JSONException part-way through returns the items already added, so the list can be
            // partial while the toast reports failure.
            AppUtil.showToast(this, String.format(getString(R.string.get_dev_list_failed),
                    getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Sets the expand flag in place on the item at the given position. Positions outside the list
     * are ignored.
     */
    public void setShowSubChannel(int position, boolean bShow) {
        try {
            if (position >= 0 && position < devices.size()) {
                devices.get(position).put("showSubChannel", bShow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps are ignored while a network refresh is pending, because loadDevicesAt will replace
        // the devices list.
        if (isLoading) {
            return;
        }
        JSONObject item = devices.get(position);
        if (item == null) {
            return;
        }
        JSONObject data = item.optJSONObject("data");
        if (data == null) {
            return;
        }
        Intent intent = null;
        if (TextUtils.equals(item
                .optString("itemType"), "gw")) {
            // Gateways split by data.type: only "GW_Wifi" opens WifiGwDetailActivity, and every
            // other gateway type opens BusGwDetailActivity.
            if(data.optString("type").equals("GW_Wifi")){
                intent = new Intent(DevManageActivity.this, WifiGwDetailActivity.class);
            }else{
                intent = new Intent(DevManageActivity.this, BusGwDetailActivity.class);
            }
        } else if (TextUtils.equals(item
                .optString("itemType"), "ipc_multi")) {
            // Multi-channel items pass the whole wrapper, including channels, and return early, so
            // they get no "sFrom" extra.
            intent = new Intent(DevManageActivity.this,
                    MultiChannelDevDetailActivity.class);
            intent.putExtra("data", item.toString());
            startActivity(intent);
            return;
        } else if (TextUtils.equals(item
                .optString("itemType"), "ipc")) {
            intent = new Intent(DevManageActivity.this, IPCDetailActivity.class);
        } else {
            return;
        }
        // Gateway and single-channel camera items pass the whole wrapper, including "devState", as
        // a JSON string.
        intent.putExtra("data", devices.get(position).toString());
        intent.putExtra("sFrom", "DevManageActivity");
        startActivity(intent);
    }

    /**
     * With network=true, it asks the device layer to refresh its cache asynchronously and starts
     * polling through loadDevicesAt. With network=false, it only force-reads states and redraws
     * the current list.
     */
    public void refreshDevices(boolean network) {
        if (network) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("method",
                        "device.FleshCacheList");
                JSONObject params = new JSONObject();
                jsonObject.put("params", params);
                params.put("serve", "all");
                String s = AdkBridge.sendBrowseRequest(jsonObject
                        .toString());
                JSONObject jsonObject1 = new JSONObject(s);
                if (jsonObject1 == null) {
                    swipeRefresh.setRefreshing(false);
                    isLoading = false;
                    return;
                }
                // Only a success code with a nonzero "at" token starts polling. A success code
                // with "at" 0 takes the else branch, stopping the spinner without a toast.
                if (jsonObject1.optInt("code") == 0
                        && jsonObject1.optInt("at") != 0) {
                    timestamp = jsonObject1.optInt("at");
                    // isLoading is set before the first poll, so a final result clears it through
                    // hideRefreshing.
                    isLoading = true;
                    loadDevicesAt(timestamp);
                    return;
                } else {
                    swipeRefresh.setRefreshing(false);
                    isLoading = false;
                    if (jsonObject1.optInt("code") != 0) {
                        AppUtil.showToast(DevManageActivity.this,
                                String.format(getString(R.string.refresh_failed),
                                        ErrorMessageUtil.getErrorString(DevManageActivity.this, jsonObject1.optInt("code"))),
                                Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefresh.setRefreshing(false);
                isLoading = false;
            }
        } else {
            // Used from onResume. The list is not rebuilt here, only its states.
            isLoading = false;
            //下拉刷新显示停止
            swipeRefresh.setRefreshing(false);
            refreshDeviceStates(false, true);
            updateAdapter();
        }

    }

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            // The add button opens MipcaActivityCapture.
            Intent intent = new Intent(this, MipcaActivityCapture.class);
            startActivity(intent);
        } else if (view == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_activity_dev_manage);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_dev_manage_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);
        addButton = titleBar.getTitleBarRight();
        addButton.setOnClickListener(this);

        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(addButton, R.drawable.btn_title_add);
        } else {
            addButton.setImageResource(R.drawable.btn_title_add);
        }

        devList = (RecyclerView) findViewById(R.id.dev_manage_dev_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        devList.setLayoutManager(linearLayoutManager);
        devList.setHasFixedSize(true);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.dev_manage_swipe_container);
        // A pull gesture starts the asynchronous path.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshDevices(true);
            }
        });

        noDevImage = (ImageView) findViewById(R.id.dev_manage_no_dev_img);
        needReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        // Cancels any outstanding asynchronous refresh before pausing, then stops the one-second
        // state poll. A queued 13001 poll is only removed by hideRefreshing or onDestroy.
        AdkBridge.cancelAsyncCall(timestamp);
        super.onPause();
        handler.removeMessages(1000);
    }

    @Override
    protected void onResume() {
        // The device list is rebuilt only when needReload is set. Otherwise the existing items are
        // kept and only their states are refreshed.
        if (needReload) {
            devices = buildDeviceList();
            if (devices != null && devices.size() > 0) {
                noDevImage.setVisibility(View.GONE);
            } else {
                noDevImage.setVisibility(View.VISIBLE);
            }
            needReload = false;
        }
        refreshDevices(false);

        // Removing first keeps a single 1000 message in the queue, even if onResume runs again
        // before onPause has removed it.
        handler.removeMessages(1000);
        handler.sendEmptyMessageDelayed(1000, 1 * 1000);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
