/*
 * Shows live video from one channel of the selected IPC device and lets the user control it:
 * stream quality, pan-tilt-zoom, sound, snapshot, recording and an alarm switch. On resume,
 * initDevice reads the selected device from DeviceAdapter, fetches its channels and their states
 * through AdkBridge JSON requests, takes the adapter's selected channel as currentDevice and
 * starts playback with startMediaPlay, which uses the token fetched in onActivityCreated. A
 * Handler re-reads channel states every 60 seconds while the fragment is resumed. Player events
 * arrive in the inner PlayerEventListener, which sets the playing flag, stops playback on errors
 * and turns touch gestures into PTZ commands or local pan and zoom. Portrait and landscape each
 * have their own control set, and every state change updates the icons in both.
 */
package com.zendafen.shapp.module.mediaplay.live;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.UIApplication;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.DividerItemDecoration;
import com.zendafen.shapp.customview.ProgressDialog;
import com.zendafen.shapp.module.mediaplay.MediaPlayActivity;
import com.zendafen.shapp.module.mediaplay.adapter.DeviceAdapter;
import com.zendafen.shapp.module.mediaplay.adapter.IpcListAdapter;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.zalsabex.core.SkinManager;
import com.tormetix.media.ptz.PtzCommand;
import com.tormetix.media.record.RecordPathUtils;
import com.tormetix.rnadk.AdkBridge;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the controls of both layouts and as the item listener
 * for the channel strip; portrait controls and their h-prefixed landscape counterparts are updated
 * together.
 */
public class LiveMonitorFragment extends BaseMediaFragment implements View.OnClickListener, OnItemClickListener {
    private static final String TAG = "LiveMonitorFragment";

    /**
     * Landscape overlay with a back button and the channel name; shown by showLandscapeLayout and
     * hidden or shown again by a double tap on the video.
     */
    private FrameLayout hTitleLayout;
    private ImageView backButton;
    private TextView channelNameText;

    /**
     * Landscape control strip; each icon here has a portrait counterpart below whose image is
     * changed in step with it.
     */
    private LinearLayout hMenuLayout;
    private ImageView hModeIcon;
    private ImageView hPtzIcon;
    private ImageView hSoundIcon;
    private ImageView hScreenshotIcon;
    private ImageView hTalkIcon;
    private ImageView landscapeRecordIcon;

    /**
     * Horizontal list of the device's channels; hidden when the device reports none.
     */
    private RecyclerView channelList;
    private IpcListAdapter channelAdapter;

    private LinearLayout menuLayout;
    private ImageView modeIcon;
    private ImageView ptzIcon;
    private ImageView soundIcon;
    /**
     * Portrait-only control area; onWindowDBClick uses its visibility to tell portrait from
     * landscape.
     */
    private LinearLayout useLayout;
    private ImageView scaleIcon;
    private TextView screenshotText;
    private TextView talkText;
    private TextView recordText;
    /**
     * Disabled in onCreateView and enabled in initDevice only when the selected device has the
     * admin flag.
     */
    private TextView alarmToggleText;

    /**
     * Parsed from the ipcData argument; only its did is read, to preselect a channel when the
     * adapter is first built.
     */
    private JSONObject ipcData;

    /**
     * Talk phase checked by the sound and talk handlers; sound can only be toggled while it is
     * talk_close.
     */
    private enum TalkState {
        talk_close, talk_opening, talk_open
    }

    /**
     * Passed to playRtspReal; the mode button flips it between 0, shown with the HD icons, and 1,
     * shown with the fluent icons.
     */
    private int streamMode = 1;//media level
    private TalkState talkState = TalkState.talk_close;
    /**
     * stopPlayback clears a running recording and turns sound off, so each new stream starts with
     * both off.
     */
    private boolean recording = false;
    private boolean soundOn = false;
    /**
     * When true, gestures become PTZ commands to the camera; when false, pinch and drag scale and
     * move the picture locally.
     */
    private boolean ptzOn = false;
    /**
     * Set only from device replies: the alarmStatus read in loadDetailState or a successful
     * setAlarmStatus.
     */
    private boolean alarmOn = false;

    /**
     * serialNumber and serverAddress are copied from the selected device in initDevice; every
     * request for this device uses serialNumber.
     */
    private String serialNumber;
    private String serverAddress;
    /**
     * Fetched once in onActivityCreated and reused for every playback; null if the fetch failed.
     */
    private String token;

    /**
     * Selected channel from channels; its did, cata, name, appProp, funcs, encryptKey and state
     * drive every request and UI decision. Null until initDevice finds an IPC device with a
     * selected channel.
     */
    private JSONObject currentDevice;
    private JSONObject deviceDetail;
    /**
     * Channel objects from loadChannels; refreshDeviceState writes each channel's latest state
     * into them under the key state, and the adapter shows the same objects.
     */
    private ArrayList<JSONObject> channels;
    /**
     * Set through setPlaying: true from onPlayBegan, false in stopPlayback. PTZ, sound and
     * recording check it.
     */
    private boolean playing;

    /**
     * Gesture-level direction; sendPtzDirection maps only up, down, left, right, zoomin, zoomout
     * and stop, so the four diagonals reach sendPtzCommand with no PtzCommand direction.
     */
    public enum PtzDirection {
        up, down, left, right, leftUp, rightUp, leftDown, RightDown, zoomin, zoomout, stop
    }

