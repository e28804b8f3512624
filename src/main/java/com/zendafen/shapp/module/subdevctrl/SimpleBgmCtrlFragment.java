/*
 * Shows a control panel for one background-music sub-device behind a gateway and keeps it in step
 * with the device. The host activity supplies the gateway JSON through DeviceDataProvider, and
 * onActivityCreated takes the "subDev" object and gateway serial from it. fetchDetailState reads
 * the device's detail state through AdkBridge.readItem into deviceState, and updateUi draws the
 * play icon, volume bar and on/off buttons from it. Button clicks and releasing the volume bar
 * send a "device.Control" request through AdkBridge.writeItem; on success the state is read and
 * drawn again at once. A self-rescheduling handler message (what 1000) re-reads the state once a
 * second from onResume until onPause or onStop, and is suspended while the volume bar is dragged.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleBgmCtrlFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "SimpleBgmCtrlFragment";
    private RelativeLayout devImageLayout;
    private Button onButton;               // 打开按钮
    private Button offButton;              // 关闭按钮
    private TextView deviceNameLabel;       // 设备名标签
    private ImageView deviceImage;          // 设备图标
    private ImageView closeButton;          // 关闭按钮
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playButton;
    private TextView volumeLabel;
    private TextView volumeMaxLabel;
    private TextView volumeMinLabel;
    private SeekBar volumeSeekBar;

    private JSONObject gatewayInfo;        // 网关信息
    private JSONObject subDevInfo;         // 子设备信息
    private String gatewaySn;               // 网关序列号
    /**
     * Holds the "data" object of the last reply whose code was 0. It stays null until such a reply
     * arrives, and keeps its old value when a later read fails.
     */
    private JSONObject deviceState;        // 从adk获得的设备状态

    /**
     * Set only in updateUi, true when "state" equals "Play" ignoring case, so "play" or "PLAY"
     * also count as playing.
     */
    private boolean playing = false;       // 播放状态
    /**
     * Raw reply text of the last detail-state read that differed from the one before; it is
     * compared as exact text, not as parsed JSON.
     */
    private String lastStateJson = null;
    /**
     * Set by each fetchDetailState call and read by the poll to decide whether to redraw.
     */
    private boolean stateChanged = false;   // 状态信息是否改变;

    // 定时刷新状态
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1000 is handled; any other message is ignored. The same number also serves
            // as the 1000 ms poll delay.
            if (msg.what == 1000) {
                Log.d(TAG, "定时刷新简易型背景音乐状态");
                // 刷新设备状态信息
                fetchDetailState();
                // When the reply text matches the previous one, the view is left alone, so an idle
                // device costs one read per second and no redraw.
                if (stateChanged) {
                    updateUi();
                }
                // Rescheduling happens inside the handler, so the loop runs until the message is
                // removed in onPause() or onStop().
                refreshHandler.sendEmptyMessageDelayed(1000, 1000);
            }
            return false;
        }
    });

    /**
     * Must run after onCreateView has assigned the views. The close button is bound separately in
     * onActivityCreated.
     */
    private void bindListeners(){
        onButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with SkinManager's inflater rather than the one passed in.
        View view = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_simple_bgm, container, false);
        devImageLayout = (RelativeLayout) view.findViewById(R.id.dev_img_lyt);
        // The device image area is hidden here and nothing in this class shows it again.
        devImageLayout.setVisibility(View.GONE);
        deviceImage = (ImageView) view.findViewById(R.id.imageViewDevice);
        deviceNameLabel = (TextView) view.findViewById(R.id.dev_fragment_devname);
        closeButton = (ImageView) view.findViewById(R.id.close_imageview);
        prevButton = (ImageView) view.findViewById(R.id.bgm_simple_prev);
        nextButton = (ImageView) view.findViewById(R.id.bgm_simple_next);
        playButton = (ImageView) view.findViewById(R.id.bgm_simple_play);
        onButton = (Button) view.findViewById(R.id.bgm_simple_btn_on);
        offButton = (Button) view.findViewById(R.id.bgm_simple_btn_off);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.bgm_simple_volume_seekbar);
        volumeLabel = (TextView) view.findViewById(R.id.bgm_simple_volume_label);
        volumeMaxLabel = (TextView) view.findViewById(R.id.bgm_simple_volume_max);
        volumeMinLabel = (TextView) view.findViewById(R.id.bgm_simple_volume_min);
        // With a skin active, the seek bar's track and thumb are replaced by the skin's drawables;
        // otherwise the layout's own drawables stay.
        if (SkinManager.getInstance().hasSkin()) {
            volumeSeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            volumeSeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        closeButton.setOnClickListener(this);

        // The host activity must implement DeviceDataProvider, or this cast throws
        // ClassCastException. If it returns null, gatewayInfo and subDevInfo stay null and both
        // sending and fetching return early, so the panel never changes.
        gatewayInfo = ((DeviceDataProvider) getActivity()).getDeviceData();
        if (gatewayInfo != null) {
            subDevInfo = gatewayInfo.optJSONObject("subDev");
            gatewaySn = gatewayInfo.optString("gwSN");
        }
        if (subDevInfo != null) {
            deviceNameLabel.setText(subDevInfo.optString("name"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one act string passed to sendControlCommand. For these acts no extra
        // parameters are sent.
        switch (v.getId()) {
            // 打开设备
            case R.id.bgm_simple_btn_on:
                sendControlCommand("open", null);
                break;
            // 关闭设备
            case R.id.bgm_simple_btn_off:
                sendControlCommand("close", null);
                break;
            // 关闭详情页面
            case R.id.close_imageview:
                // Ends the host activity rather than only removing this fragment.
                getActivity().finish();
                break;
            case R.id.bgm_simple_prev:
                sendControlCommand("jlast", null);
                break;
            case R.id.bgm_simple_next:
                sendControlCommand("jnext", null);
                break;
            case R.id.bgm_simple_play:
                // 播放与暂停都用 pause 命令切换
                if (playing) {
                    sendControlCommand("pause", null);
                } else {
                    sendControlCommand("pause", null);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The poll is paused while the bar is dragged, and restarted when the drag ends.
        refreshHandler.removeMessages(1000);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, " seekBar-- " + seekBar.getProgress());
        // Only the volume bar sends a command. For example, releasing it at 35 sends act "volume"
        // with params {"volume":35}.
        if (seekBar == volumeSeekBar) {
            refreshHandler.removeMessages(1000);
            try {
                JSONObject volume = new JSONObject();
                volume.put("volume", seekBar.getProgress());
                sendControlCommand("volume", volume);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The poll restarts one second after the volume command, whatever its result.
            refreshHandler.sendEmptyMessageDelayed(1000, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is read and drawn at once, whether or not stateChanged is set, so the panel is
        // filled before the first tick.
        fetchDetailState();
        updateUi();
        // Pending polls are removed before scheduling, so repeated calls to onResume() leave only one
        // 1000 message queued.
        refreshHandler.removeMessages(1000);
        refreshHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops here and resumes in onResume().
        refreshHandler.removeMessages(1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 卸载前先停掉查询子设备详细信息的定时消息
        refreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 发送控制命令
     */
    private void sendControlCommand(String act, JSONObject params) {
        // Without gateway or sub-device data no request is built and the user gets no feedback.
        if (gatewayInfo == null) {
            return;
        }

        if (subDevInfo == null) {
            return;
        }

        try {
            // The request takes the form
            // {"method":"device.Control","params":{"sn","did","cata","act","params"}}. With
            // org.json, putting a null value removes the key, so open, close, jlast, jnext and
            // pause requests carry no inner "params".
            JSONObject req = new JSONObject();
            req.put("method", "device.Control");
            JSONObject para = new JSONObject();
            para.put("sn", gatewayInfo.optString("gwSN"));
            para.put("did", subDevInfo.optInt("did"));
            para.put("cata", subDevInfo.optString("cata"));
            para.put("act", act);
            para.put("params", params);
            req.put("params", para);
            String result = AdkBridge.writeItem(req.toString());
            JSONObject json = new JSONObject(result);
            if (json == null) {
                return;
            }

            // A reply without "code" yields 0 from optInt and is handled as success.
            int code = json.optInt("code");
            if (code == 0) {
                // 控制后立刻刷新界面
                fetchDetailState();
                updateUi();
            } else if (code == 12022) {
                AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), code), Toast.LENGTH_SHORT);
            } else {
                AppUtil.showToast(getActivity(), String.format(getString(R.string.control_failed), ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置控件的可用性
     *
     * @param enabled 是否可用
     */
    private void setControlsEnabled(boolean enabled, boolean playing) {
        // Play, previous, next and the volume bar follow the device's on state. The on and off
        // buttons are never disabled here.
        playButton.setEnabled(enabled);
        prevButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        volumeSeekBar.setEnabled(enabled);

        // The playing parameter hides the field of the same name. When enabled, playing shows the
        // pause icon and stopped shows the play icon; when disabled, the _pressed variants of the
        // same icons are used.
        if (enabled) {
            if (playing) {
                if (!SkinManager.getInstance().hasSkin()) {
                    playButton.setImageResource(R.drawable.bgm_pause);
                } else {
                    SkinManager.getInstance().setImageSrc(playButton, R.drawable.bgm_pause);
                }
            } else {
                if (!SkinManager.getInstance().hasSkin()) {
                    playButton.setImageResource(R.drawable.bgm_play);
                } else {
                    SkinManager.getInstance().setImageSrc(playButton, R.drawable.bgm_play);
                }
            }
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(prevButton, R.drawable.bgm_prev);
            } else {
                prevButton.setImageResource(R.drawable.bgm_prev);
            }

            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(nextButton, R.drawable.bgm_next);
            } else {
                nextButton.setImageResource(R.drawable.bgm_next);
            }
        } else {
            if (playing) {
                if (!SkinManager.getInstance().hasSkin()) {
                    playButton.setImageResource(R.drawable.bgm_pause_pressed);
                } else {
                    SkinManager.getInstance().setImageSrc(playButton, R.drawable.bgm_pause_pressed);
                }
            } else {
                if (!SkinManager.getInstance().hasSkin()) {
                    playButton.setImageResource(R.drawable.bgm_play_pressed);
                } else {
                    SkinManager.getInstance().setImageSrc(playButton, R.drawable.bgm_play_pressed);
                }
            }
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(prevButton, R.drawable.bgm_prev);
            } else {
                prevButton.setImageResource(R.drawable.bgm_prev);
            }
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(nextButton, R.drawable.bgm_next);
            } else {
                nextButton.setImageResource(R.drawable.bgm_next);
            }
        }
    }

    /**
     * 更新界面
     */
    private void updateUi() {
        // Nothing is drawn until a detail-state read has returned code 0.
        if (deviceState == null) {
            return;
        }
        // 读取设备状态
        if (deviceState.optString("state").equalsIgnoreCase("Play")) {
            playing = true;
            if (!SkinManager.getInstance().hasSkin()) {
                playButton.setImageResource(R.drawable.bgm_pause);
            } else {
                SkinManager.getInstance().setImageSrc(playButton, R.drawable.bgm_pause);
            }
        } else {
            playing = false;
            if (!SkinManager.getInstance().hasSkin()) {
                playButton.setImageResource(R.drawable.bgm_play);
            } else {
                SkinManager.getInstance().setImageSrc(playButton, R.drawable.bgm_play);
            }
        }
        // 从ADK获取音量信息
        volumeSeekBar.setOnSeekBarChangeListener(null);
        volumeSeekBar.setProgress(deviceState.optInt("volume"));
        Log.d(TAG, "Device.volume : " + deviceState.optInt("volume"));
        volumeSeekBar.setOnSeekBarChangeListener(this);
        // 读取开关状态
        if (deviceState.optBoolean("on")) {
            // 设备开
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(onButton, R.drawable.subdev_ctrl_btn_left_click);
                SkinManager.getInstance().setViewBackground(offButton, R.drawable.subdev_ctrl_btn_right);
            } else {
                onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left_click);
                offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right);

            }

            // Called after playing is updated above, so the play icon set here matches the icon
            // just drawn.
            setControlsEnabled(true, playing);
        } else {
            // 设备关
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(onButton, R.drawable.subdev_ctrl_btn_left);
                SkinManager.getInstance().setViewBackground(offButton, R.drawable.subdev_ctrl_btn_right_click);
            } else {
                onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left);
                offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right_click);
            }
            setControlsEnabled(false, playing);
        }
    }

    /**
     * 从adk中取得设备详细状态
     */
    private void fetchDetailState() {
        // Without gateway or sub-device data, deviceState and stateChanged keep their old values.
        if (gatewayInfo == null) {
            return;
        }
        if (subDevInfo == null) {
            return;
        }
        try {
            JSONObject req = new JSONObject();
            req.put("method", "device.GetDetailState");
            JSONObject params = new JSONObject();
            params.put("sn", gatewayInfo.optString("gwSN"));
            params.put("did", subDevInfo.optInt("did"));
            params.put("cata", subDevInfo.optString("cata"));
            req.put("params", params);
            // The request carries the same sn, did and cata fields as the control request, under
            // method "device.GetDetailState".
            String result = AdkBridge.readItem(req.toString());
            // The comparison uses the raw text before any parsing, so error replies also count as
            // changes. The first read always counts as changed, and two identical texts in a row
            // set stateChanged to false.
            if (TextUtils.isEmpty(lastStateJson)) {
                lastStateJson = result;
                stateChanged = true;
            } else if (TextUtils.equals(lastStateJson, result)) {
                stateChanged = false;
            } else {
                stateChanged = true;
                lastStateJson = result;
            }
            JSONObject json = new JSONObject(result);
            if (json == null) {
                return;
            }
            // On a non-zero code deviceState keeps its last good value, so a redraw triggered by
            // the changed text uses that older state.
            if (json.optInt("code") == 0) {
                deviceState = json.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
