/*
 * Shows a gateway's sub-devices in a three-column grid, with an optional 16:9 video pane above it
 * when any sub-device is an IPC camera. onViewCreated takes the gateway info, serial, serve value
 * and device list from the hosting GwDevicesActivity. fetchBaseState merges each sub-device's base
 * state from AdkBridge into its JSON object, and updateDevices then lays out and binds the grid.
 * One Handler carries three message kinds: a one-second state poll while the fragment is resumed
 * or visible, a 250 ms poll for the asynchronous list reload that pull-to-refresh starts, and a
 * 100 ms play-state poll while a video is starting. Tapping a device plays it inline through
 * VideoHelper and handlePlayState, or opens MediaPlayActivity.
 */
package com.zendafen.shapp.module.gwsubdev.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.customview.GridSpacingDecoration;
import com.zendafen.shapp.module.gwsubdev.GwDevicesActivity;
import com.zendafen.shapp.module.gwsubdev.list.GwDeviceAdapter;
import com.zendafen.shapp.module.mediaplay.MediaPlayActivity;
import com.zendafen.ui.rtv.RTVView;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;
import com.tormetix.rnadk.VideoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods cast getActivity() to GwDevicesActivity, so the fragment only works inside that
 * activity. It is also the adapter's item listener, so grid taps arrive at onItemClick.
 */