    /**
     * On message 1000 re-reads channel states, hands the list back to the adapter and schedules
     * itself again 60 seconds later, so the refresh repeats until onPause removes the message.
     * Removing before re-sending keeps at most one pending 1000 message even when initDevice or
     * onResume have also scheduled one.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                refreshDeviceState();
                if (channelAdapter != null) {
                    channelAdapter.setItems(channels);
                    channelAdapter.notifyDataSetChanged();
                }

                refreshHandler.removeMessages(1000);
                refreshHandler.sendEmptyMessageDelayed(1000, 60 * 1000);
            }
            return false;
        }
    });

    /**
     * Sends device.GetSubList with the device's sn and serve through sendBrowseRequest and
     * collects each non-null object in data.channels. Returns an empty list rather than null when
     * the code is non-zero, data or channels is missing, or the reply fails to parse, so callers
     * use size() directly.
     */
    private ArrayList loadChannels(JSONObject device) {
        ArrayList list = new ArrayList();
        try {
            JSONObject sendParam = new JSONObject();
            sendParam.put("method", "device.GetSubList");
            JSONObject params = new JSONObject();
            params.put("sn", device.optString("sn"));
            params.put("serve", device.optString("serve"));
            sendParam.put("params", params);
            String strRet = AdkBridge.sendBrowseRequest(sendParam.toString());
            JSONObject objectRet = new JSONObject(strRet);
            if (objectRet.optInt("code") == 0) {
                if (objectRet.optJSONObject("data") != null) {
                    JSONArray channels = objectRet.optJSONObject("data").optJSONArray("channels");
                    if (channels != null && channels.length() > 0) {
                        for (int i = 0; i < channels.length(); i++) {
                            if (channels.optJSONObject(i) != null) {
                                list.add(channels.optJSONObject(i));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Does nothing unless PTZ mode is on and video is playing. A swipe sends a Short move and a
     * long press a Long one; for example a long press to the right becomes Move Right with Long,
     * which sendPtzCommand sends as h=5 with duration last.
     */
    private void sendPtzDirection(PtzDirection direction, boolean isLongclick) {
        if (ptzOn && isPlaying()) {
            PtzCommand.Operation opt = PtzCommand.Operation.Move;
            PtzCommand.Direction dr = null;
            Log.d(TAG, "-----is longclick:"  +isLongclick );
            switch (direction) {
                case up:
                    dr = PtzCommand.Direction.Up;
                    Log.d(TAG, "-----Up");
                    break;
                case down:
                    dr = PtzCommand.Direction.Down;
                    Log.d(TAG, "-----Down");
                    break;
                case left:
                    dr = PtzCommand.Direction.Left;
                    Log.d(TAG, "-----case left");
                    break;
                case right:
                    dr = PtzCommand.Direction.Right;
                    Log.d(TAG, "-----case right");
                    break;
                case zoomin:
                    dr = PtzCommand.Direction.ZoomIn;
                    Log.d(TAG, "-----ZoomIn");
                    break;
                case zoomout:
                    dr = PtzCommand.Direction.ZoomOut;
                    Log.d(TAG, "-----ZoomOut");
                    break;
                // stop changes the operation to Stop and leaves dr null; falling into default only
                // breaks.
                case stop:
                    Log.d(TAG, "-----stop");
                    opt = PtzCommand.Operation.Stop;
                default:
                    break;
            }

            PtzCommand command = new PtzCommand(opt, dr);
            command.setDuration(PtzCommand.Duration.Short);
            if (isLongclick)
                command.setDuration(PtzCommand.Duration.Long);
            sendPtzCommand(command);
        }
    }

    /**
     * Turns a PtzCommand into a device.Control request with act ptzLC for the current channel and
     * sends it through writeItem. The offsets start at v=0, h=0, z=1 and only the one matching the
     * direction changes, so a command with no direction sends all three unchanged. A non-zero
     * reply code shows an operate_failed toast; JSON errors are only logged. currentDevice is read
     * without a null check, so callers must have a selected channel.
     */
    private void sendPtzCommand(PtzCommand command) {
        String operation = "";
        String duration = null;
        int v = 0, h = 0;
        double z = 1;

        if (command.getOperation() == PtzCommand.Operation.Move) {
            operation = "move";
            // Long and Forever map to last, Generral to 500 and Short to 200; any other duration
            // leaves it null.
            if (command.getDuration() == PtzCommand.Duration.Forever || command.getDuration() == PtzCommand.Duration.Long)
                duration = "last";
            else if (command.getDuration() == PtzCommand.Duration.Generral)
                duration = "500";
            else if (command.getDuration() == PtzCommand.Duration.Short)
                duration = "200";

            // Up gives v=5, Down v=-5, Right h=5, Left h=-5, ZoomIn z=0.5 and ZoomOut z=1.5.
            if (command.getDirection() == PtzCommand.Direction.Up)
                v = 5;
            else if (command.getDirection() == PtzCommand.Direction.Down)
                v = -5;
            else if (command.getDirection() == PtzCommand.Direction.Right)
                h = 5;
            else if (command.getDirection() == PtzCommand.Direction.Left)
                h = -5;
            else if (command.getDirection() == PtzCommand.Direction.ZoomIn)
                z = 0.5;
            else if (command.getDirection() == PtzCommand.Direction.ZoomOut)
                z = 1.5;

        } else if (command.getOperation() == PtzCommand.Operation.Stop) {
            // A stop is sent as a move with duration 100 and the offsets left at 0, 0 and 1.
            operation = "move";
            duration = "100";
        } else if (command.getOperation() == PtzCommand.Operation.Locate) {
            operation = "locate";
        }

        try {
            JSONObject data = new JSONObject();
            data.put("operation", operation);
            data.put("duration", duration);
            data.put("v", v);
            data.put("h", h);
            data.put("z", z);
            JSONObject sendParam = new JSONObject();
            sendParam.put("method", "device.Control");
            JSONObject params = new JSONObject();
            params.put("sn", serialNumber);
            params.put("did", currentDevice.optInt("did"));
            params.put("cata", currentDevice.optString("cata"));
            params.put("act", "ptzLC");
            params.put("params", data);
            sendParam.put("params", params);
            String strRet = AdkBridge.writeItem(sendParam.toString());
            JSONObject objectRet = new JSONObject(strRet);
            if (objectRet == null) return;
            int code = objectRet.optInt("code");
            if (code != 0) {
                AppUtil.showToast(getActivity(),
                        String.format(getString(R.string.operate_failed),
                                ErrorMessageUtil.getErrorString(getActivity(), code)),
                        Toast.LENGTH_SHORT);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the portrait controls and the activity's title bar, hides the landscape overlay and
     * sets the fullscreen icon; showLandscapeLayout does the reverse. The title bar is touched
     * only when the host is a MediaPlayActivity.
     */
    private void showPortraitLayout() {
        useLayout.setVisibility(View.VISIBLE);
        hMenuLayout.setVisibility(View.GONE);
        hTitleLayout.setVisibility(View.GONE);
        if (getActivity() instanceof MediaPlayActivity) {
            if ((((MediaPlayActivity) getActivity()).titleBar != null))
                ((MediaPlayActivity) getActivity()).titleBar.setVisibility(View.VISIBLE);
        }
        scaleIcon.setImageResource(R.drawable.video_fullscreen);
    }

    private void showLandscapeLayout() {
        useLayout.setVisibility(View.GONE);
        hMenuLayout.setVisibility(View.VISIBLE);
        hTitleLayout.setVisibility(View.VISIBLE);
        if (getActivity() instanceof MediaPlayActivity) {
            if ((((MediaPlayActivity) getActivity()).titleBar != null))
                ((MediaPlayActivity) getActivity()).titleBar.setVisibility(View.GONE);
        }
        scaleIcon.setImageResource(R.drawable.video_smallscreen);
    }

    /**
     * Continues only when a device is selected and its cata is IPC; otherwise it returns with
     * currentDevice still null, so the next onResume runs it again. The steps are ordered:
     * channels must be loaded before refreshDeviceState can attach states, the adapter must hold
     * the list before getSelected sets currentDevice, and the offline check needs those states
     * before playback starts.
     */
    private void initDevice() {
        if (DeviceAdapter.getSelectedDevice() != null
                && TextUtils.equals(DeviceAdapter.getSelectedDevice().optString("cata"), "IPC")) {
            serialNumber = DeviceAdapter.getSelectedDevice().optString("sn");
            serverAddress = DeviceAdapter.getSelectedDevice().optString("serve");
            // Only the device's admin flag enables the alarm switch.
            if (DeviceAdapter.getSelectedDevice().optBoolean("admin")) {
                alarmToggleText.setEnabled(true);
            } else {
                alarmToggleText.setEnabled(false);
            }
        } else {
            return;
        }

        channels = loadChannels(DeviceAdapter.getSelectedDevice());
        //获取设备状态
        refreshDeviceState();
        // Starts the 60-second refresh cycle handled by refreshHandler.
        refreshHandler.removeMessages(1000);
        refreshHandler.sendEmptyMessageDelayed(1000, 60 * 1000);

        channelList.setVisibility(channels.size() > 0 ? View.VISIBLE : View.GONE);
        // The adapter is built once; ipcData's did preselects a channel only at that point, and
        // later calls just replace the items.
        if (channelAdapter == null) {
            channelAdapter = new IpcListAdapter(getActivity(), channels);
            if (ipcData != null)
                channelAdapter.selectByDid(ipcData.optInt("did"));
            channelAdapter.setListener(this);
            channelList.setAdapter(channelAdapter);
        } else {
            channelAdapter.setItems(channels);
            channelAdapter.notifyDataSetChanged();
        }
        // If getSelected returns null, updateDeviceUi and startMediaPlay both return early and
        // nothing plays.
        currentDevice = channelAdapter.getSelected();
        updateDeviceUi();
        // A channel counts as offline only when it has a state object whose online flag is false;
        // a channel with no state yet is played.
        if (currentDevice != null && currentDevice.optJSONObject("state") != null)
            if (!currentDevice.optJSONObject("state").optBoolean("online")) {
                stopPlayback(R.string.video_offline);
                return;
            }
        startMediaPlay(0);
    }

    /**
     * Sends device.GetBaseState with force false, takes the sub array of the first data entry and
     * stores each entry in the channel with the same did under the key state. Channels without a
     * matching entry keep their old state. An empty data array makes getJSONObject(0) throw, which
     * is caught and logged, so no state changes.
     */
    private void refreshDeviceState() {
        try {
            JSONObject sendParam = new JSONObject();
            sendParam.put("method", "device.GetBaseState");

            JSONObject params = new JSONObject();
            params.put("sn", serialNumber);
            params.put("force", false);
            sendParam.put("params", params);
            String strRet = AdkBridge.readItem(sendParam.toString());
            JSONObject objectRet = new JSONObject(strRet);
            if (objectRet.optInt("code") == 0) {
                if (objectRet.optJSONArray("data") != null) {
                    JSONArray states = objectRet.optJSONArray("data").getJSONObject(0).optJSONArray("sub");
                    if (states != null && states.length() > 0) {
                        for (int i = 0; i < states.length(); i++) {
                            if (channels != null && channels.size() > 0) {
                                for (int j = 0; j < channels.size(); j++) {
                                    if (channels.get(j) != null && channels.get(j).optInt("did") == states.getJSONObject(i).optInt("did")) {
                                        channels.get(j).put("state", states.getJSONObject(i));
                                        Log.e(TAG, channels.get(j).optJSONObject("state").toString());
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
     * Shows the channel name, reloads detail state and sets talk and PTZ controls from appProp:
     * bit 0x08 enables both talk controls and bit 0x40 both PTZ controls. For example appProp 0x48
     * enables both sets, while 0x40 enables only PTZ.
     */
    private void updateDeviceUi() {
        if(currentDevice==null){
            return;
        }
        channelNameText.setText(currentDevice.optString("name"));
        loadDetailState();
        int appProp = 0;
        appProp = currentDevice.optInt("appProp");
        if ((appProp & 0x08) == 0) {
            talkText.setEnabled(false);
            hTalkIcon.setEnabled(false);
        } else {
            talkText.setEnabled(true);
            hTalkIcon.setEnabled(true);
        }

        if ((appProp & 0x40) == 0) {
            ptzIcon.setEnabled(false);
            hPtzIcon.setEnabled(false);
        } else {
            ptzIcon.setEnabled(true);
            hPtzIcon.setEnabled(true);
        }


        // For a non-admin channel, a non-empty funcs string lacking videoMonitor disables PTZ and
        // talk even when appProp allows them; an empty funcs string leaves the appProp result in
        // place.
        if (currentDevice != null && !currentDevice.optBoolean("admin")) {
            //设备非所有者
            String funcs = currentDevice.optString("funcs");
            if (!TextUtils.isEmpty(funcs) && !funcs.contains("videoMonitor")) {
                //设备无视频监控权限
                ptzIcon.setEnabled(false);

                talkText.setEnabled(false);

                hPtzIcon.setEnabled(false);

                hTalkIcon.setEnabled(false);
                hTalkIcon.setImageResource(R.drawable.video_icon_h_speak_disable);
            }
        }
    }

    /**
     * Sends device.GetDetailState for the current channel; on success stores data in deviceDetail,
     * sets alarmOn from alarmStatus and draws the alarm switch on or off, taking the drawable from
     * the skin manager when a skin is active. A non-zero code shows a toast and leaves alarmOn as
     * it was.
     */
    private void loadDetailState() {
        if(currentDevice==null){
            return;
        }
        try {
            JSONObject sendParam = new JSONObject();
            sendParam.put("method", "device.GetDetailState");
            JSONObject params = new JSONObject();
            params.put("sn", serialNumber);
            params.put("did", currentDevice.optInt("did"));
            params.put("cata", currentDevice.optString("cata"));
            sendParam.put("params", params);
            String strRet = AdkBridge.readItem(sendParam.toString());
            JSONObject objectRet = new JSONObject(strRet);
            if (objectRet == null) return;
            int code = objectRet.optInt("code");
            if (code != 0) {
                AppUtil.showToast(getActivity(),
                        String.format(getString(R.string.get_dev_detail_failed),
                                ErrorMessageUtil.getErrorString(getActivity(), code)),
                        Toast.LENGTH_SHORT);
                return;
            }
            deviceDetail = objectRet.optJSONObject("data");
            if (deviceDetail != null) {
                alarmOn = deviceDetail.optBoolean("alarmStatus");
                if (SkinManager.getInstance().hasSkin()) {
                    AppUtil.setTopDrawable(
                            alarmOn ? SkinManager.getInstance().getDrawable(R.drawable.switch_on) : SkinManager.getInstance().getDrawable(R.drawable.switch_off)
                            , alarmToggleText);
                } else {
                    AppUtil.setTopDrawable(
                            alarmOn ? getResources().getDrawable(R.drawable.switch_on) : getResources().getDrawable(R.drawable.switch_off)
                            , alarmToggleText);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends device.LcToken with empty params and returns data.token. On a non-zero code it shows
     * get_token_failed with the error text and returns null; it also returns null when data is
     * missing or the reply fails to parse.
     */
    private String fetchLcToken() {
        try {
            JSONObject sendParam = new JSONObject();
            sendParam.put("method", "device.LcToken");
            JSONObject params = new JSONObject();
            sendParam.put("params", params);

            String strRet = AdkBridge.readItem(sendParam.toString());
            JSONObject objectRet = new JSONObject(strRet);
            if (objectRet == null) {
                AppUtil.showToast(getActivity(),
                        String.format(getString(R.string.get_token_failed),
                                getString(R.string.data_is_empty)),
                        Toast.LENGTH_LONG);
                return null;
            }

            if (objectRet.optInt("code") != 0) {
                AppUtil.showToast(getActivity(),
                        String.format(getString(R.string.get_token_failed),
                                ErrorMessageUtil.getErrorString(getActivity(), objectRet.optInt("code"))),
                        Toast.LENGTH_LONG);
            } else {
                if (objectRet.optJSONObject("data") != null)
                    return objectRet.optJSONObject("data").optString("token");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inflates through the skin manager's inflater, sizes the video window for the current
     * orientation, binds the player window, looks up both control sets, wires their clicks to
     * onClick and picks the layout by comparing screen width and height. ipcData is read from the
     * arguments here so initDevice can use it on the first resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_media_live, container, false);
        liveWindow = (ViewGroup) view.findViewById(R.id.live_window);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) liveWindow.getLayoutParams();
        int screenWidth = AppUtil.getScreenWidth(getActivity());
        int screenHeight = AppUtil.getScreenHeight(getActivity());
        // Portrait: the window is the screen width minus 2dp, with a 16:9 height and a 1dp margin
        // on every side. For example on a 1080px-wide screen at 3px per dp, width is 1074 and
        // height 1074*9/16 = 604 after integer division.
        if (screenWidth < screenHeight) {
            lp.width = AppUtil.getScreenWidth(getActivity()) - AppUtil.dpToPx(getActivity(), 2);
            lp.height = lp.width * 9 / 16;
            int margins = AppUtil.dpToPx(getActivity(), 1);
            lp.setMargins(margins, margins, margins, margins);
        } else {
            // Landscape: full height, minus the navigation bar when AppUtil reports landscape,
            // with no margins.
            if (AppUtil.isLandscape(getActivity())) {
                lp.height = screenHeight - AppUtil.getNavigationBarHeight(getActivity());
            } else {
                lp.height = screenHeight;
            }
            lp.setMargins(0, 0, 0, 0);
        }
        liveWindow.setLayoutParams(lp);

        // Binds the player to the inner content view; onDestroyView releases it with
        // uninitPlayWindow.
        player.initPlayWindow(getActivity(), (ViewGroup) view.findViewById(R.id.live_window_content), 0);

        loadingDialog = (ProgressDialog) view.findViewById(R.id.live_play_load);

        playPressedLayout = (LinearLayout) view.findViewById(R.id.live_play_pressed_lyt);
        playPressedText = (TextView) view.findViewById(R.id.live_play_pressed);

        loadingLayout = (LinearLayout) view.findViewById(R.id.live_loading_lyt);

        hTitleLayout = (FrameLayout) view.findViewById(R.id.live_h_title_lyt);
        backButton = (ImageView) view.findViewById(R.id.live_h_title_back);
        backButton.setOnClickListener(this);
        channelNameText = (TextView) view.findViewById(R.id.live_h_title_channel_name);

        hMenuLayout = (LinearLayout) view.findViewById(R.id.live_h_menu);
        hModeIcon = (ImageView) view.findViewById(R.id.live_h_mode);
        hPtzIcon = (ImageView) view.findViewById(R.id.live_h_ptz);
        hSoundIcon = (ImageView) view.findViewById(R.id.live_h_sound);
        hScreenshotIcon = (ImageView) view.findViewById(R.id.live_h_screenshot);
        hTalkIcon = (ImageView) view.findViewById(R.id.live_h_talk);
        landscapeRecordIcon = (ImageView) view.findViewById(R.id.live_h_record);

        channelList = (RecyclerView) view.findViewById(R.id.lc_channel_list);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelList.setLayoutManager(layout);
        if (SkinManager.getInstance().hasSkin()) {
            channelList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL,
                    SkinManager.getInstance().getDrawable(R.drawable.divider_common), AppUtil.dpToPx(getActivity(), 1)));
        } else {
            channelList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL,
                    R.drawable.divider_common, AppUtil.dpToPx(getActivity(), 1)));
        }

        menuLayout = (LinearLayout) view.findViewById(R.id.live_menu);
        modeIcon = (ImageView) view.findViewById(R.id.live_mode);
        ptzIcon = (ImageView) view.findViewById(R.id.live_ptz);
        soundIcon = (ImageView) view.findViewById(R.id.live_sound);
        useLayout = (LinearLayout) view.findViewById(R.id.live_use_layout);
        scaleIcon = (ImageView) view.findViewById(R.id.live_scale);
        screenshotText = (TextView) view.findViewById(R.id.live_screenshot);
        talkText = (TextView) view.findViewById(R.id.live_talk);
        recordText = (TextView) view.findViewById(R.id.live_record);
        alarmToggleText = (TextView) view.findViewById(R.id.live_action_check_set);

        hModeIcon.setOnClickListener(this);
        hPtzIcon.setOnClickListener(this);
        hSoundIcon.setOnClickListener(this);
        hScreenshotIcon.setOnClickListener(this);
        hTalkIcon.setOnClickListener(this);
        landscapeRecordIcon.setOnClickListener(this);

        // Equal width and height count as portrait here.
        if (screenWidth > screenHeight) {
            showLandscapeLayout();
        } else {
            showPortraitLayout();
        }

        playPressedText.setOnClickListener(this);
        modeIcon.setOnClickListener(this);
        ptzIcon.setOnClickListener(this);
        soundIcon.setOnClickListener(this);
        useLayout.setOnClickListener(this);
        scaleIcon.setOnClickListener(this);
        screenshotText.setOnClickListener(this);
        talkText.setOnClickListener(this);
        recordText.setOnClickListener(this);
        alarmToggleText.setOnClickListener(this);
        // Stays disabled until initDevice finds an admin device.
        alarmToggleText.setEnabled(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String data = bundle.getString("ipcData");
            if (!TextUtils.isEmpty(data)) {
                try {
                    ipcData = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    /**
     * Tapping the channel that is already selected does nothing. Otherwise the tapped channel
     * becomes currentDevice, the adapter is redrawn and playback restarts, or the offline message
     * shows when its state says offline. PTZ mode is switched off on every change, so the new
     * channel only gets PTZ commands after the user turns PTZ on again; updateDeviceUi then sets
     * the controls for the new channel's capabilities.
     */
    @Override
    public void onItemClick(View v, int pos) {
        if (pos >= 0 && pos < channels.size()) {
            if (currentDevice == null || currentDevice.optInt("did") != channels.get(pos).optInt("did")) {
                currentDevice = channels.get(pos);
                channelAdapter.setSelected(currentDevice);
                channelAdapter.notifyDataSetChanged();
            } else {
                return;
            }
            if (currentDevice.optJSONObject("state") != null
                    && !currentDevice.optJSONObject("state").optBoolean("online")) {
                stopPlayback(R.string.video_offline);
            } else {
                startMediaPlay(0);
            }
            if (ptzOn) {
                player.setStreamCallback(0);
                ptzOn = false;
                ptzIcon.setImageResource(R.drawable.video_ptz_off);
                hPtzIcon.setImageResource(R.drawable.video_icon_h_cloudterrace);
            }
            updateDeviceUi();
        }
    }

    /**
     * Stores the flag that isPlaying returns and shows or hides the playing overlay to match.
     */
    public void setPlaying(boolean b) {
        this.playing = b;
        if (playing) {
            showPlayingView();
        } else {
            hidePlayingView();
        }
    }

    /**
     * Refuses unless playing. The video path is built from the channel name with hyphens removed,
     * so a channel named front-door records under frontdoor, and only a player result of 1 counts
     * as success. The caller sets recording to true; this method does not.
     */
    public boolean startRecord() {
        if (!isPlaying()) {
            showErrorToast(R.string.video_monitor_video_record_failed);
            return false;
        }
        String name = "";
        if (currentDevice != null)
            name = currentDevice.optString("name");
        name = name.replace("-", "");
        recordPath = RecordPathUtils.getPath(RecordPathUtils.FileType.DHVideo, name);
        int result = player.startRecord(recordPath);//开始录取录像
        if (result != 1) {
            showErrorToast(R.string.video_monitor_video_record_failed);
            return false;
        }
        return true;
    }

    /**
     * Path of the recording in progress; stopRecord hands it to the media scanner.
     */
    String recordPath = null;

    /**
     * Stops the player's recording, clears recording, shows the success message, restores both
     * record icons and asks the media scanner to index the file. Called from the record button and
     * from stopPlayback when a recording is running.
     */
    public void stopRecord() {
        player.stopRecord();//停止录像
        recording = false;
        showMessage(getString(R.string.video_monitor_video_record_success));
        if (SkinManager.getInstance().hasSkin()) {
            AppUtil.setTopDrawable(SkinManager.getInstance().getDrawable(R.drawable.video_icon_takevideo_nor), recordText);
        } else {
            AppUtil.setTopDrawable(getResources().getDrawable(R.drawable.video_icon_takevideo_nor), recordText);
        }
        landscapeRecordIcon.setImageResource(R.drawable.video_icon_h_takevideo);
        MediaScannerConnection.scanFile(getActivity(), new String[]{recordPath}, null, null);
    }

    /**
     * startAudio and stopAudio report success only when the player returns 1; callers change
     * soundOn only on success.
     */
    public boolean startAudio() {
        return player.playAudio() == 1;
    }

    public boolean stopAudio() {
        return player.stopAudio() == 1;
    }

    public void startTalk() {

    }

    public void stopTalk() {

    }

    /**
     * Chooses the layout from the measured dimensions and tags scaleIcon with LANDSCAPE or
     * PORTRAIT; the scale button reads that tag to decide which way to rotate next. In landscape,
     * when the measured width still equals UIApplication.screenWidth, the stored height and width
     * are swapped in before comparing.
     */
    @Override
    protected void onOrientationChanged(Configuration newConfig) {
        super.onOrientationChanged(newConfig);
        int screenWidth = AppUtil.getScreenWidth(getActivity());
        int screenHeight = AppUtil.getScreenHeight(getActivity());
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横
            if (screenWidth == UIApplication.screenWidth) {
                screenWidth = UIApplication.screenHeight;
                screenHeight = UIApplication.screenWidth;
            }
            if (screenWidth > screenHeight) {
                showLandscapeLayout();
            } else {
                showPortraitLayout();
            }
            scaleIcon.setTag("LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenWidth > screenHeight) {
                showLandscapeLayout();
            } else {
                showPortraitLayout();
            }
            scaleIcon.setTag("PORTRAIT");
        }

    }

    /**
     * Sends device.Control with act alarmStatus and the enable flag for the current channel.
     * alarmOn and the switch drawable change only when the reply code is 0; a non-zero code shows
     * operate_failed and keeps the old state. currentDevice must be non-null, which the click
     * handler checks first.
     */
    public void setAlarmStatus(boolean enable) {
        try {
            JSONObject data = new JSONObject();
            data.put("enable", enable);
            JSONObject sendParam = new JSONObject();
            sendParam.put("method", "device.Control");
            JSONObject params = new JSONObject();
            params.put("sn", serialNumber);
            params.put("did", currentDevice.optInt("did"));
            params.put("cata", currentDevice.optString("cata"));
            params.put("act", "alarmStatus");
            params.put("params", data);
            sendParam.put("params", params);
            String strRet = AdkBridge.writeItem(sendParam.toString());
            JSONObject objectRet = new JSONObject(strRet);
            if (objectRet == null) return;
            int code = objectRet.optInt("code");
            if (code != 0) {
                AppUtil.showToast(getActivity(),
                        String.format(getString(R.string.operate_failed),
                                ErrorMessageUtil.getErrorString(getActivity(), code)),
                        Toast.LENGTH_SHORT);
                return;
            }
            alarmOn = enable;
            if (SkinManager.getInstance().hasSkin()) {
                AppUtil.setTopDrawable(
                        alarmOn ? SkinManager.getInstance().getDrawable(R.drawable.switch_on) : SkinManager.getInstance().getDrawable(R.drawable.switch_off)
                        , alarmToggleText);
            } else {
                AppUtil.setTopDrawable(
                        alarmOn ? getResources().getDrawable(R.drawable.switch_on) : getResources().getDrawable(R.drawable.switch_off)
                        , alarmToggleText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Saves a frame to an image path built from the channel name with hyphens removed. A player
     * result of 1 counts as success: the file is passed to the media scanner, a success toast
     * shows and the path is returned; any other result shows a failure toast and returns null.
     */
    public String takeSnapshot() {
        String name = "";
        if (currentDevice != null)
            name = currentDevice.optString("name");
        name = name.replace("-", "");
        String filePath = RecordPathUtils.getPath(RecordPathUtils.FileType.DHImage, name);
        int screenshotResult = player.snapShot(filePath);
        //截图操作
        if (screenshotResult == 1) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null, null);
            AppUtil.showToast(getActivity(), getString(R.string.video_monitor_image_capture_success), Toast.LENGTH_SHORT);
            return filePath;
        } else {
            AppUtil.showToast(getActivity(), getString(R.string.video_monitor_image_capture_failed), Toast.LENGTH_SHORT);
        }
        return null;
    }

    /**
     * Always stops current playback first, so calling it again restarts the stream, as a stream
     * mode change does. It returns without playing when serialNumber is empty or no channel is
     * selected. A tipStringId above 0 becomes the loading text, while 0 or -1 fall back to
     * common_loading. The key given to the player is the channel's encryptKey, or the serial
     * number when that is empty.
     */
    public void startMediaPlay(int tipStringId) {
        stopPlayback(-1);
        if (TextUtils.isEmpty(serialNumber))
            return;
        if(currentDevice==null){
            return;
        }
        showLoadingTip(tipStringId > 0 ? tipStringId : R.string.common_loading);
        String key = "";
        if (!TextUtils.isEmpty(currentDevice.optString("encryptKey"))){
            key = currentDevice.optString("encryptKey");
        }else{
            key = serialNumber;
        }
        player.playRtspReal(token, serialNumber, key, currentDevice.optInt("did"), streamMode);
    }

    /**
     * Fetches the token before any playback: in the fragment lifecycle this runs before onResume,
     * which starts playback. Also installs the player event listener and turns on the player's
     * touch handling, which the gesture callbacks depend on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        token = fetchLcToken();
        playerListener = new PlayerEventListener();
        player.setWindowListener(playerListener);
        player.openTouchListener();
    }

    /**
     * Hides loading, then stops a running recording and sound and resets their flags and icons
     * before stopping the stream and clearing playing. A positive errorTipId is shown as a status
     * message, posted to uiHandler and only if the fragment is still added; -1 shows nothing.
     */
    public void stopPlayback(final int errorTipId) {
        loadingDialog.hideDialog();
        hideLoading();
        if (recording) {
            stopRecord();
        }
        if (soundOn) {
            stopAudio();
            soundOn = false;
            soundIcon.setImageResource(R.drawable.video_sound_off);
            hSoundIcon.setImageResource(R.drawable.video_icon_h_sound_off);
        }
        player.stopRtspReal();
        setPlaying(false);
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (errorTipId > 0)
                            showStatus(errorTipId);
                    }
                }
            });
        }
    }

    /**
     * Releases the play window bound in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.uninitPlayWindow();
    }

    /**
     * Single dispatcher for both control sets; each portrait id shares a case with its landscape
     * id so both icons change together.
     */
    @Override
    public void onClick(View v) {
        int tip;
        switch (v.getId()) {
            case R.id.live_play_pressed:
                //点击按钮继续播放
                if (currentDevice != null && currentDevice.optJSONObject("state") != null)
                    if (!currentDevice.optJSONObject("state").optBoolean("online")) {
                        stopPlayback(R.string.video_offline);
                        return;
                    }
                // -1 makes startMediaPlay use the default loading text.
                startMediaPlay(-1);
                break;
            case R.id.live_h_title_back:
                // The landscape back button only requests portrait orientation and records it in
                // screenOrientation.
                screenOrientation = ScreenOrientation.isPortRait;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.live_action_check_set:
                if(currentDevice==null){
                    return;
                }
                // setAlarmStatus sets the flag only on success; the icon below then shows the
                // resulting state.
                if (alarmOn) {
                    setAlarmStatus(false);
                } else {
                    setAlarmStatus(true);
                }
                if (SkinManager.getInstance().hasSkin()) {
                    AppUtil.setTopDrawable(
                            alarmOn ? SkinManager.getInstance().getDrawable(R.drawable.switch_on) : SkinManager.getInstance().getDrawable(R.drawable.switch_off)
                            , alarmToggleText);
                } else {
                    AppUtil.setTopDrawable(
                            alarmOn ? getResources().getDrawable(R.drawable.switch_on) : getResources().getDrawable(R.drawable.switch_off)
                            , alarmToggleText);
                }
                break;
            case R.id.live_h_mode:
            case R.id.live_mode:
                if(currentDevice==null){
                    return;
                }
                if (currentDevice.optJSONObject("state") != null)
                    if (!currentDevice.optJSONObject("state").optBoolean("online")) {
                        stopPlayback(R.string.video_offline);
                        return;
                    }
                // Flips between 1 and 0 and restarts playback with a matching tip; for example
                // from 1 it becomes 0, shows the HD icons and plays with the change_stream_hd
                // text. Any other value returns without changes, and an offline channel gets the
                // offline message instead.
                if (streamMode == 0) {
                    streamMode = 1;
                    modeIcon.setImageResource(R.drawable.video_fluent);
                    hModeIcon.setImageResource(R.drawable.video_icon_h_fluent);
                    tip = R.string.video_monitor_change_stream_normal;
                } else if (streamMode == 1) {
                    streamMode = 0;
                    modeIcon.setImageResource(R.drawable.video_hd);
                    hModeIcon.setImageResource(R.drawable.video_icon_h_hd);
                    tip = R.string.video_monitor_change_stream_hd;
                } else {
                    return;
                }
                startMediaPlay(tip);
                break;
            case R.id.live_h_ptz:
            case R.id.live_ptz:
                if(currentDevice==null){
                    return;
                }
                // PTZ needs bit 0x40 of appProp; each toggle pairs ptzOn with setStreamCallback 1
                // or 0 and swaps both PTZ icons. Turning PTZ on does not check playback;
                // sendPtzDirection checks that for each command.
                int appProp = currentDevice.optInt("appProp", 0);
                if ((appProp & 0x40) != 0) {
                    if (ptzOn) { //关闭
                        player.setStreamCallback(0);
                        ptzOn = false;
                        ptzIcon.setImageResource(R.drawable.video_ptz_off);
                        hPtzIcon.setImageResource(R.drawable.video_icon_h_cloudterrace);
                    } else { //打开
                        //打开PTZ控制
                        player.setStreamCallback(1);
                        ptzOn = true;
                        ptzIcon.setImageResource(R.drawable.video_ptz_on);
                        hPtzIcon.setImageResource(R.drawable.video_icon_h_cloudterrace_on);
                    }
                } else {
                    //设备不支持PTZ
                    showMessage(getString(R.string.dev_no_ptz_ability));
                }
                break;
            case R.id.live_h_sound:
            case R.id.live_sound:
                if (currentDevice == null) return;
                // Sound toggles only while not talking and while playing; otherwise an error toast
                // shows. Flag and icons change only when the player call succeeds.
                if ((talkState == TalkState.talk_close) && isPlaying()) {
                    if (soundOn) {
                        if (stopAudio()) {
                            //关闭声音
                            soundIcon.setImageResource(R.drawable.video_sound_off);
                            hSoundIcon.setImageResource(R.drawable.video_icon_h_sound_off);
                            soundOn = false;
                        }
                    } else {
                        if (startAudio()) {
                            //打开声音
                            soundIcon.setImageResource(R.drawable.video_sound_on);
                            hSoundIcon.setImageResource(R.drawable.video_icon_h_sound_on);
                            soundOn = true;
                        }
                    }
                } else {
                    showErrorToast(R.string.video_monitor_load_talk_sound_error);
                }
                break;
            case R.id.live_scale:
                // The tag is set only by onOrientationChanged; anything other than LANDSCAPE,
                // including no tag yet, requests landscape.
                if ("LANDSCAPE".equals(scaleIcon.getTag())) { //切换到竖屏
                    screenOrientation = ScreenOrientation.isPortRait;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else { //切换到横屏
                    screenOrientation = ScreenOrientation.isLandScape;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.live_h_screenshot:
                //截屏
            case R.id.live_screenshot:
                // Both screenshot controls are disabled around the synchronous takeSnapshot call
                // and enabled again right after it.
                screenshotText.setEnabled(false);
                hScreenshotIcon.setEnabled(false);
                takeSnapshot();
                screenshotText.setEnabled(true);
                hScreenshotIcon.setEnabled(true);
                break;
            case R.id.live_h_record:
            case R.id.live_record:
                // recording becomes true only after startRecord succeeds; a second press goes to
                // stopRecord, which clears it.
                if (!recording) {
                    if (startRecord()) {
                        //开始录制
                        Log.d(TAG, "开始录制");
                        recording = true;
                        if (SkinManager.getInstance().hasSkin()) {
                            AppUtil.setTopDrawable(SkinManager.getInstance().getDrawable(R.drawable.video_icon_takevideo_on), recordText);
                        } else {
                            AppUtil.setTopDrawable(getResources().getDrawable(R.drawable.video_icon_takevideo_on), recordText);
                        }
                        if (SkinManager.getInstance().hasSkin()) {
                            SkinManager.getInstance().setImageSrc(landscapeRecordIcon, R.drawable.video_icon_h_takevideo_click);
                        } else {
                            landscapeRecordIcon.setImageResource(R.drawable.video_icon_h_takevideo_click);
                        }
                    }
                } else {
                    stopRecord();
                }
                break;
            case R.id.live_h_talk:
            case R.id.live_talk:
                if (currentDevice == null) return;
                // talk_opening is handled like talk_open and stops the talk.
                switch (talkState) {
                    case talk_close:
                        startTalk();
                        break;
                    case talk_open:
                    case talk_opening:
                        stopTalk();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first resume, or any resume while no channel is selected, runs the full initDevice.
     * Later resumes restart the refresh cycle that onPause removed and replay the current channel
     * unless its state says offline.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentDevice == null) {
            initDevice();
        } else {
            refreshHandler.removeMessages(1000);
            refreshHandler.sendEmptyMessageDelayed(1000, 60 * 1000);
            if (currentDevice != null && currentDevice.optJSONObject("state") != null)
                if (!currentDevice.optJSONObject("state").optBoolean("online")) {
                    stopPlayback(R.string.video_offline);
                    return;
                }
            startMediaPlay(0);
        }
    }

    /**
     * Stops the stream, talk and the periodic refresh, so nothing plays or polls while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayback(-1);
        stopTalk();
        refreshHandler.removeMessages(1000);
    }


    /**
     * Receives player callbacks: playback start and result callbacks change fragment state, and
     * gesture callbacks go to PTZ commands when ptzOn is true or to local scale and move of the
     * picture when it is false.
     */
    class PlayerEventListener extends LCOpenSDK_EventListener {
        /**
         * Maps the listener's eight directions to PtzDirection; any other value returns null.
         */
        private PtzDirection toPtzDirection(Direction direction) {
            PtzDirection result = null;
            switch (direction) {
                case Up:
                    result = PtzDirection.up;
                    break;
                case Down:
                    result = PtzDirection.down;
                    break;
                case Left:
                    result = PtzDirection.left;
                    break;
                case Right:
                    result = PtzDirection.right;
                    break;
                case Left_up:
                    result = PtzDirection.leftUp;
                    break;
                case Left_down:
                    result = PtzDirection.leftDown;
                    break;
                case Right_up:
                    result = PtzDirection.rightUp;
                    break;
                case Right_down:
                    result = PtzDirection.RightDown;
                    break;
            }
            return result;
        }

        /**
         * Marks playing before posting the sound click, because the sound handler only acts while
         * playing. stopPlayback has left soundOn false at this point, so the posted click normally
         * turns sound on for each new stream.
         */
        @Override
        public void onPlayBegan(int id) {
            setPlaying(true);
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveMonitorFragment.this.isAdded()) {
                            onClick(soundIcon);
                        }
                    }
                });
            }
            loadingDialog.hideDialog();
            hideLoading();
        }

        /**
         * errorCode 99, or a bufferStatus of 0, 1, 3 or 7, stops playback with the play-error
         * message; the stop is posted to uiHandler and skipped if the fragment is no longer added.
         * Other results are ignored.
         */
        @Override
        public void onPlayerResult(int id, String bufferStatus, int errorCode) {
            if (errorCode == 99) {
                if (uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveMonitorFragment.this.isAdded()) {
                            stopPlayback(R.string.video_play_error);
                        }
                    }
                });
            } else if (bufferStatus.equals("0") || bufferStatus.equals("1")
                    || bufferStatus.equals("3") || bufferStatus.equals("7")) {
                if (uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveMonitorFragment.this.isAdded()) {
                            stopPlayback(R.string.video_play_error);
                        }
                    }
                });
            }
        }

        /**
         * Forwards every swipe start to sendPtzDirection as a short move; that method drops it
         * unless PTZ is on and video is playing.
         */
        @Override
        public boolean onSlipBegin(int id, Direction direction, float velocityX, float velocityY) {
            if (!ptzOn && player.getScale() > 1) {
                Log.d(TAG, "onflingBegin ");
            }
            sendPtzDirection(toPtzDirection(direction), false);
            return true;
        }

        @Override
        public void onSlipEnd(int id, Direction direction, float velocityX, float velocityY) {
            if (!ptzOn && player.getScale() > 1) {
                Log.d(TAG, "onflingBegin onFlingEnd");
            }
        }

        /**
         * With PTZ off and the picture scaled beyond 1, drags move the picture locally instead of
         * the camera.
         */
        @Override
        public void onSlipping(int id, Direction direction, float difx, float dify, float distancex, float distancey) {
            if (!ptzOn && player.getScale() > 1) {
                Log.d(TAG, "onflingBegin onFlinging");
                player.doTranslate(distancex, distancey);
            }
        }

        /**
         * Appends each received chunk to streamCallback.ts in external storage, opening and
         * closing the file on every call; errors are only logged.
         */
        @Override
        public void onStreamCallback(int id, byte[] data, int size) {
            Log.d(TAG, "LCOpenSDK_EventListener::onStreamCallback-size : " + size);
            try{
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/streamCallback.ts";
                FileOutputStream fos = new FileOutputStream(filePath, true);
                fos.write(data);
                fos.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Only in landscape, where the portrait control area is not shown, a double tap hides or
         * shows the landscape title and menu together.
         */
        @Override
        public void onWindowDBClick(int id, float ex, float ey) {
            if (!useLayout.isShown()) {
                switch (hMenuLayout.getVisibility()) {
                    case View.VISIBLE:
                        hTitleLayout.setVisibility(View.GONE);
                        hMenuLayout.setVisibility(View.GONE);
                        break;
                    case View.GONE:
                        hTitleLayout.setVisibility(View.VISIBLE);
                        hMenuLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        /**
         * A long press starts a Long move, which sendPtzCommand sends with duration last; the
         * matching press end below sends stop.
         */
        @Override
        public void onWindowLongPressBegin(int dri, Direction direction, float ex, float ey) {
            sendPtzDirection(toPtzDirection(direction), true);
        }

        @Override
        public void onWindowLongPressEnd(int direction) {
            sendPtzDirection(PtzDirection.stop, false);
        }

        /**
         * With PTZ on, a finished pinch sends one zoomin or zoomout command; with PTZ off the
         * pinch has already been applied locally by onZooming.
         */
        @Override
        public void onZoomEnd(int id, ZoomType type) {
            Log.d(TAG, "onZoomEnd" + type);
            if (!ptzOn) {
                return;
            }
            sendPtzDirection(type == ZoomType.ZOOM_IN ? PtzDirection.zoomin : PtzDirection.zoomout, false);
        }

        /**
         * Scales the picture locally only while PTZ is off; with PTZ on, zooming waits for
         * onZoomEnd.
         */
        @Override
        public void onZooming(int id, float scale) {
            if (!ptzOn) {
                player.doScale(scale);
            }
        }

    }
}
