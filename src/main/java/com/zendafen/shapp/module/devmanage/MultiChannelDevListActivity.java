/*
 * Lists the channels of one multi-channel device and keeps their live state updated once per
 * second. On each resume the channel list is rebuilt with a blocking device.GetSubList request,
 * and state is merged in from device.GetBaseState. A handler loop then repeats that state refresh,
 * redrawing the adapter only when the raw state reply differs from the last one. onPause stops the
 * loop and onDestroy drops every pending message.
 */
package com.zendafen.shapp.module.devmanage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.devmanage.adapter.MultiChannelAdapter;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiChannelDevListActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "MultiChannelDevListActivity";

    private CustomTitleBar titleBar;

    private ImageView backButton;

    private RecyclerView recyclerView;

    /**
     * Each entry wraps one channel as {"channel": channel, "dev": device}. refreshChannelStates
     * later adds "state" and "devState" to matching entries.
     */
    private List<JSONObject> channelList = new ArrayList<JSONObject>();

    private MultiChannelAdapter adapter;

    private JSONObject listData;

    private JSONObject devData;

    /**
     * Raw text of the last GetBaseState reply, compared as a string to detect whether anything
     * changed.
     */
    private String lastDevState = null;

    /**
     * Set by each refresh that gets past the early checks; the handler loop redraws only when it
     * is true.
     */
    private boolean stateChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_dev_multi_channel_list);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_dev_multi_channel_list_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.dev_multi_channel_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        String strJson = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(strJson)) {
            try {
                listData = new JSONObject(strJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (listData != null) {
            devData = listData.optJSONObject("data");
        }
    }

    /**
     * The adapter is created once. Later calls pass it the current list object, because
     * loadChannels returns a new list on every resume.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new MultiChannelAdapter(this, channelList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(channelList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取通道列表
     */
    private List<JSONObject> loadChannels() {
        // Returns an empty list when there is no device, when the reply code is not 0, when the
        // reply has no channels, or when JSON parsing fails.
        List<JSONObject> channels = new ArrayList<JSONObject>();

        if (devData != null) {
            try {
                JSONObject root = new JSONObject();
                root.put("method", "device.GetSubList");

                JSONObject params = new JSONObject();
                params.put("serve", devData.optString("serve"));
                params.put("sn", devData.optString("sn"));

                root.put("params", params);

                // The channel list is fetched through the browse request, unlike the state query,
                // which uses the service request.
                String ret = AdkBridge.sendBrowseRequest(root.toString());
                JSONObject jsonObject = new JSONObject(ret);

                if (jsonObject != null && jsonObject.optInt("code") == 0) {
                    if (jsonObject.optJSONObject("data") != null) {
                        JSONArray chs = jsonObject.optJSONObject("data").optJSONArray("channels");
                        if (chs != null && chs.length() > 0) {
                            // Every channel entry keeps a reference to the same device object, so
                            // all rows share one device JSON.
                            for (int i = 0; i < chs.length(); i++) {
                                JSONObject channel = new JSONObject();
                                channel.put("channel", chs.optJSONObject(i));
                                channel.put("dev", devData);
                                channels.add(channel);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return channels;
    }

    private void refreshChannelStates() {
        if (devData == null) {
            return;
        }

        // With no channels there is nothing to match states against, so no request is sent and
        // stateChanged keeps its old value.
        if (channelList.size() <= 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.GetBaseState");
            JSONObject params = new JSONObject();
            params.put("sn", devData.optString("sn"));
            jsonObject.put("params", params);

            String jsonRslt = AdkBridge.sendServiceRequest(jsonObject.toString());
            // An identical reply skips parsing and marks the state unchanged, so the timer tick
            // does not redraw the list.
            if (lastDevState != null && TextUtils.equals(lastDevState, jsonRslt)) {
                stateChanged = false;
                return;
            }
            stateChanged = true;
            // The reply is stored before parsing, so a reply that fails to parse is not parsed
            // again until its text changes.
            lastDevState = jsonRslt;
            JSONObject root = new JSONObject(jsonRslt);
            if (root.optInt("code") == 0) {
                JSONArray devStates = root.optJSONArray("data");
                // States are merged only when the reply holds exactly one device entry; zero or
                // several entries change nothing.
                if (devStates != null && devStates.length() == 1) {
                    JSONObject devState = devStates.getJSONObject(0);
                    JSONArray chStates = devState.optJSONArray("sub");
                    if (chStates != null && chStates.length() > 0) {
                        for (int i = 0; i < chStates.length(); i++) {
                            if (chStates.optJSONObject(i) != null) {
                                // A sub-state goes to the first channel with the same "did". For
                                // example, a sub entry with did 3 updates only the first channel
                                // whose did is 3.
                                for (int j = 0; j < channelList.size(); j++) {
                                    if (channelList.get(j) != null
                                            && channelList.get(j).optJSONObject("channel").optInt("did")
                                            == chStates.optJSONObject(i).optInt("did")) {
                                        channelList.get(j).put("state", chStates.optJSONObject(i));
                                        channelList.get(j).put("devState", devState.toString());
                                        break;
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

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        refreshHandler.removeCallbacksAndMessages(null);
    }

    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each tick refreshes states, redraws only on change, and then schedules the next tick
            // one second later.
            if (msg.what == 1000) {
                Log.d(TAG, "定时刷新子设备状态");

                refreshChannelStates();

                if (stateChanged) {
                    refreshAdapter();
                }

                // Removing pending ticks before sending keeps at most one tick queued at a time.
                refreshHandler.removeMessages(1000);
                refreshHandler.sendEmptyMessageDelayed(1000, 1000L);
                Log.d(TAG, "handleMessage() --- mHandler.sendEmptyMessageDelayed()");
            }
            return false;
        }
    });

    @Override
    protected void onPause() {
        super.onPause();

        // Polling stops while the screen is hidden; onResume restarts it.
        refreshHandler.removeMessages(1000);
    }

    @Override
    protected void onResume() {
        channelList = loadChannels();
        // Resetting the last reply forces the next refresh to count as a change, so the freshly
        // loaded entries, which have no state yet, receive it.
        lastDevState = null;

        refreshChannelStates();

        refreshAdapter();

        refreshHandler.removeMessages(1000);
        refreshHandler.sendEmptyMessageDelayed(1000, 1000L);

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }
}
