/*
 * Controls a dimmable light sub-device with a brightness of 0 to 100 and an on/off state. The on
 * and off buttons, one-step taps and press-and-hold on the min and max labels, and seek bar drags
 * each send a device.Control request through AdkBridge.writeItem. A reply with code 0 is followed
 * at once by a device.GetDetailState read that redraws the bar, the percent text and the button
 * backgrounds. A main-thread handler polls the state every second and runs the 100 ms hold loops,
 * and all these paths share the brightness field. Device data comes from the host activity in
 * onActivityCreated and must be present before any request is built.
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

public class LevelLightFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "LevelLightFragment";
    /**
     * Handler message kinds: TYPE_STOP lowers and TYPE_START raises brightness while the min or
     * max label is held, and TYPE_UPDATE_STATE is the 1 s poll.
     */
    private static final int TYPE_STOP = 1;
    private static final int TYPE_START = 2;
    private static final int TYPE_UPDATE_STATE = 1000;
    private ImageView deviceImage;
    private TextView deviceNameText;
    private ImageView closeImage;
    private SeekBar brightSeekBar;
    private Button onButton;
    private Button offButton;
    private TextView minLabel;
    private TextView maxLabel;
    private TextView brightnessText;

    private JSONObject deviceInfo;
    private JSONObject subDevice;

    private JSONObject detailState;
    /**
     * Current brightness, 0 to 100, kept in step with the bar and sent as the bright param.
     */
    private int brightness;

    /**
     * Raw text of the last state reply; stateChanged is true when a new reply differs from it.
     */
    private String lastState = null;
    private boolean stateChanged = false;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message arriving after the activity is gone is dropped so no view is touched.
            if (getActivity() == null) {
                return false;
            }

            // Poll, redraw only when the reply text changed, then fall through to reschedule.
            if (msg.what == TYPE_UPDATE_STATE) {
                Log.d(TAG, "定时刷新调光灯状态");
                refreshState();

                if (stateChanged) {
                    refreshBrightness();
                }
            } else if (msg.what == TYPE_STOP) {
                // While the min label is pressed, lower by one every 100 ms down to 0 without
                // restarting the poll; from 80, a 1 s hold gives about 10 steps, ending near 70.
                if (minLabel.isPressed()) {
                    if (brightness > 0) {
                        brightness--;
                    } else {
                        brightness = 0;
                    }
                    brightSeekBar.setProgress(brightness);
                    handler.sendEmptyMessageDelayed(TYPE_STOP, 100);
                    return false;
                } else {
                    // Released: send the reached brightness once, clear both loops, and restart
                    // the poll below.
                    try {
                        JSONObject paramsJson = new JSONObject();
                        paramsJson.put("bright", brightness);
                        sendControl("bright", paramsJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.removeMessages(TYPE_STOP);
                    handler.removeMessages(TYPE_START);
                }
            } else if (msg.what == TYPE_START) {
                // Same loop upward, capped at 100; on release only the START loop is cleared.
                if (maxLabel.isPressed()) {
                    if (brightness < 100) {
                        brightness++;
                    } else {
                        brightness = 100;
                    }
                    brightSeekBar.setProgress(brightness);
                    handler.sendEmptyMessageDelayed(TYPE_START, 100);
                    return false;
                } else {
                    try {
                        JSONObject paramsJson = new JSONObject();
                        paramsJson.put("bright", brightness);
                        sendControl("bright", paramsJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.removeMessages(TYPE_START);
                }
            } else {
                // Unknown kinds end here without restarting the poll.
                return false;
            }
            // Replaces any queued poll, so only one is pending.
            handler.removeMessages(TYPE_UPDATE_STATE);
            handler.sendEmptyMessageDelayed(TYPE_UPDATE_STATE, 1000);
            return false;
        }
    });
    /**
     * Cleared when sendControl starts and set again once its reply is parsed or parsing fails;
     * label taps skip sending while it is false.
     */
    private boolean controlReady = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the skin inflater; when a skin is present, it also supplies the image and
        // seek bar drawables.
        LayoutInflater skinInflater = SkinManager.getInstance().getLayoutInflater();
        View view = skinInflater.inflate(R.layout.lyt_fragment_ctrl_levellight, container, false);
        deviceImage = (ImageView) view.findViewById(R.id.imageViewDevice);
        deviceNameText = (TextView) view.findViewById(R.id.dev_fragment_devname);


        closeImage = (ImageView) view.findViewById(R.id.close_imageview);

        brightSeekBar = (SeekBar) view.findViewById(R.id.bright_seekbar);

        onButton = (Button) view.findViewById(R.id.light_btn_on);
        onButton.setOnClickListener(this);
        offButton = (Button) view.findViewById(R.id.light_btn_off);
        offButton.setOnClickListener(this);

        minLabel = (TextView) view.findViewById(R.id.fragment_dimmer_bright_min_label);
        minLabel.setOnClickListener(this);
        minLabel.setOnLongClickListener(this);
        maxLabel = (TextView) view.findViewById(R.id.fragment_dimmer_bright_max_label);
        maxLabel.setOnClickListener(this);
        maxLabel.setOnLongClickListener(this);

        brightnessText = (TextView) view.findViewById(R.id.fragment_dimmer_bright_value);
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(deviceImage, R.drawable.levellight_large);
            brightSeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            brightSeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));
        } else {
            deviceImage.setImageResource(R.drawable.levellight_large);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        closeImage.setOnClickListener(this);
        // The host activity must implement DeviceDataProvider, or the cast throws
        // ClassCastException.
        deviceInfo = ((DeviceDataProvider) getActivity()).getDeviceData();
        if (deviceInfo != null) {
            subDevice = deviceInfo.optJSONObject("subDev");
        }
        if (subDevice != null) {
            deviceNameText.setText(subDevice.optString("name"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            getActivity().finish();
        } else if (v == onButton) {
            // On and off send no params; success triggers an immediate read that updates the
            // button backgrounds.
            sendControl("open", null);
        } else if (v == offButton) {
            sendControl("close", null);
        } else if (v == minLabel) {
            // A tap moves brightness by one within 0 to 100 and moves the bar even while a command
            // is in flight; only the send is skipped then.
            if (brightness <= 0) {
                return;
            }
            brightness--;
            brightSeekBar.setProgress(brightness);
            if (!controlReady) {
                return;
            }
            try {
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("bright", brightness);
                sendControl("bright", paramsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == maxLabel) {
            if (brightness >= 100) {
                return;
            }
            brightness++;
            brightSeekBar.setProgress(brightness);
            if (!controlReady) {
                return;
            }
            try {
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("bright", brightness);
                sendControl("bright", paramsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 长按监听
     */
    @Override
    public boolean onLongClick(View view) {
        // A long press cancels the poll and starts the matching loop after 100 ms; it returns true
        // for any view, so a long press never turns into a click.
        if (view == minLabel) {
            handler.removeMessages(TYPE_UPDATE_STATE);
            handler.removeMessages(TYPE_STOP);
            handler.sendEmptyMessageDelayed(TYPE_STOP, 100);
        } else if (view == maxLabel) {
            handler.removeMessages(TYPE_UPDATE_STATE);
            handler.removeMessages(TYPE_START);
            handler.sendEmptyMessageDelayed(TYPE_START, 100);
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The percent text is progress over max; with max 100, progress 65 shows 65%.
        brightness = progress;
        brightnessText.setText(progress * 100 / seekBar.getMax() + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The poll is paused while the bar is dragged, and restarted when the drag ends.
        handler.removeMessages(TYPE_UPDATE_STATE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the level where the drag ended, then restarts the 1 s poll.
        brightness = seekBar.getProgress();
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("bright", brightness);
            handler.removeMessages(TYPE_UPDATE_STATE);
            sendControl("bright", paramsJson);
            handler.sendEmptyMessageDelayed(TYPE_UPDATE_STATE, 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a device.GetDetailState request from gwSN, did and cata, with no forceRead key. The
     * whole reply text is compared with lastState, so the first read and any textual difference
     * count as a change; only code 0 replaces detailState.
     */
    private void refreshState() {
        if (deviceInfo == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("method", "device.GetDetailState");
            JSONObject sendJson = new JSONObject();
            sendJson.put("sn", deviceInfo.optString("gwSN"));
            sendJson.put("did", subDevice.optInt("did"));
            sendJson.put("cata", subDevice.optString("cata"));
            paramsJson.put("params", sendJson);
            String data = AdkBridge.readItem(paramsJson.toString());
            if (TextUtils.isEmpty(lastState) || !TextUtils.equals(lastState, data)) {
                stateChanged = true;
                lastState = data;
            } else {
                stateChanged = false;
            }
            JSONObject dataObject = new JSONObject(data);
            if (dataObject != null && dataObject.optInt("code") == 0) {
                detailState = dataObject.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Redraws from detailState: the percent text, the button pair and the bar. When on is true,
     * the on button gets the _click background and the off button the plain one, and the reverse
     * when it is false, using the skin when one is present.
     */
    private void refreshBrightness() {
        if (detailState == null) {
            return;
        }

        brightness = detailState.optInt("bright");
        brightnessText.setText(brightness * 100 / 100 + "%");
        if (detailState.optBoolean("on")) {
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(onButton, R.drawable.subdev_ctrl_btn_right_click);
                SkinManager.getInstance().setViewBackground(offButton, R.drawable.subdev_ctrl_btn_left);
            } else {
                onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right_click);
                offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left);
            }
        } else {
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(onButton, R.drawable.subdev_ctrl_btn_right);
                SkinManager.getInstance().setViewBackground(offButton, R.drawable.subdev_ctrl_btn_left_click);
            } else {
                onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right);
                offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left_click);
            }
        }
        // The listener is removed so setProgress does not reach onProgressChanged; this is also
        // the only place it is attached, so the bar reports nothing before the first successful
        // read.
        brightSeekBar.setOnSeekBarChangeListener(null);
        brightSeekBar.setProgress(detailState.optInt("bright"));
        brightness = detailState.optInt("bright");
        brightSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reads and redraws at once, then starts the poll.
        refreshState();
        refreshBrightness();
        handler.removeMessages(TYPE_UPDATE_STATE);
        handler.sendEmptyMessageDelayed(TYPE_UPDATE_STATE, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(TYPE_UPDATE_STATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every pending message, including any hold loop.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends one act with optional params; on code 0 it reads and redraws at once, with no delayed
     * forced read. Code 12022 shows its mapped message alone, and other codes are formatted into
     * control_failed.
     */
    private void sendControl(String act, JSONObject params) {
        controlReady = false;
        if (deviceInfo == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("method", "device.Control");
            JSONObject sendJson = new JSONObject();
            sendJson.put("sn", deviceInfo.optString("gwSN"));
            sendJson.put("did", subDevice.optInt("did"));
            sendJson.put("cata", subDevice.optString("cata"));
            sendJson.put("act", act);
            sendJson.put("params", params);
            paramsJson.put("params", sendJson);
            String data = AdkBridge.writeItem(paramsJson.toString());
            JSONObject rspObject = new JSONObject(data);
            // Set back before the code is checked, so an error reply still lets the next tap send.
            controlReady = true;
            if (null == rspObject) {
                return;
            }
            int code = rspObject.optInt("code");
            if (code == 0) {
                refreshState();
                refreshBrightness();
            } else {
                if (code == 12022) {
                    AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), code), Toast.LENGTH_SHORT);
                } else {
                    AppUtil.showToast(getActivity(),
                            String.format(getString(R.string.control_failed), ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            controlReady = true;
            e.printStackTrace();
        }
    }
}