public class GwDeviceFragment extends Fragment implements View.OnClickListener,
        OnItemClickListener {

    public static final String LOG_TAG = "GwDeviceFragment";

    private View rootView;
    private FrameLayout rtvFrameLayout;
    protected TextView playPressedText;
    protected TextView fullText;
    protected TextView moreIndicator;
    private ImageView detailCloseImage;
    /**
     * Cleared and refilled from the "onlineUsers" array of the play-state description each time
     * handlePlayState sees state 12016.
     */
    private List<JSONObject> onlineUsers = new ArrayList<>();
    private GridView userGridView;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView devicesRecyclerView;
    private ImageView noDeviceImage;

    private FrameLayout fullDetailLayout;

    protected LinearLayout playPressedLayout;
    protected LinearLayout loadingLayout;

    private RTVView rtvView;
    /**
     * Set true by play state 1 and back to false by showError. onResume and setUserVisibleHint
     * restart the selected video only while it is false.
     */
    private boolean playStarted;
    /**
     * The "subDev" object of the last tapped item. It stays set after inline playback so that
     * resuming restarts the same device. It is cleared after MediaPlayActivity is launched.
     */
    private JSONObject selectedSubDev;
    private JSONObject gatewayInfo;
    private String gwSn;
    private String gwServe;

    private GwDeviceAdapter devicesAdapter;
    private List<JSONObject> devices = new ArrayList<>();
    /**
     * The nonzero "at" value returned by device.FleshCacheSubList. loadDeviceList passes it to
     * AdkBridge.getAsyncResult on every poll.
     */
    private int cacheAt;

    /**
     * Loaded from preferences in onViewCreated. Together with hasIpcDevice it decides whether taps
     * play inline and whether the video pane is shown.
     */
    private boolean showVideo = false;

    private JSONObject selectedItem;

    private FrameLayout fullFlagLayout;

    /**
     * Message id for polling rtvView's play state. It is scheduled only by the state-0 branch of
     * handlePlayState.
     */
    private static int PLAY_STATE_MSG = 3;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Re-polls the pending list reload with the stored token. loadDeviceList schedules
            // this message again for as long as the result code stays 13001.
            if (msg.what == 13001) {
                loadDeviceList(cacheAt);
            } else if (msg.what == 1000) {
                Log.d(LOG_TAG, "定时刷新子设备状态");
                // Passing true lets fetchBaseState skip parsing when the raw response matches the
                // previous one. stateChanged then stays false and the grid is not rebuilt on that
                // tick.
                fetchBaseState(true);
                if (stateChanged) {
                    updateDevices(devices);
                }
                // Removing before re-sending keeps at most one pending 1000 message, even though
                // onResume and setUserVisibleHint also schedule it.
                handler.removeMessages(1000);
                handler.sendEmptyMessageDelayed(1000, 1000);
                Log.d(LOG_TAG, "handleMessage() --- mHandler.sendEmptyMessageDelayed()");
            } else if (msg.what == PLAY_STATE_MSG){
                // A state of 0 makes handlePlayState schedule this message again in 100 ms, so the
                // loop runs until the player reports any other state.
                int playState = rtvView.getPlayState();
                handlePlayState(playState);
            }
            return false;
        }
    });

    @Override
    public void onClick(View arg0) {
    }

    /**
     * Each caller passes the devices field itself, so the parameter and the list that hasIpcDevice
     * reads are the same.
     */
    private void updateDevices(List<JSONObject> devices) {
        if (showVideo && hasIpcDevice()) {
            rtvFrameLayout.setVisibility(View.VISIBLE);
        } else {
            // With no inline video, this stops any playing stream and resets the prompt to
            // click-to-play.
            showError(-1);
            rtvFrameLayout.setVisibility(View.GONE);
        }
        if (devices.size() > 0) {
            noDeviceImage.setVisibility(View.GONE);
        } else {
            noDeviceImage.setVisibility(View.VISIBLE);
        }
        // Row count is the ceiling of size/3. For example, 7 devices give 7/3 = 2 with a
        // remainder, so 3 rows, while 6 devices give 2 rows.
        int line = 0;
        if (devices.size() % 3 == 0) {
            line = devices.size() / 3;
        } else {
            line = devices.size() / 3 + 1;
        }

        // Height left for the grid: screen height minus 82 dp minus the status bar.
        int temp = AppUtil.getScreenHeight((Context) getActivity()) - AppUtil.dpToPx
                (getActivity(), 82) - AppUtil.getStatusBarHeight(getActivity());

        // When the video pane is showing, or the rows need at least 104 dp each of the available
        // height, the grid gets a plain 4 dp padding and starts at the top.
        if ((showVideo && hasIpcDevice()) || temp <= AppUtil.dpToPx
                (getActivity(), 104) * line) {
            devicesRecyclerView.setPadding(AppUtil.dpToPx(getActivity(), 4),
                    AppUtil.dpToPx(getActivity(), 4),
                    AppUtil.dpToPx(getActivity(), 4),
                    AppUtil.dpToPx(getActivity(), 4));
        } else {
            // Otherwise one third of the leftover height becomes top padding. For example, with
            // 1600 px available, 3 px per dp and 2 rows, 2×312 = 624 ≤ 1600, so space = 1600 −
            // 2×300 = 1000 and the top padding is 333.
            int space = temp - line * AppUtil.dpToPx
                    (getActivity(), 100);
            devicesRecyclerView.setPadding(AppUtil.dpToPx(getActivity(), 4),
                    space * 1 / 3,
                    AppUtil.dpToPx(getActivity(), 4), 0);
        }

        // The adapter is created once and wired to onItemClick. Later calls swap in the current
        // list and redraw every item.
        if (devicesAdapter == null) {
            devicesAdapter = new GwDeviceAdapter(getActivity(), devices);
            devicesRecyclerView.setAdapter(devicesAdapter);
            devicesAdapter.setListener(this);
        } else {
            devicesAdapter.setDevices(devices);
            devicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * true asks the gateway to rebuild its cached sub-device list, then polls for the result.
     * false only re-merges base state into the current list and redraws it.
     */
    private void refreshDevices(boolean refresh) {
        if (refresh) {
            try {
                JSONObject json = new JSONObject();
                json.put("method", "device.FleshCacheSubList");
                JSONObject params = new JSONObject();
                params.put("serve", gwServe);
                params.put("sn", gwSn);
                json.put("params", params);
                // A reply with code 0 and a nonzero "at" means the rebuild was accepted. The token
                // is then polled through loadDeviceList.
                String result = AdkBridge.sendBrowseRequest(json.toString());
                json = new JSONObject(result);
                if (json != null) {
                    if (json.optInt("code") == 0 && json.optInt("at") != 0) {
                        cacheAt = json.optInt("at");
                        if (devicesAdapter != null) {
                            // clickLocked is set while the reload is pending. Every exit path of
                            // this method and of loadDeviceList that ends the spinner sets it back
                            // to false.
                            devicesAdapter.clickLocked = true;
                        }
                        loadDeviceList(cacheAt);
                    } else {
                        refreshLayout.setRefreshing(false);
                        if (devicesAdapter != null) {
                            devicesAdapter.clickLocked = false;
                        }
                        // Code 0 with an "at" of 0 just ends the spinner. Only nonzero codes show
                        // a toast with the mapped error text.
                        if (json.optInt("code") != 0)
                            AppUtil.showToast(getActivity(), String.format
                                    (getString(R.string.refresh_failed),
                                            ErrorMessageUtil.getErrorString(getActivity(),
                                                    json.optInt("code"))), Toast.LENGTH_LONG);

                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    if (devicesAdapter != null) {
                        devicesAdapter.clickLocked = false;
                    }
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed also ends the spinner and releases clickLocked.
                e.printStackTrace();
                refreshLayout.setRefreshing(false);
                if (devicesAdapter != null) {
                    devicesAdapter.clickLocked = false;
                }
            }
        } else {
            // Uses the non-frequent fetch so the state is always merged, even when the raw
            // response has not changed.
            fetchBaseState(false);
            updateDevices(devices);
        }
    }

    private void refreshNetState() {
        Log.d(LOG_TAG, LOG_TAG + ": refreshNetState()");
    }

    /**
     * startVideoBySn returns the first play state right away. handlePlayState then either settles
     * the UI or starts the 100 ms poll.
     */
    private void playSelectedDevice() {
        if (selectedSubDev == null) return;
        int play_state = VideoHelper.startVideoBySn(rtvView, gwSn, selectedSubDev.optInt("did"));
        handlePlayState(play_state);
    }

    /**
     * Builds the level label from "gLevel". For example, 3 gives "G30", and a missing value gives
     * "G00".
     */
    private void updateFullText() {
        if (gatewayInfo != null) {
            int gLevel = gatewayInfo.optInt("gLevel");
            String level = 'G' + String.valueOf(gLevel) + '0';
            fullText.setText(String.format(getString(R.string
                    .tips_remote_video_resource_full), level));
        }
    }

    /**
     * Returns true as soon as any entry's subDev.cata equals "IPC". Null entries and entries
     * without subDev are skipped, and an empty list gives false.
     */
    private boolean hasIpcDevice() {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null && devices.get(i).optJSONObject("subDev") != null && devices.get
                        (i).optJSONObject("subDev").optString("cata").equals("IPC"))
                    return true;
            }
        }
        return false;
    }

    /**
     * The raw GetBaseState reply from the last call that got past the early returns. Frequent
     * polls compare against it.
     */
    private String lastBaseState = null;
    private boolean stateChanged = false;

    /**
     * With no serial or an empty list it returns before touching stateChanged, so the flag keeps
     * its previous value.
     */
    private void fetchBaseState(boolean frequent) {
        if (TextUtils.isEmpty(gwSn)) return;
        if (devices.size() <= 0) return;
        try {
            JSONObject json = new JSONObject();
            json.put("method", "device.GetBaseState");
            JSONObject params = new JSONObject();
            params.put("sn", gwSn);
            json.put("params", params);
            String result = AdkBridge.readItem(json.toString());
            // Only frequent calls may short-circuit. Non-frequent calls always merge, because
            // loadDeviceList may have just swapped in new device objects that lack baseState.
            if (lastBaseState != null && TextUtils.equals(lastBaseState, result) && frequent) {
                stateChanged = false;
                return;
            }
            // Both fields are updated before parsing, so an unparsable reply still counts as a
            // change once and is skipped on the next identical poll.
            stateChanged = true;
            lastBaseState = result;
            json = new JSONObject(result);
            if (json.optInt("code") == 0) {
                JSONArray array = json.optJSONArray("data");
                // Merging happens only when "data" holds exactly one gateway entry. Otherwise the
                // devices keep whatever state they had.
                if (array != null && array.length() == 1) {
                    json = array.getJSONObject(0);
                    //组装子设备基础状态
                    array = json.optJSONArray("sub");
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i) != null) {
                            // Every device gets the gateway's online flag. Each device takes the
                            // first "sub" entry with a matching did, and a device with no match
                            // keeps its old baseState.
                            devices.get(i).put("gwOnline", json.optBoolean("online"));
                            if (array != null && array.length() > 0) {
                                for (int j = 0; j < array.length(); j++) {
                                    if (array.optJSONObject(j) != null && devices.get(i).optJSONObject("subDev") != null
                                            && devices.get(i).optJSONObject("subDev").optInt("did") ==
                                            array
                                                    .optJSONObject(j).optInt("did")) {
                                        devices.get(i).put("baseState", array.optJSONObject(j));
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

    /**
     * Result code 0 means the reload finished, so the list is re-read from the activity, merged
     * and redrawn. Code 13001 polls again after 250 ms, and any other code ends the refresh with a
     * toast.
     */
    private void loadDeviceList(int cacheAt) {
        String result = AdkBridge.getAsyncResult(cacheAt);
        try {
            JSONObject json = new JSONObject(result);
            if (json != null) {
                if (json.optInt("code") == 0) {
                    refreshLayout.setRefreshing(false);
                    handler.removeMessages(13001);
                    if (devicesAdapter != null) {
                        devicesAdapter.clickLocked = false;
                    }
                    // The field is replaced by the activity's list, so later merges write into the
                    // activity's device objects.
                    devices = ((GwDevicesActivity) getActivity()).getSubDevices();
                    fetchBaseState(false);
                    updateDevices(devices);
                } else if (json.optInt("code") == 13001) {
                    handler.sendEmptyMessageDelayed(13001, 250);
                } else {
                    refreshLayout.setRefreshing(false);
                    handler.removeMessages(13001);
                    if (devicesAdapter != null) {
                        devicesAdapter.clickLocked = false;
                    }
                    AppUtil.showToast(getActivity(), String.format
                            (getActivity().getString(R.string.refresh_failed),
                                    ErrorMessageUtil.getErrorString(getActivity(),
                                            json.optInt("code"))), Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
            handler.removeMessages(13001);
            if (devicesAdapter != null) {
                devicesAdapter.clickLocked = false;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated through SkinManager's inflater so the layout picks up the current skin.
        rootView = SkinManager.getInstance().getLayoutInflater().inflate
                (R.layout.lyt_fragment_gw_device,
                        container, false);

        rtvFrameLayout = (FrameLayout) rootView.findViewById(R.id
                .room_rtv_flyt);
        rtvView = (RTVView) rootView.findViewById(R.id.room_rtvview);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id
                .room_video_loading_lyt);

        playPressedLayout = (LinearLayout) rootView.findViewById(R.id
                .room_play_pressed_lyt);
        playPressedText = (TextView) rootView.findViewById(R.id
                .room_play_pressed);
        playPressedText.setOnClickListener(this);

        fullFlagLayout = (FrameLayout) rootView.findViewById(R.id
                .room_video_full_flag);

        fullText = (TextView) rootView.findViewById(R.id
                .room_video_full_text);

        moreIndicator = (TextView) rootView.findViewById(R.id.room_indicate_more);

        fullDetailLayout = (FrameLayout) rootView.findViewById(R.id
                .room_video_full_detail_lyt);

        detailCloseImage = (ImageView) rootView.findViewById(R.id.room_img_detail_close);
        userGridView = (GridView) rootView.findViewById(R.id.room_user_gridlist);

        fullFlagLayout.setOnClickListener(this);
        detailCloseImage.setOnClickListener(this);
        moreIndicator.setOnClickListener(this);

        // The pane stays 16:9. In portrait it spans the screen width. In landscape it is as wide
        // as the screen is tall if that leaves more than 110 dp below it; otherwise it shrinks so
        // that exactly 110 dp is left. For example, at 1920×1080 with 110 dp = 330 px, 1080 − 607
        // = 473 > 330, so the pane is 1080×607.
        RelativeLayout.LayoutParams rtvParams = (RelativeLayout
                .LayoutParams)
                rtvFrameLayout.getLayoutParams();
        int rW = AppUtil.getScreenWidth(getActivity());
        int rH = AppUtil.getScreenHeight((Context) getActivity());
        if (rW > rH) {
            if (rH - rH * 9 / 16 > AppUtil.dpToPx(getActivity(), 110)) {
                rW = rH;
            } else {
                rW = (rH - AppUtil.dpToPx(getActivity(), 110)) * 16 / 9;
            }

        }
        rtvParams.width = rW;
        rtvParams.height = rW * 9 / 16;
        rtvParams.setMargins(0, 0, 0, 0);
        rtvFrameLayout.setLayoutParams(rtvParams);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id
                .swipe_container_gw_device_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout
                .OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts the gateway-side rebuild rather than a local redraw.
                refreshDevices(true);
            }
        });

        devicesRecyclerView = (RecyclerView) rootView.findViewById(R.id
                .gw_devices_recyclerview);
        devicesRecyclerView.setHasFixedSize(true);
        // Three columns, which matches the rows-of-three arithmetic in updateDevices.
        GridLayoutManager gridLayoutManager = new GridLayoutManager
                (getActivity(), 3);
        devicesRecyclerView.setLayoutManager(gridLayoutManager);
        GridSpacingDecoration mGridSpacingDecoration;
        // With a skin loaded, the highlight comes from the skin as a drawable; without one, the
        // resource id is passed instead.
        if (SkinManager.getInstance().hasSkin()) {
            mGridSpacingDecoration = new GridSpacingDecoration
                    (getActivity(), AppUtil.dpToPx(getActivity(), 4),
                            AppUtil.dpToPx(getActivity(), 4),
                            SkinManager.getInstance().getDrawable
                                    (R.drawable.click_region_h));
        } else {
            mGridSpacingDecoration = new GridSpacingDecoration
                    (getActivity(), AppUtil.dpToPx(getActivity(), 4),
                            AppUtil.dpToPx(getActivity(), 4),
                            R.drawable.click_region_h);
        }
        devicesRecyclerView.addItemDecoration(mGridSpacingDecoration);

        noDeviceImage = (ImageView) rootView.findViewById(R.id
                .gw_device_no_dev_img);

        // Must run before onViewCreated reads showVideo from preferences.
        PreferenceUtil.init(getActivity());
        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Guards against positions that no longer exist after the list has been replaced.
        if (position < 0 || position > devices.size() - 1) {
            Log.d(LOG_TAG, "position out of index");
            return;
        }
        selectedItem = devices.get(position);
        if (selectedItem == null) return;
        selectedSubDev = selectedItem.optJSONObject("subDev");
        if (selectedSubDev == null) {
            return;
        }
        JSONObject baseState = selectedItem.optJSONObject("baseState");
        if (baseState != null) {
            // Only an explicit "online": false blocks playback. A device that has no baseState yet
            // is let through.
            if (!baseState.optBoolean("online")) {
                showError(R.string.dev_offline);
                return;
            }
        }
        if (showVideo && hasIpcDevice()) {
            playSelectedDevice();
        } else {
            Intent toPlay = new Intent(getActivity(), MediaPlayActivity.class);
            // The serial comes from the item's own "gwSN" field, not from gwSn.
            toPlay.putExtra("sn", selectedItem.optString("gwSN"));
            toPlay.putExtra("dev", selectedSubDev.toString());
            getActivity().startActivity(toPlay);
            // Cleared so that returning from the player does not make onResume start inline
            // playback as well.
            selectedSubDev = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gatewayInfo = ((GwDevicesActivity) getActivity()).getData();
        gwSn = ((GwDevicesActivity) getActivity()).getSn();
        gwServe = ((GwDevicesActivity) getActivity()).getServe();
        devices = ((GwDevicesActivity) getActivity()).getSubDevices();
        // The key joins the stored user name, the gateway serial and a suffix. For example, user
        // "u1" and serial "ABC" give "u1_ABC_roomShowVideo", and a missing user name gives
        // "null_ABC_roomShowVideo".
        showVideo = PreferenceUtil.getBoolean(PreferenceUtil.getString
                ("UserName", null) + "_" + gwSn +
                "_roomShowVideo", false);
        rtvFrameLayout.setVisibility(hasIpcDevice() && showVideo ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏加载进度
     */
    protected void hideLoading() {
        // Posted through the handler, so the view change runs after the message being handled now.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 显示播放按钮
     */
    protected void showPlayPressed(String str) {
        playPressedLayout.setVisibility(View.VISIBLE);
        playPressedText.setText(str);
    }

    /**
     * 显示加载进度
     */
    protected void showLoading(String hint) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
        // The play prompt is hidden at once, while the loading view appears only when the posted
        // runnable runs.
        playPressedLayout.setVisibility(View.GONE);
    }

    /**
     * It first hides both full-resource layouts and clears keep-screen-on; only the loading and
     * playing states set it again. The 12016 branch shows the full flag with the gateway level and
     * collects online users. Codes with no branch of their own are mapped to an error string
     * through ErrorMessageUtil.
     */
    public void handlePlayState(int playState) {
        fullFlagLayout.setVisibility(View.GONE);
        fullDetailLayout.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playState == 0) {
            //播放中，显示loading
            showLoading(getString(R.string.common_loading));
            handler.removeMessages(PLAY_STATE_MSG);
            // Keeps polling rtvView every 100 ms while the stream is still loading.
            handler.sendEmptyMessageDelayed(PLAY_STATE_MSG, 100);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (playState == 1) { // 播放成功
            playStarted = true;
            handler.removeMessages(PLAY_STATE_MSG);
            hideLoading();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (playState == 2) {
            handler.removeMessages(PLAY_STATE_MSG);
            showError(R.string.video_play_fail);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (playState == 13020 || playState == 13031) {
            playPressedLayout.setVisibility(View.GONE);
            hideLoading();
        } else if (playState == 12016) {
            hideLoading();
            playPressedLayout.setVisibility(View.GONE);
            fullFlagLayout.setVisibility(View.VISIBLE);
            updateFullText();
            String info = rtvView.getPlayStateDesc();
            if (info != null) {
                onlineUsers.clear();
                try {
                    JSONObject json = new JSONObject(info);
                    if (json != null && json.optJSONArray("onlineUsers") != null) {
                        for (int index = 0; index < json.optJSONArray("onlineUsers").length(); index++) {
                            onlineUsers.add(json.optJSONArray("onlineUsers").optJSONObject(index));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            handler.removeMessages(PLAY_STATE_MSG);
            showError(ErrorMessageUtil.getErrorStringResId(getActivity(), playState));
        }
        // The value is not used here; the description is read again only for state 12016.
        rtvView.getPlayStateDesc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 展示出错提示
     */
    public void showError(final int textResId) {
        hideLoading();
        VideoHelper.stopVideo(rtvView);
        playStarted = false;

        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (textResId > 0) {
                    int playFailedCode = 0;
                    if (rtvView != null) {
                        playFailedCode = rtvView.getPlayFailedCode();
                    }
                    if (playFailedCode == 0) {
                        showPlayPressedRes(textResId);
                    } else {
                        showPlayPressed(getString(textResId) + "[" + playFailedCode
                                + "]");
                    }
                } else {
                    playPressedLayout.setVisibility(View.VISIBLE);
                    playPressedText.setText(getString(R.string.click_to_play));
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop ends the stream and leaves the click-to-play prompt behind.
        showError(-1);
    }

    protected void showPlayPressedRes(int strRes) {
        playPressedLayout.setVisibility(View.VISIBLE);
        playPressedText.setText(strRes);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible starts the one-second poll and, if a device is selected, resumes its
        // video unless it is offline or already playing. Becoming hidden stops the poll. Both
        // hidden and visible-with-no-selection fall through to the final showError(-1).
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshNetState();
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 1000);
            Log.d(LOG_TAG, "setUserVisibleHint() --- mHandler.sendEmptyMessageDelayed()");
            if (selectedSubDev != null) {
                if (selectedItem != null && selectedItem.optJSONObject("baseState") != null) {
                    if (!selectedItem.optJSONObject("baseState").optBoolean("online")) {
                        //设备离线，不可点击查看
                        showError(R.string.video_offline);
                        return;
                    }
                }
                if (!playStarted) {
                    int play_state = VideoHelper.startVideoBySn(rtvView, gwSn, selectedSubDev.optInt
                            ("did"));
                    handlePlayState(play_state);
                }
                return;
            }
        } else {
            handler.removeMessages(1000);
        }
        showError(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-merges state and redraws before polling restarts, so the grid is current as soon as
        // the fragment resumes.
        refreshDevices(false);
        handler.removeMessages(1000);
        handler.sendEmptyMessageDelayed(1000, 1000);
        Log.d(LOG_TAG, "onResume() --- mHandler.sendEmptyMessageDelayed()");
        // Restarts inline playback only for a device that is still selected and not known to be
        // offline.
        if (selectedSubDev != null) {
            if (selectedItem != null && selectedItem.optJSONObject("baseState") != null) {
                if (!selectedItem.optJSONObject("baseState").optBoolean("online")) {
                    //设备离线，不可点击查看
                    showError(R.string.video_offline);
                    return;
                }
            }
            if (!playStarted) {
                int play_state = VideoHelper.startVideoBySn(rtvView, gwSn, selectedSubDev.optInt
                        ("did"));
                handlePlayState(play_state);
            }
        } else {
            showError(-1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The one-second poll runs only while resumed. The stream is stopped here only when the
        // adapter's doorLockFlag is set.
        handler.removeMessages(1000);
        Log.d(LOG_TAG, "run --- onPause()");
        boolean returnValue = false;
        if (devicesAdapter != null) {
            returnValue = devicesAdapter.doorLockFlag;
        }
        if (returnValue) {
            showError(-1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending message and posted runnable so that none of them touch the views
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
