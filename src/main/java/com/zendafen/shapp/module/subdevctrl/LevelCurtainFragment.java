/*
 * Controls a level curtain sub-device whose position, "shading", runs from 0 to 100. Input comes
 * from the open, close and stop buttons, from taps and long presses on the two end labels, and
 * from seek bar drags. Each input becomes a device.Control request through AdkBridge.writeItem,
 * and the reply's code decides between refreshing the views and showing a toast. One main-thread
 * handler runs a 1 s state poll, the 100 ms press-and-hold loops and a 20 s forced read after a
 * command. All these paths share the shading field, and no request is built until
 * onActivityCreated has loaded the device data from the host activity.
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
import android.widget.FrameLayout;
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

public class LevelCurtainFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "LevelCurtainFragment";
    //控制用string
    private final static String STRING_OPEN = "open";
    private static final String STRING_CLOSE = "close";
    private static final String STRING_STOP = "stop";
    /**
     * Also the key of the level inside the request params and in the detailed state read back.
     */
    private static final String STRING_SHADING = "shading";

    private ImageView deviceImage;
    /**
     * 子设备状态展示
     */
    private FrameLayout stateLayout;
    /**
     * 子设备名称
     */
    private FrameLayout titleLayout;

    private TextView deviceNameText;
    private ImageView closeImage;
    private SeekBar curtainSeekBar;
    private TextView progressText;
    private TextView closeLabel;
    private TextView openLabel;

    private Button openButton;
    private Button closeButton;
    private Button stopButton;

    /**
     * Device record from the host activity; its gwSN goes into every request as sn.
     */
    private JSONObject deviceInfo;
    /**
     * The subDev object inside deviceInfo, which supplies name, did and cata; every request path
     * returns early while this or deviceInfo is null.
     */
    private JSONObject subDevice;

    /**
     * The data object of the last read whose code was 0; a failed read keeps the previous one.
     */
    private JSONObject detailState;
    /**
     * Current level, 0 to 100, written by seek bar changes, label steps, the press loops and
     * refreshViews, and sent as the shading param.
     */
    private int shading;

    //定时发送
    private static final int TYPE_TIMEOUT = 0;

    /**
     * Handler message kinds: TYPE_STOP steps the level down and TYPE_START steps it up while the
     * matching label is held, and TYPE_TIMEOUT is the delayed forced read.
     */
    private static final int TYPE_STOP = 1;
    private static final int TYPE_START = 2;

    /**
     * Message kind for the 1 s poll, which reschedules itself each time it runs.
     */
    private static final int TYPE_UPDATE_STATE = 1000;

    /**
     * 上次查询到的状态，用于判断状态是否变化
     */
    private String lastState = null;

    /**
     * Set by refreshState when the raw reply text differs from lastState; the poll redraws the
     * views only when it is true.
     */
    private boolean stateChanged = false;
    /**
     * Every branch runs on the main thread. A message that arrives after the host activity is
     * gone, when getActivity() is null, is dropped so the views are not touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() == null) {
                return false;
            }
            // Poll without forceRead, then fall through to the rescheduling at the end of the
            // callback.
            if (msg.what == TYPE_UPDATE_STATE) {
                Log.d(TAG, "定时刷新带反馈窗帘状态");
                refreshState(false);

                if (stateChanged) {
                    refreshViews();
                }
            } else if (msg.what == TYPE_STOP) {//后退
                // Step down by one every 100 ms while the label stays pressed, without
                // rescheduling the poll; holding it for 2 s from 50 gives about 20 steps, ending
                // near 30. setProgress reaches onProgressChanged only once refreshViews has
                // attached the listener.
                if (closeLabel.isPressed()) {
                    if (shading > 0) {
                        shading--;
                    } else {
                        shading = 0;
                    }
                    curtainSeekBar.setProgress(shading);
                    handler.sendEmptyMessageDelayed(TYPE_STOP, 100);
                    return false;
                } else {
                    // Released: send the reached level once and stop the loop; the poll is
                    // restarted below.
                    try {
                        JSONObject paramJson = new JSONObject();
                        paramJson.put(STRING_SHADING, shading);
                        sendControl(STRING_SHADING, paramJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.removeMessages(TYPE_STOP);
                }
            } else if (msg.what == TYPE_START) {//快进
                // Same loop upward, capped at 100.
                if (openLabel.isPressed()) {
                    if (shading < 100) {
                        shading++;
                    } else {
                        shading = 100;
                    }
                    curtainSeekBar.setProgress(shading);
                    handler.sendEmptyMessageDelayed(TYPE_START, 100);
                    return false;
                } else {
                    try {
                        JSONObject paramJson = new JSONObject();
                        paramJson.put(STRING_SHADING, shading);
                        sendControl(STRING_SHADING, paramJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.removeMessages(TYPE_START);
                }
            } else {
                // The 20 s timer after a command does a forced read and redraw; this branch and
                // any unknown kind return without restarting the poll.
                if (msg.what == TYPE_TIMEOUT) {
                    refreshState(true);
                    refreshViews();
                    handler.removeMessages(TYPE_TIMEOUT);
                }
                return false;
            }
            // The poll and both release branches end here, replacing any queued poll with one due
            // in 1 s so only one is pending.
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
        // Inflated with the skin manager's inflater; when a skin is present, the image and seek
        // bar drawables come from it too.
        LayoutInflater skinInflater = SkinManager.getInstance().getLayoutInflater();

        View view = skinInflater.inflate(R.layout.lyt_fragment_ctrl_levelcurtain, container, false);


        stateLayout = (FrameLayout) view.findViewById(R.id.dev_fragment_curtain_state_lyt);

        titleLayout = (FrameLayout) view.findViewById(R.id.dev_fragment_title_lyt);

        deviceImage = (ImageView) view.findViewById(R.id.imageViewDevice);
        deviceNameText = (TextView) view.findViewById(R.id.dev_fragment_devname);

        closeImage = (ImageView) view.findViewById(R.id.close_imageview);

        curtainSeekBar = (SeekBar) view.findViewById(R.id.curtain_state_seekbar);

        progressText = (TextView) view.findViewById(R.id.fragment_curtain_state_progress);

        closeLabel = (TextView) view.findViewById(R.id.fragment_curtain_state_label_close);
        closeLabel.setOnClickListener(this);
        closeLabel.setOnLongClickListener(this);

        openLabel = (TextView) view.findViewById(R.id.fragment_curtain_state_label_open);
        openLabel.setOnClickListener(this);
        openLabel.setOnLongClickListener(this);

        openButton = (Button) view.findViewById(R.id.btn_curtain_on);
        openButton.setOnClickListener(this);
        closeButton = (Button) view.findViewById(R.id.btn_curtain_off);
        closeButton.setOnClickListener(this);
        stopButton = (Button) view.findViewById(R.id.btn_curtain_stop);
        stopButton.setOnClickListener(this);

        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(deviceImage, R.drawable.commcurtain_large);
            curtainSeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            curtainSeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));
        } else {
            deviceImage.setImageResource(R.drawable.commcurtain_large);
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
            // The bar's range is set to 0 to 100 only when subDev was found.
            curtainSeekBar.setMax(100);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v == closeImage) {
            getActivity().finish();
        } else if (v == openButton) {
            sendAction(STRING_OPEN);
        } else if (v == closeButton) {
            sendAction(STRING_CLOSE);
        } else if (v == stopButton) {
            sendAction(STRING_STOP);
        } else if (v == closeLabel) {
            // A tap moves the level by one and stops at 0; it still moves the bar while a command
            // is in flight, and only the send is skipped then.
            if (subDevice == null) {
                return;
            }
            if (deviceInfo == null) {
                return;
            }
            if (shading <= 0) {
                return;
            }
            shading--;
            curtainSeekBar.setProgress(shading);

            if (!controlReady) {
                return;
            }
            try {
                JSONObject paramJson = new JSONObject();
                paramJson.put(STRING_SHADING, shading);
                sendControl(STRING_SHADING, paramJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } else if (v == openLabel) {
            if (subDevice == null) {
                return;
            }
            if (deviceInfo == null) {
                return;
            }
            // Mirror of the close label, capped at 100; at 100 nothing changes and nothing is
            // sent.
            if (shading >= 100) {
                return;
            }
            shading++;
            curtainSeekBar.setProgress(shading);

            if (!controlReady) {
                return;
            }
            try {
                JSONObject paramJson = new JSONObject();
                paramJson.put(STRING_SHADING, shading);
                sendControl(STRING_SHADING, paramJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 长按监听
     */
    @Override
    public boolean onLongClick(View view) {
        // A long press starts a loop after 100 ms and stops the poll until the loop ends;
        // returning true consumes the press, so no click follows it.
        if (view == closeLabel) {
            handler.removeMessages(TYPE_STOP);
            handler.sendEmptyMessageDelayed(TYPE_STOP, 100);
        } else if (view == openLabel) {
            handler.removeMessages(TYPE_START);
            handler.sendEmptyMessageDelayed(TYPE_START, 100);
        } else {
            return true;
        }
        handler.removeMessages(TYPE_UPDATE_STATE);
        return true;
    }


    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        // The text is progress as a percent of max; with max 100, progress 37 shows 37%.
        progressText.setText(progress * 100 / seekBar.getMax() + "%");

        // Keeps shading in step with the bar, so the press loops and tap steps continue from the
        // shown value.
        shading = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The poll and the 20 s forced read are paused while the bar is dragged. The drag's end
        // restarts the poll, and its command schedules a new forced read.
        handler.removeMessages(TYPE_UPDATE_STATE);
        handler.removeMessages(TYPE_TIMEOUT);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Send the level where the drag ended and restart the poll in 1 s; sendControl also arms
        // the 20 s forced read.
        shading = seekBar.getProgress();
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put(STRING_SHADING, shading);
            sendControl(STRING_SHADING, paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.removeMessages(TYPE_UPDATE_STATE);
        handler.sendEmptyMessageDelayed(TYPE_UPDATE_STATE, 1000);
    }

    /**
     * forceRefresh goes into the request as forceRead: true on resume, after stop and from the 20
     * s timer, false for the poll and after slider commands.
     */
    private void refreshState(boolean forceRefresh) {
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
            sendJson.put("forceRead", forceRefresh);
            paramsJson.put("params", sendJson);
            // readItem returns the reply as a JSON string and is called here on the main thread.
            String data = AdkBridge.readItem(paramsJson.toString());
            // Change is judged on the whole reply text: the first read always counts, and so does
            // any textual difference, even when shading itself is unchanged.
            if (TextUtils.isEmpty(lastState) || !TextUtils.equals(lastState, data)) {
                stateChanged = true;
                lastState = data;
            } else {
                stateChanged = false;
            }
            JSONObject dataObject = new JSONObject(data);
            // Only a code of 0 replaces detailState; other codes keep the previous state.
            if (dataObject != null && dataObject.optInt("code") == 0) {
                detailState = dataObject.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshViews() {
        if (detailState == null) {
            return;
        }

        // The listener is removed so setProgress does not run onProgressChanged, and shading and
        // the text are then set directly. This is also the only place the listener is attached, so
        // the bar reports nothing before the first successful read. shading*100/100 equals
        // shading, so 42 shows 42%.
        curtainSeekBar.setOnSeekBarChangeListener(null);
        curtainSeekBar.setProgress(detailState.optInt(STRING_SHADING));
        shading = detailState.optInt(STRING_SHADING);
        progressText.setText(shading * 100 / 100 + "%");
        curtainSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts with a forced read and redraw, then the poll.
        refreshState(true);
        refreshViews();
        handler.removeMessages(TYPE_UPDATE_STATE);
        handler.sendEmptyMessageDelayed(TYPE_UPDATE_STATE, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the poll is stopped here. A pending 20 s timeout or press loop may still fire, and
        // the getActivity() check guards those.
        handler.removeMessages(TYPE_UPDATE_STATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every pending message, including the 20 s timer and any press loop.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Sends open, close or stop with no level.
     */
    private void sendAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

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
            sendJson.put("act", action);
            // org.json removes a key put with a null value, so these requests carry no params
            // entry.
            sendJson.put("params", null);
            paramsJson.put("params", sendJson);
            String data = AdkBridge.writeItem(paramsJson.toString());
            JSONObject rspObject = new JSONObject(data);
            if (null == rspObject) {
                return;
            }
            int code = rspObject.optInt("code");
            if (code == 0) {
                // After stop the device is read at once with forceRead; after open or close a
                // forced read is scheduled 20 s later, replacing any pending one.
                if (TextUtils.equals(action, STRING_STOP)) {
                    refreshState(true);
                    refreshViews();
                } else {
                    handler.removeMessages(TYPE_TIMEOUT);
                    handler.sendEmptyMessageDelayed(TYPE_TIMEOUT, 20 * 1000);
                }
            } else {
                // Code 12022 shows its mapped message alone; any other nonzero code is formatted
                // into control_failed.
                if (code == 12022) {
                    AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), code), Toast.LENGTH_SHORT);
                } else {
                    AppUtil.showToast(getActivity(),
                            String.format(getString(R.string.control_failed), ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one act with a params object, used here for shading; on code 0 it does an unforced
     * read and redraw and re-arms the 20 s forced read.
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
                refreshState(false);
                refreshViews();
                handler.removeMessages(TYPE_TIMEOUT);
                handler.sendEmptyMessageDelayed(TYPE_TIMEOUT, 20 * 1000);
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
