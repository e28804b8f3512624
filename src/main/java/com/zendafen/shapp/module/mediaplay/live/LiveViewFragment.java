/*
 * Plays one channel of a device whose cata is GW in an RTVView and turns taps, swipes, pauses and
 * pinches on the video into PTZ commands, beside definition, preset, cover and talk controls.
 * refreshDevice reads the selected device from DeviceAdapter, loads its channels and plays the
 * selected one. PTZ, definition, preset and cover commands then go through controlDevice, which
 * needs currentDevice and deviceSn. One Handler runs all timed work, from the one-second detail
 * refresh to delayed PTZ stops and async password polls. onStop clears it and onResume starts the
 * refreshes again. Portrait and landscape have separate button sets that are kept in step.
 */
package com.zendafen.shapp.module.mediaplay.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.UIApplication;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.DividerItemDecoration;
import com.zendafen.shapp.customview.LoadingDialog;
import com.zendafen.shapp.module.mediaplay.MediaPlayActivity;
import com.zendafen.shapp.module.mediaplay.adapter.ClarityAdapter;
import com.zendafen.shapp.module.mediaplay.adapter.DeviceAdapter;
import com.zendafen.shapp.module.mediaplay.adapter.PopupListAdapter;
import com.zendafen.shapp.module.mediaplay.adapter.PtzListAdapter;
import com.zendafen.shapp.module.mediaplay.adapter.UserListAdapter;
import com.zendafen.ui.rtv.RTVView;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;
import com.tormetix.rnadk.VideoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveViewFragment extends BaseMediaFragment implements View.OnClickListener, View.OnTouchListener, OnItemClickListener {
    private static final String LOG_TAG = "LiveViewFragment";
    /**
     * Holds the eight direction arrows that flash after a swipe or pinch; a MSG_SHOW_ARROW message
     * sent one second later hides the whole container again.
     */
    private FrameLayout arrowContainer;
    private ImageView leftArrow;
    private ImageView topLeftArrow;
    private ImageView topArrow;
    private ImageView topRightArrow;
    private ImageView rightArrow;
    private ImageView bottomRightArrow;
    private ImageView bottomArrow;
    private ImageView bottomLeftArrow;

    private LinearLayout menuLayout;
    private ImageView modeButton;
    private ImageView ptzButton;
    private ImageView presetButton;
    private TextView screenshotText;
    private TextView talkText;
    private TextView coverText;
    private TextView remoteUnlockText;
    private TextView tempPwdText;

    /**
     * Landscape counterparts of the portrait buttons; onClick handles each portrait and landscape
     * pair under shared case labels, and state changes such as PTZ on or off redraw both, so a new
     * button needs its twin wired the same way.
     */
    private LinearLayout landscapeMenuLayout;
    private ImageView landscapeModeButton;
    private ImageView landscapePtzButton;
    private ImageView landscapePresetButton;
    private ImageView landscapeScreenshotButton;
    private ImageView landscapeTalkButton;
    private ImageView landscapeCoverButton;
    private ImageView landscapeRemoteUnlockButton;
    private ImageView landscapeTempPwdButton;

    /**
     * Both popups are built lazily by their show methods; dismissPopups sets a popup to null only
     * when it is showing, and the next show call builds it again.
     */
    private PopupWindow definitionPopup;
    private PopupWindow presetPopup;


    /**
     * Used only for play state 12016: the flag layout carries the formatted tip and a more link,
     * and the detail layout holds the online user grid; indicate_more and img_detail_close swap
     * between the two.
     */
    private FrameLayout fullFlagLayout;
    private FrameLayout fullDetailLayout;
    private TextView fullText;
    private TextView moreText;
    private GridView onlineUserGrid;
    private ImageView detailCloseButton;

    private FrameLayout landscapeTitleLayout;
    private ImageView titleBackButton;
    private TextView channelNameText;

    private ListView definitionListView;
    private ListView presetListView;
    private ClarityAdapter definitionAdapter;
    private PopupListAdapter presetAdapter;
    private PtzListAdapter ipcAdapter;
    private RecyclerView ipcRecyclerView;
    private TextView noIpcTips;
    private UserListAdapter onlineUserAdapter;

    /**
     * Visible only in portrait; toggleMenu checks isShown on it to ignore double taps while the
     * portrait controls are up.
     */
    private LinearLayout useLayout;

    /**
     * Channel objects from device.GetSubList; refreshDeviceState writes a state object into these
     * same objects by did, and the adapter is handed this list, so changes show after
     * notifyDataSetChanged without rebuilding it.
     */
    private ArrayList<JSONObject> ipcList;
    /**
     * Filled from the player's state description in play state 12016 and handed to UserListAdapter
     * by the indicate_more click; the list is cleared and refilled rather than replaced.
     */
    private List<JSONObject> onlineUsers = new ArrayList();

    /**
     * Definition values offered in the popup; loadDefinitionLevels sets them only for GW devices,
     * and the popup's click handler indexes this array by row position.
     */
    private int[] definitionLevels;

    private RadioButton preset1Radio;
    private RadioButton preset2Radio;
    private RadioButton preset3Radio;
    private RadioButton preset4Radio;


    /**
     * Selected channel; null until refreshDevice or a channel click sets it, and controlDevice,
     * loadPresets and refreshDetailState do nothing while it is null.
     */
    private JSONObject currentDevice;

    /**
     * Data object from the last successful device.GetDetailState read, replaced about once a
     * second; covers, definition and presets are read from it.
     */
    private JSONObject deviceDetail;

    /**
     * Toggled by the PTZ buttons; touch gestures send PTZ commands only while it is true, the
     * preset buttons are enabled only while it is true, and a channel switch resets it to false.
     */
    private boolean ptzEnabled = false;

    /**
     * Handler codes: MSG_SHOW_ARROW hides the arrow layer, MSG_DRAG_END repeats a long drag move,
     * MSG_REFRESH_STATE polls the player, MSG_STOP_PTZ sends a delayed stop and MSG_REFRESH_DETAIL
     * reruns the detail refresh.
     */
    private static int MSG_SHOW_ARROW = 1;
    private static int MSG_DRAG_END = 2;
    private static int MSG_REFRESH_STATE = 3;
    private static int MSG_STOP_PTZ = 4;
    private static int MSG_REFRESH_DETAIL = 5;
    private ImageView scaleButton;
    private boolean loadingVisible;
    private RTVView videoView;

    /**
     * MSG_AUTH polls AdkBridge.getAsyncResult for pendingAuthCode; MSG_REFRESH_DEVICE reruns the
     * channel state refresh every 60 seconds.
     */
    private static final int MSG_AUTH = 13001;
    private static final int MSG_REFRESH_DEVICE = 1000;

    /**
     * sn and serve of the selected device; deviceSn goes into every request, and controlDevice
     * sends nothing while it is empty.
     */
    private String deviceSn;
    private String deviceServe;

    /**
     * Selected device object; its admin flag decides whether only a password or a user and
     * password are asked for, sent and cached.
     */
    private JSONObject deviceInfo;

    /**
     * Parsed from the ipcData argument; only its did is used, to preselect a channel when the
     * channel adapter is first built.
     */
    private JSONObject ipcData;
    private LoadingDialog loadingDialog;

    /**
     * Rows of the preset popup as built by buildPresetList, ending with an empty object that
     * stands for the set-preset row.
     */
    private List<JSONObject> presets;
    /**
     * Delay in ms before the stop that follows a swipe start; each swipe sets it from its own
     * duration, between 1000 and 3000.
     */
    private int slideDuration = 1000;
    /**
     * lastMoveTime is the time of the last move larger than 5 px, and lastX and lastY are the last
     * sampled position; ACTION_MOVE uses them to notice when a drag pauses.
     */
    long lastMoveTime;
    private TouchMode touchMode;
    float lastX = 0.0f;
    float lastY = 0.0f;
    /**
     * Start time of the current gesture; ACTION_MOVE resets it, together with touchDownX and
     * touchDownY, after each pause move.
     */
    long touchDownTime = 0L;
    /**
     * Double-tap state: tapCount counts downs, firstTapTime marks the first one, and a second down
     * within doubleTapInterval ms toggles the landscape menu.
     */
    int tapCount = 0;
    long firstTapTime;
    long secondTapTime;
    int doubleTapInterval = 1000;
    long lastTouchUpTime;

    /**
     * Changed only when videoView.startTalk or stopTalk returns 1.
     */
    private TalkState talkState;
    private int touchDownX;
    private int touchDownY;
    /**
     * Finger spacing at the second finger's down and at its release; their difference decides zoom
     * in or out.
     */
    private float zoomStartDistance;
    private float zoomCurrentDistance;
    /**
     * Number picked in the set-preset dialog, 1 to 4, or -1 for none; showSetPresetDialog resets
     * it to -1 before each show.
     */
    private int selectedPreset = -1;
    /**
     * Nonzero while an async admin password check runs; it holds the at value returned by
     * device.ModifyAdminPass and is passed to AdkBridge.getAsyncResult.
     */
    private int pendingAuthCode = 0;
    /**
     * Credentials last entered or loaded from the cache; they are written to the cache only after
     * the device answers with code 0.
     */
    private String adminUser = "";
    private String adminPwd = "";

    /**
     * Every branch returns false, so the Handler's own handleMessage also runs, which for a plain
     * Handler does nothing. The Handler uses the looper of the thread that constructs the
     * fragment.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == LiveViewFragment.MSG_REFRESH_STATE) {
                // Poll the player while it starts; onPlayStateChanged queues another poll 100 ms
                // later only while the state is still PLAY_INIT.
                int state = videoView.getPlayState();
                onPlayStateChanged(state);
                return false;
            }
            if (msg.what == MSG_REFRESH_DEVICE) {
                // Refresh channel states in place, push the list to the adapter and queue the next
                // run in 60 seconds; removing first keeps one pending refresh.
                refreshDeviceState();
                if (ipcAdapter != null) {
                    ipcAdapter.setItems(ipcList);
                    ipcAdapter.notifyDataSetChanged();
                }
                messageHandler.removeMessages(MSG_REFRESH_DEVICE);
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICE, 1000 * 60);
                return false;
            }
            if (msg.what == MSG_SHOW_ARROW) {
                // Despite its name, this message hides the arrow layer that a gesture showed one
                // second earlier.
                arrowContainer.setVisibility(View.GONE);
                return false;
            }
            if (msg.what == MSG_DRAG_END) {
                // Resend a long drag move one second after the first send, with the same scaled
                // coordinates carried in arg1 and arg2.
                movePtz(msg.arg1, msg.arg2, 0);
                messageHandler.removeMessages(MSG_DRAG_END);
                return false;
            }
            if (msg.what == LiveViewFragment.MSG_STOP_PTZ) {
                // The stop parameters built by startPtzMove, sent once slideDuration has passed.
                JSONObject param = (JSONObject) msg.obj;
                sendPtz(param);
                return false;
            }
            if (msg.what == MSG_REFRESH_DETAIL) {
                refreshDetailState();
                return false;
            }
            // Ignored once resetAuth has cleared pendingAuthCode, so a message still in the queue
            // does nothing.
            if (msg.what == MSG_AUTH && (pendingAuthCode != 0)) {
                handleAuthResult(pendingAuthCode);
                return false;
            }
            return false;
        }
    });



    //获取云视频服务下ipc通道信息列表
    private ArrayList loadIpcList(JSONObject deviceInfor) {
        // The list stays empty on a nonzero code, missing data, a missing or empty ipcs array, or
        // a JSONException; entries that are not objects are skipped.
        ArrayList<JSONObject> ipcList = new ArrayList<>();
        try {
            JSONObject libSendObj = new JSONObject();
            libSendObj.put("method", "device.GetSubList");

            JSONObject paramObj = new JSONObject();
            paramObj.put("sn", deviceInfor.optString("sn"));
            paramObj.put("serve", deviceInfor.optString("serve"));
            libSendObj.put("params", paramObj);

            String deviceIpcListJson = AdkBridge.sendBrowseRequest(libSendObj.toString());
            JSONObject deviceIpcListObj = new JSONObject(deviceIpcListJson);

            // Only a zero code together with a data object is read; anything else returns the
            // empty list.
            if (deviceIpcListObj.optInt("code") == 0 && deviceIpcListObj.optJSONObject("data") != null) {
                JSONObject jo = deviceIpcListObj.optJSONObject("data");
                JSONArray ipcArray = jo.optJSONArray("ipcs");
                //遍历通道列表
                if (ipcArray != null && ipcArray.length() > 0) {
                    for (int i = 0; i < ipcArray.length(); i++) {
                        if (ipcArray.optJSONObject(i) != null) {
                            ipcList.add(ipcArray.optJSONObject(i));
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ipcList;
    }

    /**
     * Wraps a command as device.Control with sn, did, cata, act and params. Returns the parsed
     * response whatever its code, or null when currentDevice or deviceSn is missing or parsing
     * fails; callers read the code themselves.
     */
    private JSONObject controlDevice(String action, JSONObject data) {
        if (currentDevice == null)
            return null;
        // Both checks return before anything is sent, and callers skip their own handling on a
        // null result.
        if (TextUtils.isEmpty(deviceSn)) {
            return null;
        }

        try {
            JSONObject libSendObj = new JSONObject();
            libSendObj.put("method", "device.Control");

            JSONObject paramObj = new JSONObject();
            paramObj.put("sn", deviceSn);
            paramObj.put("did", currentDevice.optInt("did"));
            paramObj.put("cata", currentDevice.optString("cata"));
            paramObj.put("act", action);
            paramObj.put("params", data);
            libSendObj.put("params", paramObj);

            String json = AdkBridge.writeItem(libSendObj.toString());
            JSONObject resultObj = new JSONObject(json);
            if (resultObj == null)
                return null;
            int code = resultObj.optInt("code");
            // Nonzero codes are shown here as a toast and the response is still returned for the
            // caller to inspect.
            if (code != 0)
                AppUtil.showToast(getActivity(), String.format(getString(R.string.operate_failed), ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
            return resultObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends moveDirectly with screen-relative arguments: callers pass x and y scaled to 0 to 10000
     * of the video view, and arg3 carries a zoom amount or 0. A tap at x 540 on a 1080 px wide
     * view gives 5000.
     */
    private void movePtz(int arg1, int arg2, int arg3) {
        try {
            JSONObject params = new JSONObject();
            params.put("method", "moveDirectly");
            params.put("code", "null");
            params.put("arg1", arg1);
            params.put("arg2", arg2);
            params.put("arg3", arg3);
            controlDevice("ptz", params);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Unchecks all four radios and checks the given one, so the dialog acts as a single choice;
     * null leaves all unchecked. The radios are fields set by showSetPresetDialog, so that dialog
     * must have opened first.
     */
    private void selectPresetRadio(RadioButton radioButton) {
        preset1Radio.setChecked(false);
        preset2Radio.setChecked(false);
        preset3Radio.setChecked(false);
        preset4Radio.setChecked(false);
        if (radioButton != null)
            radioButton.setChecked(true);
    }

    /**
     * Sends a start command for the named direction with the two speeds, then queues a stop with
     * the same code and speeds after slideDuration ms.
     */
    private void startPtzMove(String action, int arg1, int arg2) {
        try {
            JSONObject params = new JSONObject();
            params.put("method", "start");
            params.put("code", action);
            params.put("arg1", arg1);
            params.put("arg2", arg2);
            controlDevice("ptz", params);

            Message msg = new Message();
            msg.what = MSG_STOP_PTZ;
            // The same object is reused for the stop: controlDevice already serialized the start
            // request, so changing method here does not alter what was sent.
            params.put("method", "stop");
            msg.obj = params;
            messageHandler.sendMessageDelayed(msg, slideDuration);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Shows exactly the arrows flagged true and hides the rest; the arguments run clockwise from
     * left: left, top-left, top, top-right, right, bottom-right, bottom, bottom-left.
     */
    private void setArrowVisibility(boolean leftVisibility, boolean leftTopVisibility, boolean topVisibility, boolean topRightVisibility, boolean rightVisibility, boolean rightDownVisibility, boolean downVisibility, boolean leftDownVisibility) {
        leftArrow.setVisibility(leftVisibility ? View.VISIBLE : View.GONE);
        topLeftArrow.setVisibility(leftTopVisibility ? View.VISIBLE : View.GONE);
        topArrow.setVisibility(topVisibility ? View.VISIBLE : View.GONE);
        topRightArrow.setVisibility(topRightVisibility ? View.VISIBLE : View.GONE);
        rightArrow.setVisibility(rightVisibility ? View.VISIBLE : View.GONE);
        bottomRightArrow.setVisibility(rightDownVisibility ? View.VISIBLE : View.GONE);
        bottomArrow.setVisibility(downVisibility ? View.VISIBLE : View.GONE);
        bottomLeftArrow.setVisibility(leftDownVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the dialog on first use and skips showing it once the activity is destroyed.
     */
    private void showLoading() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        if (!getActivity().isDestroyed() && loadingDialog != null)
            loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            if (!getActivity().isDestroyed() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * Double-tap action: does nothing in portrait, where useLayout is shown, and otherwise flips
     * the landscape title and menu together; a visibility of INVISIBLE matches neither branch and
     * is left as it is.
     */
    private void toggleMenu() {
        if (useLayout.isShown())
            return;
        if (landscapeMenuLayout.getVisibility() == View.VISIBLE) {
            landscapeTitleLayout.setVisibility(View.GONE);
            landscapeMenuLayout.setVisibility(View.GONE);
        } else if (landscapeMenuLayout.getVisibility() == View.GONE) {
            landscapeTitleLayout.setVisibility(View.VISIBLE);
            landscapeMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Levels depend on gLevel: 2 gives 1, 3, 5; 3 gives 1, 3, 5, 7; any other value gives 1, 3.
     * With no selected device or a cata other than GW the array is left as it was.
     */
    private void loadDefinitionLevels() {
        JSONObject item = DeviceAdapter.getSelectedDevice();
        if (item != null) {
            String cata = item.optString("cata");
            if (TextUtils.equals(cata, "GW")) {
                if (item.optInt("gLevel") == 2) {
                    definitionLevels = new int[3];
                    definitionLevels[0] = 1;
                    definitionLevels[1] = 3;
                    definitionLevels[2] = 5;
                } else if (item.optInt("gLevel") == 3) {
                    definitionLevels = new int[4];
                    definitionLevels[0] = 1;
                    definitionLevels[1] = 3;
                    definitionLevels[2] = 5;
                    definitionLevels[3] = 7;
                } else {
                    definitionLevels = new int[2];
                    definitionLevels[0] = 1;
                    definitionLevels[1] = 3;
                }
            }
        }
    }

    /**
     * Formats the tip with G, the gLevel and 0, so gLevel 2 gives G20.
     */
    private void showFullResourceTip() {
        JSONObject jo = DeviceAdapter.getSelectedDevice();
        if (jo != null) {
            String formatStr = "G" + DeviceAdapter.getSelectedDevice().optInt("gLevel") + "0";
            String msg = String.format(getString(R.string.tips_remote_video_resource_full), formatStr);
            fullText.setText(msg);
        }
    }


    /**
     * Starts with no gesture and talk closed; views come from onCreateView and device state from
     * onResume.
     */
    public LiveViewFragment() {
        this.touchMode = TouchMode.NONE;
        this.talkState = TalkState.talk_close;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ane_media_live, container, false);

        liveWindow = (ViewGroup) root.findViewById(R.id.ane_live_window);
        //设置播放window
        LinearLayout.LayoutParams playerLayoutParams = (LinearLayout.LayoutParams) liveWindow.getLayoutParams();
        // Size the player: in portrait it is the screen width minus 2 dp, with a 1 dp margin all
        // round and a 16:9 height, so a 1080 px screen at density 3 gives 1074 by 604.
        int screenWidth = AppUtil.getScreenWidth(getActivity());
        int screenHeight = AppUtil.getScreenHeight((Context) getActivity());
        if (screenWidth < screenHeight) {
            playerLayoutParams.width = AppUtil.getScreenWidth(getActivity()) - AppUtil.dpToPx(getActivity(), 2);
            playerLayoutParams.height = playerLayoutParams.width * 9 / 16;
            int dp = AppUtil.dpToPx(getActivity(), 1);
            playerLayoutParams.setMargins(dp, dp, dp, dp);
        } else {
            // Landscape keeps the layout width and only sets the height, taking off the navigation
            // bar when there is one, and clears the margins.
            if (AppUtil.hasNavigationBar(getActivity())) {
                playerLayoutParams.height = screenHeight - AppUtil.getNavigationBarHeight(getActivity());
            } else {
                playerLayoutParams.height = screenHeight;
            }
            playerLayoutParams.setMargins(0, 0, 0, 0);
        }

        liveWindow.setLayoutParams(playerLayoutParams);

        videoView = (RTVView) root.findViewById(R.id.ane_live_rtvview);

        /* 初始化手势 */
        arrowContainer = (FrameLayout) root.findViewById(R.id.icon_flyt);
        leftArrow = (ImageView) root.findViewById(R.id.icon_left);
        topLeftArrow = (ImageView) root.findViewById(R.id.icon_top_left);
        topArrow = (ImageView) root.findViewById(R.id.icon_top);
        topRightArrow = (ImageView) root.findViewById(R.id.icon_top_right);
        rightArrow = (ImageView) root.findViewById(R.id.icon_right);
        bottomRightArrow = (ImageView) root.findViewById(R.id.icon_bottom_right);
        bottomArrow = (ImageView) root.findViewById(R.id.icon_bottom);
        bottomLeftArrow = (ImageView) root.findViewById(R.id.icon_bottom_left);

        /* 初始化提示 */
        playPressedLayout = (LinearLayout) root.findViewById(R.id.ane_live_play_pressed_lyt);
        playPressedText = (TextView) root.findViewById(R.id.ane_live_play_pressed);
        loadingLayout = (LinearLayout) root.findViewById(R.id.ane_live_loading_lyt);

        /* 初始化标题栏和功能栏 */
        landscapeTitleLayout = (FrameLayout) root.findViewById(R.id.ane_live_h_title_lyt);
        titleBackButton = (ImageView) root.findViewById(R.id.ane_live_h_title_back);
        titleBackButton.setOnClickListener(this);
        channelNameText = (TextView) root.findViewById(R.id.ane_live_h_title_channel_name);
        landscapeMenuLayout = (LinearLayout) root.findViewById(R.id.ane_live_h_menu);
        landscapeModeButton = (ImageView) root.findViewById(R.id.ane_live_h_mode);
        landscapePtzButton = (ImageView) root.findViewById(R.id.ane_live_h_ptz);
        landscapePresetButton = (ImageView) root.findViewById(R.id.ane_live_h_preset);
        landscapeScreenshotButton = (ImageView) root.findViewById(R.id.ane_live_h_screenshot);
        landscapeTalkButton = (ImageView) root.findViewById(R.id.ane_live_h_talk);
        landscapeCoverButton = (ImageView) root.findViewById(R.id.ane_live_h_cover);
        landscapeRemoteUnlockButton = (ImageView) root.findViewById(R.id.ane_live_h_remote_unlock);
        landscapeTempPwdButton = (ImageView) root.findViewById(R.id.ane_live_h_temp_pwd);

        menuLayout = (LinearLayout) root.findViewById(R.id.ane_live_menu);
        modeButton = (ImageView) root.findViewById(R.id.ane_live_mode);
        ptzButton = (ImageView) root.findViewById(R.id.ane_live_ptz);
        presetButton = (ImageView) root.findViewById(R.id.ane_live_preset);
        useLayout = (LinearLayout) root.findViewById(R.id.ane_live_use_layout);//用于判断横竖屏
        scaleButton = (ImageView) root.findViewById(R.id.ane_live_scale);
        screenshotText = (TextView) root.findViewById(R.id.ane_live_screenshot);
        talkText = (TextView) root.findViewById(R.id.ane_live_talk);
        coverText = (TextView) root.findViewById(R.id.ane_live_cover);
        remoteUnlockText = (TextView) root.findViewById(R.id.ane_live_remote_unlock);
        tempPwdText = (TextView) root.findViewById(R.id.ane_live_temp_pwd);

        // Portrait and landscape buttons share this fragment as their listener; onClick tells them
        // apart by view id.
        screenshotText.setOnClickListener(this);
        talkText.setOnClickListener(this);
        coverText.setOnClickListener(this);
        remoteUnlockText.setOnClickListener(this);
        tempPwdText.setOnClickListener(this);
        landscapeModeButton.setOnClickListener(this);
        landscapePtzButton.setOnClickListener(this);
        landscapePresetButton.setOnClickListener(this);
        landscapeScreenshotButton.setOnClickListener(this);
        landscapeTalkButton.setOnClickListener(this);
        landscapeCoverButton.setOnClickListener(this);
        landscapeRemoteUnlockButton.setOnClickListener(this);
        landscapeTempPwdButton.setOnClickListener(this);
        //横竖屏显示和隐藏菜单
        if (screenWidth > screenHeight) {
            showLandscapeLayout();
        } else {
            showPortraitLayout();
        }

        playPressedText.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        ptzButton.setOnClickListener(this);
        presetButton.setOnClickListener(this);
        useLayout.setOnClickListener(this);
        scaleButton.setOnClickListener(this);

        //设置详情界面
        fullFlagLayout = (FrameLayout) root.findViewById(R.id.video_full_flag);
        fullText = (TextView) root.findViewById(R.id.video_full_text);
        moreText = (TextView) root.findViewById(R.id.indicate_more);
        moreText.setOnClickListener(this);
        fullDetailLayout = (FrameLayout) root.findViewById(R.id.video_full_detail_lyt);
        onlineUserGrid = (GridView) root.findViewById(R.id.user_gridlist);
        detailCloseButton = (ImageView) root.findViewById(R.id.img_detail_close);
        detailCloseButton.setOnClickListener(this);
        //设置横排通道
        ipcRecyclerView = (RecyclerView) root.findViewById(R.id.ane_ipc_list);
        noIpcTips = (TextView) root.findViewById(R.id.no_ipc_tips);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ipcRecyclerView.setLayoutManager(layoutManager);
        // Skinned and unskinned setups differ only in where the 1 dp horizontal divider drawable
        // comes from.
        ipcRecyclerView.addItemDecoration(SkinManager.getInstance().hasSkin() ?
                new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL,
                        SkinManager.getInstance().getDrawable(R.drawable.divider_common),
                        AppUtil.dpToPx(getActivity(), 1)) :
                new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL,
                        R.drawable.divider_common,
                        AppUtil.dpToPx(getActivity(), 1)));

        // The optional ipcData argument is a JSON string; a parse error or a missing value leaves
        // ipcData null, so no channel is preselected.
        Bundle argument = getArguments();
        if (argument != null) {
            String ipcListJson = argument.getString("ipcData");
            if (!TextUtils.isEmpty(ipcListJson)) {
                try {
                    ipcData = new JSONObject(ipcListJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Initial cover label, kept until updateDeviceDetail sets it from the covers flag.
        coverText.setText(getString(R.string.private_mode));
        return root;
    }

    /**
     * Builds the popup once and reuses it until dismissPopups clears it. definitionLevels must be
     * non-null after loadDefinitionLevels, since the position math and the click handler both read
     * it.
     */
    public void showDefinitionPopup(Context context, View anchor) {
        if (definitionPopup == null) {
            SkinManager.getInstance().getLayoutInflater();
            definitionListView = (ListView) LayoutInflater.from(context).inflate(R.layout.lyt_video_popup_spinner, null);
            loadDefinitionLevels();
            if (definitionAdapter == null) {
                // The adapter is created only on first use and keeps the array it received then.
                definitionAdapter = new ClarityAdapter(context, this.definitionLevels);
            }
            definitionListView.setAdapter(definitionAdapter);
            // The highlighted level is taken from currentDevice's definition field, and only once
            // deviceDetail has been loaded.
            if (deviceDetail != null) {
                definitionAdapter.setSelectedClarity(currentDevice.optInt("definition"));
                definitionAdapter.notifyDataSetChanged();
            }
            definitionPopup = new PopupWindow(context);
            definitionPopup.setWidth(AppUtil.dpToPx(context, 110));
            // -2 is WRAP_CONTENT, so the height follows the number of rows.
            definitionPopup.setHeight(-2);
            if (SkinManager.getInstance().hasSkin()) {
                definitionPopup.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.video_popup_bg));
            } else {
                definitionPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_popup_bg));
            }
            // Outside touches close the popup.
            this.definitionPopup.setOutsideTouchable(true);
            this.definitionPopup.setFocusable(true);
            definitionPopup.setContentView(definitionListView);
        }
        int[] locations = new int[2];
        anchor.getLocationInWindow(locations);
        // Center the 110 dp popup over the anchor and lift it 40 dp per level; with 3 levels at
        // density 3, x is the anchor x minus (330 minus anchor width) / 2, and y is the anchor y
        // plus 66 minus 360.
        int x = locations[0] - ((AppUtil.dpToPx(context, 110) - anchor.getWidth()) / 2);
        int y = (locations[1] + AppUtil.dpToPx(getActivity(), 22)) - (definitionLevels.length * AppUtil.dpToPx(getActivity(), 40));
        definitionPopup.showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
        // The listener is set again on every show; the chosen level is sent as DefinitionLevel,
        // and a zero code rereads the detail at once so the clarity icons update.
        definitionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dismissPopups();
                try {
                    int definitionLevel = definitionLevels[position];
                    JSONObject params = new JSONObject();
                    params.put("DefinitionLevel", definitionLevel);
                    JSONObject result = controlDevice("definition", params);
                    if (result != null) {
                        if (result.optInt("code") == 0) {
                            refreshDetailState();
                        } else {
                            AppUtil.showToast(getActivity(), String.format(getString(R.string.operate_failed), ErrorMessageUtil.getErrorString(getActivity(), result.optInt("code"))), Toast.LENGTH_LONG);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Channel click from PtzListAdapter: positions outside ipcList and the already selected did
     * are ignored. Otherwise the old stream is stopped before the new one starts, PTZ is switched
     * off and the buttons follow the new channel's appProp.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position < 0 || position >= ipcList.size()) {
            return;
        }

        if (currentDevice != null && currentDevice.optInt("did") == ipcList.get(position).optInt("did"))
            return;

        currentDevice = ipcList.get(position);
        if (currentDevice != null)
            channelNameText.setText(currentDevice.optString("name"));
        ipcAdapter.setSelected(currentDevice);
        ipcAdapter.notifyDataSetChanged();
        VideoHelper.stopVideo(videoView, true);
        playDevice(currentDevice);


        // Reread the detail right away so cover, definition and presets match the new channel;
        // this also restarts the one-second refresh loop.
        refreshDetailState();
        ptzEnabled = false;

        updateButtonStates();

    }

    /**
     * true shows the playing view and false hides it, through the base class; the PLAYING state
     * and showPlayError are the callers here.
     */
    public void setLoading(boolean startLoading) {
        this.loadingVisible = startLoading;
        if (loadingVisible) {
            showPlayingView();
        } else {
            hidePlayingView();
        }
    }

    /**
     * Only popups that are showing are dismissed and cleared; one already closed by an outside
     * touch is kept and shown again by the next show call.
     */
    public void dismissPopups() {
        if (definitionPopup != null && definitionPopup.isShowing()) {
            definitionPopup.dismiss();
            definitionPopup = null;
        }

        if (presetPopup != null && presetPopup.isShowing()) {
            presetPopup.dismiss();
            presetPopup = null;
        }
    }

    /**
     * Ends an async password check: clears the token, drops any queued poll and hides the loading
     * dialog.
     */
    public void resetAuth() {
        pendingAuthCode = 0;
        messageHandler.removeMessages(MSG_AUTH);
        hideLoadingDialog();
    }

    /**
     * The state changes only when the player returns 1; any other result leaves the talk buttons
     * in their old cycle.
     */
    public void startTalk() {
        if (videoView.startTalk() == 1) {
            talkState = TalkState.talk_open;
        }
    }

    /**
     * Presets are read from deviceDetail when the popup is first built; updateDeviceDetail
     * rebuilds the rows while the popup object exists.
     */
    public void showPresetPopup(Context context, View anchor) {
        if (presetPopup == null) {
            SkinManager.getInstance().getLayoutInflater();
            presetListView = (ListView) LayoutInflater.from(context).inflate(R.layout.lyt_video_popup_spinner, null);

            presets = buildPresetList();

            if (presetAdapter == null) {
                presetAdapter = new PopupListAdapter(context, presets);
            }

            presetListView.setAdapter(presetAdapter);
            presetPopup = new PopupWindow(context);
            presetPopup.setWidth(AppUtil.dpToPx(context, 110));

            if (SkinManager.getInstance().hasSkin()) {
                presetPopup.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.video_popup_bg));
            } else {
                presetPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_popup_bg));
            }

            presetPopup.setOutsideTouchable(true);
            presetPopup.setFocusable(true);
            presetPopup.setContentView(presetListView);

        }

        int[] locations = new int[2];
        anchor.getLocationInWindow(locations);
        // Center the popup over the anchor and place its top 170 dp above the anchor's top, with a
        // fixed 163 dp height; at density 3 that is 510 px above.
        int x = locations[0] - ((AppUtil.dpToPx(context, 110) - anchor.getWidth()) / 2);
        int y = locations[1] + AppUtil.dpToPx(getActivity(), 30) - AppUtil.dpToPx(getActivity(), 200);
        presetPopup.setHeight(AppUtil.dpToPx(context, 163));
        presetPopup.showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
        presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dismissPopups();
                // The last row is the empty entry added by buildPresetList and opens the
                // set-preset dialog instead of calling a preset.
                if (position == presets.size() - 1) {
                    showSetPresetDialog();
                    return;
                }

                try {
                    JSONObject presetObj = presets.get(position);
                    if (presetObj == null)
                        return;
                    JSONObject params = new JSONObject();
                    // The preset's Index field is sent as index.
                    params.put("index", presetObj.optInt("Index"));
                    JSONObject result = controlDevice("preset", params);
                    if (result != null) {
                        if (result.optInt("code") == 0) {
                            AppUtil.showToast(getActivity(), getString(R.string.operate_success), Toast.LENGTH_LONG);
                        } else {
                            AppUtil.showToast(getActivity(), String.format(getString(R.string.operate_failed), ErrorMessageUtil.getErrorString(getActivity(), result.optInt("code"))), Toast.LENGTH_LONG);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onOrientationChanged(Configuration newConfig) {
        super.onOrientationChanged(newConfig);

        int screenWidth = AppUtil.getScreenWidth(getActivity());
        int screenHeight = AppUtil.getScreenHeight((Context) getActivity());

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // When the reported width still equals the stored app width, the stored values are
            // swapped: with a stored 1080 by 2160 and a reported width of 1080, the check sees
            // 2160 by 1080 and picks the landscape layout.
            if (screenWidth == UIApplication.screenWidth) {
                screenWidth = UIApplication.screenHeight;
                screenHeight = UIApplication.screenWidth;
            }
            if (screenWidth > screenHeight) {
                showLandscapeLayout();
            } else {
                showPortraitLayout();
            }
            scaleButton.setTag("LANDSCAPE");
            Log.d(LOG_TAG, "orientation: LANDSCAPE, width: " + screenWidth + ", height: " + screenHeight);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //横竖屏显示和隐藏菜单
            if (screenWidth > screenHeight) {
                showLandscapeLayout();
            } else {
                showPortraitLayout();
            }
            scaleButton.setTag("PORTRAIT");
            Log.d(LOG_TAG, "orientation: PORTRAIT, width: " + screenWidth + ", height: " + screenHeight);
        }
    }

    /**
     * Called from onPause as well as from the talk buttons; the state returns to talk_close only
     * when the player returns 1.
     */
    public void stopTalk() {
        if (videoView.stopTalk() == 1) {
            talkState = TalkState.talk_close;
        }
    }

    /**
     * Every call first hides the full-flag and full-detail layouts and clears keep-screen-on; only
     * PLAY_INIT and PLAYING set it again, so any other state lets the screen sleep.
     */
    public void onPlayStateChanged(int playState) {
        int hideLoading = 0;
        Log.w(LOG_TAG, "playState == " + playState);
        fullFlagLayout.setVisibility(View.GONE);
        fullDetailLayout.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playState == RTVView.PlayState.PLAY_INIT) {
            showLoadingMessage(getString(R.string.common_loading));
            messageHandler.removeMessages(LiveViewFragment.MSG_REFRESH_STATE);
            // Poll again in 100 ms; removing first keeps only one poll queued.
            messageHandler.sendEmptyMessageDelayed(LiveViewFragment.MSG_REFRESH_STATE, 100);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (playState == RTVView.PlayState.PLAYING) {
            // setLoading(true) shows the playing view, and hideLoading removes the startup
            // message.
            setLoading(true);
            hideLoading();
            Log.w(LOG_TAG, "hideLoading()");
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (playState == RTVView.PlayState.PLAY_FAILED) {
            messageHandler.removeMessages(LiveViewFragment.MSG_REFRESH_STATE);
            Log.w(LOG_TAG, "stop(R.string.video_play_fail)");
            // video_play_fail keeps the stream running in showPlayError, unlike the other error
            // ids.
            hideLoading = R.string.video_play_fail;
            showPlayError(hideLoading);
        } else if (playState == 13020 || playState == 13031) {
            messageHandler.removeMessages(LiveViewFragment.MSG_REFRESH_STATE);
            playPressedLayout.setVisibility(View.GONE);
            hideLoading();
        } else if (playState == 12016) {
            messageHandler.removeMessages(LiveViewFragment.MSG_REFRESH_STATE);
            hideLoading();
            playPressedLayout.setVisibility(View.GONE);
            fullFlagLayout.setVisibility(View.VISIBLE);
            showFullResourceTip();
            final String playStateDesc = videoView.getPlayStateDesc();
            if (playStateDesc != null) {
                onlineUsers.clear();
                try {
                    JSONObject jo = new JSONObject(playStateDesc);
                    if (jo != null && jo.optJSONArray("onlineUsers") != null) {
                        for (hideLoading = 0; hideLoading < jo.optJSONArray("onlineUsers").length(); hideLoading++) {
                            onlineUsers.add(jo.optJSONArray("onlineUsers").optJSONObject(hideLoading));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            messageHandler.removeMessages(LiveViewFragment.MSG_REFRESH_STATE);
            // Any other state is turned into a message resource by ErrorMessageUtil and shown
            // through showPlayError.
            hideLoading = ErrorMessageUtil.getErrorStringResId(getActivity(), playState);
            showPlayError(hideLoading);
        }
        videoView.getPlayStateDesc();
    }


    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    /**
     * Errors other than video_play_fail stop the video first. A positive resource id shows a
     * dialog, or an inline message when the player reports a failure code, as in "text[code]".
     * Zero or a negative value such as -1 only shows the "click to play" prompt. This is posted to
     * the content view and runs only when isAdded() returns true.
     */
    public void showPlayError(final int errorCode) {
        hideLoading();
        if (errorCode != R.string.video_play_fail) {
            VideoHelper.stopVideo(videoView);
        }
        setLoading(false);
        // contentView comes from the base class; while it is null nothing is posted, so only the
        // stop and the loading changes take effect.
        if (contentView != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (errorCode > 0) {
                            int playFailedCode = 0;
                            if (videoView != null) {
                                playFailedCode = videoView.getPlayFailedCode();
                            }
                            if (playFailedCode == 0) {
                                showErrorDialog(errorCode);
                                return;
                            }
                            showErrorMessage(getString(errorCode) + "[" + playFailedCode + "]");
                            return;
                        }
                        playPressedLayout.setVisibility(View.VISIBLE);
                        playPressedText.setText(getString(R.string.click_to_play));
                    }
                }
            });
        }
    }

    /**
     * Runs once right after modifyAdminPwd gets a nonzero at, then on each MSG_AUTH. Code 0 caches
     * the credentials and turns the cover on; 13001 asks again in 250 ms; 13024 shows the password
     * error and reopens the matching dialog; any other code ends with a failure toast.
     */
    public void handleAuthResult(int code) {
        final String sc = AdkBridge.getAsyncResult(code);
        try {
            JSONObject jo = new JSONObject(sc);
            if (jo != null) {
                if (jo.optInt("code") == 0) {
                    // Credentials are cached under deviceSn only after a zero code: the password
                    // alone for admin devices, user and password for the others.
                    if (deviceInfo != null) {
                        if (deviceInfo.optBoolean("admin")) {
                            AppUtil.cacheAdminPassword(deviceSn, adminPwd);
                        } else {
                            AppUtil.cacheAdminInfo(deviceSn, adminUser, adminPwd);
                        }
                    }
                    resetAuth();
                    setCover(true);
                } else if (jo.optInt("code") == 13001) {
                    messageHandler.sendEmptyMessageDelayed(MSG_AUTH, 250);
                } else if (jo.optInt("code") == 13024) {
                    resetAuth();
                    AppUtil.showToast(getActivity(), getString(R.string.admin_pwd_error), Toast.LENGTH_LONG);
                    if (deviceInfo != null && deviceInfo.optBoolean("admin")) {
                        showSimpleAdminPwdDialog();
                    } else {
                        showAdminPwdDialog();
                    }
                } else {
                    resetAuth();
                    AppUtil.showToast(getActivity(), String.format(getString(R.string.check_admin_pwd_failed), ErrorMessageUtil.getErrorString(getActivity(), jo.optInt("code"))), Toast.LENGTH_LONG);
                }
            } else {
                resetAuth();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resetAuth();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * One dispatcher for every view this fragment listens to, including the preset radios of the
     * set-preset dialog; portrait and landscape ids are matched in pairs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ane_live_play_pressed://在线状态点击
                playDevice(currentDevice);
                break;
            case R.id.ane_live_h_title_back://返回按钮
                // The back arrow in the landscape title returns to portrait; screenOrientation
                // records the requested mode.
                screenOrientation = ScreenOrientation.isPortRait;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.ane_live_scale://放大缩小
                // The tag written by onOrientationChanged decides the direction; before any
                // rotation the tag is null, so the first press requests landscape.
                if ("LANDSCAPE".equals(scaleButton.getTag())) {
                    screenOrientation = ScreenOrientation.isPortRait;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    screenOrientation = ScreenOrientation.isLandScape;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.ane_live_ptz://云台
            case R.id.ane_live_h_ptz:
                // PTZ can be toggled only when appProp has flag 1; the preset buttons follow
                // ptzEnabled and both PTZ icons are redrawn, from the skin when one is active.
                if (currentDevice != null && AppUtil.isFlagSet(1, currentDevice.optInt("appProp"))) {
                    if (this.ptzEnabled) {
                        this.ptzEnabled = false;
                        presetButton.setEnabled(false);
                        landscapePresetButton.setEnabled(false);
                    } else {
                        this.ptzEnabled = true;
                        presetButton.setEnabled(true);
                        landscapePresetButton.setEnabled(true);
                    }
                    if (SkinManager.getInstance().hasSkin()) {
                        SkinManager.getInstance().setImageSrc(ptzButton, this.ptzEnabled ? R.drawable.video_ptz_on : R.drawable.video_ptz_off);
                        SkinManager.getInstance().setImageSrc(landscapePtzButton, this.ptzEnabled ? R.drawable.video_h_ptz_on : R.drawable.video_h_ptz_off);
                    } else {
                        ptzButton.setImageResource(this.ptzEnabled ? R.drawable.video_ptz_on : R.drawable.video_ptz_off);
                        landscapePtzButton.setImageResource(this.ptzEnabled ? R.drawable.video_h_ptz_on : R.drawable.video_h_ptz_off);
                    }
                }
                break;
            case R.id.ane_live_mode://清晰度
            case R.id.ane_live_h_mode:
                showDefinitionPopup(getActivity(), v.getId() == R.id.ane_live_mode ? modeButton : landscapeModeButton);
                break;
            case R.id.ane_live_preset://预置位
            case R.id.ane_live_h_preset:
                // Fetch the preset list from the device first; on success that rereads the detail,
                // whose presets showPresetPopup uses.
                loadPresets();
                showPresetPopup(getActivity(), v.getId() == R.id.ane_live_preset ? presetButton : landscapePresetButton);
                break;
            case R.id.ane_live_talk://对讲
            case R.id.ane_live_h_talk:
                // Opening and open both stop talk; only closed starts it.
                switch (talkState) {
                    case talk_open:
                    case talk_opening:
                        stopTalk();
                        break;
                    case talk_close:
                        startTalk();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.ane_live_screenshot://抓拍
            case R.id.ane_live_h_screenshot://抓拍
            case R.id.live_screenshot:
            case R.id.video_full_flag:
                break;
            case R.id.ane_live_cover://隐私
            case R.id.ane_live_h_cover://隐私
                // Turning the cover off needs no password; turning it on needs admin credentials.
                // An admin device needs a cached admin password, others also need a cached admin
                // user; when they are missing a dialog asks for them, otherwise the cached
                // password goes through modifyAdminPwd.
                if (this.deviceDetail != null) {
                    if (this.deviceDetail.optBoolean("covers")) {
                        setCover(false);
                        return;
                    }
                    if (this.deviceInfo != null) {
                        if (this.deviceInfo.optBoolean("admin")) {
                            if (AppUtil.getAdminPassword(this.deviceSn) == null) {
                                showSimpleAdminPwdDialog();
                                return;
                            }
                        } else {
                            JSONObject adminInfo = AppUtil.getAdminInfo(this.deviceSn);
                            if (adminInfo != null) {
                                this.adminUser = adminInfo.optString("admin");
                                this.adminPwd = adminInfo.optString("adminPwd");
                            }
                            if (TextUtils.isEmpty(this.adminUser) || TextUtils.isEmpty(AppUtil.getAdminPassword(this.deviceSn))) {
                                showAdminPwdDialog();
                                return;
                            }
                        }
                        modifyAdminPwd(AppUtil.getAdminPassword(this.deviceSn));
                        return;
                    }
                    return;
                }
                return;
            case R.id.ane_live_remote_unlock://远程开锁
            case R.id.ane_live_h_remote_unlock://远程开锁
                break;
            case R.id.ane_live_temp_pwd://临时密码
            case R.id.ane_live_h_temp_pwd://临时密码
                break;
            // Radios from the set-preset dialog: record the number and keep only that radio
            // checked.
            case R.id.radio_btn_preset1:
                this.selectedPreset = 1;
                selectPresetRadio(this.preset1Radio);
                break;
            case R.id.radio_btn_preset2:
                this.selectedPreset = 2;
                selectPresetRadio(this.preset2Radio);
                break;
            case R.id.radio_btn_preset3:
                this.selectedPreset = 3;
                selectPresetRadio(this.preset3Radio);
                break;
            case R.id.radio_btn_preset4:
                this.selectedPreset = 4;
                selectPresetRadio(this.preset4Radio);
                break;
            case R.id.indicate_more:
                // Builds the user grid adapter on first use and refreshes it afterwards; with no
                // users the detail panel opens with whatever the grid held before.
                if (onlineUsers.size() > 0) {
                    if (onlineUserAdapter == null) {
                        onlineUserAdapter = new UserListAdapter(getActivity(), onlineUsers);
                        onlineUserGrid.setAdapter(onlineUserAdapter);
                    } else {
                        onlineUserAdapter.setItems(onlineUsers);
                        onlineUserAdapter.notifyDataSetChanged();
                    }
                }
                fullFlagLayout.setVisibility(View.GONE);
                fullDetailLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.img_detail_close:
                fullDetailLayout.setVisibility(View.GONE);
                fullFlagLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Gesture handler for the video view: down counts taps, up turns short taps and swipes into
     * PTZ commands, move handles paused drags, and a second finger pinches to zoom. Everything
     * except the double-tap menu needs ptzEnabled, and every event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == videoView) {
            float newDist;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN://按下事件
                    this.touchDownTime = System.currentTimeMillis();
                    this.touchMode = TouchMode.SLIDE;
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    // A second down within 1000 ms of the first toggles the menu and resets the
                    // count; a later one becomes the new first down. Downs at 0 and 600 ms toggle,
                    // downs at 0 and 1500 ms do not.
                    this.tapCount++;
                    if (1 == this.tapCount) {
                        firstTapTime = System.currentTimeMillis();
                    } else if (2 == this.tapCount) {
                        secondTapTime = System.currentTimeMillis();
                        if (secondTapTime - firstTapTime < doubleTapInterval) {
                            toggleMenu();
                            this.tapCount = 0;
                            firstTapTime = 0;
                        } else {
                            firstTapTime = secondTapTime;
                            this.tapCount = 1;
                        }
                        secondTapTime = 0;
                    }
                    break;
                case MotionEvent.ACTION_UP://抬起事件
                    lastTouchUpTime = System.currentTimeMillis();
                    if (this.touchMode == TouchMode.SLIDE) {
                        // A release within 20 px of the start is a tap; with PTZ on and 300 ms or
                        // less held, the tap point is sent scaled to 0 to 10000.
                        if (Math.abs(event.getX() - touchDownX) <= 20.0f && Math.abs(event.getY() - touchDownY) <= 20.0f) {
                            if (this.ptzEnabled && System.currentTimeMillis() - this.touchDownTime <= 300) {
                                movePtz((int) ((event.getX() / videoView.getWidth()) * 10000.0f), (int) ((event.getY() / videoView.getHeight()) * 10000.0f), 0);
                            }
                        } else if (this.ptzEnabled) {
                            float x = event.getX() - touchDownX;
                            float y = event.getY() - touchDownY;
                            // 按滑动角度划分为八个方向，dirX、dirY 取 -1、0 或 1
                            int dirX;
                            int dirY;
                            // Screen y grows downward, so y below zero is an upward swipe. For x
                            // 30 and y -10 the ratio is 3, at least 2.41421, giving dirX 1 and
                            // dirY 0; for x 10 and y -10 the ratio is 1, giving dirX 1 and dirY 1;
                            // for x 10 and y 10 the ratio is -1, giving dirX 1 and dirY -1.
                            if (x > 0.0f) {
                                if (y < 0.0f) {
                                    double ratio = x / (-y);
                                    if (ratio <= 0.41421d) {
                                        dirX = 0;
                                        dirY = 1;
                                    } else if (ratio < 2.41421d) {
                                        dirX = 1;
                                        dirY = 1;
                                    } else {
                                        dirX = 1;
                                        dirY = 0;
                                    }
                                } else if (y != 0.0f && !(x / (-y) <= -2.41421d)) {
                                    if (x / (-y) <= -0.41421d) {
                                        dirX = 1;
                                    } else {
                                        dirX = 0;
                                    }
                                    dirY = -1;
                                } else {
                                    dirX = 1;
                                    dirY = 0;
                                }
                            } else if (x != 0.0f) {
                                if (y > 0.0f) {
                                    double ratio = x / (-y);
                                    if (ratio <= 0.41421d) {
                                        dirX = 0;
                                        dirY = -1;
                                    } else if (ratio < 2.41421d) {
                                        dirX = -1;
                                        dirY = -1;
                                    } else {
                                        dirX = -1;
                                        dirY = 0;
                                    }
                                } else if (y != 0.0f && !(x / (-y) <= -2.41421d)) {
                                    if (x / (-y) <= -0.41421d) {
                                        dirX = -1;
                                    } else {
                                        dirX = 0;
                                    }
                                    dirY = 1;
                                } else {
                                    dirX = -1;
                                    dirY = 0;
                                }
                            } else if (y > 0.0f) {
                                dirX = 0;
                                dirY = -1;
                            } else if (y != 0.0f) {
                                dirX = 0;
                                dirY = 1;
                            } else {
                                dirX = 0;
                                dirY = 0;
                            }
                            if (dirX != 0 || dirY != 0) {
                                String action;
                                // Speed in dp per ms over the whole touch; below 0.5 on both axes
                                // the swipe counts as a DRAG, otherwise a SLIDE. 300 px over 200
                                // ms at density 3 is 0.5 dp/ms, which is already a SLIDE.
                                float vx2 = ((event.getX() - touchDownX) / AppUtil.getDensity(getActivity())) / (lastTouchUpTime - this.touchDownTime);
                                float vy2 = ((event.getY() - touchDownY) / AppUtil.getDensity(getActivity())) / (lastTouchUpTime - this.touchDownTime);
                                this.touchMode = Math.abs(vx2) < 0.5 && Math.abs(vy2) < 0.5 ? TouchMode.DRAG : TouchMode.SLIDE;

                                // Speeds are multiplied by 4 and clamped to 1 through 8; the 0.5
                                // dp/ms example gives 2.
                                float speedX = vx2 * 4.0f;
                                float speedY = vy2 * 4.0f;
                                float arg1 = Math.abs(speedX) > 8.0f ? 8.0f : Math.abs(speedX) >= 1.0f ? Math.abs(speedX) : 1.0f;
                                float arg2 = Math.abs(speedY) > 8.0f ? 8.0f : Math.abs(speedY) >= 1.0f ? Math.abs(speedY) : 1.0f;
                                // Each direction picks the command name and the one arrow to show;
                                // horizontal moves clear the vertical speed and vertical moves
                                // clear the horizontal one.
                                if (dirX == 1) {
                                    if (dirY == -1) {
                                        action = "LeftUp";
                                        bottomRightArrow.setImageResource(R.drawable.arrow_to_bottom_right);
                                        setArrowVisibility(false, false, false, false, false, true, false, false);
                                    } else if (dirY == 1) {
                                        action = "LeftDown";
                                        topRightArrow.setImageResource(R.drawable.arrow_to_top_right);
                                        setArrowVisibility(false, false, false, true, false, false, false, false);
                                    } else if (dirY == 0) {
                                        action = "Left";
                                        rightArrow.setImageResource(R.drawable.arrow_to_right);
                                        setArrowVisibility(false, false, false, false, true, false, false, false);
                                        arg2 = 0.0f;
                                    } else {
                                        action = "";
                                    }
                                } else if (dirX == 0) {
                                    if (dirY == -1) {
                                        action = "Up";
                                        bottomArrow.setImageResource(R.drawable.arrow_to_down);
                                        setArrowVisibility(false, false, false, false, false, false, true, false);
                                    } else if (dirY == 1) {
                                        action = "Down";
                                        topArrow.setImageResource(R.drawable.arrow_to_top);
                                        setArrowVisibility(false, false, true, false, false, false, false, false);
                                    } else {
                                        action = "";
                                    }
                                    arg1 = 0.0f;
                                } else if (dirX == -1) {
                                    if (dirY == -1) {
                                        action = "RightUp";
                                        bottomLeftArrow.setImageResource(R.drawable.arrow_to_bottom_left);
                                        setArrowVisibility(false, false, false, false, false, false, false, true);
                                    } else if (dirY == 1) {
                                        action = "RightDown";
                                        topLeftArrow.setImageResource(R.drawable.arrow_to_top_left);
                                        setArrowVisibility(false, true, false, false, false, false, false, false);
                                    } else if (dirY == 0) {
                                        action = "Right";
                                        leftArrow.setImageResource(R.drawable.arrow_to_left);
                                        setArrowVisibility(true, false, false, false, false, false, false, false);
                                        arg2 = 0.0f;
                                    } else {
                                        action = "";
                                    }
                                } else {
                                    action = "";
                                }
                                if (!"".equals(action)) {
                                    // The stop delay is five times the touch time, clamped to 1000
                                    // to 3000 ms: 150 ms gives 1000, 400 ms gives 2000 and 800 ms
                                    // gives 3000.
                                    if ((lastTouchUpTime - this.touchDownTime) * 5 > 1000) {
                                        if ((lastTouchUpTime - this.touchDownTime) * 5 > 3000) {
                                            slideDuration = 3000;
                                        } else {
                                            slideDuration = ((int) (lastTouchUpTime - this.touchDownTime)) * 5;
                                        }
                                    } else {
                                        slideDuration = 1000;
                                    }
                                    // Show the arrow and hide it a second later through
                                    // MSG_SHOW_ARROW.
                                    arrowContainer.setVisibility(View.VISIBLE);
                                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_ARROW, 1000);
                                    int speedArg1 = (int) arg1;
                                    int speedArg2 = (int) arg2;
                                    Log.d(LOG_TAG, String.format("vx :%d, vy: %d", new Object[]{speedArg1, speedArg2}));
                                    if (this.touchMode == TouchMode.SLIDE) {
                                        // Vertical swipes send their speed as the first argument,
                                        // with 0 as the second.
                                        if (action == "Up" || action == "Down") {
                                            startPtzMove(action, speedArg2, 0);
                                        } else {
                                            startPtzMove(action, speedArg1, speedArg2);
                                        }
                                    } else if (this.touchMode == TouchMode.DRAG) {
                                        // A drag larger than half the view moves by half the
                                        // offset and repeats the move a second later through
                                        // MSG_DRAG_END; a shorter drag moves by the full offset.
                                        // On a 1000 px wide view, dx 200 gives x 300, sent as
                                        // 3000, and dx 600 gives x 200, sent as 2000.
                                        if (Math.abs(event.getX() - touchDownX) * 2.0f > videoView.getWidth() || Math.abs(event.getY() - touchDownY) * 2.0f > videoView.getHeight()) {
                                            x = (videoView.getWidth() / 2) - ((event.getX() - touchDownX) / 2.0f);
                                            y = (videoView.getHeight() / 2) - ((event.getY() - touchDownY) / 2.0f);
                                            movePtz((int) ((x / videoView.getWidth()) * 10000.0f), (int) ((y / videoView.getHeight()) * 10000.0f), 0);
                                            Message msg = new Message();
                                            msg.what = MSG_DRAG_END;
                                            msg.arg1 = (int) ((x / videoView.getWidth()) * 10000.0f);
                                            msg.arg2 = (int) ((y / videoView.getHeight()) * 10000.0f);
                                            messageHandler.sendMessageDelayed(msg, 1000);
                                        } else {
                                            x = (videoView.getWidth() / 2) - (event.getX() - touchDownX);
                                            y = (videoView.getHeight() / 2) - (event.getY() - touchDownY);
                                            movePtz((int) ((x / videoView.getWidth()) * 10000.0f), (int) ((y / videoView.getHeight()) * 10000.0f), 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Every release ends the gesture mode, so the next down starts fresh.
                    this.touchMode = TouchMode.NONE;
                    return true;
                case MotionEvent.ACTION_MOVE://滑动事件
                    // Once the finger is more than 20 px from the start, moves larger than 5 px,
                    // or within 300 ms of the last such move, only record the position; a command
                    // is sent once the finger has rested for over 300 ms.
                    if (this.ptzEnabled && event.getPointerCount() == 1 && (Math.abs(event.getX() - touchDownX) > 20.0f || Math.abs(event.getY() - touchDownY) > 20.0f)) {
                        if (Math.abs(event.getX() - this.lastX) > 5.0f || Math.abs(event.getY() - this.lastY) > 5.0f || System.currentTimeMillis() - this.lastMoveTime <= 300) {
                            if (!(Math.abs(event.getX() - this.lastX) <= 5.0f && Math.abs(event.getY() - this.lastY) <= 5.0f)) {
                                this.lastMoveTime = System.currentTimeMillis();
                            }
                            this.lastX = event.getX();
                            this.lastY = event.getY();
                            break;
                        }
                        float x;
                        float y;
                        // Same half-offset rule as a long drag on release: beyond half the view
                        // the move uses half the offset and is repeated after one second.
                        if (Math.abs(event.getX() - touchDownX) * 2.0f > videoView.getWidth() || Math.abs(event.getY() - touchDownY) * 2.0f > videoView.getHeight()) {
                            x = (videoView.getWidth() / 2) - ((event.getX() - touchDownX) / 2.0f);
                            y = (videoView.getHeight() / 2) - ((event.getY() - touchDownY) / 2.0f);
                            movePtz((int) ((x / videoView.getWidth()) * 10000.0f), (int) ((y / videoView.getHeight()) * 10000.0f), 0);
                            Message msg2 = new Message();
                            msg2.what = MSG_DRAG_END;
                            msg2.arg1 = (int) ((x / videoView.getWidth()) * 10000.0f);
                            msg2.arg2 = (int) ((y / videoView.getHeight()) * 10000.0f);
                            messageHandler.sendMessageDelayed(msg2, 1000);
                        } else {
                            x = (videoView.getWidth() / 2) - (event.getX() - touchDownX);
                            y = (videoView.getHeight() / 2) - (event.getY() - touchDownY);
                            movePtz((int) ((x / videoView.getWidth()) * 10000.0f), (int) ((y / videoView.getHeight()) * 10000.0f), 0);
                        }
                        // Restart the gesture here so the next pause, and the release, measure
                        // from this point.
                        this.touchDownTime = System.currentTimeMillis();
                        this.touchMode = TouchMode.SLIDE;
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN://第二个手指按下
                    // A second finger with PTZ on starts a pinch and stores the starting spacing.
                    if (this.ptzEnabled && event.getPointerCount() == 2) {
                        this.touchMode = TouchMode.ZOOM;
                        this.zoomStartDistance = spacing(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP://第二个手指抬起
                    // On release of one finger, a spacing change above 5 px sends a zoom centered
                    // on the midpoint of the first two pointers.
                    if (this.ptzEnabled && this.touchMode == TouchMode.ZOOM && event.getPointerCount() == 2) {
                        this.zoomCurrentDistance = spacing(event);
                        float val = this.zoomCurrentDistance - this.zoomStartDistance;
                        float midx = event.getX(0) + ((event.getX(1) - event.getX(0)) / 2.0f);
                        float midy = event.getY(0) + ((event.getY(1) - event.getY(0)) / 2.0f);
                        if (Math.abs(val) > 5.0f) {
                            int x_max_square = videoView.getWidth() * videoView.getWidth();
                            // The zoom amount is the squared spacing over the squared view
                            // diagonal, negated for a pinch-in; on a 1000 by 600 view a 583 px
                            // spacing gives about 0.25, sent as 2500.
                            newDist = ((spacing(event) * spacing(event)) / (x_max_square + (videoView.getHeight() * videoView.getHeight())));
                            if (this.zoomCurrentDistance > this.zoomStartDistance) {
                                topLeftArrow.setImageResource(R.drawable.arrow_to_top_left);
                                topRightArrow.setImageResource(R.drawable.arrow_to_top_right);
                                bottomRightArrow.setImageResource(R.drawable.arrow_to_bottom_right);
                                bottomLeftArrow.setImageResource(R.drawable.arrow_to_bottom_left);
                                setArrowVisibility(false, true, false, true, false, true, false, true);
                            } else if (this.zoomCurrentDistance < this.zoomStartDistance) {
                                topLeftArrow.setImageResource(R.drawable.arrow_to_bottom_right);
                                topRightArrow.setImageResource(R.drawable.arrow_to_bottom_left);
                                bottomRightArrow.setImageResource(R.drawable.arrow_to_top_left);
                                bottomLeftArrow.setImageResource(R.drawable.arrow_to_top_right);
                                newDist = -newDist;
                                setArrowVisibility(false, true, false, true, false, true, false, true);
                            } else {
                                newDist = 0.0f;
                            }
                            arrowContainer.setVisibility(View.VISIBLE);
                            messageHandler.sendEmptyMessageDelayed(MSG_SHOW_ARROW, 1000);
                            movePtz((int) ((midx / videoView.getWidth()) * 10000.0f), (int) ((midy / videoView.getHeight()) * 10000.0f), (int) (10000.0f * newDist));
                            // The current spacing becomes the new start.
                            this.zoomStartDistance = this.zoomCurrentDistance;
                        }
                    }
                    // Any finger release ends the pinch, even one that sent nothing.
                    this.touchMode = TouchMode.NONE;
                    break;
                default:
                    break;
            }
            return true;
        }
        return true;
    }

    /**
     * At most the first four presets are kept. An empty JSONObject is added at the end, and the
     * click handler treats that last row as "set preset". With no presets the list holds only
     * that row.
     */
    private List<JSONObject> buildPresetList() {
        List<JSONObject> presetList = new ArrayList();
        if (deviceDetail == null || deviceDetail.optJSONArray("presets") == null || deviceDetail.optJSONArray("presets").length() <= 0) {
            presetList.add(new JSONObject());
            return presetList;
        }
        for (int i = 0; i < deviceDetail.optJSONArray("presets").length(); i++) {
            presetList.add(deviceDetail.optJSONArray("presets").optJSONObject(i));
        }
        if (presetList.size() > 4) {
            presetList = presetList.subList(0, 4);
        }
        presetList.add(new JSONObject());
        return presetList;
    }

    /**
     * Places the dialog near the video with top gravity, an offset of 32 dp plus half of the video
     * height less 150 dp, and no dim; a 604 px video at density 3 gives 96 + 77 = 173 px. The
     * radios are looked up here and kept in fields for onClick.
     */
    private void showSetPresetDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setContentView(R.layout.lyt_dialog_set_preset);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int[] locations = new int[2];
        videoView.getLocationInWindow(locations);
        window.setGravity(Gravity.TOP);
        params.y = AppUtil.dpToPx(getActivity(), 32) + ((videoView.getHeight() - AppUtil.dpToPx(getActivity(), 150)) / 2);
        params.alpha = 1.0f;
        params.dimAmount = 0.0f;
        window.setAttributes(params);

        View view = dialog.getContentView();
        LinearLayout setPreset = (LinearLayout) view.findViewById(R.id.set_preset_dialog_lyt);
        TextView title = (TextView) view.findViewById(R.id.set_preset_dialog_title);

        title.setText(getString(R.string.set_current_to_preset));

        preset1Radio = (RadioButton) view.findViewById(R.id.radio_btn_preset1);
        preset2Radio = (RadioButton) view.findViewById(R.id.radio_btn_preset2);
        preset3Radio = (RadioButton) view.findViewById(R.id.radio_btn_preset3);
        preset4Radio = (RadioButton) view.findViewById(R.id.radio_btn_preset4);

        preset1Radio.setOnClickListener(this);
        preset2Radio.setOnClickListener(this);
        preset3Radio.setOnClickListener(this);
        preset4Radio.setOnClickListener(this);

        Button okButton = (Button) view.findViewById(R.id.btn_set_preset_ok);
        Button cancelButton = (Button) view.findViewById(R.id.btn_set_preset_cancel);
        dialog.setPositiveButton(okButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With a radio chosen, send setPreset with that number as index and as name; the
                // entry at that position in presets is looked up only to catch a null row, and an
                // out-of-range number keeps the empty object and still sends.
                if (selectedPreset != -1) {
                    try {
                        JSONObject presetObj = new JSONObject();
                        if (selectedPreset >= 0 && selectedPreset < presets.size())
                            presetObj = presets.get(selectedPreset);
                        if (presetObj == null)
                            return;

                        JSONObject params = new JSONObject();
                        params.put("index", selectedPreset);
                        params.put("name", "" + selectedPreset);
                        JSONObject result = controlDevice("setPreset", params);

                        if (result != null) {
                            if (result.optInt("code") == 0) {
                                AppUtil.showToast(getActivity(), getString(R.string.operate_success), Toast.LENGTH_LONG);
                            } else {
                                AppUtil.showToast(getActivity(), String.format(getString(R.string.operate_failed), ErrorMessageUtil.getErrorString(getActivity(), result.optInt("code"))), Toast.LENGTH_LONG);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtil.showToast(getActivity(), getString(R.string.select_number_of_preset), Toast.LENGTH_LONG);
                }
            }
        });
        dialog.setNegativeButton(cancelButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        // Clear the last choice so pressing OK without picking a radio shows the select-number
        // toast.
        this.selectedPreset = -1;
        dialog.show();
    }

    /**
     * Asks for the admin user and a numeric hidden password; both must be non-empty before the
     * dialog closes. The values go to adminUser and adminPwd and then to modifyAdminPwd.
     * ActivityTracker holds the activity while the dialog is open, and the OK, cancel and back
     * paths each remove it.
     */
    private void showAdminPwdDialog() {
        final ClearEditText usernameEt;
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        final View layoutView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm_with_multi_edit, null);
        dialog.setContentView(layoutView);
        View dialogView = dialog.getContentView();
        TextView title = (TextView) dialogView.findViewById(R.id.dialog_multi_edit_title);
        title.setText(String.format(getActivity().getString(R.string.admin_pwd)));

        usernameEt = (ClearEditText) dialogView.findViewById(R.id.dialog_edit_edittext_1);
        final ClearEditText pwdEt = (ClearEditText) dialogView.findViewById(R.id.dialog_edit_edittext_2);
        pwdEt.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        TextView confirmView = (TextView) dialogView.findViewById(R.id.dialog_edit_positive);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.dialog_edit_negative);

        ActivityTracker.addActivity(getActivity());
        dialog.setPositiveButton(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEt.getText().toString();
                String password = pwdEt.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    AppUtil.showToast(getActivity(), getActivity().getString(R.string.input_admin_pwd), Toast.LENGTH_LONG);
                    return;
                }
                // Close and unregister only after valid input, so an empty field leaves the dialog
                // open with a toast.
                dialog.dismiss();
                ActivityTracker.removeActivity(getActivity());
                adminUser = username;
                adminPwd = password;
                modifyAdminPwd(adminPwd);
            }
        });
        dialog.setNegativeButton(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityTracker.removeActivity(getActivity());
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ActivityTracker.removeActivity(getActivity());
                }
                // Returning false leaves the back key to the dialog's own handling as well.
                return false;
            }

        });

        dialog.show();
    }

    /**
     * Password-only form used for devices with the admin flag; the same ActivityTracker pairing
     * applies, and adminUser is left unchanged.
     */
    private void showSimpleAdminPwdDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        final View layoutView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm_with_edit, null);
        dialog.setContentView(layoutView);
        View dialogView = dialog.getContentView();
        TextView title = (TextView) dialogView.findViewById(R.id.dialog_edit_title);
        title.setText(String.format(getActivity().getString(R.string.admin_pwd)));
        TextView content = (TextView) dialogView.findViewById(R.id.dialog_edit_content);
        content.setText(getActivity().getString(R.string.input_admin_pwd));

        final ClearEditText pwdEt = (ClearEditText) dialogView.findViewById(R.id.dialog_edit_edittext);
        pwdEt.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        pwdEt.setHint(getActivity().getString(R.string.admin_pwd));

        TextView confirmView = (TextView) dialogView.findViewById(R.id.dialog_edit_positive);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.dialog_edit_negative);

        ActivityTracker.addActivity(getActivity());
        dialog.setPositiveButton(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = pwdEt.getText().toString();

                if (TextUtils.isEmpty(password)) {
                    AppUtil.showToast(getActivity(), getActivity().getString(R.string.input_admin_pwd), Toast.LENGTH_LONG);
                    return;
                }
                dialog.dismiss();
                ActivityTracker.removeActivity(getActivity());
                adminPwd = password;
                modifyAdminPwd(adminPwd);

            }
        });
        dialog.setNegativeButton(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityTracker.removeActivity(getActivity());
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ActivityTracker.removeActivity(getActivity());
                }
                return false;
            }

        });

        dialog.show();
    }


    /**
     * Sets up the selected device, only when its cata is GW: channels, their states, the 60-second
     * refresh, adapter selection and playback. The adapter is built once and preselects ipcData's
     * did; later calls replace its items. An offline channel shows video_offline instead of
     * playing.
     */
    private void refreshDevice() {
        JSONObject item = DeviceAdapter.getSelectedDevice();
        if (item == null)
            return;
        if (TextUtils.equals(item.optString("cata"), "GW")) {
            deviceInfo = DeviceAdapter.getSelectedDevice();
            // deviceSn must be set before refreshDeviceState, which sends it.
            deviceSn = DeviceAdapter.getSelectedDevice().optString("sn");
            deviceServe = DeviceAdapter.getSelectedDevice().optString("serve");
            // Each call replaces ipcList with a new list of channel objects.
            ipcList = loadIpcList(DeviceAdapter.getSelectedDevice());

            refreshDeviceState();

            // Restart the 60-second cycle from now, with at most one run pending.
            messageHandler.removeMessages(MSG_REFRESH_DEVICE);
            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICE, 1000 * 60);


            // Show either the channel strip or the no-channel tip.
            ipcRecyclerView.setVisibility(ipcList.size() > 0 ? View.VISIBLE : View.GONE);
            noIpcTips.setVisibility(ipcList.size() > 0 ? View.GONE : View.VISIBLE);

            if (ipcAdapter == null) {
                ipcAdapter = new PtzListAdapter(getActivity(), ipcList);
                // selectByDid runs only when the adapter is first built.
                if (ipcData != null)
                    ipcAdapter.selectByDid(ipcData.optInt("did"));
                ipcAdapter.setListener(this);
                ipcRecyclerView.setAdapter(ipcAdapter);
            } else {
                ipcAdapter.setItems(ipcList);
                ipcAdapter.notifyDataSetChanged();
            }

            // The adapter's selection becomes the current channel, so a null selection leaves no
            // channel and playDevice shows the click-to-play prompt.
            currentDevice = ipcAdapter.getSelected();
            if (currentDevice != null)
                channelNameText.setText(currentDevice.optString("name"));
            updateButtonStates();
            refreshDetailState();
            //检测设备是否在线
            if (currentDevice != null && currentDevice.optJSONObject("state") != null && !currentDevice.optJSONObject("state").optBoolean("online")) {
                //提示设备不在线
                showPlayError(R.string.video_offline);
                return;
            }
            playDevice(currentDevice);
        }
    }

    /**
     * Reads device.GetBaseState with force false and writes each sub entry into every channel in
     * ipcList with the same did, under state. Only the first element of data is read; an empty
     * data array throws a JSONException, which is caught and leaves the states as they were.
     */
    private void refreshDeviceState() {
        try {
            // 获取所有通道状态
            JSONObject libSendObj = new JSONObject();
            libSendObj.put("method", "device.GetBaseState");

            JSONObject paramObj = new JSONObject();
            paramObj.put("sn", deviceSn);
            paramObj.put("force", false);
            libSendObj.put("params", paramObj);

            String json = AdkBridge.readItem(libSendObj.toString());
            JSONObject deviceStateJson = new JSONObject(json);
            if (deviceStateJson.optInt("code") == 0 && deviceStateJson.optJSONArray("data") != null) {
                JSONObject deviceItem = deviceStateJson.optJSONArray("data").getJSONObject(0);
                JSONArray deviceSubState = deviceItem.optJSONArray("sub");
                if (deviceSubState != null && deviceSubState.length() > 0) {
                    for (int i = 0; i < deviceSubState.length(); i++) {
                        if (ipcList == null || ipcList.size() <= 0) {
                            continue;
                        }
                        for (int j = 0; j < ipcList.size(); j++) {
                            // Matching is by did over the whole list, so channels sharing a did
                            // all receive the same state object.
                            if (ipcList.get(j) != null && ipcList.get(j).optInt("did") == deviceSubState.getJSONObject(i).optInt("did")) {
                                ipcList.get(j).put("state", deviceSubState.getJSONObject(i));
                                Log.e(LOG_TAG, ipcList.get(j).optJSONObject("state").toString());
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
     * Hides the portrait controls, shows the landscape title and menu, hides the title bar of a
     * MediaPlayActivity and switches the scale icon; with useLayout gone, toggleMenu can flip the
     * landscape bars.
     */
    private void showLandscapeLayout() 
    {
     useLayout.setVisibility(View.GONE);
     landscapeMenuLayout.setVisibility(View.VISIBLE);
     landscapeTitleLayout.setVisibility(View.VISIBLE);
     if (getActivity() instanceof MediaPlayActivity && ((MediaPlayActivity)getActivity()).titleBar != null)
      ((MediaPlayActivity)getActivity()).titleBar.setVisibility(View.GONE);
     scaleButton.setImageResource(R.drawable.video_smallscreen);
    }

    /**
     * Reverse of the landscape setup; with useLayout shown again, double taps no longer toggle
     * anything.
     */
    private void showPortraitLayout() {
        useLayout.setVisibility(View.VISIBLE);
        landscapeMenuLayout.setVisibility(View.GONE);
        landscapeTitleLayout.setVisibility(View.GONE);
        if (getActivity() instanceof MediaPlayActivity && ((MediaPlayActivity) getActivity()).titleBar != null)
            ((MediaPlayActivity) getActivity()).titleBar.setVisibility(View.VISIBLE);
        scaleButton.setImageResource(R.drawable.video_fullscreen);
    }


    /**
     * appProp flags decide which buttons are enabled: 1 for PTZ, with presets also needing
     * ptzEnabled, 2 for remote unlock, 3 for the temporary password and 4 for talk. The second set
     * of PTZ calls gives the same values as the if block. A null currentDevice leaves every button
     * as it was.
     */
    private void updateButtonStates() {
        if (currentDevice != null) {
            if (AppUtil.isFlagSet(1, currentDevice.optInt("appProp"))) {
                ptzButton.setEnabled(true);
                landscapePtzButton.setEnabled(true);
                presetButton.setEnabled(ptzEnabled);
                landscapePresetButton.setEnabled(ptzEnabled);
            } else {
                ptzButton.setEnabled(false);
                landscapePtzButton.setEnabled(false);
                presetButton.setEnabled(false);
                landscapePresetButton.setEnabled(false);
            }
            ptzButton.setEnabled(AppUtil.isFlagSet(1, currentDevice.optInt("appProp")));
            landscapePtzButton.setEnabled(AppUtil.isFlagSet(1, currentDevice.optInt("appProp")));
            presetButton.setEnabled(AppUtil.isFlagSet(1, currentDevice.optInt("appProp")) && ptzEnabled);
            landscapePresetButton.setEnabled(AppUtil.isFlagSet(1, currentDevice.optInt("appProp")) && ptzEnabled);
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(ptzButton, this.ptzEnabled ? R.drawable.video_ptz_on : R.drawable.video_ptz_off);
                SkinManager.getInstance().setImageSrc(landscapePtzButton, this.ptzEnabled ? R.drawable.video_h_ptz_on : R.drawable.video_h_ptz_off);
            } else {
                ptzButton.setImageResource(this.ptzEnabled ? R.drawable.video_ptz_on : R.drawable.video_ptz_off);
                landscapePtzButton.setImageResource(this.ptzEnabled ? R.drawable.video_h_ptz_on : R.drawable.video_h_ptz_off);
            }

            this.remoteUnlockText.setEnabled(AppUtil.isFlagSet(2, currentDevice.optInt("appProp")));
            this.landscapeRemoteUnlockButton.setEnabled(AppUtil.isFlagSet(2, currentDevice.optInt("appProp")));
            this.tempPwdText.setEnabled(AppUtil.isFlagSet(3, currentDevice.optInt("appProp")));
            this.landscapeTempPwdButton.setEnabled(AppUtil.isFlagSet(3, currentDevice.optInt("appProp")));
            this.talkText.setEnabled(AppUtil.isFlagSet(4, currentDevice.optInt("appProp")));
            this.landscapeTalkButton.setEnabled(AppUtil.isFlagSet(4, currentDevice.optInt("appProp")));
        }
    }

    /**
     * 加载预置位
     */
    private void loadPresets() {
        if (currentDevice == null)
            return;
        // Requests device.GetSubDetail with act presets; on code 0, where a missing code counts as
        // -1000, the detail is reread so deviceDetail carries the presets. Any other result leaves
        // the old list.
        try {
            JSONObject libSendObj = new JSONObject();
            libSendObj.put("method", "device.GetSubDetail");

            JSONObject paramObj = new JSONObject();
            paramObj.put("sn", deviceSn);
            paramObj.put("did", currentDevice.optInt("did"));
            paramObj.put("cata", currentDevice.optString("cata"));
            paramObj.put("act", "presets");
            // Putting null removes the key, so params is left out of the request.
            paramObj.put("params", null);

            libSendObj.put("params", paramObj);


            String sc = AdkBridge.sendBrowseRequest(libSendObj.toString());
            JSONObject resultObj = new JSONObject(sc);
            if (resultObj != null && resultObj.optInt("code", -1000) == 0) {
                refreshDetailState();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This reschedules itself every second from the finally block, even on a failed read or a null
     * device. Only removeCallbacksAndMessages in onStop() stops the loop. Removing first keeps one
     * pending refresh at a time.
     */
    private void refreshDetailState() {
        messageHandler.removeMessages(MSG_REFRESH_DETAIL);
        try {
            if (currentDevice != null) {
                JSONObject libSendObj = new JSONObject();
                libSendObj.put("method", "device.GetDetailState");

                JSONObject paramObj = new JSONObject();
                paramObj.put("sn", deviceSn);
                paramObj.put("did", currentDevice.optInt("did"));
                paramObj.put("cata", currentDevice.optString("cata"));
                libSendObj.put("params", paramObj);

                String json = AdkBridge.readItem(libSendObj.toString());
                // An empty response is ignored; a nonzero code shows a toast on each one-second
                // run for as long as it lasts.
                if (!TextUtils.isEmpty(json)) {
                    JSONObject deviceDetail = new JSONObject(json);
                    if (deviceDetail.optInt("code") == 0) {
                        updateDeviceDetail(deviceDetail.optJSONObject("data"));
                    } else {
                        AppUtil.showToast(getActivity(), String.format(getString(R.string.get_video_detail_failed), ErrorMessageUtil.getErrorString(getActivity(), deviceDetail.optInt("code"))), Toast.LENGTH_LONG);
                    }
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        } finally {
            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_DETAIL, 1000);
        }
    }

    /**
     * Null shows the click-to-play prompt and a channel whose state says offline shows
     * video_offline. Otherwise the touch listener is attached and the start result goes straight
     * to onPlayStateChanged, which keeps polling while it is still starting.
     */
    private void playDevice(JSONObject item) {
        fullFlagLayout.setVisibility(View.GONE);
        fullDetailLayout.setVisibility(View.GONE);
        if (item == null) {
            showPlayError(-1);
            return;
        }
        //检测设备是否在线
        if (item.optJSONObject("state") != null && !item.optJSONObject("state").optBoolean("online")) {
            //提示设备不在线
            showPlayError(R.string.video_offline);
            return;
        }
        if (videoView != null) {
            videoView.setOnTouchListener(this);
            int playState = VideoHelper.startVideoBySn(videoView, deviceSn, item.optInt("did"));
            onPlayStateChanged(playState);
        }
    }


    /**
     * Sends covers with Enable; a zero code rereads the detail so the cover label and icons
     * update.
     */
    private void setCover(boolean isShow) {
        try {
            JSONObject params = new JSONObject();
            params.put("Enable", isShow);
            JSONObject result = controlDevice("covers", params);
            if (result != null) {
                int code = result.optInt("code");
                if (code == 0) {
                    refreshDetailState();
                } else {
                    AppUtil.showToast(getActivity(), String.format(getString(R.string.operate_failed), ErrorMessageUtil.getErrorString(getActivity(), result.optInt("code"))), Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * A null data object clears deviceDetail and leaves the views as they were.
     */
    private void updateDeviceDetail(JSONObject data) {
        this.deviceDetail = data;

        if (deviceDetail == null)
            return;

        // Cover text, portrait icon and landscape icon all follow covers, with skinned drawables
        // for the portrait one when a skin is active.
        coverText.setText(getString(deviceDetail.optBoolean("covers") ? R.string.private_mode : R.string.no_cover_mode));
        AppUtil.setTopDrawable(
                SkinManager.getInstance().hasSkin() ?
                        (deviceDetail.optBoolean("covers") ? SkinManager.getInstance().getDrawable(R.drawable.video_cover) : SkinManager.getInstance().getDrawable(R.drawable.video_no_cover)) :
                        (deviceDetail.optBoolean("covers") ? getResources().getDrawable(R.drawable.video_cover) : getResources().getDrawable(R.drawable.video_no_cover)), coverText);
        landscapeCoverButton.setImageResource(this.deviceDetail.optBoolean("covers") ? R.drawable.video_h_cover : R.drawable.video_h_no_cover);
        // Definition icons are looked up by name, defaulting to level 3, so level 5 uses
        // video_clarity_5 and video_h_clarity_5.
        int levl = deviceDetail.optInt("definition", 3);
        this.landscapeModeButton.setImageResource(AppUtil.getDrawableResId(getActivity(), "video_h_clarity_" + levl));
        this.modeButton.setImageResource(AppUtil.getDrawableResId(getActivity(), "video_clarity_" + levl));
        // Rebuild the preset rows while a popup object exists, so an open list shows the latest
        // presets.
        if (this.presetPopup != null) {
            this.presets = buildPresetList();
            if (this.presetListView != null) {
                this.presetAdapter = new PopupListAdapter(getActivity(), this.presets);
                this.presetListView.setAdapter(presetAdapter);
            }
        }
    }

    /**
     * Sends a prepared ptz parameter object; the delayed stop from startPtzMove arrives here.
     */
    private void sendPtz(JSONObject ptz) {
        controlDevice("ptz", ptz);
    }


    /**
     * Sends device.ModifyAdminPass with the same password as adminPass and newPass, plus admin for
     * devices without the admin flag. Code 0 with a nonzero at starts an async check: the token
     * goes to pendingAuthCode, the loading dialog opens and handleAuthResult runs at once, queuing
     * MSG_AUTH retries as needed.
     */
    private void modifyAdminPwd(final String password) {
        try {
            adminPwd = password;
            JSONObject libSendObj = new JSONObject();
            libSendObj.put("method", "device.ModifyAdminPass");
            JSONObject paramObj = new JSONObject();
            paramObj.put("sn", deviceSn);

            if (deviceInfo != null && !deviceInfo.optBoolean("admin")) {
                paramObj.put("admin", adminUser);
            }

            paramObj.put("adminPass", password);
            paramObj.put("newPass", password);
            libSendObj.put("params", paramObj);
            String json = AdkBridge.writeItem(libSendObj.toString());
            JSONObject resultObj = new JSONObject(json);//response json

            if (resultObj == null) {
                AppUtil.showToast(getActivity(), String.format(getString(R.string.check_admin_pwd_failed), getString(R.string.data_is_empty)), Toast.LENGTH_LONG);
                return;
            }

            if (resultObj.optInt("code") == 0) {
                // With no "at", the password was accepted at once and is cached. In this path the
                // cover is then switched on.
                if (resultObj.optInt("at") != 0) {
                    this.pendingAuthCode = resultObj.optInt("at");
                    showLoading();
                    handleAuthResult(this.pendingAuthCode);
                } else {
                    if (deviceInfo != null) {
                        if (deviceInfo.optBoolean("admin")) {
                            AppUtil.cacheAdminPassword(deviceSn, password);
                        } else {
                            AppUtil.cacheAdminInfo(deviceSn, adminUser, password);
                        }
                    }
                    setCover(true);
                }
            } else if (resultObj.optInt("code") == 13024) {
                // A 13024 reply reopens the dialog that matches the device's admin flag, then
                // shows the password error toast.
                if (deviceInfo != null && deviceInfo.optBoolean("admin")) {
                    showSimpleAdminPwdDialog();
                } else {
                    showAdminPwdDialog();
                }
                AppUtil.showToast(getActivity(), getString(R.string.admin_pwd_error), Toast.LENGTH_LONG);
            } else {
                AppUtil.showToast(getActivity(), String.format(getString(R.string.check_admin_pwd_failed), ErrorMessageUtil.getErrorString(getActivity(), resultObj.optInt("code"))), Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //按下两指的距离
    float spacing(MotionEvent event) {
        // Needs at least two pointers; pointers at (0,0) and (300,400) give 500.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }


    /**
     * The click handler treats talk_opening like talk_open.
     */
    private enum TalkState {
        talk_close,
        talk_opening,
        talk_open
    }

    /**
     * SLIDE from a down until the release, DRAG when the release finds a slow swipe, ZOOM from a
     * second finger's down, and NONE after any release.
     */
    private enum TouchMode {
        NONE,
        SLIDE,
        DRAG,
        ZOOM
    }


    /**
     * Without a channel the full device setup runs. Otherwise the work removed by onStop is
     * started again: the detail refresh, the 60-second state refresh and, while a token is
     * pending, the auth poll; then the stream restarts unless the channel is offline.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentDevice == null) {
            refreshDevice();
            return;
        }
        refreshDetailState();
        messageHandler.removeMessages(MSG_REFRESH_DEVICE);
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICE, 1000 * 60);
        // hasMessages keeps a second auth poll from being queued when one is already waiting.
        if (pendingAuthCode != 0 && !messageHandler.hasMessages(MSG_AUTH)) messageHandler.sendEmptyMessage(MSG_AUTH);
        //检测设备是否在线
        if (currentDevice.optJSONObject("state") != null && !currentDevice.optJSONObject("state").optBoolean("online")) {
            //提示设备不在线
            showPlayError(R.string.video_offline);
            return;
        }
        int playState = VideoHelper.startVideoBySn(videoView, deviceSn, currentDevice.optInt("did"));
        onPlayStateChanged(playState);
    }

    /**
     * showPlayError(-1) also stops the stream, since -1 is not video_play_fail; talk is stopped as
     * well.
     */
    @Override
    public void onPause() {
        super.onPause();
        showPlayError(-1);//显示界面为点击播放的样式
        stopTalk();
    }

    /**
     * Removing every message ends all timed work: the detail and state loops, play-state and auth
     * polling, pending PTZ stops, drag repeats and arrow hiding. onResume restarts the refreshes,
     * the auth poll and, through the new play state, the polling.
     */
    @Override
    public void onStop() {
        super.onStop();
        messageHandler.removeCallbacksAndMessages(null);
    }
}
