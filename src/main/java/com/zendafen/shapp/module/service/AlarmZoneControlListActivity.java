/*
 * Shows a pull-to-refresh list of gateways and their alarm zones, and keeps their state current.
 * onStart fills two lists through ADK browse requests: zoneItems holds a GW row followed by its
 * AlarmZone rows, and gwList holds one wrapper per gateway. onResume then reads each gateway's
 * base state and starts a one-second handler loop (what 1000) that re-reads states and redraws
 * only on change. A pull flushes the ADK device cache, polls the returned async handle on message
 * 13001 every 250 ms until it finishes, then reloads both lists.
 */
package com.zendafen.shapp.module.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.customview.DividerItemDecoration;
import com.zendafen.shapp.module.service.alarmzone.AlarmZoneAdapter;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主机布撤防
 */
public class AlarmZoneControlListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AlarmZoneControlListActivity.class.getSimpleName();
    private CustomTitleBar titleBar;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private AlarmZoneAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One wrapper per gateway, with the raw gateway under "gw". updateZoneStates adds the last
     * base-state reply text under "state" and compares new replies against it. Clearing this list
     * in loadDeviceList drops those texts, so the next non-empty reply for each gateway counts as
     * changed.
     */
    private List<JSONObject> gwList = new ArrayList<>();
    /**
     * Flat rows handed to the adapter, in which each gateway row (itemType GW) comes directly
     * before the AlarmZone rows found under it. Every row carries its gateway's "gwSN" so that
     * state replies can be matched back to it. This same list object is the one passed to the
     * adapter.
     */
    private List<JSONObject> zoneItems = new ArrayList<>();
    /**
     * Async handle ("at") returned by the cache flush request. It is non-zero while a forced
     * refresh is still being polled, and it decides how message 13001 is routed.
     */
    private int refreshAt = 0;
    /**
     * Set by updateZoneStates when any gateway's base-state reply differs from the stored one; the
     * 1000 loop redraws the list only when this is true.
     */
    private boolean hasChanges = false;

    /**
     * The callback returns false, so Handler's own handleMessage also runs afterwards; that method
     * is not overridden here.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 13001 serves two users. While a flush handle is pending it drives the poll;
            // otherwise the message object, cast to JSONObject, goes to the adapter together with
            // the adapter's verifyToken.
            if (msg.what == 13001) {
                if (refreshAt != 0) {
                    pollRefreshStatus(refreshAt);
                } else if (adapter != null && adapter.verifyToken != 0) {
                    adapter.handleVerifyResponse((JSONObject) msg.obj, adapter.verifyToken);
                }
            } else if (msg.what == 1000) {
                updateZoneStates();
                Log.d(TAG, "isChanged == " + hasChanges);

                if (hasChanges) {
                    refreshAdapter();
                }
                handler.sendEmptyMessageDelayed(1000, 1000);
            }
            return false;
        }
    });

    /**
     * 异步结果查询
     *
     * @param at 调用ADK接口返回值
     */
    private void pollRefreshStatus(int at) {
        // Reads the current result for handle at. Code 0 means done and 13001 means still running;
        // any other code is an error, shown through ErrorMessageUtil.
        String response = AdkBridge.getAsyncResult(at);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                if (jsonObject.optInt("code") == 0) {
                    // Cleared before reloading so that later 13001 messages fall through to the
                    // adapter branch instead of polling a finished handle.
                    refreshAt = 0;
                    swipeRefreshLayout.setRefreshing(false);
                    if (adapter != null) {
                        adapter.busy = false;
                    }
                    handler.removeMessages(13001);

                    // The lists are reloaded first because the flush can change which gateways and
                    // zones exist. updateZoneStates then fills baseState for the new rows, since
                    // every stored state text was just cleared.
                    loadDeviceList();
                    updateZoneStates();
                    refreshAdapter();

                    // Removing before reposting keeps a single 1000 message queued; two queued
                    // messages would each repost and double the poll rate.
                    handler.removeMessages(1000);
                    handler.sendEmptyMessageDelayed(1000, 1000);
                } else if (jsonObject.optInt("code") == 13001) {
                    // 仍在处理中，稍后再查询
                    handler.sendEmptyMessageDelayed(13001, 250);
                } else {
                    onRefreshFailed();
                    AppUtil.showToast(this, String.format(getString(R.string.refresh_failed), ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code"))), Toast.LENGTH_LONG);
                }
            }

        } catch (JSONException e) {
            // A reply that is not valid JSON ends the refresh the same way as an error code, but
            // without a toast.
            e.printStackTrace();
            onRefreshFailed();
        }
    }

    /**
     * 刷新失败
     */
    private void onRefreshFailed() {
        // Resets the refresh state set by refreshZones(true), namely the handle, queued polls, the
        // spinner and the adapter's busy flag. It also restarts the state loop that refreshZones
        // stopped.
        refreshAt = 0;
        handler.removeMessages(13001);

        swipeRefreshLayout.setRefreshing(false);
        handler.removeMessages(1000);
        handler.sendEmptyMessageDelayed(1000, 1000);
        if (adapter != null) {
            adapter.busy = false;
        }
    }

    /**
     * 加载设备列表
     */
    private List<JSONObject> loadDeviceList() {
        // 请求获取设备列表的消息
        JSONObject jsonGetDevList = new JSONObject();
        try {
            // Builds {"method":"device.GetList","params":{"serve":"all"}}. Each gateway in the
            // reply triggers one more GetSubList request below.
            jsonGetDevList.put("method", "device.GetList");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("serve", "all");
            jsonGetDevList.put("params", jsonParam);
            // 调用ADK发送请求
            String strResponse = AdkBridge.sendBrowseRequest(jsonGetDevList.toString());
            // 解析响应
            JSONObject jsonAllResponse = new JSONObject(strResponse);
            // A reply without a code reads as -1000, which takes the failure toast path.
            int code = jsonAllResponse.optInt("code", -1000);
            if (code == 0) {
                // The lists are cleared only on success, so a failed GetList keeps the previous
                // rows. A parse error after this point leaves them partly rebuilt.
                zoneItems.clear();
                gwList.clear();
                JSONArray jsonArray = jsonAllResponse.optJSONArray("data");
                // The new rows have no base state yet; the next updateZoneStates recomputes this
                // flag.
                hasChanges = false;
                // 获取数据成功，解析数据
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject jsonGateway = jsonArray.optJSONObject(i);
                    // Only entries whose cata is "GW" become rows; every other top-level device is
                    // skipped.
                    if (jsonGateway != null && jsonGateway.optString("cata").equals("GW")) {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("itemType", "GW");
                        jsonItem.put("gw", jsonGateway);
                        jsonItem.put("gwSN", jsonGateway.optString("sn"));

                        zoneItems.add(jsonItem);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("gw", jsonGateway);
                        // gwList keeps the same gateway order as the GW rows, so index i in
                        // updateZoneStates refers to the i-th gateway.
                        gwList.add(jsonObject);

                        JSONObject jsonGetSubInfo = new JSONObject();
                        jsonGetSubInfo.put("method", "device.GetSubList");
                        JSONObject jsonSubParam = new JSONObject();
                        jsonSubParam.put("serve", jsonGateway.optString("serve"));
                        jsonSubParam.put("sn", jsonGateway.optString("sn"));
                        jsonGetSubInfo.put("params", jsonSubParam);

                        // Asks for this gateway's channels by serve and sn. A non-zero code or
                        // missing data just leaves the gateway row without zones.
                        String strSubResponse = AdkBridge.sendBrowseRequest(jsonGetSubInfo.toString());
                        JSONObject jsonResponse = new JSONObject(strSubResponse);
                        if (jsonResponse.optInt("code") == 0) {
                            if (jsonResponse.optJSONObject("data") != null) {
                                JSONArray subjson = jsonResponse.optJSONObject("data").optJSONArray("channels");
                                if (subjson != null && subjson.length() > 0) {
                                    for (int j = 0; j < subjson.length(); j++) {
                                        // Only channels whose cata is "AlarmZone" are listed. Each
                                        // row keeps both its gateway and its channel, so the
                                        // adapter and the state matcher can reach either one.
                                        if (subjson.getJSONObject(j) != null && subjson.getJSONObject(j).optString("cata").equals("AlarmZone")) {
                                            JSONObject jsonZoneItem = new JSONObject();
                                            jsonZoneItem.put("itemType", "AlarmZone");
                                            jsonZoneItem.put("gw", jsonGateway);
                                            jsonZoneItem.put("gwSN", jsonGateway.optString("sn"));
                                            jsonZoneItem.put("zone", subjson.getJSONObject(j));
                                            zoneItems.add(jsonZoneItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // 获取数据失败
                AppUtil.showToast(this, String.format(getString(R.string.get_zone_list_failed), ErrorMessageUtil.getErrorString(this, code)), Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            // 数据解析失败，提示数据异常
            AppUtil.showToast(this, getString(R.string.abnormal_data_processing), Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        // The callers in this class ignore the result and read zoneItems directly.
        return zoneItems;
    }

    /**
     * Reads each gateway's base state once and copies the per-zone states into the matching rows.
     * It does nothing when either list is empty, so loadDeviceList must fill both first. Example:
     * with two gateways, where gateway 0 returns its stored text and gateway 1 returns new text,
     * the flags are {0:false, 1:true}, so hasChanges becomes true.
     */
    private void updateZoneStates() {
        if (gwList != null && gwList.size() > 0 && zoneItems != null && zoneItems.size() > 0) {
            // Keyed by gateway index 0..size-1, so the later get(i) by position also matches the
            // keys.
            SparseBooleanArray array = new SparseBooleanArray();
            for (int i = 0; i < gwList.size(); i++) {
                array.put(i, false);
                try {
                    if (gwList.get(i).optJSONObject("gw") != null) {
                        JSONObject jsonCmd = new JSONObject();
                        jsonCmd.put("method", "device.GetBaseState");

                        JSONObject jsonparams = new JSONObject();
                        jsonparams.put("sn", gwList.get(i).optJSONObject("gw").optString("sn"));
                        jsonCmd.put("params", jsonparams);

                        String response = AdkBridge.readItem(jsonCmd.toString());
                        // Parsing happens before the empty check, so an empty reply lands in the
                        // catch below with this gateway's flag left false.
                        JSONObject jsonObject = new JSONObject(response);

                        // The comparison is on the whole reply string, so any change in its text
                        // counts, even in fields unrelated to zones.
                        if (TextUtils.equals(gwList.get(i).optString("state"), response)) {
                            array.put(i, false);
                        } else {
                            // A "{}" reply counts as no data: the flag stays false and the stored
                            // text is kept.
                            if (TextUtils.isEmpty(response) || TextUtils.equals(response, "{}")) {
                                continue;
                            }
                            // The gateway is flagged even when the code below is non-zero. Such a
                            // reply is not stored, so the same reply is flagged again on the next
                            // tick.
                            array.put(i, true);
                            if (jsonObject.optInt("code") == 0) {
                                gwList.get(i).put("state", response);
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                // Only a data array with exactly one entry is read. That entry
                                // supplies "online" and a "sub" array of per-zone states.
                                if (jsonArray != null && jsonArray.length() == 1) {
                                    JSONObject gwObj = jsonArray.getJSONObject(0);
                                    JSONArray jsonSubsystem = gwObj.optJSONArray("sub");
                                    if (jsonSubsystem != null && jsonSubsystem.length() > 0) {
                                        for (int m = 0; m < jsonSubsystem.length(); m++) {
                                            if (jsonSubsystem.optJSONObject(m) == null) {
                                                continue;
                                            }
                                            // For each sub-state, every row of this gateway is
                                            // scanned. The zone row with the same did receives the
                                            // sub-state as baseState along with the gateway's
                                            // online flag.
                                            for (int n = 0; n < zoneItems.size(); n++) {
                                                if (zoneItems.get(n) == null) {
                                                    continue;
                                                }
                                                if (TextUtils.equals(zoneItems.get(n).optString("gwSN"), gwList.get(i).optJSONObject("gw").optString("sn"))) {
                                                    JSONObject zoneObj = zoneItems.get(n).optJSONObject("zone");
                                                    if (zoneItems.get(n).optString("itemType").equals("AlarmZone")) {
                                                        if (zoneObj.optInt("did") == jsonSubsystem.optJSONObject(m).optInt("did")) {
                                                            zoneItems.get(n).put("baseState", jsonSubsystem.optJSONObject(m));
                                                            zoneItems.get(n).put("gwOnline", gwObj.optBoolean("online"));
                                                            // Stops at the first matching zone. Because GW rows
                                                            // precede their zones, the gateway row is already
                                                            // updated by the time this break runs.
                                                            break;
                                                        }
                                                    } else if (zoneItems.get(n).optString("itemType").equals("GW")) {
                                                        // The gateway row's gwOnline is refreshed once per
                                                        // sub entry, and not at all when "sub" is missing or
                                                        // empty.
                                                        zoneItems.get(n).put("gwOnline", gwObj.optBoolean("online"));
                                                    }
                                                }
                                            }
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
            if (array != null && array.size() > 0) {
                boolean isChanged = false;
                for (int i = 0; i < array.size(); i++) {
                    if (array.get(i) == true) {
                        isChanged = true;
                        break;
                    }
                }
                // True when any gateway's flag is true, false otherwise.
                hasChanges = isChanged;
            }
        }
    }

    /**
     * The first call creates the adapter with zoneItems and attaches it. Later calls hand over the
     * same list and redraw every row.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new AlarmZoneAdapter(this, zoneItems);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(zoneItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新列表
     *
     * @param force 是否强制刷新
     */
    public void refreshZones(boolean force) {
        // force is true from the pull gesture. onResume passes false, which skips the cache flush
        // and only re-reads states.
        if (force) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("method", "device.FleshCacheList");

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("serve", "all");
                jsonObject.put("params", jsonParams);

                String strResponse = AdkBridge.sendBrowseRequest(jsonObject.toString());
                JSONObject jsonResponse = new JSONObject(strResponse);
                if (jsonResponse != null) {
                    // An error code or a zero handle ends the pull at once. Only an error code
                    // shows a toast; code 0 with a zero handle ends silently without reloading.
                    // The state loop keeps running on these exit paths.
                    if (jsonResponse.optInt("code") != 0 || jsonResponse.optInt("at") == 0) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (adapter != null) {
                            adapter.busy = false;
                        }
                        if (jsonResponse.optInt("code") != 0) {
                            AppUtil.showToast(this, String.format(getString(R.string.refresh_failed), ErrorMessageUtil.getErrorString(this, jsonResponse.optInt("code"))), Toast.LENGTH_LONG);
                        }
                    } else {
                        // The handle is kept for the 13001 poll chain. The adapter stays busy
                        // until pollRefreshStatus or onRefreshFailed clears the flag.
                        refreshAt = jsonResponse.optInt("at");
                        if (refreshAt != 0) {
                            if (adapter != null) {
                                adapter.busy = true;
                            }

                            // While the handle is pending, no base-state reads are queued.
                            handler.removeMessages(1000);
                            // The first poll runs synchronously. If it already finishes, it
                            // clears the busy flag and restarts the 1000 loop.
                            pollRefreshStatus(refreshAt);
                        }
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    if (adapter != null) {
                        adapter.busy = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                if (adapter != null) {
                    adapter.busy = false;
                }
            }

        } else {
            // No flush happens on this path, only a state read and a redraw, after which the loop
            // is restarted. onResume relies on this to resume the polling that onPause stopped.
            swipeRefreshLayout.setRefreshing(false);
            updateZoneStates();
            refreshAdapter();

            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_alarmzone_control_list);
        titleBar = (CustomTitleBar) findViewById(R.id.activity_alarmzone_control_list_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.alarmzone_control_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Uses the skin's divider drawable when a skin is loaded, otherwise the resource id
        // directly; both draw a 1 dp line.
        if (SkinManager.getInstance().hasSkin()) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, SkinManager.getInstance().getDrawable(R.drawable.divider_common), AppUtil.dpToPx(this, 1.0f)));
        } else {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_common, AppUtil.dpToPx(this, 1.0f)));
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.alarmzone_control_list_swipe_container);
        // Each pull runs refreshZones(true) directly in the gesture callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshZones(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both the 1000 loop and any pending 13001 poll, so neither touches the views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the state loop stops here. A pending 13001 poll keeps running, and when it ends it
        // restarts the loop even while the activity is paused.
        handler.removeMessages(1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart's loadDeviceList, so both lists are filled before the first state
        // read and before the adapter is created.
        refreshZones(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the device and zone lists on every start. This clears the stored state texts, so
        // the first state read after onResume redraws the list.
        loadDeviceList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
