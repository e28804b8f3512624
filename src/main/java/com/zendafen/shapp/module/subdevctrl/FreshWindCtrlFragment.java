/*
 * Shows and controls one fresh-air sub-device: it renders its temperature, inbound and outbound
 * wind levels and on/off state, and sends level and power commands. onActivityCreated reads the
 * device JSON from the hosting activity, builds the allowed wind-level lists from the appProp
 * flags and sets which rows are visible. onResume reads the state once and then starts a
 * one-second polling loop through refreshHandler; fetchDetailState and refreshView share
 * detailState, lastStateJson and stateChanged. Each click in onClick builds a command for
 * sendControl, which on success re-reads the state and redraws at once instead of waiting for the
 * next tick.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

public class FreshWindCtrlFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "FreshWindCtrlFragment";
    private ImageView closeImage;
    private RelativeLayout imageLayout;
    private ImageView deviceImage;
    private TextView deviceNameText;
    /**
     * Device record supplied by the hosting DeviceDataProvider; its "gwSN" becomes the "sn" of
     * every request, and its "subDev" object fills subDevice.
     */
    private JSONObject deviceInfo;
    /**
     * Sub-device object whose "did" and "cata" address every request and whose "appProp" flags
     * decide which rows and levels exist.
     */
    private JSONObject subDevice;
    private LinearLayout tempHumidityLayout;
    private TextView tempText;
    private TextView humidityText;

    private LinearLayout inLayout;
    private LinearLayout outLayout;

    private TextView inLabel;
    private TextView outLabel;

    private EditText inSpeedInput;
    private EditText outSpeedInput;
    private ImageView inSpeedMinus;
    private ImageView inSpeedPlus;
    private ImageView outSpeedMinus;
    private ImageView outSpeedPlus;

    private Button onButton;
    private Button offButton;

    /**
     * Ordered level names, lowest first; a list position is the index kept in
     * inWindIndex/outWindIndex, and onClick steps to the neighbouring entry.
     */
    private ArrayList<String> inWindLevels;
    private ArrayList<String> outWindLevels;

    /**
     * Position of the level last matched in the polled state; it only changes when refreshView
     * finds the reported "wind" value in the list.
     */
    private int inWindIndex = 0;
    private int outWindIndex = 0;

    /**
     * Last "data" object from a successful state read; a failed read leaves the previous value in
     * place.
     */
    private JSONObject detailState;

    private static final int MSG_REFRESH = 1000;

    /**
     * Raw reply of the previous state read, compared with the next reply to decide whether a
     * redraw is needed.
     */
    private String lastStateJson = null;

    private boolean stateChanged = false;

    /**
     * The Handler uses the looper of the thread that creates the fragment, so each tick performs a
     * blocking bridge read on that thread.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    Log.d(TAG, "定时刷新新风状态");
                    fetchDetailState();
                    // The redraw is skipped when the reply text matched the previous one, so an
                    // unchanged device costs no view work.
                    if (stateChanged) {
                        refreshView();
                    }
                    // Each tick schedules the next one, giving a chain that runs until onPause or
                    // onStop removes the pending message.
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which adds nothing
            // here.
            return false;
        }
    });

    /**
     * Sends one control command for the current sub-device and returns silently if
     * onActivityCreated found no device or sub-device.
     */
    private void sendControl(String act, JSONObject params) {
        if (deviceInfo == null)
            return;
        if (subDevice == null)
            return;

        try {
            //
            // {
            //   "method":"device.Control",
            //   "params":{
            //      "sn":"12345",
            //      "did":13,
            //      "cata":"Device",
            //      "act":"open",
            //      "params":{
            //      }
            //   }
            // }
            //

            JSONObject json = new JSONObject();
            json.put("method", "device.Control");

            JSONObject paramJson = new JSONObject();
            paramJson.put("sn", deviceInfo.optString("gwSN"));
            paramJson.put("did", subDevice.optInt("did"));
            paramJson.put("cata", subDevice.optString("cata"));
            paramJson.put("act", act);
            // For open and close the caller passes null, and org.json's put drops a key whose
            // value is null, so those requests carry no nested params.
            paramJson.put("params", params);

            json.put("params", paramJson);

            // The bridge call is synchronous and runs on the calling thread, which is the UI
            // thread for every caller here.
            String sResult = AdkBridge.writeItem(json.toString());
            // An empty reply or the literal "{}" counts as a failure and gets the fixed "result为空"
            // text in the failure toast.
            if (!TextUtils.isEmpty(sResult) && !TextUtils.equals(sResult, "{}")) {
                JSONObject jResult = new JSONObject(sResult);
                if (jResult != null) {
                    // A reply without a "code" field defaults to -1 and is treated as a failure,
                    // unlike fetchDetailState, where a missing code reads as 0 and counts as
                    // success.
                    int nCode = jResult.optInt("code", -1);
                    if (nCode != 0) {
                        // 特殊处理
                        if (nCode == 12022) {
                            // Code 12022 shows only the mapped error text; any other non-zero code
                            // is wrapped in the control_failed format string.
                            AppUtil.showToast(getActivity(),
                                    ErrorMessageUtil.getErrorString(getActivity(), nCode), Toast.LENGTH_SHORT);
                        } else {
                            AppUtil.showToast(getActivity(),
                                    String.format(getString(R.string.control_failed),
                                            ErrorMessageUtil.getErrorString(getActivity(), nCode)),
                                    Toast.LENGTH_SHORT);
                        }
                    } else {
                        // On success the state is read again and drawn directly, so the new level
                        // or power state appears before the next poll.
                        fetchDetailState();
                        refreshView();
                    }
                }
            } else {
                AppUtil.showToast(getActivity(),
                        String.format(getString(R.string.control_failed), "result为空"),
                        Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches this fragment as the click listener of the four speed buttons and the two power
     * buttons; the close icon is bound once in onCreateView instead.
     */
    private void bindClickListeners() {
        inSpeedMinus.setOnClickListener(this);
        inSpeedPlus.setOnClickListener(this);
        outSpeedMinus.setOnClickListener(this);
        outSpeedPlus.setOnClickListener(this);
        onButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
    }

    private void unbindClickListeners() {
        inSpeedMinus.setOnClickListener(null);
        inSpeedPlus.setOnClickListener(null);
        outSpeedMinus.setOnClickListener(null);
        outSpeedPlus.setOnClickListener(null);
        onButton.setOnClickListener(null);
        offButton.setOnClickListener(null);
    }

    /**
     * Copies detailState into the views; it needs the lists from onActivityCreated, and when
     * detailState is null it only detaches and reattaches the listeners.
     */
    private void refreshView() {
        unbindClickListeners();

        if (detailState != null) {
            // A missing "actualTemp" reads as 0 and is shown as that value.
            tempText.setText(String.format(getString(R.string.temperature_value), "" + detailState.optInt("actualTemp")));
            // "In" updates only the inbound row and "Out" only the outbound one; any other value,
            // including a missing field read as "", updates both rows from the same "wind" value.
            if ("In".equals(detailState.optString("AirDirect"))) {
                // 进风模式
                for (int i = 0; i < inWindLevels.size(); i++) {
                    // The loop stops at the first match; an unmatched "wind" leaves the index, the
                    // text and the button states as they were.
                    if (detailState.optString("wind").equals(inWindLevels.get(i))) {
                        // 找到当前值
                        inWindIndex = i;
                        inSpeedInput.setText(AppUtil.getStringByName(getActivity(), inWindLevels.get(inWindIndex)));
                        // Passes the last valid index, not the size: with five levels and "wind"
                        // equal to "High", index 4 meets 4 and plus is disabled.
                        updateSpeedButtons(inWindIndex, inWindLevels.size() - 1, inSpeedMinus, inSpeedPlus);
                        break;
                    }
                }
            } else if ("Out".equals(detailState.optString("AirDirect"))) {
                // 出风模式
                for (int i = 0; i < outWindLevels.size(); i++) {
                    if (detailState.optString("wind").equals(outWindLevels.get(i))) {
                        // 找到当前值
                        outWindIndex = i;
                        outSpeedInput.setText(AppUtil.getStringByName(getActivity(), outWindLevels.get(outWindIndex)));
                        updateSpeedButtons(outWindIndex, outWindLevels.size() - 1, outSpeedMinus, outSpeedPlus);
                        break;
                    }
                }
            } else {
                // 同时更新进风和出风
                for (int i = 0; i < inWindLevels.size(); i++) {
                    if (detailState.optString("wind").equals(inWindLevels.get(i))) {
                        // 找到当前值
                        inWindIndex = i;
                        inSpeedInput.setText(AppUtil.getStringByName(getActivity(), inWindLevels.get(inWindIndex)));
                        updateSpeedButtons(inWindIndex, inWindLevels.size() - 1, inSpeedMinus, inSpeedPlus);
                        break;
                    }
                }
                for (int i = 0; i < outWindLevels.size(); i++) {
                    if (detailState.optString("wind").equals(outWindLevels.get(i))) {
                        // 找到当前值
                        outWindIndex = i;
                        outSpeedInput.setText(AppUtil.getStringByName(getActivity(), outWindLevels.get(outWindIndex)));
                        updateSpeedButtons(outWindIndex, outWindLevels.size() - 1, outSpeedMinus, outSpeedPlus);
                        break;
                    }
                }
            }

            // A missing "on" field reads as false and shows the off button as the selected one.
            if (detailState.optBoolean("on")) {
                // Without a skin the drawables are set directly; with one, SkinManager applies
                // them so the skin can supply its own.
                if(!SkinManager.getInstance().hasSkin()){
                    onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left_click);
                    offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right);
                }else{
                    SkinManager.getInstance().setViewBackground((View) onButton, R.drawable.subdev_ctrl_btn_left_click);
                    SkinManager.getInstance().setViewBackground((View) offButton, R.drawable.subdev_ctrl_btn_right);
                }

            } else {
                if(!SkinManager.getInstance().hasSkin()){
                    onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left);
                    offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right_click);
                }else{
                    SkinManager.getInstance().setViewBackground((View) onButton, R.drawable.subdev_ctrl_btn_left);
                    SkinManager.getInstance().setViewBackground((View) offButton, R.drawable.subdev_ctrl_btn_right_click);
                }

            }
        }

        // Reattached on every path, including a null detailState, so the buttons stay clickable
        // after each redraw.
        bindClickListeners();
    }

    /**
     * Reads the sub-device state over the bridge, updates the reply cache and stateChanged, and
     * stores the reply's "data" in detailState.
     */
    private void fetchDetailState() {
        if (deviceInfo == null)
            return;
        if (subDevice == null)
            return;

        try {
            //
            // {
            //   "method":"device.GetDetailState"
            //   "params":{
            //      "sn":"1234567890",
            //      "did":123,
            //      "cata":"1",
            //   }
            // }
            //

            JSONObject json = new JSONObject();
            json.put("method", "device.GetDetailState");

            JSONObject paramJson = new JSONObject();
            paramJson.put("sn", deviceInfo.optString("gwSN"));
            paramJson.put("did", subDevice.optInt("did"));
            paramJson.put("cata", subDevice.optString("cata"));

            json.put("params", paramJson);

            String sResult = AdkBridge.readItem(json.toString());
            // The first read, with no cached reply, always counts as changed; after that an
            // identical reply text sets stateChanged to false.
            if (!TextUtils.isEmpty(lastStateJson) && TextUtils.equals(lastStateJson, sResult)) {
                stateChanged = false;
            } else {
                stateChanged = true;
                lastStateJson = sResult;
            }

            // The cache is updated before parsing, so an unparsable reply is stored and, if
            // repeated, counts as unchanged.
            JSONObject jResult = new JSONObject(sResult);
            if (jResult != null) {
                int errorCode = jResult.optInt("code");
                if (errorCode == 0) {
                    // optJSONObject gives null when "data" is absent or not an object, which makes
                    // refreshView skip its updates.
                    detailState = jResult.optJSONObject("data");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回ctrlFragment的view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through SkinManager's inflater lets the active skin style the layout.
        LayoutInflater skinInflater = SkinManager.getInstance().getLayoutInflater();
        View rootView = skinInflater.inflate(R.layout.lyt_fragment_ctrl_comm_freshwind, container, false);

        imageLayout = (RelativeLayout) rootView.findViewById(R.id.dev_img_lyt);
        // The device image area is always hidden in this screen.
        imageLayout.setVisibility(View.GONE);
        deviceImage = (ImageView) rootView.findViewById(R.id.imageViewDevice);
        deviceNameText = (TextView) rootView.findViewById(R.id.dev_fragment_devname);

        closeImage = (ImageView) rootView.findViewById(R.id.close_imageview);

        closeImage.setOnClickListener(this);

        tempHumidityLayout = (LinearLayout) rootView.findViewById(R.id.comm_freshwind_temperature_humidity_lyt);
        tempText = (TextView) rootView.findViewById(R.id.comm_freshwind_air_temperature);
        humidityText = (TextView) rootView.findViewById(R.id.comm_freshwind_air_humidity);

        inLayout = (LinearLayout) rootView.findViewById(R.id.comm_freshwind_air_in_lyt);
        outLayout = (LinearLayout) rootView.findViewById(R.id.comm_freshwind_air_out_lyt);

        inLabel = (TextView) rootView.findViewById(R.id.comm_freshwind_air_in_label);
        outLabel = (TextView) rootView.findViewById(R.id.comm_freshwind_air_out_label);

        inSpeedInput = (EditText) rootView.findViewById(R.id.comm_freshwind_air_in_speed);
        outSpeedInput = (EditText) rootView.findViewById(R.id.comm_freshwind_air_out_speed);
        inSpeedMinus = (ImageView) rootView.findViewById(R.id.comm_freshwind_air_in_speed_minus);
        inSpeedPlus = (ImageView) rootView.findViewById(R.id.comm_freshwind_air_in_speed_plus);
        outSpeedMinus = (ImageView) rootView.findViewById(R.id.comm_freshwind_air_out_speed_minus);
        outSpeedPlus = (ImageView) rootView.findViewById(R.id.comm_freshwind_air_out_speed_plus);

        onButton = (Button) rootView.findViewById(R.id.comm_freshwind_btn_on);
        offButton = (Button) rootView.findViewById(R.id.comm_freshwind_btn_off);

        return rootView;
    }

    /**
     * Enables or disables the plus and minus views for a level index and swaps their icons: plus
     * is disabled when index is at least listSize, minus when index is zero or below.
     */
    public void updateSpeedButtons(int index, int listSize, ImageView minusView, ImageView plusView) {
        // Callers differ in the bound they pass: refreshView passes the last index,
        // onActivityCreated the list size, so at index 0 of five levels plus stays enabled since 0
        // is below 5.
        if (index >= listSize) {
            // 不能再加了
            plusView.setEnabled(false);
            if(!SkinManager.getInstance().hasSkin()){
                plusView.setImageResource(R.drawable.freshwind_plus_pressed);
            }else {
                SkinManager.getInstance().setImageSrc(plusView, R.drawable.freshwind_plus_pressed);
            }
        } else {
            plusView.setEnabled(true);
            if(!SkinManager.getInstance().hasSkin()){
                plusView.setImageResource(R.drawable.freshwind_plus);
            }else {
                SkinManager.getInstance().setImageSrc(plusView, R.drawable.freshwind_plus);
            }
        }

        // Checked separately from plus, so a one-entry list with a bound of 0 disables both
        // buttons.
        if (index <= 0) {
            // 不能再减了
            minusView.setEnabled(false);
            if(!SkinManager.getInstance().hasSkin()){
                minusView.setImageResource(R.drawable.freshwind_minus_pressed);
            }else {
                SkinManager.getInstance().setImageSrc(minusView, R.drawable.freshwind_minus_pressed);
            }

        } else {
            minusView.setEnabled(true);
            if(!SkinManager.getInstance().hasSkin()){
                minusView.setImageResource(R.drawable.freshwind_minus);
            }else {
                SkinManager.getInstance().setImageSrc(minusView, R.drawable.freshwind_minus);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host activity must implement DeviceDataProvider, or the cast below throws
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);

        // 从activity中取出当前页面对应的设备信息
        deviceInfo = ((DeviceDataProvider) getActivity()).getDeviceData();
        // Without a device record subDevice stays null, and sendControl and fetchDetailState then
        // return early.
        if (deviceInfo != null) {
            subDevice = deviceInfo.optJSONObject("subDev");
        }

        // 刷新页面
        if (subDevice != null) {
            // name
            deviceNameText.setText(subDevice.optString("name"));
        }

        // Without a sub-device entry every appProp flag reads as unset.
        JSONObject subDevice = this.subDevice != null ? this.subDevice : new JSONObject();
        // 是否有温湿度
        if (AppUtil.isFlagSet(1, subDevice.optInt("appProp"))) {
            tempHumidityLayout.setVisibility(View.VISIBLE);
        } else {
            tempHumidityLayout.setVisibility(View.GONE);
        }
        // 进出风档位
        inWindLevels = new ArrayList<String>();
        // 有0档
        inWindLevels.add("Stop");
        // With flag 2 set the list is Stop, Auto, Low, Middle, High, five entries with last index
        // 4; without it, Stop, Low, Middle, High with last index 3.
        if (AppUtil.isFlagSet(2, subDevice.optInt("appProp"))) {
            inWindLevels.add("Auto");
        }
        inWindLevels.add("Low");
        inWindLevels.add("Middle");
        inWindLevels.add("High");

        // 初始0档
        inWindIndex = 0;
        // 默认按钮设置
        updateSpeedButtons(inWindIndex, inWindLevels.size(), inSpeedMinus, inSpeedPlus);
        // The row shows the localized string whose resource name is the level name, here "Stop",
        // until the first state read replaces it.
        inSpeedInput.setText(AppUtil.getStringByName(getActivity(), inWindLevels.get(inWindIndex)));

        outWindLevels = new ArrayList<String>();
        // 有0档
        outWindLevels.add("Stop");
        // Built the same way as the inbound list, so both rows always hold the same level names.
        if (AppUtil.isFlagSet(2, subDevice.optInt("appProp"))) {
            outWindLevels.add("Auto");
        }
        outWindLevels.add("Low");
        outWindLevels.add("Middle");
        outWindLevels.add("High");

        // 初始0档
        outWindIndex = 0;
        // 默认按钮设置
        updateSpeedButtons(outWindIndex, outWindLevels.size(), outSpeedMinus, outSpeedPlus);
        outSpeedInput.setText(AppUtil.getStringByName(getActivity(), outWindLevels.get(outWindIndex)));

        // Logs the raw appProp value; a missing sub-device logs 0.
        Log.d(TAG, "" + subDevice.optInt("appProp"));
        // 是否有进出风区分
        if (AppUtil.isFlagSet(3, subDevice.optInt("appProp")) &&
                AppUtil.isFlagSet(4, subDevice.optInt("appProp"))) {
            // 显示label
            inLabel.setVisibility(View.VISIBLE);
            // Labels appear only when both flag 3 and flag 4 are set, since a single visible row
            // needs no in/out label.
            outLabel.setVisibility(View.VISIBLE);
        } else {
            inLabel.setVisibility(View.GONE);
            outLabel.setVisibility(View.GONE);
        }
        // 是否有进风选项
        if (AppUtil.isFlagSet(3, subDevice.optInt("appProp"))) {
            // Flag 3 alone decides the inbound row and flag 4 alone the outbound row, so with
            // neither set no speed row is shown.
            inLayout.setVisibility(View.VISIBLE);
        } else {
            inLayout.setVisibility(View.GONE);
        }
        // 是否有出风选项
        if (AppUtil.isFlagSet(4, subDevice.optInt("appProp"))) {
            outLayout.setVisibility(View.VISIBLE);
        } else {
            outLayout.setVisibility(View.GONE);
        }

        // 绑定点击事件
        bindClickListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // The minus and plus cases read the neighbouring level; updateSpeedButtons disables minus
        // at index 0 and plus at the last index so these reads stay inside the list.
        try {
            switch (v.getId()) {
                case R.id.comm_freshwind_air_in_speed_minus:
                    // 减进风档
                    JSONObject params = new JSONObject();
                    // Example with five levels and inWindIndex 2 (Low): minus sends "Auto", plus
                    // sends "Middle", both with airDirect "In".
                    params.put("wind", inWindLevels.get(inWindIndex - 1));
                    params.put("airDirect", "In");
                    sendControl("wind", params);
                    break;

                case R.id.comm_freshwind_air_in_speed_plus:
                    // 加进风档
                    params = new JSONObject();
                    params.put("wind", inWindLevels.get(inWindIndex + 1));
                    params.put("airDirect", "In");
                    sendControl("wind", params);
                    break;

                case R.id.comm_freshwind_air_out_speed_minus:
                    // 减出风档
                    params = new JSONObject();
                    params.put("wind", outWindLevels.get(outWindIndex - 1));
                    params.put("airDirect", "Out");
                    sendControl("wind", params);
                    break;

                case R.id.comm_freshwind_air_out_speed_plus:
                    // 加出风档
                    params = new JSONObject();
                    params.put("wind", outWindLevels.get(outWindIndex + 1));
                    params.put("airDirect", "Out");
                    sendControl("wind", params);
                    break;

                case R.id.comm_freshwind_btn_off:
                    // Power commands use act "close" or "open" with no level parameters.
                    sendControl("close", null);
                    break;

                case R.id.comm_freshwind_btn_on:
                    sendControl("open", null);
                    break;

                case R.id.close_imageview:
                    // Closing finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One synchronous read and redraw before polling starts, so the screen shows current
        // values at once.
        fetchDetailState();
        refreshView();

        // Clearing any queued tick first keeps a single polling chain when onResume runs again.
        refreshHandler.removeMessages(MSG_REFRESH);
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever the fragment is not in the foreground and is restarted by
        // onResume.
        refreshHandler.removeMessages(MSG_REFRESH);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending message and callback on this handler, not just refresh ticks.
        refreshHandler.removeCallbacksAndMessages(null);
    }
}
