/*
 * Shows a door-lock sub-device of a gateway, plays its live video in an RTVView and sends it an
 * "open" control request carrying an admin password. onActivityCreated fills gatewayInfo,
 * subDevice, gatewaySn and gatewayDevice from the hosting activity and a gateway list lookup;
 * onResume, onClick and sendDeviceControl all read these fields afterwards. onResume uses flags of
 * the sub-device's "appProp" value to decide whether unlocking and video are enabled. Video states
 * come from startPlay or from the handler's polling message and go into onPlayStateChanged, which
 * switches the loading, prompt, no-camera and resource-full overlays. The password from the last
 * successful unlock is cached through AppUtil and reused on the next tap; a dialog asks for one
 * when nothing is cached or the response code is 13024.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.ConfirmDialog;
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

public class DoorLockFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "DoorLockFragment";
    protected LinearLayout loadingLayout;
    protected LinearLayout playPressedLayout;
    protected TextView playPressedText;
    private View rootView;
    private TextView unlockButton;
    private ImageView closeImage;
    private JSONObject gatewayInfo;
    private String gatewaySn;
    private JSONObject subDevice;
    private TextView devNameText;
    private JSONObject gatewayDevice;
    /**
     * Password of the current unlock attempt, taken from the dialog or from the cache; it is
     * written back to the cache only when the control response code is 0.
     */
    private String adminPwd = "";
    private RTVView rtvView;
    private TextView noVideoRightFlag;
    private FrameLayout fullFlag;
    private FrameLayout fullDetailLayout;
    private TextView indicateMore;
    private TextView fullText;
    private GridView userGrid;
    /**
     * Users parsed from the play-state description when the stream reports state 12016; they fill
     * userGrid when indicateMore is tapped.
     */
    private List<JSONObject> onlineUsers = new ArrayList<>();
    private UserListAdapter userAdapter;
    private FrameLayout rtvFrame;
    /**
     * Set once a PLAYING state arrives and cleared by onPlayFailed; onResume skips startPlay while
     * it is set, and onPause stops the stream only while it is set.
     */
    private boolean playStarted;
    private ImageView detailCloseImage;


    /**
     * Message what-code for the delayed poll that re-reads rtvView's play state while the stream
     * is still initialising.
     */
    private static int playStateWhat = 3;
    private ImageView noIpcImage;
    private TextView indicateText;

    /**
     * @param actionName 控制动作
     * @param params     {"securePass":""}
     */
    private void sendDeviceControl(String actionName, JSONObject params) {
        // Returns silently until onActivityCreated has supplied device data, so an unlock attempt
        // before then sends nothing.
        if (subDevice == null) {
            return;
        }
        if (gatewayInfo == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        // Remote unlocking requires flag 1 of appProp, as tested by AppUtil.isFlagSet; without it
        // the user only sees a toast and no request is sent.
        int osdProp = subDevice.optInt("appProp");
        if (!AppUtil.isFlagSet(1, osdProp)) {
            AppUtil.showToast(getActivity(), getString(R.string.dev_not_support_remote_unlocking), Toast.LENGTH_SHORT);
            return;
        }
        try {
            // The request has the shape
            // {"method":"device.Control","params":{"sn","did","cata","act","params"}}; sn is the
            // gateway's "gwSN", did and cata come from the sub-device, and act and params are the
            // arguments.
            JSONObject sendDataObject = new JSONObject();
            sendDataObject.put("method", "device.Control");
            JSONObject dataParams = new JSONObject();
            dataParams.put("sn", gatewayInfo.optString("gwSN"));
            dataParams.put("did", subDevice.optInt("did"));
            dataParams.put("cata", subDevice.optString("cata"));
            dataParams.put("act", actionName);
            dataParams.put("params", params);
            sendDataObject.put("params", dataParams);
            String sendDataString = sendDataObject.toString();
            // writeItem hands the response string straight back, so the request blocks the calling
            // thread, which is the UI thread when it comes from a click; a response that is not
            // JSON throws JSONException, which is only logged.
            String receivedDataString = AdkBridge.writeItem(sendDataString);
            JSONObject baseResponse = new JSONObject(receivedDataString);
            if (baseResponse == null) {
                return;
            }
            int result = baseResponse.optInt("code");
            // Code 0 means the door opened; caching the password lets the next unlock tap skip the
            // dialog.
            if (result == 0) {
                AppUtil.showToast(getActivity(), getString(R.string.unlock_success), Toast.LENGTH_SHORT);
                AppUtil.setCachedValue(adminPwd);
            } else {
                // Code 12022 shows only its mapped error text, code 13024 reopens the password
                // dialog next to the failure toast so the user can retry, and all other codes show
                // the failure toast.
                if (result == 12022) {
                    AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), result),
                            Toast.LENGTH_SHORT);
                } else if (result == 13024) {
                    showAdminPwdDialog();
                    AppUtil.showToast(getActivity(),
                            String.format(getString(R.string.unlock_failed),
                                    ErrorMessageUtil.getErrorString(getActivity(), result)),
                            Toast.LENGTH_SHORT);
                } else {
                    AppUtil.showToast(getActivity(),
                            String.format(getString(R.string.unlock_failed),
                                    ErrorMessageUtil.getErrorString(getActivity(), result)),
                            Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAdminPwdDialog() {
        // No dialog appears without the gateway record or an attached activity, so an unlock
        // attempt with no cached password then does nothing.
        if (gatewayDevice == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        final View adminPwdView = SkinManager.getInstance().getLayoutInflater().inflate(
                R.layout.lyt_dialog_confirm_with_edit, null);
        dialog.setContentView(adminPwdView);
        TextView titleText = adminPwdView.findViewById(R.id.dialog_edit_title);
        titleText.setText(String.format(getString(R.string.admin_pwd)));
        TextView contentText = adminPwdView.findViewById(R.id.dialog_edit_content);
        contentText.setText(getString(R.string.input_admin_pwd));
        final ClearEditText pwdEdit = adminPwdView.findViewById(R.id.dialog_edit_edittext);
        // Numeric password input, so only digits are entered and they are masked.
        pwdEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        pwdEdit.setHint(getString(R.string.admin_pwd));
        TextView okText = adminPwdView.findViewById(R.id.dialog_edit_positive);
        TextView cancelText = adminPwdView.findViewById(R.id.dialog_edit_negative);
        // The activity stays registered with ActivityTracker while the dialog is open; each exit
        // path (OK with text, cancel, back key) removes it again.
        ActivityTracker.addActivity(getActivity());
        dialog.setPositiveButton(okText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdEdit.getText().toString();
                // An empty entry keeps the dialog open and shows a toast; a non-empty one is
                // stored in adminPwd and sent as securePass with the "open" action, and
                // sendDeviceControl caches it only if that succeeds.
                if (!TextUtils.isEmpty(pwd)) {
                    dialog.dismiss();
                    ActivityTracker.removeActivity(getActivity());
                    adminPwd = pwd;
                    try {
                        JSONObject params = new JSONObject();
                        params.put("securePass", pwd);
                        sendDeviceControl("open", params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtil.showToast(getActivity(), getString(R.string.input_admin_pwd), Toast.LENGTH_LONG);
                }
            }
        });
        dialog.setNegativeButton(cancelText, new View.OnClickListener() {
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
                // Returning false leaves the key event unconsumed, so the dialog's default key
                // handling still runs after this listener.
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Each playStateWhat message reads rtvView's current state and passes it to
     * onPlayStateChanged, which queues the message again 100 ms later while the state is still
     * PLAY_INIT; this loop is the polling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == playStateWhat) {
                // 播放状态返回
                int playState = rtvView.getPlayState();
                onPlayStateChanged(playState);
            }
            return false;
        }
    });

    /**
     * 开始视频
     */
    private void startPlay() {
        // Starts the stream for the gateway SN and the sub-device's did and handles the returned
        // state right away, which begins polling if the stream is still initialising; subDevice
        // must be set.
        int playState = VideoHelper.startDevSrcVideo(rtvView, gatewaySn, subDevice.optInt("did"));
        onPlayStateChanged(playState);
    }

    private void showFullTip() {
        if (gatewayDevice == null) {
            return;
        }
        // Builds the level label from "gLevel"; for example, gLevel 3 gives "G30", which goes into
        // the resource-full tip.
        String glevel = "G" + gatewayDevice.optInt("gLevel") + "0";
        fullText.setText(String.format(getString(R.string.tips_remote_video_resource_full), glevel));
    }

    /**
     * Requests the full device list ("device.GetList" with serve "all") and returns the first
     * entry whose "sn" equals sn; it returns null on a nonzero code (with a toast), an empty or
     * missing list, no match or malformed JSON.
     */
    private JSONObject findGatewayBySn(String sn) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("method", "device.GetList");
            JSONObject param = new JSONObject();
            param.put("serve", "all");
            obj.put("params", param);
            String response = AdkBridge.readItem(obj.toString());
            JSONObject responseObj = new JSONObject(response);
            int code = responseObj.optInt("code");
            if (code != 0) {
                Log.e(TAG, ErrorMessageUtil.getErrorString(getActivity(), code));
                AppUtil.showToast(getActivity(),
                        String.format(getString(R.string.get_gw_failed),
                                ErrorMessageUtil.getErrorString(getActivity(), code)),
                        Toast.LENGTH_LONG);
                return null;
            }
            JSONArray array = responseObj.optJSONArray("data");
            if (array == null || array.length() <= 0) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) == null) {
                    continue;
                }
                if (TextUtils.equals(array.optJSONObject(i).optString("sn"), sn)) {
                    return array.optJSONObject(i);
                }
            }
        } catch (JSONException e) {
            AppUtil.showToast(getActivity(), getString(R.string.abnormal_data_processing), Toast.LENGTH_LONG);
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_comm_doorlock, container, false);
        devNameText = rootView.findViewById(R.id.dev_fragment_devname);
        closeImage = rootView.findViewById(R.id.close_imageview);
        ((RelativeLayout) rootView.findViewById(R.id.dev_img_lyt)).setVisibility(View.GONE);
        rtvFrame = rootView.findViewById(R.id.doorlock_rtv_flyt);
        rtvView = rootView.findViewById(R.id.doorlock_rtvview);
        loadingLayout = rootView.findViewById(R.id.doorlock_video_loading_lyt);
        playPressedLayout = rootView.findViewById(R.id.doorlock_video_play_pressed_lyt);
        playPressedText = rootView.findViewById(R.id.doorlock_video_play_pressed);
        playPressedText.setOnClickListener(this);
        noVideoRightFlag = rootView.findViewById(R.id.doorlock_no_video_right_flag);

        noIpcImage = rootView.findViewById(R.id.fragment_doorlock_no_ipc_img);
        unlockButton = rootView.findViewById(R.id.btn_doorlock_unlock);
        indicateText = rootView.findViewById(R.id.doorlock_indicate_text);
        noIpcImage = rootView.findViewById(R.id.fragment_doorlock_no_ipc_img);
        fullFlag = rootView.findViewById(R.id.doorlock_video_full_flag);
        indicateMore = rootView.findViewById(R.id.doorlock_indicate_more);
        indicateMore.setOnClickListener(this);
        fullText = rootView.findViewById(R.id.doorlock_video_full_text);
        fullDetailLayout = rootView.findViewById(R.id.doorlock_video_full_detail_lyt);
        userGrid = rootView.findViewById(R.id.doorlock_user_gridlist);
        detailCloseImage=rootView.findViewById(R.id.doorlock_img_detail_close);
        detailCloseImage.setOnClickListener(this);

        // Sizes the video frame to 16:9. In landscape, for example 1920x1080 with 110dp = 330 px:
        // 1080 - 607 = 473 > 330, so the frame is 1080x607. At a height of 600: 600 - 337 = 263 ≤
        // 330, so the height becomes 270 and the frame is 480x270. In portrait with width 1080,
        // the frame is 1080x607.
        LinearLayout.LayoutParams rtvFrameLayoutParams = (LinearLayout.LayoutParams) rtvFrame
                .getLayoutParams();
        int width = AppUtil.getScreenWidth(getActivity());
        int height = AppUtil.getScreenHeight(getActivity());
        if (width > height) {
            int rtvWidth;
            int rtvHeight = height;
            if (height - (rtvHeight * 9 / 16) > AppUtil.dpToPx(getActivity(),
                    110.0F)) {
                rtvWidth = height;
            } else {
                rtvHeight = height - AppUtil.dpToPx(getActivity(),
                        110.0F);
                rtvWidth = rtvHeight * 16 / 9;
            }
            rtvFrameLayoutParams.width = rtvWidth;
            rtvFrameLayoutParams.height = rtvWidth * 9 / 16;
            rtvFrameLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            rtvFrameLayoutParams.width = width;
            rtvFrameLayoutParams.height = width * 9 / 16;
            rtvFrameLayoutParams.setMargins(0, 0, 0, 0);
        }
        rtvFrame.setLayoutParams(rtvFrameLayoutParams);
        return rootView;
    }


    protected void hideLoading() {
        // Posting through the handler queues the change behind any pending poll messages, so it
        // runs after them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    protected void showPlayPrompt(String string) {
        playPressedLayout.setVisibility(View.VISIBLE);

        playPressedText.setText(string);
    }

    protected void showLoading(final String prompt) {
        // The loading overlay is shown through the handler queue, while the play prompt is hidden
        // at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });

        playPressedLayout.setVisibility(View.GONE);
    }

    public void onPlayStateChanged(int stateCode) {
        // Every state first hides the no-camera, full-flag and full-detail overlays and clears
        // keep-screen-on; each branch then restores only what its state needs.
        noIpcImage.setVisibility(View.GONE);
        fullFlag.setVisibility(View.GONE);
        fullDetailLayout.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // PLAY_INIT shows loading and schedules one poll in 100 ms; removing pending messages
        // first keeps at most one poll queued.
        if (stateCode == RTVView.PlayState.PLAY_INIT) {
            showLoading(getString(R.string.common_loading));
            handler.removeMessages(playStateWhat);
            handler.sendEmptyMessageDelayed(playStateWhat, 100);
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (stateCode == RTVView.PlayState.PLAYING) {
            // PLAYING stops polling, hides loading and keeps the screen on while video runs.
            playStarted = true;
            handler.removeMessages(playStateWhat);
            hideLoading();
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (stateCode == RTVView.PlayState.PLAY_FAILED) {
            // An explicit failure stops the stream and shows the generic play-failed prompt.
            handler.removeMessages(playStateWhat);
            VideoHelper.stopVideo(rtvView);
            onPlayFailed(R.string.video_play_fail);
        } else if (stateCode == 13020 || stateCode == 13031) {
            // States 13020 and 13031 show the no-camera image instead of a retry prompt and stop
            // neither polling nor the stream.
            noIpcImage.setVisibility(View.VISIBLE);
            playPressedLayout.setVisibility(View.GONE);
            hideLoading();
        } else if (stateCode == 12016) {
            // State 12016 shows the resource-full tip and rebuilds onlineUsers from the
            // "onlineUsers" array of the play-state description JSON, for the detail grid.
            hideLoading();
            playPressedLayout.setVisibility(View.GONE);
            fullFlag.setVisibility(View.VISIBLE);
            showFullTip();
            String playStateDesc = rtvView.getPlayStateDesc();
            if (playStateDesc != null) {
                onlineUsers.clear();
                try {
                    JSONObject playStateDescObj = new JSONObject(playStateDesc);
                    if (playStateDescObj != null) {
                        if (playStateDescObj.optJSONArray("onlineUsers")
                                != null) {
                            for (int i = 0; i < playStateDescObj.optJSONArray
                                    ("onlineUsers").length(); i++) {
                                onlineUsers.add(playStateDescObj.optJSONArray
                                        ("onlineUsers").optJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any other value is treated as an error code and mapped to a string resource, which
            // onPlayFailed then shows.
            handler.removeMessages(playStateWhat);
            onPlayFailed(ErrorMessageUtil.getErrorStringResId(getActivity(), stateCode));
        }

        String playStateDesc = rtvView.getPlayStateDesc();
        Log.d(TAG, "playState == " + stateCode +", playStateDesc == " + playStateDesc);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        unlockButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // The hosting activity must implement DeviceDataProvider, or the cast throws
        // ClassCastException; the gateway lookup then runs synchronously on this thread.
        gatewayInfo = ((DeviceDataProvider) getActivity()).getDeviceData();
        if (gatewayInfo != null) {
            subDevice = gatewayInfo.optJSONObject("subDev");
            gatewaySn = gatewayInfo.optString("gwSN");
            gatewayDevice = findGatewayBySn(gatewaySn);
        }
        if (subDevice != null) {
            devNameText.setText(subDevice.optString("name"));
        }
    }

    public void onPlayFailed(final int errorMessage) {
        // Stops the stream and clears playStarted before the prompt is posted, so a later onResume
        // starts video again.
        hideLoading();

        VideoHelper.stopVideo(rtvView);

        playStarted = false;

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A positive errorMessage is a string resource id; a non-positive value, such as
                // the -1 from onPause, shows the plain "click to play" prompt.
                if (errorMessage > 0) {
                    int errorCode = 0;
                    if (rtvView != null) {
                        errorCode = rtvView.getPlayFailedCode();
                    }
                    // A nonzero failure code from the view is appended to the message; for
                    // example, code 5 gives "<message>[5]".
                    if (errorCode == 0) {
                        showPlayPromptRes(errorMessage);
                    } else {
                        showPlayPrompt(getString(errorMessage) + "[" + errorCode + "]");
                    }
                } else {
                    playPressedLayout.setVisibility(View.VISIBLE);
                    playPressedText.setText(getString(R.string.click_to_play));
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void showPlayPromptRes(int rid) {
        playPressedLayout.setVisibility(View.VISIBLE);

        playPressedText.setText(rid);
    }

    @Override
    public void onClick(View view) {
        if (view == closeImage) {
            getActivity().finish();
        } else if (view == unlockButton) {
            if (subDevice == null) {
                return;
            }
            // The admin flag is enforced only when the gateway record is known; without it, the
            // unlock goes ahead.
            if (gatewayDevice != null) {
                if (!gatewayDevice.optBoolean("admin")) {
                    AppUtil.showToast(getActivity(), getString(R.string.only_administrator_can_unlock), Toast.LENGTH_LONG);
                    return;
                }
            }
            // A cached password is tried first; the dialog appears only when nothing is cached, or
            // later when the response code is 13024.
            if (TextUtils.isEmpty(AppUtil.getCachedValue())) {
                showAdminPwdDialog();
            } else {
                try {
                    JSONObject params = new JSONObject();
                    adminPwd = AppUtil.getCachedValue();
                    params.put("securePass", adminPwd);
                    sendDeviceControl("open", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (view == playPressedText) {
            startPlay();
        } else if (view == fullFlag) {

        } else if (view == indicateMore) {
            // onlineUsers is filled by onPlayStateChanged in state 12016; the adapter is created
            // on the first tap and refreshed on later ones, and the detail panel opens even when
            // the list is empty.
            if (onlineUsers.size() > 0) {
                if (userAdapter == null) {
                    userAdapter = new UserListAdapter(getActivity(), onlineUsers);
                    userGrid.setAdapter(userAdapter);
                } else {
                    userAdapter.setItems(onlineUsers);
                    userAdapter.notifyDataSetChanged();
                }
            }
            fullFlag.setVisibility(View.GONE);
            fullDetailLayout.setVisibility(View.VISIBLE);
        } else if (view == detailCloseImage) {
            // Closing the detail panel brings back the compact resource-full flag.
            fullDetailLayout.setVisibility(View.GONE);
            fullFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (subDevice == null) {
            return;
        }
        // appProp flag 5 enables the unlock button, and flag 3 decides whether video is offered;
        // without flag 3, loading and prompt are hidden and the no-camera image is shown.
        int osdProp = subDevice.optInt("appProp");
        if (AppUtil.isFlagSet(5, osdProp)) {
            unlockButton.setEnabled(true);
        }
        if (AppUtil.isFlagSet(3, osdProp)) {
            // Avoids restarting a stream that is still marked as running when the fragment
            // resumes.
            if (!playStarted) {
                startPlay();
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
            playPressedLayout.setVisibility(View.GONE);
            noIpcImage.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onPause() {
        if (rtvView != null) {
            // Stops a running stream and resets to the "click to play" prompt through
            // onPlayFailed(-1); because playStarted is then false, the next onResume restarts
            // video.
            if (playStarted) {
                onPlayFailed(-1);
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending polls and posted overlay updates, so none of them touch views after the
        // fragment has stopped.
        handler.removeCallbacksAndMessages(null);
    }
}
