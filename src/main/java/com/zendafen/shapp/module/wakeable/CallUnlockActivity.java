/*
 * Shows a device's live video, lets an administrator open a door lock remotely, and closes itself
 * when a 30-second countdown runs out. onCreate reads the SN, devId and data extras. It looks up
 * the matching gateway and then its channel through AdkBridge browse requests, and hands both to
 * refreshUnlockUi, which gates the unlock button and starts the video. Video state flows through
 * onPlayStateChanged, which pollHandler re-drives every 100 ms while the stream is initialising,
 * and through showPlayFailure, which stops the stream and shows a tap-to-play or error prompt.
 * countdownHandler drives the one-second countdown label and the timeout that calls
 * clearScreenFlags to finish the activity. Unlocking uses a cached admin password for the gateway
 * or asks for one in a dialog, and caches it once the lock accepts it.
 */
package com.zendafen.shapp.module.wakeable;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.WakeableActivity;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.mediaplay.adapter.UserListAdapter;
import com.zendafen.ui.rtv.RTVView;
import com.tormetix.rnadk.AdkBridge;
import com.tormetix.rnadk.VideoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallUnlockActivity extends WakeableActivity implements OnClickListener {
    private static final String logTag = "CallUnlockActivity";
    /**
     * Message what for the 30-second timeout that finishes the screen; message 1 is the one-second
     * countdown tick on the same countdownHandler.
     */
    public static int timeoutWhat = 2;
    /**
     * Message what used only on pollHandler to re-read the player state while the stream is
     * initialising.
     */
    private static int playStatePollWhat = 3;
    protected LinearLayout playPressedLayout;
    protected TextView playPressedText;
    protected TextView fullText;
    protected TextView indicateMoreText;
    protected LinearLayout liveLoadingLayout;
    protected ViewGroup placeholderView;
    /**
     * Set in onCreate and cleared in onDestroy, so it holds the live activity only between those
     * calls.
     */
    public static CallUnlockActivity instance = null;
    private CustomTitleBar titleBar;
    private ImageView titleBarLeft;
    private LinearLayout buttonLayout;
    private TextView noUnlockRightText;
    private TextView unlockButton;
    private TextView countdownText;
    private FrameLayout rtvFrame;
    private RTVView rtvView;
    private ImageView noIpcImage;
    private TextView contentText;
    /**
     * Seconds left on the countdown label; startAlarm resets it to 30 and each tick of message 1
     * lowers it by one, stopping at 0.
     */
    private int countdown = 30;
    private FrameLayout fullFlag;
    private FrameLayout fullDetailLayout;
    private ImageView detailCloseImage;
    private GridView userGridView;
    /**
     * Filled from the player's state description when the stream reports 12016, and shown in
     * userGridView when indicateMoreText is tapped.
     */
    private List<JSONObject> onlineUsers = new ArrayList<>();
    private UserListAdapter userAdapter;
    private int pendingState = 1;
    private TalkState talkState = TalkState.talk_close;
    /**
     * True once the stream reports PLAYING and false after showPlayFailure; onPause and onResume
     * use it to stop and restart the stream.
     */
    private boolean playing;
    private String userName = "";
    /**
     * Set only at the end of onCreate; onRestart compares the current time against it.
     */
    private long lastResumeTime = 0L;

    private String sn;
    private int devId;
    private JSONObject gatewayInfo;
    private JSONObject deviceInfo;
    private Handler countdownHandler;
    private JSONObject extraData;

    /**
     * Created when the activity is constructed, so it uses that thread's Looper; poll messages and
     * the Runnables posted by showLoading, hideLoading and showPlayFailure all run there.
     */
    private Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == playStatePollWhat) {
                // Each poll re-reads the state and feeds it back; while it is still PLAY_INIT,
                // onPlayStateChanged schedules the next poll 100 ms later, so polling continues
                // until the state changes.
                int playState = rtvView.getPlayState();
                onPlayStateChanged(playState);
            }
            return false;
        }
    });

    /**
     * Asks the gateway for its sub-device list and returns the first channel whose did equals
     * devId. It returns null when the gateway is null, the reply code is non-zero, data or
     * channels are missing, nothing matches, or the reply can't be parsed. Example: with devId 4
     * and channels [{did:2},{did:4}], the second object is returned.
     */
    private JSONObject findChannel(JSONObject gateway, int devId) {
        if (gateway == null) {
            return null;
        }
        try {
            JSONObject browse_params = new JSONObject();
            browse_params.put("method", "device.GetSubList");
            JSONObject params = new JSONObject();
            params.put("sn", gateway.optString("sn"));
            params.put("serve", gateway.optString("serve"));
            browse_params.put("params", params);
            // The reply string is parsed right away; a reply that isn't JSON raises JSONException,
            // which is caught below.
            String browseResult = AdkBridge.sendBrowseRequest(browse_params.toString());

            JSONObject msgDispatcherStatus = new JSONObject(browseResult);
            if (msgDispatcherStatus.optInt("code") == 0 && msgDispatcherStatus.optJSONObject("data") != null) {
                JSONObject msgDispatcherData = msgDispatcherStatus.optJSONObject("data");
                if (msgDispatcherData != null) {
                    JSONArray channels = msgDispatcherData.optJSONArray("channels");
                    if (channels != null && channels.length() > 0) {
                        for (int i = 0; i < channels.length(); i++) {
                            // Non-object entries in channels are skipped rather than ending the
                            // search.
                            if (null != channels.optJSONObject(i)) {
                                if (channels.optJSONObject(i).optInt("did") == devId) {
                                    return channels.optJSONObject(i);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a DoorLock open command for the sn and devId taken from the intent, passing the
     * password as securePass, and reports the outcome in a toast.
     */
    private void unlockDoor(String pwd) {
        try {
            JSONObject writeParameters = new JSONObject();
            writeParameters.put("method", "device.Control");
            JSONObject params = new JSONObject();
            params.put("sn", sn);
            params.put("did", devId);
            params.put("cata", "DoorLock");
            params.put("act", "open");
            JSONObject userParams = new JSONObject();
            userParams.put("securePass", pwd);
            params.put("params", userParams);
            writeParameters.put("params", params);

            String writeResult = AdkBridge.writeItem(writeParameters.toString());
            JSONObject resultJson = new JSONObject(writeResult);
            int code = -1;
            String msg = "";
            if(resultJson == null){
                return;
            }
            // optInt gives 0 when code is absent, so a reply without a code is treated as success.
            code = resultJson.optInt("code");
            if (code == 0) {
                // The password is cached under the activity's sn; onClick looks it up by the
                // gateway's sn, which findGateway matched to this same value, so an accepted
                // password is reused on the next unlock tap.
                AppUtil.cacheAdminPassword(sn, pwd);
                msg = getString(R.string.unlock_success);
            } else if (code == 13024) {
                String errorStr = getString(R.string.unlock_failed);
                msg = String.format(errorStr, ErrorMessageUtil.getErrorString(this, code));
                AppUtil.showToast(this, msg, Toast.LENGTH_SHORT);
                showAdminPwdDialog();
                return;
            } else {
                String errorStr = getString(R.string.unlock_failed);
                msg = String.format(errorStr, ErrorMessageUtil.getErrorString(this, code));
            }

            AppUtil.showToast(this, msg, Toast.LENGTH_SHORT);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * 遍历网关列表
     */
    private JSONObject findGateway(String sn) {
        // Requests every gateway, stores the one whose sn matches into gatewayInfo and returns
        // that field. On empty data, an error code, no match or bad JSON, gatewayInfo keeps its
        // previous value, which is null on the first call from onCreate.
        JSONObject reqGatewayParams = new JSONObject();
        try {
            reqGatewayParams.put("method", "device.GetList");
            JSONObject serveParams = new JSONObject();
            serveParams.put("serve", "all");
            reqGatewayParams.put("params", serveParams);

            String msgDispatcher = AdkBridge.sendBrowseRequest(reqGatewayParams.toString());
            JSONObject msgDispatcherStatus = new JSONObject(msgDispatcher);
            int code = msgDispatcherStatus.optInt("code");
            if (code == 0) {
                JSONArray dataArray = msgDispatcherStatus.optJSONArray("data");
                // Returning here keeps whatever gatewayInfo already held.
                if (dataArray == null || dataArray.length() <= 0) {
                    return gatewayInfo;
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    if (null != dataArray.optJSONObject(i)
                            && TextUtils.equals(dataArray.optJSONObject(i).optString("sn"), sn)) {
                        // Only the first matching gateway is kept.
                        gatewayInfo = dataArray.optJSONObject(i);
                        break;
                    }
                }
            } else {
                // An error code is logged and shown in a long toast; gatewayInfo is not changed.
                Log.e(logTag, ErrorMessageUtil.getErrorString(this, code));
                String str = getString(R.string.get_gw_failed);
                str = String.format(str, ErrorMessageUtil.getErrorString(this, code));
                AppUtil.showToast(CallUnlockActivity.this, str, Toast.LENGTH_LONG);
            }
        } catch (JSONException se) {
            AppUtil.showToast(this, getString(R.string.abnormal_data_processing), Toast.LENGTH_LONG);
            se.printStackTrace();
        }

        return gatewayInfo;
    }

    /**
     * Builds the countdown label. The countdown only ranges from 30 down to 0, so the first branch
     * is the one used, and single digits get a leading zero: 30 gives "00:30" and 7 gives "00:07".
     */
    private String formatTime(int second) {
        String resString = "";
        int min = 0;
        int sec = 0;
        if (second < 60) {
            resString =
                    "00:" + (second < 10 ? "0" + second : second);
        } else if (second < 3600) {
            min = second / 60;
            sec = second % 60;
            resString = (min < 10 ? "0" + min : "" + min) + (sec < 10 ? "0" + sec : "" + sec);
        }
        return resString;
    }

    /**
     * Called once from onCreate, after gatewayInfo and deviceInfo have been looked up.
     */
    private void refreshUnlockUi() {
        // If either lookup failed, the button keeps its layout state. Otherwise it is enabled only
        // for an admin gateway on a device where AppUtil.isFlagSet(1, appProp) holds, the same two
        // checks onClick repeats before unlocking.
        if (null != gatewayInfo && null != deviceInfo) {
            // 没有管理员权限时，无权限提示
            if (!gatewayInfo.optBoolean("admin")
                    || !AppUtil.isFlagSet(1, deviceInfo.optInt("appProp"))) {
                noUnlockRightText.setVisibility(View.VISIBLE);
                unlockButton.setEnabled(false);
            } else {
                noUnlockRightText.setVisibility(View.GONE);
                unlockButton.setEnabled(true);
            }
        }

        // devId defaults to -1 when the intent lacks it, so video starts only with both an sn and
        // a devId; otherwise the no-camera image replaces the prompt area.
        if (!TextUtils.isEmpty(sn) && devId != -1) {
            noIpcImage.setVisibility(View.GONE);
            startVideo();
        } else {
            noIpcImage.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }
    }

    private void startVideo() {
        // The returned state goes straight through onPlayStateChanged, which starts polling if the
        // player is still initialising.
        int playState = VideoHelper.startDevSrcVideo(rtvView, sn, devId);
        onPlayStateChanged(playState);
    }

    private void showFullVideoTip() {
        if (null != gatewayInfo) {
            // optInt gives 0 when gLevel is missing; a gLevel of 3 yields the label "G30" in the
            // tip.
            int gLevel = gatewayInfo.optInt("gLevel");
            String levelValue = "G" + gLevel + "0";
            fullText.setText(String.format(getString(R.string.tips_remote_video_resource_full), levelValue));
        }
    }

    /**
     * Asks for the numeric admin password and unlocks with it. ActivityTracker holds this activity
     * while the dialog is open, and each closing path (confirm with text, cancel, back key)
     * removes it.
     */
    private void showAdminPwdDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View view = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm_with_edit, null);
        dialog.setContentView(view);
        TextView dialogTitle = view.findViewById(R.id.dialog_edit_title);
        dialogTitle.setText(getString(R.string.admin_pwd));
        TextView editTitle = view.findViewById(R.id.dialog_edit_content);
        editTitle.setText(getString(R.string.input_admin_pwd));
        final ClearEditText editText = view.findViewById(R.id.dialog_edit_edittext);
        editText.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editText.setHint(getString(R.string.admin_pwd));
        TextView positive = view.findViewById(R.id.dialog_edit_positive);
        TextView negative = view.findViewById(R.id.dialog_edit_negative);

        ActivityTracker.addActivity(this);
        dialog.setPositiveButton(positive, new OnClickListener() {
            @Override
            public void onClick(View view) {
                String edits = editText.getText().toString();
                // An empty entry keeps the dialog open and only shows a toast.
                if (!TextUtils.isEmpty(edits)) {
                    dialog.dismiss();
                    ActivityTracker.removeActivity(CallUnlockActivity.this);
                    unlockDoor(edits);
                } else {
                    AppUtil.showToast(CallUnlockActivity.this, getString(R.string.input_admin_pwd), Toast.LENGTH_LONG);
                }
            }
        });

        dialog.setNegativeButton(negative, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ActivityTracker.removeActivity(CallUnlockActivity.this);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    ActivityTracker.removeActivity(CallUnlockActivity.this);
                }
                // Returning false lets the key event go on to default handling after the dismiss.
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Restarts the 30-second countdown with the label reset to 00:30. Pending ticks and timeouts
     * are removed first, so repeated calls never run two countdowns; then a tick is scheduled in 1
     * s and the timeout in 30 s. It uses countdownHandler and countdownText, so it must run after
     * onCreate has created both.
     */
    @Override
    public void startAlarm(int stupDuration, String name, int deviceType) {
        super.startAlarm(stupDuration, name, deviceType);
        countdown = 30;
        countdownText.setText(formatTime(countdown));
        countdownHandler.removeMessages(1);
        countdownHandler.sendEmptyMessageDelayed(1, 1000L);
        countdownHandler.removeMessages(timeoutWhat);
        countdownHandler.sendEmptyMessageDelayed(timeoutWhat, 30000L);
    }

    protected void showPlayHint(String timeStr) {
        playPressedLayout.setVisibility(View.VISIBLE);
        playPressedText.setText(timeStr);
    }

    /**
     * The loading layout is shown on a later pass of pollHandler, while the play prompt is hidden
     * at once.
     */
    protected void showLoading(String timeStr) {
        pollHandler.post(new Runnable() {
            @Override
            public void run() {
                liveLoadingLayout.setVisibility(View.VISIBLE);
            }
        });
        playPressedLayout.setVisibility(View.GONE);
    }

    /**
     * Maps a player state onto the overlays. All overlays and the keep-screen-on flag are reset
     * first, so each state sets only what it needs. PLAY_INIT shows loading, keeps the screen on
     * and polls again in 100 ms; PLAYING stops polling. PLAY_FAILED and unknown states stop
     * polling and show a failure prompt; 13020 and 13031 show the no-camera image; 12016 shows the
     * full-resources flag.
     */
    public void onPlayStateChanged(int state) {
        noIpcImage.setVisibility(View.GONE);
        fullFlag.setVisibility(View.GONE);
        fullDetailLayout.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (state == RTVView.PlayState.PLAY_INIT) {
            showLoading(getString(R.string.common_loading));
            pollHandler.removeMessages(playStatePollWhat);
            // Removing before sending keeps at most one poll queued, even when startVideo and a
            // poll both report PLAY_INIT.
            pollHandler.sendEmptyMessageDelayed(playStatePollWhat, 100L);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (state == RTVView.PlayState.PLAYING) {
            playing = true;
            pollHandler.removeMessages(playStatePollWhat);
            hideLoading();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (state == RTVView.PlayState.PLAY_FAILED) {
            pollHandler.removeMessages(playStatePollWhat);
            showPlayFailure(R.string.video_play_fail);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (state == 13020 || state == 13031) {
            noIpcImage.setVisibility(View.VISIBLE);
            playPressedLayout.setVisibility(View.GONE);
            hideLoading();
        } else if (state == 12016) {
            // video resources are full: collect the users currently watching
            hideLoading();
            playPressedLayout.setVisibility(View.GONE);
            fullFlag.setVisibility(View.VISIBLE);
            showFullVideoTip();
            String streamStateInfo = rtvView.getPlayStateDesc();
            if (null != streamStateInfo) {
                // The list is rebuilt on each report, so a repeated 12016 replaces the users
                // rather than appending to them.
                onlineUsers.clear();
                try {
                    JSONObject jsonObject = new JSONObject(streamStateInfo);
                    if (null != jsonObject && null != jsonObject.optJSONArray("onlineUsers")) {
                        for (int i = 0; i < jsonObject.optJSONArray("onlineUsers").length(); i++) {
                            onlineUsers.add(jsonObject.optJSONArray("onlineUsers").optJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            pollHandler.removeMessages(playStatePollWhat);
            // Any other state is looked up as a string resource through ErrorMessageUtil and shown
            // together with the player's fail code, if any.
            showPlayFailure(ErrorMessageUtil.getErrorStringResId(this, state));
        }

        rtvView.getPlayStateDesc();
    }

    /**
     * Stops the stream, marks it not playing and shows a prompt on a later pollHandler pass. A
     * positive errorCode is a string resource, shown with the player's fail code in brackets when
     * that code is non-zero (failCode 5 gives "text[5]"). Zero or negative, as with the -1 used by
     * onPause and clearScreenFlags, shows the tap-to-play text.
     */
    public void showPlayFailure(final int errorCode) {
        hideLoading();
        VideoHelper.stopVideo(rtvView);
        playing = false;
        if (null == pollHandler) {
            return;
        }
        pollHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode > 0) {
                    int failCode = 0;
                    if (rtvView != null) {
                        failCode = rtvView.getPlayFailedCode();
                    }
                    if (failCode == 0) {
                        showPlayHintRes(errorCode);
                    } else {
                        showPlayHint(getString(errorCode) + "[" + failCode + "]");
                    }
                } else {
                    playPressedLayout.setVisibility(View.VISIBLE);
                    playPressedText.setText(getString(R.string.click_to_play));
                }
            }
        });
    }

    protected void showPlayHintRes(int msgRes) {
        playPressedLayout.setVisibility(View.VISIBLE);
        playPressedText.setText(msgRes);
    }

    /**
     * Ends the screen: stops the stream behind a tap-to-play prompt, drops countdown messages and
     * finishes. Reached from the back arrow, the back key and the timeout message.
     */
    @Override
    public void clearScreenFlags() {
        super.clearScreenFlags();
        if (null != rtvView) {
            showPlayFailure(-1);
        }
        if (null != countdownHandler) {
            countdownHandler.removeMessages(0);
        }
        finish();
    }

    protected void hideLoading() {
        pollHandler.post(new Runnable() {
            @Override
            public void run() {
                liveLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both user exits call stopAlarm before clearScreenFlags.
        if (view == titleBarLeft) {
            stopAlarm();
            clearScreenFlags();
        } else if (view == unlockButton) {
            // Any unlock tap stops the alarm and both countdown messages, so the screen no longer
            // times out even if the checks below reject the tap.
            stopAlarm();
            countdownHandler.removeMessages(1);
            if (null != countdownHandler) {
                countdownHandler.removeMessages(timeoutWhat);
            }
            // Checks mirror refreshUnlockUi: an admin gateway, a found device and the
            // remote-unlock flag on appProp, each failure with its own toast.
            if (null != gatewayInfo && !gatewayInfo.optBoolean("admin")) {
                AppUtil.showToast(this, getString(R.string.only_administrator_can_unlock), Toast.LENGTH_LONG);
                return;
            } else if (null == gatewayInfo) {
                AppUtil.showToast(this, getString(R.string.gw_is_null), Toast.LENGTH_LONG);
                return;
            }
            if (null == deviceInfo) {
                AppUtil.showToast(this, getString(R.string.dev_is_null), Toast.LENGTH_LONG);
                return;
            } else if (!AppUtil.isFlagSet(1, deviceInfo.optInt("appProp"))) {
                AppUtil.showToast(this, getString(R.string.dev_not_support_remote_unlocking), Toast.LENGTH_SHORT);
                return;
            }
            // A cached password for this gateway skips the dialog; unlockDoor reopens the dialog
            // if the lock rejects the password with 13024.
            if (TextUtils.isEmpty(AppUtil.getAdminPassword(gatewayInfo.optString("sn")))) {
                showAdminPwdDialog();
            } else {
                unlockDoor(AppUtil.getAdminPassword(gatewayInfo.optString("sn")));
            }
        } else if (view == playPressedText) {
            // Tapping the prompt retries the stream.
            stopAlarm();
            startVideo();
        } else if (view == fullFlag) {
            // fullFlag is registered for clicks, but a tap on it does nothing.
            return;
        } else if (view == indicateMoreText) {
            // The adapter is built on first use and refreshed afterwards; with no users the grid
            // keeps its previous content, but the detail panel still opens.
            if (onlineUsers.size() > 0) {
                if (null == userAdapter) {
                    userAdapter = new UserListAdapter(this, onlineUsers);
                    userGridView.setAdapter(userAdapter);
                } else {
                    userAdapter.setItems(onlineUsers);
                    userAdapter.notifyDataSetChanged();
                }
            }
            fullFlag.setVisibility(View.GONE);
            fullDetailLayout.setVisibility(View.VISIBLE);
        } else if (view == detailCloseImage) {
            fullDetailLayout.setVisibility(View.GONE);
            fullFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setup order matters. countdownHandler and the views must exist before startAlarm,
     * gatewayInfo must be found before findChannel uses it, and refreshUnlockUi needs both
     * lookups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_call_unlock);
        instance = this;
        // Message timeoutWhat finishes the screen. Message 1 lowers countdown once a second until
        // it reaches 0, and each tick schedules the next.
        if (null == countdownHandler) {
            countdownHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == timeoutWhat) {
                        clearScreenFlags();
                    } else if (msg.what == 1) {
                        if (countdown > 0) {
                            countdown--;
                            countdownText.setText(formatTime(countdown));
                            countdownHandler.removeMessages(1);
                            countdownHandler.sendEmptyMessageDelayed(1, 1000L);
                        }
                    }
                    return false;
                }
            });
        }

        titleBar = findViewById(R.id.activity_call_unlock_title);
        titleBarLeft = titleBar.getTitleBarLeft();
        titleBarLeft.setOnClickListener(this);

        buttonLayout = findViewById(R.id.btn_call_unlock_lyt);
        noUnlockRightText = findViewById(R.id.no_unlock_right_text);
        unlockButton = findViewById(R.id.btn_call_unlock);
        unlockButton.setOnClickListener(this);
        countdownText = findViewById(R.id.chronometer_call_unlock);

        rtvFrame = findViewById(R.id.call_unlock_rtv_flyt);
        rtvView = findViewById(R.id.call_unlock_rtvview);
        noIpcImage = findViewById(R.id.call_unlock_no_ipc_img);
        contentText = findViewById(R.id.call_unlock_content);

        liveLoadingLayout = findViewById(R.id.call_unlock_live_loading_lyt);
        playPressedLayout = findViewById(R.id.call_unlock_live_play_pressed_lyt);
        playPressedText = findViewById(R.id.call_unlock_live_play_pressed);
        playPressedText.setOnClickListener(this);
        placeholderView = playPressedLayout;

        fullFlag = findViewById(R.id.call_unlock_video_full_flag);
        fullText = findViewById(R.id.call_unlock_video_full_text);
        indicateMoreText = findViewById(R.id.call_unlock_indicate_more);
        fullDetailLayout = findViewById(R.id.call_unlock_video_full_detail_lyt);
        detailCloseImage = findViewById(R.id.call_unlock_img_detail_close);
        userGridView = findViewById(R.id.call_unlock_user_gridlist);
        fullFlag.setOnClickListener(this);
        detailCloseImage.setOnClickListener(this);
        indicateMoreText.setOnClickListener(this);

        // Sizes the video frame to 16:9. In portrait the width is the screen width; in landscape
        // it is reduced so the frame leaves room for 110 dp of height. Example at 1920x1080 with
        // dpToPx giving 330 px: 1080 - 607 = 473 > 330, so the frame is 1080 wide and 607 high.
        // Were the leftover under 330, the width would be (1080 - 330) * 16 / 9 = 1333.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rtvFrame.getLayoutParams();
        int screenWidth = AppUtil.getScreenWidth(this);
        int screenHeight = AppUtil.getScreenHeight(this);
        if (screenWidth > screenHeight) {
            if (screenHeight - screenHeight * 9 / 16 > AppUtil.dpToPx(this, 110.0F)) {
                screenWidth = screenHeight;
            } else {
                screenWidth = (screenHeight - AppUtil.dpToPx(this, 110.0F)) * 16 / 9;
            }
        }

        params.width = screenWidth;
        params.height = screenWidth * 9 / 16;
        params.setMargins(0, 0, 0, 0);
        rtvFrame.setLayoutParams(params);

        // The countdown label is widened to match the video frame.
        ViewGroup.LayoutParams countdownParams = countdownText.getLayoutParams();
        countdownParams.width = screenWidth;
        countdownText.setLayoutParams(countdownText.getLayoutParams());

        // SN and devId come from the intent; a missing devId becomes -1, which refreshUnlockUi
        // treats as no camera.
        sn = getIntent().getStringExtra("SN");
        devId = getIntent().getIntExtra("devId", -1);
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            try {
                // Only the description field of the data extra is shown; bad JSON leaves
                // contentText unchanged.
                extraData = new JSONObject(data);
                contentText.setText(extraData.optString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(logTag, "SN == " + sn + ",data == " + data);
        gatewayInfo = findGateway(sn);
        deviceInfo = findChannel(gatewayInfo, devId);
        userName = PreferenceUtil.getString("UserName", "");
        // The countdown starts before the video does.
        startAlarm(0, null, 2);
        refreshUnlockUi();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // All pending ticks, timeouts, polls and posted view updates are dropped, so none of them
        // runs after destruction.
        instance = null;
        super.onDestroy();
        pollHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the screen like the title-bar arrow, then still passes the key on to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAlarm();
            clearScreenFlags();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stopping here sets playing to false, so onResume will start the stream again.
        if (null != rtvView && playing) {
            showPlayFailure(-1);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.d(logTag, logTag + "---onRestart()");
        super.onRestart();
        // lastResumeTime is set only in onCreate, so the countdown restarts only when the activity
        // comes back within 500 ms of its creation; later restarts do nothing here.
        if ((System.currentTimeMillis() - lastResumeTime) > 500L) {
            return;
        } else {
            startAlarm(0, null, 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stream restarts on resume unless the no-camera image is shown, it is already
        // playing, or a poll is pending because it is still initialising.
        if (noIpcImage.getVisibility() != View.VISIBLE && !playing
                && !pollHandler.hasMessages(playStatePollWhat)) {
            startVideo();
        }
    }

    private enum TalkState {
        talk_close,
        talk_opening,
        talk_open
    }
}
